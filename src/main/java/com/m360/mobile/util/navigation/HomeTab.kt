package com.m360.mobile.util.navigation

import org.koin.core.qualifier.named

/**
 * The tabs of home.
 */
enum class HomeTab { Feed }

/**
 * Koin's name of the home screen's intent, created with the [HomeTab] to open.
 */
val homeIntentQualifier = named("homeIntent")
