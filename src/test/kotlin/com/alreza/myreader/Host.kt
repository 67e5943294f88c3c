package com.alreza.myreader

import android.app.Activity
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
import org.robolectric.shadows.ShadowToast
import java.io.File

/** The host's part (what a device and its user do), shared by the tests. */
object Host {
    val app: Application get() = RuntimeEnvironment.getApplication()

    fun idle() = shadowOf(Looper.getMainLooper()).idle()

    fun <T : Activity> open(type: Class<T>, intent: Intent? = null): T =
        Robolectric.buildActivity(type, intent).setup().get().also { idle() }

    /** Brings up the screen the app started last, checking it is the expected one. */
    fun <T : Activity> follow(type: Class<T>): T {
        val intent = shadowOf(app).nextStartedActivity
        assertEquals(type.name, intent?.component?.className)
        return open(type, intent)
    }

    fun startedNext(): Intent? = shadowOf(app).nextStartedActivity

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

    /** Answers the picker the app opened last: a file, or a cancel when [file] is null. */
    fun pick(activity: Activity, file: File?): Intent {
        val request = shadowOf(activity).nextStartedActivityForResult
        val result = file?.let { Intent().setData(Uri.fromFile(it)) }
        shadowOf(activity).receiveResult(request.intent, if (file != null) Activity.RESULT_OK else Activity.RESULT_CANCELED, result)
        idle()
        return request.intent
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
