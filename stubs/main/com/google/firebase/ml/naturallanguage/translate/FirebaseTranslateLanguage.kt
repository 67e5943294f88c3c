/*
 * Replacement for Firebase translation: the languages it knows, numbered in the order of CODES.
 */
package com.google.firebase.ml.naturallanguage.translate

object FirebaseTranslateLanguage {
    internal val CODES = listOf(
        "af", "ar", "be", "bg", "bn", "ca", "cs", "cy", "da", "de", "el", "en", "eo", "es", "et",
        "fa", "fi", "fr", "ga", "gl", "gu", "he", "hi", "hr", "ht", "hu", "id", "is", "it", "ja",
        "ka", "kn", "ko", "lt", "lv", "mk", "mr", "ms", "mt", "nl", "no", "pl", "pt", "ro", "ru",
        "sk", "sl", "sq", "sv", "sw", "ta", "te", "th", "tl", "tr", "uk", "ur", "vi", "zh"
    )

    @JvmStatic
    fun languageForLanguageCode(code: String): Int? = CODES.indexOf(code).takeIf { it >= 0 }
}
