package com.m360.mobile.util.navigation

/**
 * Where a presenter asks its screen to go.
 */
abstract class Navigation

/**
 * Destinations handed off outside the app; [Url] carries the address to open.
 */
sealed class ExternalNavigation : Navigation() {
    data class Url(val url: String) : ExternalNavigation()
}
