package com.m360.mobile.util.network

/**
 * ApiTokens
 *
 * a data class holding the access token and the optional refresh token
 */
data class ApiTokens(
    val accessToken: String,
    val refreshToken: String?,
)
