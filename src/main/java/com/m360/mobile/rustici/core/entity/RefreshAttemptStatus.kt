package com.m360.mobile.rustici.core.entity

/**
 * Where an attempt stands once the API has read its Rustici registration again.
 */
enum class RefreshAttemptStatus { NOT_STARTED, IN_PROGRESS, COMPLETED }
