/*
 * Replacement for ML Kit's InputImage: holds the bitmap handed to the text recognizer (the app
 * always passes rotation 0).
 */
package com.google.mlkit.vision.common

import android.graphics.Bitmap

class InputImage private constructor(val bitmap: Bitmap) {
    companion object {
        @JvmStatic
        fun fromBitmap(bitmap: Bitmap, rotationDegrees: Int) = InputImage(bitmap)
    }
}
