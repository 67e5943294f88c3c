/*
 * Replacement for ML Kit text recognition: hands the bitmap as a PNG to Debian's tesseract
 * (tesseract-ocr, tesseract-ocr-eng) and makes a Text of its output, one block per paragraph.
 * No words give no blocks; a failure of tesseract reaches the task's failure listeners.
 */
package com.google.mlkit.vision.text

import android.graphics.Bitmap
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.mlkit.vision.common.InputImage
import java.io.File
import java.io.IOException

object TextRecognition {
    @JvmStatic
    fun getClient() = TextRecognizer()
}

class TextRecognizer internal constructor() {
    fun process(image: InputImage): Task<Text> = try {
        Tasks.forResult(recognize(image.bitmap))
    } catch (e: Exception) {
        Tasks.forException(e)
    }

    private fun recognize(bitmap: Bitmap): Text {
        val png = File.createTempFile("ocr", ".png")
        try {
            png.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
            val process = ProcessBuilder("tesseract", png.path, "stdout")
                .redirectError(ProcessBuilder.Redirect.DISCARD).start()
            val output = process.inputStream.bufferedReader().readText()
            if (process.waitFor() != 0) throw IOException("tesseract failed")
            val blocks = output.split(Regex("\\n\\s*\\n")).map { it.trim() }.filter { it.isNotEmpty() }
            return Text(blocks.joinToString("\n"), blocks.map { Text.TextBlock(it) })
        } finally {
            png.delete()
        }
    }
}
