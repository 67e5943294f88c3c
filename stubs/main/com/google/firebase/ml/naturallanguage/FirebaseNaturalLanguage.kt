/*
 * Replacement for Firebase ML natural language: the entry point to language identification and
 * translation (see languageid/ and translate/).
 */
package com.google.firebase.ml.naturallanguage

import com.google.firebase.ml.naturallanguage.languageid.FirebaseLanguageIdentification
import com.google.firebase.ml.naturallanguage.translate.FirebaseTranslator
import com.google.firebase.ml.naturallanguage.translate.FirebaseTranslatorOptions

class FirebaseNaturalLanguage private constructor() {
    val languageIdentification = FirebaseLanguageIdentification()

    fun getTranslator(options: FirebaseTranslatorOptions) = FirebaseTranslator(options)

    companion object {
        private val instance = FirebaseNaturalLanguage()

        @JvmStatic
        fun getInstance() = instance
    }
}
