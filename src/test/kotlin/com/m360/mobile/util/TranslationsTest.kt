/*
 * Checks how Translations looks up text by language, falls back when a language is missing, and
 * which device language is picked.
 */
package com.m360.mobile.util

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class TranslationsTest {

    @Test
    fun translationsAreFoundByLanguageWithSaShownAsArabic() {
        val translations = Translations("sa", "en", "Hello", mapOf("fr" to "Bonjour", "sa" to "Marhaban"))

        assertEquals("Bonjour", translations["fr"])
        // The "sa" entry is served under "ar" and as the default, while supports("sa") is false
        // and langs lists "ar".
        assertEquals("Marhaban", translations["ar"])
        assertEquals("Marhaban", translations.default)
        assertFalse(translations.supports("sa"))
        assertEquals(setOf("fr", "ar", "en"), translations.langs)
        assertTrue(translations.hasMultipleTranslations)
    }

    @Test
    fun missingLanguagesFallBackToTheDefaultThenTheSource() {
        val translations = Translations("de", "en", "Hello", mapOf("en" to "Old hello", "fr" to "Bonjour"))

        // For "en" the third constructor argument, "Hello", wins over the map's "Old hello".
        // Missing "it" and the unmapped default "de" fall back to it too.
        assertEquals("Hello", translations["en"])
        assertEquals("Hello", translations.default)
        assertEquals("Hello", translations["it"])
        assertEquals("de", translations.proposedLanguageFor("it"))
        assertEquals("fr", translations.proposedLanguageFor("fr"))
    }

    @Test
    fun deviceLanguageIsTheFirstSupportedOneElseEnglish() {
        assertEquals("fr_FR", deviceLanguage(listOf("xx", "fr_FR", "de")))
        // "en-US" is passed over and "zh_TW" is returned as given; an empty list gives "en".
        assertEquals("zh_TW", deviceLanguage(listOf("en-US", "zh_TW")))
        assertEquals("en", deviceLanguage(emptyList()))
    }
}
