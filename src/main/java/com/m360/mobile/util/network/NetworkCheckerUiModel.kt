package com.m360.mobile.util.network

/**
 * NetworkCheckerUiModel
 *
 * Expose network connectivity status changes
 */
data class NetworkCheckerUiModel(
    val isNetworkAvailable: Boolean = true,
)
