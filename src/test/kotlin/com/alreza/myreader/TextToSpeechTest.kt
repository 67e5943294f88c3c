/*
 * Drives the text-to-speech screen under Robolectric with its shadow TextToSpeech, opening it from
 * the main-menu tile with a chosen default engine and waiting until the engine is ready. The tests
 * cover speaking the input box and the settings dialogs, whose seek-bar values go to a single
 * stored settings row and come back on the next launch. They also cover translation and its error
 * snackbars, saving the box as a WAV file or a one-page PDF under MyReader in external storage,
 * copy, clear, the dialog shown for an unexpected default engine, and text handed in through the
 * TextinImage extra. The helpers read engine values by reflection and drive dialog seek bars as a
 * finished touch would.
 */
package com.alreza.myreader

import android.content.ClipboardManager
import android.content.Intent
import android.os.Bundle
import android.os.Environment
import android.speech.tts.TextToSpeech
import android.widget.EditText
import android.widget.SeekBar
import android.widget.Spinner
import android.widget.TextView
import android.view.View
import com.google.android.material.floatingactionbutton.FloatingActionButton
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowTextToSpeech
import org.robolectric.util.ReflectionHelpers
import java.io.File
import java.util.Locale
import kotlin.concurrent.thread

@RunWith(RobolectricTestRunner::class)
class TextToSpeechTest {
    /**
     * Set by open(); tests that create a screen through Host.open hold it in a local value
     * instead.
     */
    private lateinit var screen: TextToSpeechActivity
    private lateinit var engine: TextToSpeech
    /**
     * A getter, not a stored value, so each read finds the box in whatever screen is current at
     * that moment.
     */
    private val box get() = screen.findViewById<EditText>(R.id.UserInputText)
    /**
     * The folder the screen saves audio and PDF files into; the save tests build their expected
     * paths from it.
     */
    private val myReader get() = File(Environment.getExternalStorageDirectory(), "MyReader")

    @Before
    fun englishEngine() {
        // US English is registered with the shadow engine before each test; the settings test
        // expects every language-spinner entry to start with "English".
        ShadowTextToSpeech.addLanguageAvailability(Locale.US)
    }

    /** Opens the screen from the main menu's Text to Speech tile, with [engineLabel] as the default engine. */
    private fun open(enginePackage: String = "com.google.android.tts", engineLabel: String = "Speech Services by Google") {
        // The engine package and label are set before the screen is created. Google's engine is
        // the case that shows no dialog (expectedEngineShowsNoDialog), while any other default
        // engine gets the help offer (anotherDefaultEngineOffersHelpAndSupport).
        Host.speechEngine(enginePackage, engineLabel)
        Host.online()
        Host.fromMenu(R.id.textToSpeech)
        screen = Host.follow(TextToSpeechActivity::class.java)
        // engineReady returns the screen's engine once it is set up; most checks below go through
        // its Robolectric shadow.
        engine = Host.engineReady(screen)
    }

    private fun play() {
        screen.findViewById<View>(R.id.PlayBtn).performClick()
    }

    /**
     * The resource id the play button's drawable was created from tells whether it shows play or
     * stop.
     */
    private fun icon() = shadowOf(screen.findViewById<FloatingActionButton>(R.id.PlayBtn).drawable).createdFromResId

    /**
     * TextToSpeech keeps setSpeechRate and setPitch values in its private mParams bundle as ints
     * scaled by 100, so a rate of 1.0 reads back as 100.
     */
    private fun engineParam(key: String) = ReflectionHelpers.getField<Bundle>(engine, "mParams").getInt(key)

    /**
     * Setting progress from code does not call the stop-tracking hook, so the helper calls it
     * directly, as a finished drag would.
     */
    private fun seek(dialogId: Int, progress: Int) {
        val bar = Host.dialog().findViewById<SeekBar>(dialogId)
        bar.progress = progress
        shadowOf(bar).onSeekBarChangeListener.onStopTrackingTouch(bar)
    }

    /**
     * Clicks a view in the latest dialog, then lets the queued work run so that its effects can be
     * checked.
     */
    private fun click(dialogId: Int) {
        Host.dialog().findViewById<View>(dialogId).performClick()
        Host.idle()
    }

    /**
     * single() throws unless the settings table holds exactly one row, so every settings save has
     * to update that row rather than add another.
     */
    private fun row() = DatabaseHandler(screen).readSettingsFields().single()

    /**
     * Save flow: menu item, granted permission, a typed file name, then OK.
     */
    private fun saveAs(menuItem: Int, name: String) {
        Host.clickMenu(screen, menuItem)
        Host.answerPermission(screen, true)
        Host.dialog().findViewById<EditText>(R.id.userEnteredName).setText(name)
        click(R.id.audioFileNameOk)
    }

    @Test
    fun playSpeaksTheBoxAndTogglesTheIcon() {
        open()
        assertEquals("Text to Speech", screen.findViewById<TextView>(R.id.ttsActionBarName).text.toString())
        box.setText("Hello from My Reader")
        play()
        // While speaking, the icon shows stop, and rate and pitch are both 1.0; after idle the
        // utterance has finished and the icon is back to play.
        assertEquals(R.drawable.ic_stop_24, icon())
        assertEquals("Hello from My Reader", shadowOf(engine).lastSpokenText)
        assertEquals("en", shadowOf(engine).currentLanguage.language)
        assertEquals(100, engineParam(TextToSpeech.Engine.KEY_PARAM_RATE))
        assertEquals(100, engineParam(TextToSpeech.Engine.KEY_PARAM_PITCH))
        Host.idle()
        assertEquals(R.drawable.ic_play_arrow_24, icon())

        // An empty box gives no speech, only a snackbar once the queued work has run.
        box.setText("")
        play()
        Host.idle()
        assertEquals("please enter input text", Host.snack(screen))
    }

    @Test
    fun speechSettingsHaveFloorsAreStoredAndComeBack() {
        open()
        Host.clickMenu(screen, R.id.SettingBtn)
        val languages = Host.dialog().findViewById<Spinner>(R.id.LangInput).adapter
        assertTrue(languages.count > 0)
        assertTrue((0 until languages.count).all { (languages.getItem(it) as String).startsWith("English") })
        // Speed is moved to 30 and Reset brings it back to 50 before the voice test speaks the
        // English sample sentence.
        seek(R.id.setSpeed, 30)
        click(R.id.ResetBtn)
        assertEquals(50, Host.dialog().findViewById<SeekBar>(R.id.setSpeed).progress)
        click(R.id.TestVoice)
        assertTrue(shadowOf(engine).lastSpokenText.startsWith("This is an example of speech synthesis in English"))
        seek(R.id.setSpeed, 100)
        seek(R.id.setPitch, 0)
        // Text-size progress 4 lies below the floor, so it is shown and stored as 10sp.
        seek(R.id.setTextSize, 4)
        assertEquals("10sp", Host.dialog().findViewById<TextView>(R.id.putTextSize).text.toString())
        click(R.id.settingOk)

        // The size is in sp, so the box's pixel size is 10 times the scaled density, e.g. 20 px at
        // density 2.0.
        val density = screen.resources.displayMetrics.scaledDensity
        assertEquals(10 * density, box.textSize)
        val stored = row()
        // The row keeps the raw bar positions for speed and pitch, not the engine values.
        assertEquals(listOf(100, 0, 10, 4), listOf(stored.speechRate, stored.setPitch, stored.etTextSize, stored.pdfTextSize))
        box.setText("Faster and lower")
        play()
        // Worked values: a speed bar at 100 gives rate 200, i.e. 2.0 × 100, and a pitch bar at 0
        // gives 10, i.e. 0.1 × 100.
        assertEquals(200, engineParam(TextToSpeech.Engine.KEY_PARAM_RATE))
        assertEquals(10, engineParam(TextToSpeech.Engine.KEY_PARAM_PITCH))

        // A fresh screen applies the stored text size at creation and shows the stored bar
        // positions once the engine is ready; pressing OK without changes leaves the size as it
        // was.
        val again = Host.open(TextToSpeechActivity::class.java)
        assertEquals(10 * density, again.findViewById<EditText>(R.id.UserInputText).textSize)
        Host.engineReady(again)
        Host.clickMenu(again, R.id.SettingBtn)
        assertEquals(100, Host.dialog().findViewById<SeekBar>(R.id.setSpeed).progress)
        assertEquals(0, Host.dialog().findViewById<SeekBar>(R.id.setPitch).progress)
        click(R.id.settingOk)
        assertEquals(10 * density, again.findViewById<EditText>(R.id.UserInputText).textSize)
    }

    @Test
    fun pdfTextSizeHasItsFloorAndKeepsTheSpeechValues() {
        open()
        Host.clickMenu(screen, R.id.SettingBtn)
        seek(R.id.setSpeed, 80)
        click(R.id.settingOk)
        Host.clickMenu(screen, R.id.pdfSettingBtn)
        // PDF text-size progress 1 is raised to 2sp, and saving this dialog keeps the speed of 80
        // stored earlier by the speech dialog in the same row.
        seek(R.id.pdfSetTextSize, 1)
        assertEquals("2sp", Host.dialog().findViewById<TextView>(R.id.pdfPutTextSize).text.toString())
        click(R.id.pdfSettingOk)
        assertEquals(2, row().pdfTextSize)
        assertEquals(80, row().speechRate)
    }

    @Test
    fun translatesEnglishToSpanish() {
        open()
        box.setText("The weather is very nice today and I would like to go for a walk in the park.")
        // Host.idle() after the selection lets the spinner's listener run before the button reads
        // the target language.
        screen.findViewById<Spinner>(R.id.translateTargetLang).setSelection(13)
        Host.idle()
        screen.findViewById<View>(R.id.TranslateBtn).performClick()
        Host.idle()
        // The translation replaces the box's text.
        assertEquals("El tiempo es muy bueno hoy y me gustaría ir para un paseo en el parque.", box.text.toString())
    }

    @Test
    fun translateErrorsLeaveTheText() {
        open()
        val translate = screen.findViewById<View>(R.id.TranslateBtn)
        translate.performClick()
        Host.idle()
        assertEquals("Please enter input text", Host.snack(screen))

        // Digits alone give no identifiable source language, so a snackbar appears and the box
        // keeps its text.
        box.setText("1234 5678")
        translate.performClick()
        Host.idle()
        assertEquals("Can't able to identify source language.", Host.snack(screen))
        assertEquals("1234 5678", box.text.toString())

        val sentence = "The weather is very nice today and I would like to go for a walk in the park."
        box.setText(sentence)
        // The target at index 17 fails to download; the progress dialog is dismissed and the
        // sentence stays as typed.
        screen.findViewById<Spinner>(R.id.translateTargetLang).setSelection(17)
        Host.idle()
        translate.performClick()
        Host.idle()
        assertEquals("Can't able download Target Language check internet connectivity.", Host.snack(screen))
        assertFalse(Host.dialog().isShowing)
        assertEquals(sentence, box.text.toString())
    }

    @Test
    fun savesTheBoxAsAudio() {
        open()
        box.setText("Save me as sound")
        Host.clickMenu(screen, R.id.SaveAudioBtn)
        Host.answerPermission(screen, true)
        val nameDialog = Host.dialog()
        // OK with an empty name keeps the dialog open and writes the error into its own text view
        // rather than a snackbar.
        click(R.id.audioFileNameOk)
        assertEquals("Please enter filename", nameDialog.findViewById<TextView>(R.id.putErrOnNoFileName).text.toString())
        assertTrue(nameDialog.isShowing)
        nameDialog.findViewById<EditText>(R.id.userEnteredName).setText("speech")
        // The synthesis result is set on the shadow before OK, because the save runs during that
        // click.
        shadowOf(engine).simulateSynthesizeToFileResult(TextToSpeech.SUCCESS)
        click(R.id.audioFileNameOk)

        val file = File(myReader, "speech.wav")
        assertEquals(file, shadowOf(engine).lastSynthesizeToFile)
        // The shadow writes the spoken text into the file, so it is read back as text.
        assertEquals("Save me as sound", file.readText().trim())
        assertEquals("Audio File stored in ${file.path}", Host.toast())
    }

    @Test
    fun audioSaveCallbacksFromTheEngineThreadReachTheScreen() {
        // The property is set only for this test and cleared in finally, so later tests in the
        // same JVM are unaffected.
        System.setProperty("robolectric.enableShadowTtsSynthesisToFileCallbackSuppression", "true")
        try {
            open()
            box.setText("Save me as sound")
            saveAs(R.id.SaveAudioBtn, "speech")
            val progress = Host.dialog()
            val listener = shadowOf(engine).utteranceProgressListener
            // The callback runs on another thread, so its toast appears only after Host.idle()
            // runs the work it posted to the main looper.
            thread { listener.onStart("totts") }.join()
            assertNull(Host.toast())
            Host.idle()
            assertEquals("Started", Host.toast())
            // onError shows "ERROR" and dismisses the progress dialog opened by the save.
            thread { listener.onError("totts") }.join()
            Host.idle()
            assertEquals("ERROR", Host.toast())
            assertFalse(progress.isShowing)
        } finally {
            System.clearProperty("robolectric.enableShadowTtsSynthesisToFileCallbackSuppression")
        }
    }

    @Test
    fun savesTheBoxAsAOnePagePdf() {
        open()
        Host.clickMenu(screen, R.id.pdfSettingBtn)
        // PDF text size 30 is set before saving; Host.pdfWords must then find the box's words as a
        // single entry in the saved file.
        seek(R.id.pdfSetTextSize, 30)
        click(R.id.pdfSettingOk)
        box.setText("Reading is fun")
        saveAs(R.id.SaveAsPdfBtn, "page")
        val file = File(myReader, "page.pdf")
        assertEquals("pdf saved in ${file.path}", Host.toast())
        assertEquals(listOf("Reading is fun"), Host.pdfWords(file))
    }

    @Test
    fun saveStopsOnDeniedPermissionOrEmptyBox() {
        open()
        box.setText("Words")
        Host.clickMenu(screen, R.id.SaveAudioBtn)
        Host.answerPermission(screen, false)
        assertEquals("Permission Denied Please change from settings", Host.snack(screen))
        // When permission is denied, the name dialog is never shown.
        assertNull(ShadowDialog.getLatestDialog())

        box.setText("")
        saveAs(R.id.SaveAudioBtn, "nothing")
        // With an empty box the name dialog still completes, but the save stops with a snackbar
        // and asks the engine for no file.
        assertEquals("Input Text is empty", Host.snack(screen))
        assertNull(shadowOf(engine).lastSynthesizeToFile)
    }

    @Test
    fun copyClearChangeVoiceAndHelp() {
        open()
        box.setText("Copy me")
        Host.clickMenu(screen, R.id.CopyBtn)
        val clipboard = screen.getSystemService(ClipboardManager::class.java)
        assertEquals("Copy me", clipboard.primaryClip!!.getItemAt(0).text.toString())
        assertEquals("Text Copied", Host.toast())
        Host.clickMenu(screen, R.id.deleteBtn)
        assertEquals("", box.text.toString())
        Host.clickMenu(screen, R.id.ChangeVoiceBtn)
        // Change Voice starts the engine's install-data action; startedNext returns that intent.
        assertEquals(TextToSpeech.Engine.ACTION_INSTALL_TTS_DATA, Host.startedNext()!!.action)
        Host.clickMenu(screen, R.id.helpttsBtn)
        Host.follow(ttshelpanstips::class.java)
    }

    @Test
    fun anotherDefaultEngineOffersHelpAndSupport() {
        // A default engine other than Google's opens a help offer at start; No Thanks dismisses it
        // and the screen stays open.
        open("org.example.tts", "Example TTS")
        click(R.id.NoThanksBtn)
        assertFalse(Host.dialog().isShowing)
        assertFalse(screen.isFinishing)

        // A second screen with the same engine shows the offer again, and Yes leads to
        // mrhelpandsupport.
        Host.open(TextToSpeechActivity::class.java).also { Host.engineReady(it) }
        click(R.id.YesInterestedBtn)
        Host.follow(mrhelpandsupport::class.java)
    }

    @Test
    fun opensOnADeviceWithoutSpeechEngine() {
        // No speechEngine or online call comes first: the screen must open and stay open with no
        // engine set up.
        Host.fromMenu(R.id.textToSpeech)
        screen = Host.follow(TextToSpeechActivity::class.java)
        Host.engineReady(screen)
        assertFalse(screen.isFinishing)
    }

    @Test
    fun expectedEngineShowsNoDialog() {
        open()
        assertNull(ShadowDialog.getLatestDialog())
    }

    @Test
    fun textHandedInFillsTheBox() {
        val intent = Intent(Host.app, TextToSpeechActivity::class.java).putExtra("TextinImage", "Words from a picture")
        val opened = Host.open(TextToSpeechActivity::class.java, intent)
        // The TextinImage extra fills the box at creation, and the action-bar title then reads "My
        // Reader", not the "Text to Speech" seen when opening from the menu.
        assertEquals("Words from a picture", opened.findViewById<EditText>(R.id.UserInputText).text.toString())
        assertEquals("My Reader", opened.findViewById<TextView>(R.id.ttsActionBarName).text.toString())
    }
}
