/*
 * Holds one value per language, keyed by language code, with "sa" stored as "ar". The source value
 * is always present under the source language. Lookups for a missing language fall back to the
 * default language's value, or to the source if that language is also missing.
 */
package com.m360.mobile.util

class Translations<Localized>(defaultLang: String,
                              sourceLang: String,
                              val source: Localized,
                              otherTranslations: Map<String, Localized>) {

    val defaultLang: String = defaultLang.displayed
    val sourceLang: String = sourceLang.displayed
    /**
     * The source entry is added last, so it replaces any other translation that maps to the same
     * key.
     */
    val allTranslations: Map<String, Localized> = otherTranslations
            .mapKeys { (lang, _) -> lang.displayed }
            .plus(this.sourceLang to source)
    val default: Localized = allTranslations[this.defaultLang] ?: source
    val size: Int get() = allTranslations.size
    val langs: Set<String> get() = allTranslations.keys
    val all: Collection<Localized> get() = allTranslations.values
    /**
     * This is computed once at construction, unlike the getters above it.
     */
    val hasMultipleTranslations = size > 1

    operator fun get(lang: String): Localized {
        return allTranslations[lang] ?: default
    }

    fun supports(lang: String): Boolean {
        return allTranslations.containsKey(lang)
    }

    /**
     * For example, with translations in "fr" and "en" and default "en", "de" gives "en".
     */
    fun proposedLanguageFor(lang: String): String = if (supports(lang)) lang else defaultLang

    private companion object {

        // "sa" is shown as Arabic ("ar")
        val String.displayed: String get() = if (this == "sa") "ar" else this
    }
}
