/*
 * Replacement for Firebase translation: hands the text on to Debian's apertium with the installed
 * language pair (apertium-eng-spa gives English to and from Spanish). downloadModelIfNeeded fails
 * when the pair is not installed, as a download without a network would.
 */
package com.google.firebase.ml.naturallanguage.translate

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import java.io.IOException
import java.util.Locale

class FirebaseTranslator internal constructor(options: FirebaseTranslatorOptions) {
    private val mode = iso3(options.sourceLanguage) + "-" + iso3(options.targetLanguage)

    fun downloadModelIfNeeded(): Task<Void> =
        if (run("-l").lines().any { it.trim() == mode }) Tasks.forResult(null)
        else Tasks.forException(IOException("No translation model for $mode"))

    fun translate(text: String): Task<String> = try {
        Tasks.forResult(run("-u", mode, input = text).trim())
    } catch (e: Exception) {
        Tasks.forException(e)
    }

    private fun iso3(language: Int) = Locale(FirebaseTranslateLanguage.CODES[language]).isO3Language

    private fun run(vararg args: String, input: String = ""): String {
        val process = ProcessBuilder("apertium", *args).redirectError(ProcessBuilder.Redirect.DISCARD).start()
        process.outputStream.use { it.write(input.toByteArray()) }
        val output = process.inputStream.bufferedReader().readText()
        if (process.waitFor() != 0) throw IOException("apertium failed: $mode")
        return output
    }
}
