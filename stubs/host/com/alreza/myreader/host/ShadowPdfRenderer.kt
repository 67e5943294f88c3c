/*
 * Host piece for Robolectric, which cannot run PdfRenderer: the document is read and its pages are
 * painted by PDFBox on a white background, then copied into the destination bitmap. As on a device,
 * a password-protected file throws SecurityException and a second close throws IllegalStateException.
 */
package com.alreza.myreader.host

import android.graphics.Bitmap
import android.graphics.Matrix
import android.graphics.Rect
import android.graphics.pdf.PdfRenderer
import android.os.ParcelFileDescriptor
import org.apache.pdfbox.Loader
import org.apache.pdfbox.pdmodel.PDDocument
import org.apache.pdfbox.pdmodel.encryption.InvalidPasswordException
import org.apache.pdfbox.rendering.PDFRenderer
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject
import org.robolectric.shadow.api.Shadow
import org.robolectric.util.ReflectionHelpers
import org.robolectric.util.ReflectionHelpers.ClassParameter
import java.awt.image.BufferedImage
import java.io.FileInputStream

@Implements(PdfRenderer::class)
class ShadowPdfRenderer {
    @RealObject
    private lateinit var real: PdfRenderer
    internal lateinit var document: PDDocument
    private var closed = false

    @Implementation
    fun __constructor__(input: ParcelFileDescriptor) {
        document = try {
            Loader.loadPDF(FileInputStream(input.fileDescriptor).readBytes())
        } catch (e: InvalidPasswordException) {
            throw SecurityException("password required or incorrect password")
        }
    }

    @Implementation
    fun getPageCount() = document.numberOfPages

    @Implementation
    fun openPage(index: Int): PdfRenderer.Page = ReflectionHelpers.callConstructor(
        PdfRenderer.Page::class.java,
        ClassParameter.from(PdfRenderer::class.java, real),
        ClassParameter.from(Int::class.javaPrimitiveType, index)
    )

    @Implementation
    fun close() {
        check(!closed) { "Already closed" }
        closed = true
        document.close()
    }

    @Implementation
    fun finalize() {}
}

@Implements(PdfRenderer.Page::class)
class ShadowPdfRendererPage {
    private lateinit var renderer: ShadowPdfRenderer
    private var index = 0

    @Implementation
    fun __constructor__(outer: PdfRenderer, index: Int) {
        renderer = Shadow.extract(outer)
        this.index = index
    }

    @Implementation
    fun getWidth() = renderer.document.getPage(index).mediaBox.width.toInt()

    @Implementation
    fun getHeight() = renderer.document.getPage(index).mediaBox.height.toInt()

    /**
     * Ignores destClip, transform and renderMode and always stretches the whole page over the
     * bitmap, while Android's PdfRenderer applies the clip and matrix and rejects an invalid
     * render mode.
     */
    @Implementation
    fun render(destination: Bitmap, destClip: Rect?, transform: Matrix?, renderMode: Int) {
        val width = destination.width
        val height = destination.height
        val image = BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB)
        val graphics = image.createGraphics()
        graphics.background = java.awt.Color.WHITE
        graphics.scale(width.toDouble() / getWidth(), height.toDouble() / getHeight())
        PDFRenderer(renderer.document).renderPageToGraphics(index, graphics)
        graphics.dispose()
        destination.setPixels(image.getRGB(0, 0, width, height, null, 0, width), 0, width, 0, 0, width, height)
    }

    /**
     * Does nothing, while on Android closing a page is what lets the next openPage succeed, and a
     * second close throws.
     */
    @Implementation
    fun close() {}

    @Implementation
    fun finalize() {}
}
