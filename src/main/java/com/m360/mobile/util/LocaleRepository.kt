package com.m360.mobile.util

/**
 * Mixes bare language codes with language_region tags, and matching is exact and case-sensitive,
 * so "en-US" or "zh_tw" never match an entry here.
 */
val supportedContentLanguages = listOf("bg", "bn", "bs", "ca", "cs", "cy", "da", "de", "el", "en", "es",
    "et", "fi", "fr", "gr", "gu", "hr", "hu", "hy", "id", "in", "it", "ja", "kk", "km", "ko", "lo",
    "lt", "lv", "mi", "mr", "ms", "nl", "no", "or", "pa", "pl", "pm", "pt", "ro", "rs", "ru", "sa",
    "si", "sk", "sl", "sv", "ta", "tc", "te", "th", "tr", "uk", "ur", "uz", "vm", "zh", "bg_BG",
    "bn_BD", "bs_BA", "ca_ES", "cs_CZ", "cy_GB", "da_DK", "de_DE", "el_GR", "en_US", "es_ES", "fi_FI",
    "fr_CA", "fr_FR", "gu_IN", "gr_GR", "he_IL", "hr_HR", "hu_HU", "hy_AM", "id_ID", "it_IT", "ja_JP",
    "kk_KZ", "km_KH", "ko_KR", "lo_LA", "lt_LT", "lv_LV", "mi_NZ", "ms_MY", "nl_NL", "no_NO", "or_IN",
    "pa_IN", "pl_PL", "pt_PT", "ro_RO", "rs_SP", "ru_RU", "sa_DZ", "sk_SK", "sl_SI", "sv_SE", "ta_IN",
    "tc_HK", "te_IN", "th_TH", "tr_TR", "uk_UA", "ur_PK", "uz_UZ", "vm_VN", "zh_CN", "zh_TW")

/**
 * Returns the first device language found in the list, keeping the device's order of preference;
 * an empty list or no match falls back to "en".
 */
fun deviceLanguage(deviceLanguages: List<String>): String {
    return deviceLanguages.firstOrNull { supportedContentLanguages.contains(it) } ?: "en"
}

/**
 * The language in which contents are shown: the device's first supported language until the user
 * or a content selects another.
 */
class LocaleRepository(deviceLanguages: List<String>) {
    var currentContentLanguage: String = deviceLanguage(deviceLanguages)
        private set

    fun selectContentLanguage(lang: String) {
        currentContentLanguage = lang
    }
}
