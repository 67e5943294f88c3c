/*
 * Drives the OCR screen and the PDF reader screen end to end under Robolectric, entering each from
 * its main-menu tile. The OCR tests grant permission, pick a picture and run recognition. They
 * expect the found words to land in the text-to-speech screen's input box. Cancelled picks,
 * unreadable files, denied permission and pictures without words must instead give a snackbar or
 * toast and leave the screen open. The reader tests cover the upgrade dialog a free user gets,
 * paging a premium user's PDF with its "page/total" label and its enabled buttons, and the error
 * shown for non-PDF and password-protected files.
 */
package com.alreza.myreader

import android.content.Intent
import android.graphics.drawable.BitmapDrawable
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLog
import org.apache.pdfbox.Loader
import org.apache.pdfbox.pdmodel.encryption.AccessPermission
import org.apache.pdfbox.pdmodel.encryption.StandardProtectionPolicy
import java.io.File

@RunWith(RobolectricTestRunner::class)
class OcrAndPdfReaderTest {
    /**
     * Host.online() runs before the menu click, so the online state is already set when the screen
     * is created; follow gives back the RecognizeTextinImages screen that the tile's click
     * started.
     */
    private fun openOcr(): RecognizeTextinImages {
        Host.online()
        Host.fromMenu(R.id.TextOcr)
        return Host.follow(RecognizeTextinImages::class.java)
    }

    /**
     * Same order as openOcr, ending on the PDF reader screen.
     */
    private fun openReader(): pdfreaderactivity {
        Host.online()
        Host.fromMenu(R.id.TextPdfReader)
        return Host.follow(pdfreaderactivity::class.java)
    }

    /**
     * Reads the text-to-speech input box, where both screens hand over the words read from a
     * picture or a page.
     */
    private fun boxOf(tts: TextToSpeechActivity) = tts.findViewById<EditText>(R.id.UserInputText).text.toString()

    @Test
    fun recognizesAPickedPictureAndReadsIt() {
        val ocr = openOcr()
        // The check searches Robolectric's captured log under the Ads tag for that exact message,
        // which the OCR screen writes when it opens.
        assertTrue(ShadowLog.getLogsForTag("Ads").any { it.msg == "banner requested" })
        // Tapping the image view starts the same permission-then-picker flow as the action-bar
        // search item used in the other tests.
        ocr.findViewById<View>(R.id.UserImageView).performClick()
        Host.answerPermission(ocr, true)
        // pick answers the started picker with the given file and returns the picker intent, so
        // the action check covers the intent the screen sent, and the drawable check confirms the
        // picture was decoded into the view.
        assertEquals(Intent.ACTION_PICK, Host.pick(ocr, Host.picture("Reading aloud is easy")).action)
        assertTrue(ocr.findViewById<ImageView>(R.id.UserImageView).drawable is BitmapDrawable)
        // Recognition starts the text-to-speech screen with the found words and then finishes the
        // OCR screen, hence the isFinishing check.
        ocr.findViewById<View>(R.id.TextRecognizeBtn).performClick()
        assertEquals("Reading aloud is easy", boxOf(Host.follow(TextToSpeechActivity::class.java)))
        assertTrue(ocr.isFinishing)
    }

    @Test
    fun ocrWithoutWordsCancelledPickDeniedPermissionAndHelp() {
        val ocr = openOcr()
        // When permission is denied, the snackbar points to the settings and no picker intent is
        // started, which picker reports as null.
        Host.clickMenu(ocr, R.id.SearchImgBtn)
        Host.answerPermission(ocr, false)
        assertEquals("Permission Denied Please change from settings", Host.snack(ocr))
        assertNull(Host.picker(ocr))

        ocr.findViewById<View>(R.id.UserImageView).performClick()
        Host.answerPermission(ocr, true)
        // A null file is a cancelled pick; the text file that follows reaches the picker but
        // cannot be decoded, which gives a different message.
        Host.pick(ocr, null)
        assertEquals("Please Pick Image", Host.snack(ocr))
        Host.clickMenu(ocr, R.id.SearchImgBtn)
        Host.pick(ocr, File.createTempFile("notes", ".txt").apply { writeText("not a picture") })
        assertEquals("Can't able to read image", Host.snack(ocr))

        Host.clickMenu(ocr, R.id.SearchImgBtn)
        // A picture without words makes recognition report "Text Not Found" as a toast right after
        // the pick, so the recognize button then starts nothing and the screen stays open.
        Host.pick(ocr, Host.picture())
        assertEquals("Text Not Found", Host.toast())
        ocr.findViewById<View>(R.id.TextRecognizeBtn).performClick()
        assertNull(Host.startedNext())
        assertFalse(ocr.isFinishing)

        Host.clickMenu(ocr, R.id.OcrHelpBtn)
        Host.follow(ocrreaderhelpandtips::class.java)
    }

    @Test
    fun freeUserGetsTheUpgradeDialogInsteadOfThePicker() {
        val reader = openReader()
        Host.clickMenu(reader, R.id.SearchPdfBtn)
        assertNull(Host.picker(reader))
        // Host.dialog() is the latest dialog shown; the !! makes a layout without the upgrade
        // button fail here.
        Host.dialog().findViewById<View>(R.id.askUserToUpgradeBtn)!!.performClick()
        Host.follow(paymentActivity::class.java)
    }

    @Test
    fun premiumUserReadsThePagesOfAPickedPdf() {
        // Premium is set before the screen opens, so the search item goes straight to permission
        // and the picker, with no upgrade dialog.
        Host.premium()
        val reader = openReader()
        val label = reader.findViewById<TextView>(R.id.pdfShowPageNum)
        val prev = reader.findViewById<Button>(R.id.PdfPrePageBtn)
        val next = reader.findViewById<Button>(R.id.PdfNextPageBtn)
        Host.clickMenu(reader, R.id.SearchPdfBtn)
        Host.answerPermission(reader, true)
        // The three pages each hold one line; once the picker is answered, page 1 is rendered, its
        // text is read and the label shows 1/3.
        val picker = Host.pick(reader, Host.pdf("First page words", "Second page words", "Third page words"))
        assertEquals("application/pdf", picker.type)
        assertEquals("1/3", label.text.toString())
        assertTrue(reader.findViewById<ImageView>(R.id.UserPdfView).drawable is BitmapDrawable)
        assertEquals("First page words", reader.textInImage)
        // On the first page "previous" is disabled and "next" is enabled; each button changes
        // state only at its own end.
        assertFalse(prev.isEnabled)
        assertTrue(next.isEnabled)

        // Each page turn is followed by Host.idle(), so any work the turn queues has run before
        // the label and the text are checked.
        next.performClick(); Host.idle()
        assertEquals("2/3", label.text.toString())
        assertEquals("Second page words", reader.textInImage)
        assertTrue(prev.isEnabled)
        // From 2/3, two clicks give 3/3: the second falls past the last page, and
        // View.performClick calls the listener even on a disabled button, so the label staying at
        // 3/3 shows that the screen keeps the page in range itself.
        next.performClick(); Host.idle()
        next.performClick(); Host.idle()
        assertEquals("3/3", label.text.toString())
        assertFalse(next.isEnabled)
        // Three clicks back from 3/3 reach 1/3 the same way, with the last click falling before
        // the first page.
        prev.performClick(); Host.idle()
        prev.performClick(); Host.idle()
        prev.performClick(); Host.idle()
        assertEquals("1/3", label.text.toString())
        assertFalse(prev.isEnabled)
        assertTrue(next.isEnabled)

        // The view is back on page 1, so the recognize button hands over the first page's words,
        // not those of the last page seen.
        reader.findViewById<View>(R.id.TextRecognizeInPdfBtn).performClick()
        assertEquals("First page words", boxOf(Host.follow(TextToSpeechActivity::class.java)))
    }

    @Test
    fun readerWarnsOnCancelledPickAndReadWithoutTextAndOpensHelp() {
        Host.premium()
        val reader = openReader()
        // Reading before any file is chosen gives a snackbar telling the user to pick one.
        reader.findViewById<View>(R.id.TextRecognizeInPdfBtn).performClick()
        Host.idle()
        assertEquals("Please Choose pdf file by clicking pfd icon on action bar", Host.snack(reader))
        Host.clickMenu(reader, R.id.SearchPdfBtn)
        Host.answerPermission(reader, true)
        Host.pick(reader, null)
        assertEquals("Please select pdf file", Host.snack(reader))

        Host.clickMenu(reader, R.id.SearchPdfBtn)
        Host.pick(reader, Host.pdf("Only page"))
        // A cancelled pick after a good file has no assertion of its own; the picks after it check
        // that later bad files still give the open error.
        Host.clickMenu(reader, R.id.SearchPdfBtn)
        Host.pick(reader, null)
        Host.clickMenu(reader, R.id.SearchPdfBtn)
        Host.pick(reader, Host.picture("Not a pdf"))
        assertEquals("Can't able to open this pdf file", Host.snack(reader))
        val locked = File.createTempFile("locked", ".pdf")
        // The one-page PDF is saved again through PDFBox with owner and user passwords, so it
        // cannot be opened without the user password and gives the same error as the non-PDF file.
        Loader.loadPDF(Host.pdf("Secret")).use { it.protect(StandardProtectionPolicy("owner", "user", AccessPermission())); it.save(locked) }
        Host.clickMenu(reader, R.id.SearchPdfBtn)
        Host.pick(reader, locked)
        assertEquals("Can't able to open this pdf file", Host.snack(reader))

        Host.clickMenu(reader, R.id.pdfReaderHelpBtn)
        // The help screen's upgrade button leads to the same payment screen as the upgrade dialog.
        val help = Host.follow(pdfreaderhelpandtips::class.java)
        help.findViewById<View>(R.id.PdfReaderFeatureUpgradeBtn).performClick()
        Host.follow(paymentActivity::class.java)
    }
}
