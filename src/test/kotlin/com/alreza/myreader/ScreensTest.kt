/*
 * Opens every activity listed in the app's manifest, after checking there are exactly 17, and
 * requires each window to have a content view; a listed class that cannot be loaded, cast to
 * Activity or started fails the test.
 */
package com.alreza.myreader

import android.app.Activity
import android.content.pm.PackageManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ScreensTest {
    @Test
    fun everyActivityInTheManifestOpens() {
        val activities = Host.app.packageManager.getPackageInfo(Host.app.packageName, PackageManager.GET_ACTIVITIES).activities!!
        assertEquals(17, activities.size)
        for (info in activities) {
            val activity = Host.open(Class.forName(info.name).asSubclass(Activity::class.java))
            // The activity name is the failure message.
            assertTrue(info.name, activity.window.decorView.findViewById<android.view.View>(android.R.id.content) != null)
        }
    }
}
