package com.alreza.myreader

import android.app.Activity
import android.app.Dialog
import android.content.ComponentName
import android.content.IntentFilter
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.speech.tts.TextToSpeech
import android.view.View
import android.app.Application
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.net.Uri
import android.os.Looper
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.fakes.RoboMenu
import org.robolectric.shadows.ShadowActivity
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowNetworkCapabilities
import org.robolectric.shadows.ShadowTextToSpeech
import org.robolectric.shadows.ShadowToast
import org.apache.pdfbox.Loader
import org.apache.pdfbox.pdmodel.PDDocument
import org.apache.pdfbox.pdmodel.PDPage
import org.apache.pdfbox.pdmodel.PDPageContentStream
import org.apache.pdfbox.pdmodel.common.PDRectangle
import org.apache.pdfbox.pdmodel.font.PDType1Font
import org.apache.pdfbox.pdmodel.font.Standard14Fonts
import org.apache.pdfbox.rendering.PDFRenderer
import javax.imageio.ImageIO
import java.io.File

/** The host's part (what a device and its user do), shared by the tests. */
object Host {
    val app: Application get() = RuntimeEnvironment.getApplication()

    fun idle() = shadowOf(Looper.getMainLooper()).idle()

    fun <T : Activity> open(type: Class<T>, intent: Intent? = null): T =
        Robolectric.buildActivity(type, intent).setup().get().also { idle() }

    /** Brings up the screen the app started last, checking it is the expected one. */
    fun <T : Activity> follow(type: Class<T>): T {
        val intent = startedNext()
        assertEquals(type.name, intent?.component?.className)
        return open(type, intent)
    }

    /** The next screen or outside app the app started, past pickers, permission dialogs and the engine check. */
    fun startedNext(): Intent? {
        val skipped = setOf(Intent.ACTION_PICK, Intent.ACTION_GET_CONTENT, PackageManager.ACTION_REQUEST_PERMISSIONS, TextToSpeech.Engine.ACTION_CHECK_TTS_DATA)
        while (true) {
            val next = shadowOf(app).nextStartedActivity ?: return null
            if (next.action !in skipped) return next
        }
    }

    fun clickMenu(activity: Activity, id: Int) {
        val menu = RoboMenu(activity)
        activity.onCreateOptionsMenu(menu)
        activity.onOptionsItemSelected(menu.findItem(id)!!)
        idle()
    }

    /** Answers the app's last permission request. */
    fun answerPermission(activity: Activity, granted: Boolean) {
        val request = shadowOf(activity).lastRequestedPermission
        if (granted) shadowOf(app).grantPermissions(*request.requestedPermissions)
        val results = IntArray(request.requestedPermissions.size) { if (granted) 0 else -1 }
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results)
        idle()
    }

    /** The next picker the app opened for a result, past permission dialogs and plain starts. */
    fun picker(activity: Activity): ShadowActivity.IntentForResult? {
        while (true) {
            val next = shadowOf(activity).nextStartedActivityForResult ?: return null
            if (next.requestCode >= 0 && next.intent.action != PackageManager.ACTION_REQUEST_PERMISSIONS) return next
        }
    }

    /** Answers the picker the app opened last: a file, or a cancel when [file] is null. */
    fun pick(activity: Activity, file: File?): Intent {
        val request = picker(activity)!!
        val result = file?.let { Intent().setData(Uri.fromFile(it)) }
        shadowOf(activity).receiveResult(request.intent, if (file != null) Activity.RESULT_OK else Activity.RESULT_CANCELED, result)
        idle()
        return request.intent
    }

    /** The device is on Wi-Fi. */
    fun online() {
        val cm = app.getSystemService(ConnectivityManager::class.java)
        val capabilities = ShadowNetworkCapabilities.newInstance()
        shadowOf(capabilities).addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
        shadowOf(cm).setNetworkCapabilities(cm.activeNetwork, capabilities)
    }

    /** Opens the main menu and taps the tile [tile]. */
    fun fromMenu(tile: Int): MainActivity = open(MainActivity::class.java).also { it.findViewById<View>(tile).performClick(); idle() }

    /** Installs a speech engine as the device's only one, with the given app label. */
    fun speechEngine(pkg: String, label: String) {
        val pm = shadowOf(app.packageManager)
        pm.installPackage(PackageInfo().apply {
            packageName = pkg
            applicationInfo = ApplicationInfo().apply { packageName = pkg; nonLocalizedLabel = label; flags = ApplicationInfo.FLAG_SYSTEM }
        })
        val service = ComponentName(pkg, "$pkg.Engine")
        pm.addServiceIfNotPresent(service)
        pm.addIntentFilterForService(service, IntentFilter(TextToSpeech.Engine.INTENT_ACTION_TTS_SERVICE).apply { addCategory(Intent.CATEGORY_DEFAULT) })
    }

    /** The engine check result reaches the screen and the engine reports it is ready. */
    fun engineReady(activity: TextToSpeechActivity): TextToSpeech {
        val check = shadowOf(activity).nextStartedActivityForResult
        assertEquals(TextToSpeech.Engine.ACTION_CHECK_TTS_DATA, check.intent.action)
        shadowOf(activity).receiveResult(check.intent, TextToSpeech.Engine.CHECK_VOICE_DATA_PASS, Intent())
        val tts = ShadowTextToSpeech.getLastTextToSpeechInstance()
        shadowOf(tts).onInitListener.onInit(TextToSpeech.SUCCESS)
        idle()
        return tts
    }

    fun dialog(): Dialog = ShadowDialog.getLatestDialog()

    /** A PDF with one line of words on each page. */
    fun pdf(vararg pages: String): File = PDDocument().use { pdf ->
        for (words in pages) {
            val page = PDPage(PDRectangle.LETTER).also { pdf.addPage(it) }
            PDPageContentStream(pdf, page).use {
                it.beginText(); it.setFont(PDType1Font(Standard14Fonts.FontName.HELVETICA), 28f)
                it.newLineAtOffset(60f, 600f); it.showText(words); it.endText()
            }
        }
        File.createTempFile("document", ".pdf").also { pdf.save(it) }
    }

    /** Stores the premium pack flag as the payment screen does: false means paid. */
    fun premium() = app.getSharedPreferences("MyReaderPremiumPack", 0).edit().putBoolean("MyReaderPremiumPackData", false).commit()

    /** The words on each page of a PDF, read by tesseract from PDFBox's rendering. */
    fun pdfWords(file: File): List<String> = Loader.loadPDF(file).use { pdf ->
        (0 until pdf.numberOfPages).map { i ->
            val png = File.createTempFile("page", ".png")
            ImageIO.write(PDFRenderer(pdf).renderImageWithDPI(i, 150f), "png", png)
            val process = ProcessBuilder("tesseract", png.path, "stdout").redirectError(ProcessBuilder.Redirect.DISCARD).start()
            process.inputStream.bufferedReader().readText().also { process.waitFor(); png.delete() }.replace(Regex("\\s+"), " ").trim()
        }
    }

    fun snack(activity: Activity): String? =
        activity.window.decorView.findViewById<TextView>(R.id.snackbar_text)?.text?.toString()

    fun toast(): String? = ShadowToast.getTextOfLatestToast()?.toString()

    /** A PNG holding [lines] in black on white, as a camera picture of printed words. */
    fun picture(vararg lines: String): File {
        val bitmap = Bitmap.createBitmap(900, 120 + 80 * lines.size, Bitmap.Config.ARGB_8888)
        bitmap.eraseColor(Color.WHITE)
        val paint = Paint().apply { textSize = 48f; color = Color.BLACK; isAntiAlias = true }
        lines.forEachIndexed { i, line -> Canvas(bitmap).drawText(line, 40f, 100f + 80 * i, paint) }
        return File.createTempFile("picture", ".png").also { f -> f.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) } }
    }
}
