package com.m360.mobile.util.network

/**
 * The API's base URL in each region the app may talk to, as the app's settings give them.
 */
class ApiEnvironment(private val apiUrls: Map<Region, String>) {
    enum class Region { EU, US }

    /**
     * The regions that have a URL, in enum order. UrlConfigProvider takes the first, so the map
     * needs at least one or first() throws.
     */
    fun getAllowedRegions(): List<Region> = Region.entries.filter { it in apiUrls }

    /**
     * getValue throws for a region without a URL. Trailing slashes are dropped, e.g. "a/api/"
     * becomes "a/api".
     */
    internal fun apiUrl(region: Region): String = apiUrls.getValue(region).trimEnd('/')
}

data class UrlConfig(val apiUrl: String)

fun ApiEnvironment.toUrlConfig(region: ApiEnvironment.Region) = UrlConfig(apiUrl = apiUrl(region))

/**
 * The environment and the region the signed-in user's data lives in; the first allowed region
 * until a call finds the user's.
 */
class UrlConfigProvider(private val apiEnvironment: ApiEnvironment) {
    /**
     * Volatile so a region set on one thread is seen by requests built on another.
     */
    @Volatile
    var region: ApiEnvironment.Region = apiEnvironment.getAllowedRegions().first()
        private set

    fun getApiEnvironment(): ApiEnvironment = apiEnvironment

    fun setRegion(region: ApiEnvironment.Region) {
        this.region = region
    }

    fun apiUrl(): String = apiEnvironment.toUrlConfig(region).apiUrl
}

/**
 * Keeps the signed-in user's API tokens.
 */
class AuthenticationDelegate {
    /**
     * Volatile for the same reason: written on sign-in, read by any request thread.
     */
    @Volatile
    private var apiTokens: ApiTokens? = null

    fun getApiTokens(): ApiTokens? = apiTokens

    fun setApiTokens(apiTokens: ApiTokens?) {
        this.apiTokens = apiTokens
    }
}
