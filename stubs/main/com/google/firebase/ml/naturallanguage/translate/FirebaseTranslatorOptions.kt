/*
 * Replacement for Firebase translation: the source and target language of a translator.
 */
package com.google.firebase.ml.naturallanguage.translate

class FirebaseTranslatorOptions private constructor(val sourceLanguage: Int, val targetLanguage: Int) {
    class Builder {
        private var source = 0
        private var target = 0
        fun setSourceLanguage(language: Int) = apply { source = language }
        fun setTargetLanguage(language: Int) = apply { target = language }
        fun build() = FirebaseTranslatorOptions(source, target)
    }
}
