package com.alreza.myreader

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import java.io.File

/**
 * The start command (README): launches the manifest's launcher activity as the host does, lets the
 * splash's 1.5 s pass, brings up each started screen in turn and writes a PNG of each under
 * target/screens. A first run reaches onboarding.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class AppStartTest {
    @Test
    fun firstStartShowsSplashThenOnboarding() {
        val launch = Host.app.packageManager.getLaunchIntentForPackage(Host.app.packageName)!!
        var screen: Activity = Host.open(Class.forName(launch.component!!.className).asSubclass(Activity::class.java), launch)
        val shown = mutableListOf(screen.javaClass.simpleName)
        screenshot(screen)
        while (true) {
            Thread.sleep(1700)
            Host.idle()
            val next = Host.startedNext() ?: break
            screen = Host.open(Class.forName(next.component!!.className).asSubclass(Activity::class.java), next)
            shown += screen.javaClass.simpleName
            screenshot(screen)
        }
        assertEquals(listOf("splashscreen", "mrIntroOnBoardActivity"), shown)
    }

    private fun screenshot(activity: Activity) {
        val view = activity.window.decorView
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        val file = File("target/screens/${activity.javaClass.simpleName}.png")
        file.parentFile.mkdirs()
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("screen shown: ${activity.javaClass.simpleName} -> $file")
    }
}
