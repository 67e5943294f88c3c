/*
 * Drives the new-document editor and the picture scanner through Host the way a user would. A
 * main-menu tile opens each screen, then button taps and dialog buttons feed it pages, and each
 * saved PDF is read back page by page through OCR to check its words and their order. Saved files
 * are looked up in MyReader under the test's external storage root. The editor tests also check
 * the page counter and hint, the free-user page limit, the text-size floor and the ad requests
 * logged under the tag Ads.
 */
package com.alreza.myreader

import android.os.Environment
import android.view.View
import android.widget.EditText
import android.widget.SeekBar
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import java.io.File

@RunWith(RobolectricTestRunner::class)
class MakingPdfsTest {
    /**
     * Reassigned by each openEditor call, so the getters below always read the latest editor's
     * views.
     */
    private lateinit var editor: mrAddNewPdfFileActivity
    /**
     * The folder the save code writes to when it can create it under the storage root.
     */
    private val myReader get() = File(Environment.getExternalStorageDirectory(), "MyReader")
    private val box get() = editor.findViewById<EditText>(R.id.UserInputPdfPageText)
    private val counter get() = editor.findViewById<TextView>(R.id.NewPdfPageNumSet).text.toString()

    private fun openEditor() {
        // Follows the user's path: the main menu tile, then the create screen's button; follow
        // also checks that each screen is the expected one.
        Host.fromMenu(R.id.newPdf)
        val create = Host.follow(mrCreateNewPdfDocs::class.java)
        create.findViewById<View>(R.id.CreateNewPdfDocsBtn).performClick()
        editor = Host.follow(mrAddNewPdfFileActivity::class.java)
    }

    private fun click(id: Int) {
        // Acts on the most recently shown dialog, so it must be called while the wanted dialog is
        // the latest one.
        Host.dialog().findViewById<View>(id)!!.performClick()
        Host.idle()
    }

    private fun addPage(text: String, yes: Boolean = true) {
        box.setText(text)
        editor.findViewById<View>(R.id.AddPageInPdfFileBtn).performClick()
        // Answering no keeps the editor on the same page; the tests below show the counter does
        // not move.
        click(if (yes) R.id.PdfPageCompleted else R.id.PdfPageNotCompleted)
    }

    private fun finish(text: String, name: String) {
        box.setText(text)
        editor.findViewById<View>(R.id.AddPageFinishBtn).performClick()
        // The permission is granted only if the editor has asked for it, so this helper works
        // whether or not the save asks.
        if (shadowOf(editor).lastRequestedPermission != null) Host.answerPermission(editor, true)
        Host.dialog().findViewById<EditText>(R.id.userEnteredName).setText(name)
        click(R.id.audioFileNameOk)
    }

    private fun pdfTextSize(progress: Int) {
        Host.clickMenu(editor, R.id.actionBarAddNewDocsSettingsBtn)
        val bar = Host.dialog().findViewById<SeekBar>(R.id.pdfSetTextSize)!!
        // Setting progress in code fires no touch callbacks, so the stop-tracking listener is
        // called by hand to let the dialog take the value.
        bar.progress = progress
        shadowOf(bar).onSeekBarChangeListener.onStopTrackingTouch(bar)
        click(R.id.pdfSettingOk)
    }

    @Test
    fun newDocumentScreenOpensTheEditorFromButtonAndMenu() {
        Host.fromMenu(R.id.newPdf)
        val create = Host.follow(mrCreateNewPdfDocs::class.java)
        // A free user's create screen requests both an interstitial and a banner, and both are
        // logged under Ads.
        assertTrue(ShadowLog.getLogsForTag("Ads").map { it.msg }.containsAll(listOf("interstitial requested", "banner requested")))
        create.findViewById<View>(R.id.CreateNewPdfDocsBtn).performClick()
        Host.follow(mrAddNewPdfFileActivity::class.java)
        // The menu action opens the same editor as the button does.
        Host.clickMenu(create, R.id.actionBarAddNewDocsBtn)
        Host.follow(mrAddNewPdfFileActivity::class.java)

        Host.premium()
        // Clearing the log makes the check below see only the requests from the paid run.
        ShadowLog.clear()
        val paid = Host.open(mrCreateNewPdfDocs::class.java)
        Host.clickMenu(paid, R.id.actionBarAddNewDocsBtn)
        Host.follow(mrAddNewPdfFileActivity::class.java)
        assertFalse(ShadowLog.getLogsForTag("Ads").any { it.msg == "banner requested" })
    }

    @Test
    fun pagesBecomeOnePdfInOrderAndTheEditorStartsOver() {
        openEditor()
        assertEquals("1", counter)
        assertEquals("Enter content for page 1", box.hint.toString())
        pdfTextSize(30)
        addPage("Alpha page one")
        assertEquals("2", counter)
        assertEquals("Enter content for page 2", box.hint.toString())
        assertEquals("", box.text.toString())
        // A page the user marks as not complete is not added, and the counter stays at 2.
        addPage("Never mind", yes = false)
        assertEquals("2", counter)
        addPage("Beta page two")

        box.setText("Gamma page three")
        editor.findViewById<View>(R.id.AddPageFinishBtn).performClick()
        Host.answerPermission(editor, true)
        val nameDialog = Host.dialog()
        // An empty name leaves the dialog open with an error instead of saving.
        click(R.id.audioFileNameOk)
        assertEquals("Please enter filename", nameDialog.findViewById<TextView>(R.id.putErrOnNoFileName).text.toString())
        assertTrue(nameDialog.isShowing)
        nameDialog.findViewById<EditText>(R.id.userEnteredName).setText("story")
        click(R.id.audioFileNameOk)

        val file = File(myReader, "story.pdf")
        assertEquals("pdf saved in ${file.path}", Host.toast())
        // The file holds three pages in the order written; the last one comes from the text still
        // in the box when finish was tapped.
        assertEquals(listOf("Alpha page one", "Beta page two", "Gamma page three"), Host.pdfWords(file))
        // After a save the editor starts a new document at page 1.
        assertEquals("1", counter)
        assertEquals("Enter content for page 1", box.hint.toString())
    }

    @Test
    fun freeUserStopsAtThreePagesPremiumGoesOn() {
        openEditor()
        addPage("one")
        addPage("two")
        assertEquals("3", counter)
        box.setText("three")
        // On a free user's third page, the add button brings up the upgrade prompt instead of
        // adding a page; its button opens the payment screen, and the counter stays at 3.
        editor.findViewById<View>(R.id.AddPageInPdfFileBtn).performClick()
        click(R.id.askUserToUpgradeBtn)
        Host.follow(paymentActivity::class.java)
        assertEquals("3", counter)

        // Once the paid flag is stored, a new editor accepts four more pages and reaches page 5.
        Host.premium()
        openEditor()
        repeat(4) { addPage("page $it") }
        assertEquals("5", counter)
    }

    @Test
    fun emptyLastPageOrFailedWriteKeepsThePagesAndTextSizeHasItsFloor() {
        openEditor()
        pdfTextSize(1)
        // Progress 1 is shown as 2sp, so the text size has a floor above the bar's lowest value.
        assertEquals("2sp", Host.dialog().findViewById<TextView>(R.id.pdfPutTextSize)!!.text.toString())
        pdfTextSize(30)
        addPage("First page")
        // An empty box at finish saves nothing and shows a warning, while the first page is kept.
        finish("", "empty")
        assertEquals("Input Text is empty", Host.snack(editor))
        assertFalse(File(myReader, "empty.pdf").exists())
        // The slash turns the name into a path inside a folder that does not exist under MyReader,
        // so the write fails and the pages are kept.
        finish("Second page", "no/folder")
        assertEquals("Can't able to save pdf file", Host.snack(editor))
        finish("Second page", "kept")
        // Both pages reach the file written on the next try.
        assertEquals(listOf("First page", "Second page"), Host.pdfWords(File(myReader, "kept.pdf")))

        Host.clickMenu(editor, R.id.pdfAddNewPageHelpBtn)
        Host.follow(mrpdfAddNewDocsHelp::class.java)
    }

    @Test
    fun scannerTurnsPickedPicturesIntoPdfPages() {
        Host.fromMenu(R.id.PdfScanner)
        val scanner = Host.follow(mrdocsScannerActivity::class.java)
        scanner.findViewById<View>(R.id.ScannerAddImageBtn).performClick()
        // Granting here also covers later taps, which then go straight to the picker.
        Host.answerPermission(scanner, true)
        Host.pick(scanner, Host.picture("First picture"))
        // The image view opens the picker just as the add button does.
        scanner.findViewById<View>(R.id.ScannerImageView).performClick()
        Host.pick(scanner, Host.picture("Second picture"))
        scanner.findViewById<View>(R.id.ScannerAddImageBtn).performClick()
        // A cancelled pick shows the warning and adds no page, so two pages remain.
        Host.pick(scanner, null)
        assertEquals("Please Pick Image", Host.snack(scanner))
        assertEquals("Pages: 2", scanner.findViewById<TextView>(R.id.ScannerPageCount).text.toString())

        scanner.findViewById<View>(R.id.ScannerSavePdfBtn).performClick()
        val nameDialog = Host.dialog()
        click(R.id.audioFileNameOk)
        assertEquals("Please enter filename", nameDialog.findViewById<TextView>(R.id.putErrOnNoFileName).text.toString())
        nameDialog.findViewById<EditText>(R.id.userEnteredName).setText("no/folder")
        // The failed write closes the dialog, so save is tapped again to get a new one.
        click(R.id.audioFileNameOk)
        assertEquals("Can't able to save pdf file", Host.snack(scanner))
        scanner.findViewById<View>(R.id.ScannerSavePdfBtn).performClick()
        Host.dialog().findViewById<EditText>(R.id.userEnteredName).setText("scans")
        click(R.id.audioFileNameOk)
        val file = File(myReader, "scans.pdf")
        assertEquals("pdf saved in ${file.path}", Host.toast())
        // Each picture's words come back from its own page, in the order the pictures were picked.
        assertEquals(listOf("First picture", "Second picture"), Host.pdfWords(file))

        Host.clickMenu(scanner, R.id.ScannerHelpBtn)
        Host.follow(mrImagetoPdfHelp::class.java)
    }
}
