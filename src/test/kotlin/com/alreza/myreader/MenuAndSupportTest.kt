/*
 * Checks the app's start path and its supporting screens by driving them through Host. The splash
 * hands off to onboarding or to the main menu depending on a stored flag. Main-menu tiles start
 * their screens, or show an alert when offline. Rate, share and mail fall back to a toast when no
 * app can take the intent. Purchase results store the premium flag, the settings database keeps
 * its rows, and help screens close with their toolbar arrow. Within a test, state passes between
 * steps only through shared preferences and the intents each screen starts, which Host reads in
 * order.
 */
package com.alreza.myreader

import android.app.Activity
import android.net.ConnectivityManager
import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.Button
import android.widget.ImageButton
import androidx.appcompat.widget.Toolbar
import com.android.billingclient.api.BillingClient.BillingResponseCode
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class MenuAndSupportTest {
    /**
     * Reads true when nothing is stored, so true means not paid and false means paid.
     */
    private val premiumFlag get() = Host.app.getSharedPreferences("MyReaderPremiumPack", Context.MODE_PRIVATE).getBoolean("MyReaderPremiumPackData", true)

    private fun startFromSplash(): Activity {
        val splash = Host.open(splashscreen::class.java)
        // 1.7 s is longer than the splash's wait; idling then runs the pending main-thread work,
        // so the splash starts the next screen and finishes.
        Thread.sleep(1700)
        Host.idle()
        assertTrue(splash.isFinishing)
        return splash
    }

    @Test
    fun onboardingStoresItsFlagAndTheNextStartSkipsIt() {
        startFromSplash()
        // On a first start the splash leads to onboarding.
        val onboarding = Host.follow(mrIntroOnBoardActivity::class.java)
        onboarding.findViewById<View>(R.id.OnBoardGetStarted).performClick()
        Host.follow(MainActivity::class.java)
        assertTrue(onboarding.isFinishing)
        // This stored flag is what sends the second start below straight to the main menu.
        assertTrue(Host.app.getSharedPreferences("MrReaderOnBoardName", Context.MODE_PRIVATE).getBoolean("MrReaderOnBoardDone", false))

        startFromSplash()
        Host.follow(MainActivity::class.java)
    }

    @Test
    fun tilesOpenTheirScreensRateAndShare() {
        // Being online stops the tiles from showing the network alert, so each one starts its
        // screen at once.
        Host.online()
        val main = Host.open(MainActivity::class.java)
        // Insertion order matters because titles is checked as a list, and the two tiles that open
        // the text-to-speech screen differ only in the actionBarName extra.
        val tiles = linkedMapOf(
            R.id.textToSpeech to TextToSpeechActivity::class.java, R.id.textTranslate to TextToSpeechActivity::class.java,
            R.id.TextPdfReader to pdfreaderactivity::class.java, R.id.newPdf to mrCreateNewPdfDocs::class.java,
            R.id.PdfScanner to mrdocsScannerActivity::class.java, R.id.TextOcr to RecognizeTextinImages::class.java,
            R.id.userSupport to mrhelpandsupport::class.java, R.id.MrAbout to aboutmyreader::class.java,
            R.id.AppInPurchase to paymentActivity::class.java
        )
        val titles = mutableListOf<String?>()
        for ((tile, screen) in tiles) {
            main.findViewById<View>(tile).performClick()
            val started = Host.startedNext()!!
            assertEquals(screen.name, started.component!!.className)
            // Tiles that set no title add null here, and those entries are filtered out below.
            titles += started.getStringExtra("actionBarName")
        }
        assertEquals(listOf("Text to Speech", "Translator"), titles.filterNotNull())
        // one request when the menu opens, then one for each free tile that shows interstitials
        assertEquals(7, ShadowLog.getLogsForTag("Ads").count { it.msg == "interstitial requested" })

        main.findViewById<View>(R.id.userRatingBtn).performClick()
        // Rating opens the app's page in a store app through a market URI.
        assertEquals("market://details?id=com.example.pdfapp", Host.startedNext()!!.dataString)
        main.findViewById<View>(R.id.MrShare).performClick()
        val chooser = Host.startedNext()!!
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        // Sharing wraps the link in a chooser, so the shared text is read from the chooser's inner
        // intent.
        val shared = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        assertEquals("https://play.google.com/store/apps/details?id=com.example.pdfapp", shared.getStringExtra(Intent.EXTRA_TEXT))
        // From here on, starting an activity with no matching handler throws, as on a device
        // without a store app, and the app answers with a toast.
        shadowOf(Host.app).checkActivities(true)
        main.findViewById<View>(R.id.userRatingBtn).performClick()
        assertEquals("There is no store app installed.", Host.toast())
    }

    @Test
    fun offlineTilesShowTheNetworkAlertWhoseOkOpensTheScreen() {
        // With no active network, the main menu treats the device as offline.
        shadowOf(Host.app.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(null)
        val main = Host.open(MainActivity::class.java)
        val tiles = mapOf(
            R.id.textToSpeech to TextToSpeechActivity::class.java, R.id.textTranslate to TextToSpeechActivity::class.java,
            R.id.TextPdfReader to pdfreaderactivity::class.java, R.id.TextOcr to RecognizeTextinImages::class.java
        )
        for ((tile, screen) in tiles) {
            main.findViewById<View>(tile).performClick()
            // Offline, a tile starts nothing at first and shows the alert instead.
            assertEquals(null, Host.startedNext())
            val alert = Host.dialog()
            alert.findViewById<View>(R.id.CheckInternetOk).performClick()
            assertFalse(alert.isShowing)
            // The alert's OK button closes it and then starts the tile's screen.
            assertEquals(screen.name, Host.startedNext()!!.component!!.className)
        }
    }

    @Test
    fun supportSendsMailOrSaysThereIsNoMailApp() {
        val support = Host.open(mrhelpandsupport::class.java)
        support.findViewById<View>(R.id.mrhelpSupportSendMailBtn).performClick()
        // The mail intent is wrapped in a chooser, the same way the share intent is.
        val mail = Host.startedNext()!!.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        assertEquals("message/rfc822", mail.type)
        assertArrayEquals(arrayOf("help@support.example"), mail.getStringArrayExtra(Intent.EXTRA_EMAIL))

        // With no activity able to take the chooser, the app falls back to a toast.
        shadowOf(Host.app).checkActivities(true)
        support.findViewById<View>(R.id.mrhelpSupportSendMailBtn).performClick()
        assertEquals("There are no email clients installed.", Host.toast())
    }

    @Test
    fun unpaidStoreOffersThePackAndItsFlowEndsCancelled() {
        Host.fromMenu(R.id.AppInPurchase)
        val payment = Host.follow(paymentActivity::class.java)
        val buy = payment.findViewById<Button>(R.id.BuyPremiumPackBtn)
        assertTrue(buy.isEnabled)
        assertEquals("Buy - $1.99", buy.text.toString())
        // Tapping buy launches the purchase flow, which here ends as cancelled; the stored flag
        // keeps its unpaid default.
        buy.performClick()
        Host.idle()
        assertEquals("Payment Cancelled", Host.snack(payment))
        assertTrue(premiumFlag)
    }

    @Test
    fun purchasedOrOwnedResultStoresPremium() {
        val payment = Host.open(paymentActivity::class.java)
        val purchase = Purchase("myreader_premium_pack", Purchase.PurchaseState.PURCHASED, "token-1", false)
        // The result goes straight to the screen's purchase listener, as the billing library
        // delivers it after a flow. An OK result carrying a purchased item shows thanks, stores
        // false and acknowledges the purchase.
        payment.onPurchasesUpdated(BillingResult(BillingResponseCode.OK), mutableListOf(purchase))
        Host.idle()
        assertEquals("Purchase Done Thanks Much!", Host.snack(payment))
        assertFalse(premiumFlag)
        assertTrue(ShadowLog.getLogsForTag("PaymentActivity").any { it.msg == "Purchase acknowledged!" })

        // Clearing the flag shows that the already-owned branch stores it by itself, even with a
        // null purchase list.
        Host.app.getSharedPreferences("MyReaderPremiumPack", Context.MODE_PRIVATE).edit().clear().commit()
        payment.onPurchasesUpdated(BillingResult(BillingResponseCode.ITEM_ALREADY_OWNED), null)
        Host.idle()
        assertEquals("You have already purchased", Host.snack(payment))
        assertFalse(premiumFlag)
    }

    @Test
    fun databaseAddsReadsUpdatesAndDeletesRows() {
        val db = DatabaseHandler(Host.app)
        // The id passed in is not the one stored: both inserts pass 0 and get distinct positive
        // row ids back, which the later calls use.
        val first = db.addSettingsField(SettingModelClass(0, 1, 50, 50, 23, 4)).toInt()
        val second = db.addSettingsField(SettingModelClass(0, 2, 60, 40, 20, 6)).toInt()
        assertTrue(first > 0 && second != first)
        fun values() = db.readSettingsFields().map { listOf(it.id, it.ttsLangId, it.speechRate, it.setPitch, it.etTextSize, it.pdfTextSize) }
        // Rows come back in insertion order, with every column as written.
        assertEquals(listOf(listOf(first, 1, 50, 50, 23, 4), listOf(second, 2, 60, 40, 20, 6)), values())

        // Update and delete match by id and return the number of rows changed: 1 for a stored id
        // and 0 for an absent one; for delete, only the id matters.
        assertEquals(1, db.updateSettings(SettingModelClass(second, 3, 70, 30, 18, 8)))
        assertEquals(0, db.updateSettings(SettingModelClass(999, 3, 70, 30, 18, 8)))
        assertEquals(listOf(second, 3, 70, 30, 18, 8), values()[1])
        assertEquals(1, db.deleteSettings(SettingModelClass(first, 0, 0, 0, 0, 0)))
        assertEquals(0, db.deleteSettings(SettingModelClass(999, 0, 0, 0, 0, 0)))
        assertEquals(listOf(second), values().map { it[0] })
    }

    @Test
    fun aboutAndHelpScreensGoBackWithTheirArrow() {
        // Each screen is paired with its own toolbar id, and that toolbar's navigation button is
        // the arrow.
        val screens = mapOf(
            aboutmyreader::class.java to R.id.toolbar_about_activity, ttshelpanstips::class.java to R.id.toolbar_ttstips_activity,
            pdfreaderhelpandtips::class.java to R.id.toolbar_pdfreaderhelpandtips_activity,
            ocrreaderhelpandtips::class.java to R.id.toolbar_ocrreaderhelpandtips_activity,
            mrpdfAddNewDocsHelp::class.java to R.id.toolbar_pdfaddnewHelp_activity,
            mrImagetoPdfHelp::class.java to R.id.toolbar_pdfImageaddnewHelp_activity
        )
        for ((type, toolbarId) in screens) {
            val screen = Host.open(type)
            val toolbar = screen.findViewById<Toolbar>(toolbarId)
            // single fails unless the toolbar holds exactly one image button, the navigation
            // arrow.
            val arrow = (0 until toolbar.childCount).map { toolbar.getChildAt(it) }.filterIsInstance<ImageButton>().single()
            assertEquals(R.drawable.ic_arrow_back_24, shadowOf(arrow.drawable).createdFromResId)
            // The arrow calls the back action, which finishes a screen opened on its own; the
            // class name labels the assertion if it fails.
            arrow.performClick()
            assertTrue(type.name, screen.isFinishing)
        }
    }
}
