/*
 * Replacement for Firebase language identification: hands the text on to the optimaize
 * language-detector and gives its language code, or "und" when it cannot tell.
 */
package com.google.firebase.ml.naturallanguage.languageid

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.optimaize.langdetect.LanguageDetectorBuilder
import com.optimaize.langdetect.ngram.NgramExtractors
import com.optimaize.langdetect.profiles.LanguageProfileReader
import com.optimaize.langdetect.text.CommonTextObjectFactories

class FirebaseLanguageIdentification internal constructor() {
    fun identifyLanguage(text: String): Task<String> {
        val found = detector.detect(CommonTextObjectFactories.forDetectingOnLargeText().forText(text))
        return Tasks.forResult(if (found.isPresent) found.get().language else "und")
    }

    private companion object {
        val detector by lazy {
            LanguageDetectorBuilder.create(NgramExtractors.standard())
                .withProfiles(LanguageProfileReader().readAllBuiltIn()).build()
        }
    }
}
