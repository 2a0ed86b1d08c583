package com.m360.mobile.config.core

/**
 * A setting of the app's build configuration: its [name], its [default] and how its text is read.
 */
class ConfigKey<T>(val name: String, val default: T, val parse: (String) -> T)

/**
 * The app's build configuration, as "name" to text; a blank text counts as not set.
 */
class ConfigRepository(private val values: Map<String, String>) {
    /**
     * Falls back to default whenever the value is missing, blank or parsed to null.
     */
    fun <T> getConfigValue(key: ConfigKey<T>): T = getOptionalConfigValue(key) ?: key.default

    /**
     * A missing or blank text gives null without calling parse; e.g. "  " counts as unset.
     */
    fun <T> getOptionalConfigValue(key: ConfigKey<T>): T? = values[key.name]?.takeIf { it.isNotBlank() }?.let(key.parse)
}
