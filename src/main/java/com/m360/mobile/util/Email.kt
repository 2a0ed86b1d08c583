package com.m360.mobile.util

private val emailRegex = Regex("^[A-Za-z0-9._%+'-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,}$")

fun isEmailValid(email: String): Boolean = emailRegex.matches(email.trim())
