/*
 * Host piece for Robolectric, which has no PdfDocument: each page's canvas draws on a white bitmap
 * (at SCALE pixels per point), and writeTo hands the pages to PDFBox as full-page images.
 */
package com.alreza.myreader.host

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.pdf.PdfDocument
import org.apache.pdfbox.pdmodel.PDDocument
import org.apache.pdfbox.pdmodel.PDPage
import org.apache.pdfbox.pdmodel.PDPageContentStream
import org.apache.pdfbox.pdmodel.common.PDRectangle
import org.apache.pdfbox.pdmodel.graphics.image.PDImageXObject
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.util.ReflectionHelpers
import org.robolectric.util.ReflectionHelpers.ClassParameter
import java.io.ByteArrayOutputStream
import java.io.OutputStream

@Implements(PdfDocument::class)
class ShadowPdfDocument {
    private val pages = ArrayList<Pair<PdfDocument.PageInfo, Bitmap>>()
    private var closed = false

    @Implementation
    fun __constructor__() {}

    @Implementation
    fun startPage(info: PdfDocument.PageInfo): PdfDocument.Page {
        check(!closed) { "document is closed!" }
        val bitmap = Bitmap.createBitmap(info.pageWidth * SCALE, info.pageHeight * SCALE, Bitmap.Config.ARGB_8888)
        bitmap.eraseColor(Color.WHITE)
        pages.add(info to bitmap)
        val canvas = Canvas(bitmap)
        canvas.scale(SCALE.toFloat(), SCALE.toFloat())
        return ReflectionHelpers.callConstructor(
            PdfDocument.Page::class.java,
            ClassParameter.from(Canvas::class.java, canvas),
            ClassParameter.from(PdfDocument.PageInfo::class.java, info)
        )
    }

    @Implementation
    fun finishPage(page: PdfDocument.Page) {
        check(!closed) { "document is closed!" }
    }

    @Implementation
    fun getPages(): List<PdfDocument.PageInfo> = pages.map { it.first }

    /**
     * Pages are saved as PNG images, while Android keeps drawn text as PDF vector content.
     */
    @Implementation
    fun writeTo(out: OutputStream) {
        check(!closed) { "document is closed!" }
        PDDocument().use { document ->
            for ((info, bitmap) in pages) {
                val size = PDRectangle(info.pageWidth.toFloat(), info.pageHeight.toFloat())
                val page = PDPage(size)
                document.addPage(page)
                val png = ByteArrayOutputStream().also { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
                val image = PDImageXObject.createFromByteArray(document, png.toByteArray(), "page")
                PDPageContentStream(document, page).use { it.drawImage(image, 0f, 0f, size.width, size.height) }
            }
            document.save(out)
        }
    }

    @Implementation
    fun close() {
        closed = true
    }

    @Implementation
    fun finalize() {}

    companion object {
        const val SCALE = 2
    }
}
