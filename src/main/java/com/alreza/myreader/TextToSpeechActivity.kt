/*
 * Runs a text-to-speech screen. It reads the text box aloud, translates it with Firebase ML Kit,
 * saves it as a WAV file or a one-page PDF, and keeps speech, text-size and PDF settings in a
 * DatabaseHandler row. The speech engine is set up in two steps: onCreate starts the engine data
 * check, onActivityResult builds the TextToSpeech object, and onInit fills the language lists and
 * sets ttsSucess. Speaking only works after that chain completes. Saving goes through
 * checkUserPermission, then the permission callback if one is needed, then getUserFileName,
 * verifyAppFileLocation, and finally saveToAudioFile or savePdf. The chosen save kind travels in
 * reqType.
 */
package com.alreza.myreader

import android.Manifest
import android.app.Dialog
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import android.graphics.Color
import android.graphics.pdf.PdfDocument
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.speech.tts.TextToSpeech
import android.speech.tts.UtteranceProgressListener
import android.util.Log
import android.util.TypedValue
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.LinearLayout
import android.widget.SeekBar
import android.widget.Spinner
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.Toolbar
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

import com.google.android.gms.tasks.OnFailureListener
import com.google.android.gms.tasks.OnSuccessListener
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.firebase.ml.naturallanguage.FirebaseNaturalLanguage
import com.google.firebase.ml.naturallanguage.translate.FirebaseTranslateLanguage
import com.google.firebase.ml.naturallanguage.translate.FirebaseTranslator
import com.google.firebase.ml.naturallanguage.translate.FirebaseTranslatorOptions

import java.io.File
import java.io.FileOutputStream
import java.io.IOError
import java.io.IOException
import java.util.Locale

/**
 * Also acts as its own TextToSpeech.OnInitListener, so the engine built in onActivityResult
 * reports back to onInit here.
 */
class TextToSpeechActivity : mrCommonClass(),TextToSpeech.OnInitListener
{
    // Null until onActivityResult runs; most handlers use it with !! and so rely on that callback
    // having come first.
    private var tts: TextToSpeech? = null
    // Request code for the engine data check; onActivityResult matches on it.
    private var TTS_DATA_CHECK_CODE: Int = 0
    // Holds the language code from identifyLanguage; translateSetupSrcDst reads it and casts it to
    // String.
    private lateinit var sourceLang: Any
    lateinit var pdfDocument: PdfDocument
    lateinit var customProgress : Dialog
    var customDialog: Dialog?= null
    var actionBarTitleName: String? = null
    // Locale handed to setLanguage before speaking or saving; onInit fills it and the settings
    // spinner changes it.
    var inputSpeak: Locale? = null
    // Last setLanguage result; speaking and saving are refused while it equals LANG_MISSING_DATA
    // or LANG_NOT_SUPPORTED.
    var speakResult: Int = 0
    var locales: Array<Locale> = Locale.getAvailableLocales()
    // Display names shown in the settings spinner. Index i here always matches index i of
    // supportedLanguage, because onInit adds to both lists together.
    var country:ArrayList<String>  = ArrayList()
    var supportedLanguage:ArrayList<Locale>  = ArrayList()
    // Name spoken in the TestVoice sample sentence; updated from the spinner's display name.
    var testExampleVoice = "English"
    // Pitch and speed passed to the engine, derived as seek bar progress / 50, so the default 1.0
    // matches progress 50.
    var seekBarPitch:Float = 1.0F
    var seekBarSpeed:Float = 1.0F
    // Set only in onInit when the engine reports SUCCESS; it gates VerifySpeakout and the
    // Translate check.
    var ttsSucess: Boolean = false
    var dataBase: DatabaseHandler?= null
    // Spinner index into supportedLanguage, persisted as ttsLangId.
    var previousSelectedLang: Int = 0
    // Raw seek bar progress values (0–100 scale, 50 = normal) persisted in the settings row, not
    // the float rates.
    var previousSeekBarPitch: Int = 50
    var previousSeekBarSpeed: Int = 50
    // Text size in sp chosen in the settings dialog; previousTextSize is the copy written to the
    // database.
    var textSize: Int = 23
    var previousTextSize: Int = 23
    var userInputFileName: String = "test1"
    // Full output path built by verifyAppFileLocation; saveToAudioFile and savePdf write to it,
    // and customProgressDialogClose toasts it.
    var nameForFile: String? = null
    // Utterance id passed as the last argument of speak and synthesizeToFile.
    var mUtteranceID: String = "totts"
    // Id of the settings row; it is re-read before every updateSettings call so the same row is
    // overwritten.
    var dbId : Int = 0
    private companion object{
        /**
         * Request code sent with the storage permission request and matched in
         * onRequestPermissionsResult.
         */
        private const val EXTERNAL_STORAGE_PERMISSION_CODE = 19
    }
    // Translation codes in the same order as the target-language spinner entries; filled by
    // populateLangCodeArray.
    var langCode:ArrayList<String> = ArrayList()
    // Set by the target spinner's listener. Spinner fires a selection for its first item after
    // layout, so it is normally assigned before Translate can be tapped.
    lateinit var translateLangTarget: String
    val IS_AUDIO: Int = 22
    val IS_PDF: Int = 23
    // Remembers which save was asked for, so onRequestPermissionsResult can resume the right flow
    // after the permission dialog.
    var reqType: Int = IS_AUDIO
    // PDF font size in sp, loaded and saved by PdfSettingDialogFunction.
    var pdftextSize: Int = 4

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_text_to_speech)

        actionBarTitleName = intent.getStringExtra("actionBarName")
        setupActionBar()

        dataBase = DatabaseHandler(this)
        // The settings table is expected to hold a single row. When it is empty a default row is
        // written; otherwise its values seed the language index and text size.
        var databasesetting : List<SettingModelClass>? = dataBase?.readSettingsFields()
        if(databasesetting.isNullOrEmpty()){
            // Defaults mirror the field initializers: id 0, language 0, speed 50, pitch 50, text
            // size 23, and the current PDF size 4.
            val status = dataBase!!.addSettingsField(SettingModelClass(0, 0,50, 50, 23, pdftextSize))
            if(status > -1){
                Log.d(Log.DEBUG.toString(), "Record Saved")
            }
        }else{
            // forEach keeps the values of the last row read, so with several rows the last one
            // wins.
            databasesetting = dataBase?.readSettingsFields()
            databasesetting?.forEach{
                dbId = it.id
                previousSelectedLang = it.ttsLangId
                previousTextSize = it.etTextSize
            }
        }

        //default textsize so we check value in db and get current previous value from db
        val setEtTextSize : AppCompatEditText = findViewById(R.id.UserInputText)
        // Applies the stored size as sp; SettingDialogFunction changes it later with setTextSize
        // in COMPLEX_UNIT_SP.
        setEtTextSize.textSize = previousTextSize.toFloat()

        // langCode must be filled before the target spinner is set up, because that spinner's
        // listener indexes it.
        populateLangCodeArray()
        translateUpdateLangSelectionDropdown()

        // Text handed over by the caller, for example from image recognition, replaces whatever
        // the box holds.
        val getText = intent.getStringExtra("TextinImage")
        if(!getText.isNullOrEmpty()){
            findViewById<AppCompatEditText>(R.id.UserInputText).text?.clear()
            findViewById<AppCompatEditText>(R.id.UserInputText).setText(getText)
        }

        //Check Installed TTS engine
        val checkTTSIntent = Intent()
        checkTTSIntent.action = TextToSpeech.Engine.ACTION_CHECK_TTS_DATA
        // The result of this check does not gate anything. onActivityResult builds the engine for
        // this request code whatever resultCode it gets.
        startActivityForResult(checkTTSIntent,TTS_DATA_CHECK_CODE)

        findViewById<FloatingActionButton>(R.id.PlayBtn).setOnClickListener(object :View.OnClickListener{
            override fun onClick(p0: View?) {
                VerifySpeakout()
            }

        })

        findViewById<Button>(R.id.TranslateBtn).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Translating replaces the text box content, so it is blocked while the engine is
                // still speaking it.
                if(ttsSucess and tts!!.isSpeaking){
                    showErrorSnackBar("Please stop playing and try Translate")
                }else {
                    if (findViewById<AppCompatEditText>(R.id.UserInputText).text?.isEmpty()!!) {
                        showErrorSnackBar("Please enter input text")
                    } else {
                            translateIdentifySourceLang(findViewById<AppCompatEditText>(R.id.UserInputText).text.toString())
                    }
                }

            }

        })
    }

    // Acts as a play/stop toggle. If the engine is speaking it stops and shows the play icon;
    // otherwise it applies language, rate and pitch, then speaks. The language check uses
    // speakResult from the previous setLanguage call (settings spinner, onInit path or an earlier
    // press). The result obtained here only affects the next press. When ttsSucess is false,
    // nothing happens.
    fun VerifySpeakout(){
        if(ttsSucess){
            if(!(speakResult == TextToSpeech.LANG_MISSING_DATA || speakResult == TextToSpeech.LANG_NOT_SUPPORTED)){
                if(findViewById<AppCompatEditText>(R.id.UserInputText).text?.isEmpty()!!){
                    showErrorSnackBar("please enter input text")
                }else{
                    // Shows the stop icon first; the branch below switches back to play when this
                    // press is a stop.
                    findViewById<FloatingActionButton>(R.id.PlayBtn).setImageResource(R.drawable.ic_stop_24)
                    if(tts!!.isSpeaking){
                        tts!!.stop()
                        findViewById<FloatingActionButton>(R.id.PlayBtn).setImageResource(R.drawable.ic_play_arrow_24)
                    }else{
                        // Rate and pitch are pushed on every press, because the settings dialog
                        // only updates the fields and does not touch the engine.
                        speakResult = tts!!.setLanguage(inputSpeak)
                        tts!!.setSpeechRate(seekBarSpeed)
                        tts!!.setPitch(seekBarPitch)
                        SpeakOut()
                    }
                }
            }else{
                Log.w(Log.WARN.toString(), "Select Language Not Supported please download")
            }
        }
    }

    // Speaks the whole text box. The listener installed here replaces any earlier one, including
    // the one saveToAudioFile sets, and returns the button to the play icon when the utterance
    // ends.
    fun SpeakOut() {
        tts!!.setOnUtteranceProgressListener(object : UtteranceProgressListener() {
            override fun onStart(utteranceId: String?) { Log.d(Log.DEBUG.toString(), "Speak started") }
            override fun onDone(utteranceId: String?) {
                // Listener callbacks do not arrive on the main thread, so the icon change is
                // posted to the UI thread.
                runOnUiThread(object :Runnable{
                            override fun run() {
                                findViewById<FloatingActionButton>(R.id.PlayBtn).setImageResource(R.drawable.ic_play_arrow_24)
                            }
                        }
                )
            }
            override fun onError(utteranceId: String?) { Log.d(Log.DEBUG.toString(), "Speak error") }

        })

        val params = Bundle()
        params.putString(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, "myreader")
        // QUEUE_ADD puts this text after anything already queued instead of cutting it off.
        tts!!.speak(findViewById<AppCompatEditText>(R.id.UserInputText).text.toString(), TextToSpeech.QUEUE_ADD,params,mUtteranceID)
    }

//Text to speech settings function
    fun SettingDialogFunction() {

        customDialog = BottomSheetDialog(this,R.style.BottomSheetDialogTheme)
        customDialog!!.setContentView(R.layout.ttssettingoptionpopup)

        val databasesetting : List<SettingModelClass>? = dataBase?.readSettingsFields()
        databasesetting?.forEach{
            dbId = it.id
            previousSeekBarSpeed = it.speechRate
            previousSeekBarPitch = it.setPitch
            previousTextSize = it.etTextSize
            textSize = it.etTextSize
            previousSelectedLang = it.ttsLangId
        }
        // Setting progress here fires no listener yet, because the listeners are attached further
        // down.
        customDialog!!.findViewById<SeekBar>(R.id.setSpeed).progress = previousSeekBarSpeed
        customDialog!!.findViewById<SeekBar>(R.id.setPitch).progress = previousSeekBarPitch
        customDialog!!.findViewById<SeekBar>(R.id.setTextSize).progress = previousTextSize
        customDialog!!.findViewById<TextView>(R.id.putTextSize).text = previousTextSize.toString() + "sp"
        val spinner = customDialog!!.findViewById<Spinner>(R.id.LangInput)
        if (spinner != null) {
            // Items come from country, which onInit fills; if the engine has not initialised, the
            // list is empty.
            val adapter = ArrayAdapter(this, android.R.layout.simple_spinner_dropdown_item,country)
            spinner.adapter = adapter
        }

        try {
            spinner.setSelection(previousSelectedLang)
        } catch (e: IOError) {
            spinner.setSelection(0)
        }

        spinner.onItemSelectedListener = object :
                AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                // For an ArrayAdapter the item id equals the position, so id and position index
                // the same entry of the parallel lists.
                previousSelectedLang = id.toInt()
                testExampleVoice = country[position]
                inputSpeak = supportedLanguage[id.toInt()]
                // Applies the new language at once, so the TestVoice button already uses it.
                speakResult = tts!!.setLanguage(inputSpeak)
                Log.d(Log.DEBUG.toString(), "Country ${country[position]}, id $id, InputSpeech ${inputSpeak}")
            }

            override fun onNothingSelected(arg0: AdapterView<*>?) {
                Toast.makeText(this@TextToSpeechActivity, "Select Any Option", Toast.LENGTH_SHORT).show()
            }
        }

        val SeekBarSpeed = customDialog!!.findViewById<SeekBar>(R.id.setSpeed)
        if (SeekBarSpeed != null) {
                SeekBarSpeed.setOnSeekBarChangeListener(object :
                SeekBar.OnSeekBarChangeListener {

                override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {

                    // Maps the 0–100 slider to a rate: progress 50 gives 1.0, 100 gives 2.0, 25
                    // gives 0.5.
                    seekBarSpeed = (progress.toFloat() / 50)
                    previousSeekBarSpeed = progress
                }
                override fun onStartTrackingTouch(seekBar: SeekBar?) {
                    Log.d(Log.DEBUG.toString(), "speed SeekBar input")
                }
                override fun onStopTrackingTouch(seekBar: SeekBar?) {
                    // Lower bound applied when the finger lifts: progress 0 gives 0.0, raised to
                    // 0.1. The stored progress, previousSeekBarSpeed, stays at 0.
                    if (seekBarSpeed <= 0.1F) {
                        seekBarSpeed = 0.1F
                    }
                }
            })
        }

        val SeekBarPitch = customDialog!!.findViewById<SeekBar>(R.id.setPitch)
        if (SeekBarPitch != null) {
                SeekBarPitch.setOnSeekBarChangeListener(object :
                SeekBar.OnSeekBarChangeListener {

                override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {

                    // Same mapping as speed: progress 75 gives pitch 1.5.
                    seekBarPitch = (progress.toFloat() / 50)
                    previousSeekBarPitch = progress
                }
                override fun onStartTrackingTouch(seekBar: SeekBar?) {
                    Log.d(Log.DEBUG.toString(), "pitch SeekBar input")
                }
                override fun onStopTrackingTouch(seekBar: SeekBar?) {
                    // Same 0.1 floor as speed; previousSeekBarPitch keeps the raw progress.
                    if (seekBarPitch <= 0.1F) {
                        seekBarPitch = 0.1F
                    }
                }
            })
        }

        val TextSizeSeekBar = customDialog!!.findViewById<SeekBar>(R.id.setTextSize)
        if (TextSizeSeekBar != null) {
                TextSizeSeekBar.setOnSeekBarChangeListener(object :
                SeekBar.OnSeekBarChangeListener {

                override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                    textSize = progress
                    // Only the stored value changes while dragging; the text box is resized when
                    // OK is pressed.
                    previousTextSize = textSize
                }
                override fun onStartTrackingTouch(seekBar: SeekBar?) {
                    Log.d(Log.DEBUG.toString(), "Text size SeekBar input")
                }
                override fun onStopTrackingTouch(seekBar: SeekBar?) {
                    // Sizes of 10 or less are raised to 10. Setting progress to 10 fires
                    // onProgressChanged again, which also sets previousTextSize to 10.
                    if (textSize <= 10) {
                        textSize = 10
                        customDialog!!.findViewById<SeekBar>(R.id.setTextSize).progress = textSize
                    }

                    customDialog!!.findViewById<TextView>(R.id.putTextSize).text = textSize.toString() + "sp"

                }
            })
        }
        customDialog!!.findViewById<Button>(R.id.TestVoice).setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    if(tts!!.isSpeaking){
                        tts!!.stop()
                    }
                    // Rate and pitch come from the current slider positions, even before OK is
                    // pressed.
                    tts!!.setSpeechRate(seekBarSpeed)
                    tts!!.setPitch(seekBarPitch)
                    tts!!.speak("This is an example of speech synthesis in $testExampleVoice",
                        TextToSpeech.QUEUE_FLUSH,null,mUtteranceID)
                    Log.d(Log.DEBUG.toString(), "Speed Input $seekBarSpeed, Pitch input $seekBarPitch")
                }
            })
        customDialog!!.findViewById<Button>(R.id.ResetBtn).setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    // Moving the sliders fires their onProgressChanged, which resets seekBarSpeed
                    // and seekBarPitch to 1.0 as well. Nothing is stored until OK.
                    customDialog!!.findViewById<SeekBar>(R.id.setSpeed).progress = 50
                    customDialog!!.findViewById<SeekBar>(R.id.setPitch).progress = 50
                }
            })
        customDialog!!.findViewById<Button>(R.id.settingOk).setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    if(tts!!.isSpeaking){
                        tts!!.stop()
                    }
                    findViewById<AppCompatEditText>(R.id.UserInputText).setTextSize(TypedValue.COMPLEX_UNIT_SP,textSize.toFloat())
                    // Writes all six values over the row with dbId, including the pdftextSize
                    // currently held in memory.
                    dataBase?.updateSettings(SettingModelClass(dbId,previousSelectedLang,previousSeekBarSpeed,previousSeekBarPitch,previousTextSize,pdftextSize))
                    customDialog!!.dismiss()
                }
            })
        customDialog!!.show()
    }

    // Returns the user-visible label of the installed package named by defaultEngine. Returns null
    // when no such package is installed, or no engine is (defaultEngine null), because the
    // exception is caught and s keeps its initial null.
    private fun getDefaultEngineName(defaultEngine: String?): String? {
        var s: String? = null
        try {
            val pm: PackageManager = packageManager
            val info: ApplicationInfo = pm.getApplicationInfo(defaultEngine.toString(), 0)
            s =  pm.getApplicationLabel(info) as String
        }
        catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
        }
        return s
    }

    // Offers the help screen when the default engine is not the expected one. Choosing yes opens
    // mrhelpandsupport and finishes this activity.
    fun helpSupportDialogFunction() {
        val nopeDialog = Dialog(this)
        nopeDialog.setContentView(R.layout.helpsupport)
        nopeDialog.findViewById<TextView>(R.id.NoThanksBtn).setOnClickListener(object :View.OnClickListener{
            override fun onClick(view : View?){
                nopeDialog.dismiss()
            }
        })
        nopeDialog.findViewById<TextView>(R.id.YesInterestedBtn).setOnClickListener(object :View.OnClickListener{
            override fun onClick(view : View?){
                val intent = Intent(this@TextToSpeechActivity,mrhelpandsupport::class.java)
                startActivity(intent)
                finish()
                nopeDialog.dismiss()
            }
        })
        nopeDialog.show()
    }

// Translate functions
    fun translateIdentifySourceLang(text: String){
        val languageIdentifier = FirebaseNaturalLanguage.getInstance().languageIdentification
        languageIdentifier.identifyLanguage(text)
            .addOnSuccessListener(object : OnSuccessListener<String> {
                override fun onSuccess(languageCode: String?) {
                    // A successful identification yields a language code, or "und" when
                    // undetermined; translateSetupSrcDst rejects "und".
                    sourceLang = languageCode!!
                    translateSetupSrcDst(text)
                    Log.d(Log.DEBUG.toString(), "Translate source lang $languageCode")
                }
            })
            .addOnFailureListener(object : OnFailureListener {
                override fun onFailure(p0: Exception) {
                    showErrorSnackBar("Can't able to identify source language")
                }

            })
    }
    // Builds a translator from the detected source to translateLangTarget. It downloads the model
    // if needed and writes the translation back into the text box. The source code must appear in
    // langCode; for example "fr" detected with target "en" passes, while "und" or a code missing
    // from the list shows the error instead. If either code has no FirebaseTranslateLanguage
    // constant, options and translator stay null and no translation starts.
    fun translateSetupSrcDst(text: String){
        var targetLang: Int?
        var srcLang : Int?
        var options : FirebaseTranslatorOptions?
        val translator : FirebaseTranslator?

        if(langCode.contains(sourceLang) && sourceLang != "und"){
            targetLang = FirebaseTranslateLanguage.languageForLanguageCode(translateLangTarget)
            options = if(targetLang != null) {
                srcLang = FirebaseTranslateLanguage.languageForLanguageCode(sourceLang as String)
                if(srcLang != null) {
                    FirebaseTranslatorOptions.Builder()
                        .setSourceLanguage(srcLang)
                        .setTargetLanguage(targetLang)
                        .build()
                } else { null }
            } else { null }
            translator = if(options != null) {
                FirebaseNaturalLanguage.getInstance().getTranslator(options)
            } else { null }
            // The download progress dialog is stored in the shared customProgress field, which the
            // audio save flow also uses.
            translateCustomProgressDialogShow()
            if(translator != null) {
                translator.downloadModelIfNeeded()
                    ?.addOnSuccessListener(
                        object : OnSuccessListener<Void>{
                            override fun onSuccess(void: Void?) {
                                // The dialog is closed once the model is available, before the
                                // translation itself runs.
                                translateCustomProgressDialogClose()
                                translator.translate(text)
                                    .addOnSuccessListener(object : OnSuccessListener<String> {
                                        override fun onSuccess(translatedString: String?) {
                                            // Replaces the user's text with the translation, so a
                                            // later Play or save uses the translated text.
                                            findViewById<AppCompatEditText>(R.id.UserInputText).setText(translatedString)
                                            Log.d(Log.DEBUG.toString(), "Translation successful")
                                        }
                                    })
                                    .addOnFailureListener(object :OnFailureListener{
                                        override fun onFailure(p0: Exception) {
                                            Log.d(Log.DEBUG.toString(), "Translation Failed $p0")
                                            showErrorSnackBar("Translation Failed")
                                        }
                                    })
                            }
                        })
                        ?.addOnFailureListener(
                            object : OnFailureListener {
                                override fun onFailure(p0: Exception) {
                                    translateCustomProgressDialogClose()
                                    showErrorSnackBar("Can't able download Target Language check internet connectivity.")
                                }
                            })
            }

        }else{
            showErrorSnackBar("Can't able to identify source language.")
        }
    }
    // Non-cancellable-by-outside-touch dialog shown during the model download; assigns
    // customProgress.
    private fun translateCustomProgressDialogShow() {
        customProgress = Dialog(this)
        customProgress.setContentView(R.layout.translateprogressbarcheckdownload)
        customProgress.setCanceledOnTouchOutside(false)
        customProgress.show()
    }
    internal fun translateCustomProgressDialogClose() {
        customProgress.setCanceledOnTouchOutside(true)
        customProgress.dismiss()
    }
    // Fills the target-language spinner from the SelectTargetLang array. The selected position
    // indexes langCode, so both lists must keep the same order.
    fun translateUpdateLangSelectionDropdown(){
        val spinner = findViewById<Spinner>(R.id.translateTargetLang)
        val adapter = ArrayAdapter.createFromResource(this, R.array.SelectTargetLang, android.R.layout.simple_spinner_item)
        adapter.setDropDownViewResource(R.layout.spinner_dropdown_layout)
        spinner.adapter = adapter

        //when item selected on translate targetlang selection spinner view
        spinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, itemPosition: Int, id: Long) {
                translateLangTarget = langCode[id.toInt()]
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {
                Toast.makeText(this@TextToSpeechActivity, "Select Any Option", Toast.LENGTH_SHORT).show()
            }
        }
    }
//create pdf
    private fun createPdf() {
        val inputText = findViewById<AppCompatEditText>(R.id.UserInputText).text.toString()
        pdfDocument = PdfDocument()
        val pageWidth = 595.2755905511812
        val pageHeight = 841.8897637795276
        // Truncation gives a 595 × 841 page; these integers are used for the page info and the
        // view size.
        val pageWidthInt = pageWidth.toInt()
        val pageHightInt = pageHeight.toInt()
        val pageInfo:PdfDocument.PageInfo = PdfDocument.PageInfo.Builder(pageWidthInt, pageHightInt, 1).create()

        val newPage = pdfDocument.startPage(pageInfo)
        val canvas = newPage.canvas//for draw onto page
        val linearLayout = LinearLayout(applicationContext)

        val textView = TextView(applicationContext)
        textView.visibility = View.VISIBLE
        textView.text = inputText
        textView.isSingleLine = false
        textView.width = pageWidthInt
        // The view height is fixed to one page, so text that does not fit on it is not carried to
        // another page.
        textView.height = pageHightInt
        // Uses pdftextSize from PdfSettingDialogFunction; the default 4 is much smaller than the
        // on-screen 23.
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, pdftextSize.toFloat())
        textView.setPadding(20,16,7,8)
        textView.setTextColor(Color.BLACK)

        linearLayout.addView(textView)
        linearLayout.measure(pageWidthInt, pageHightInt)
        linearLayout.layout(0, 0, pageWidthInt, pageHightInt)
        linearLayout.draw(canvas)

        pdfDocument.finishPage(newPage)

        // Continues the save chain; savePdf runs only after the file-name dialog confirms.
        checkUserPermission(IS_PDF)
    }
    // Writes the pending pdfDocument to nameForFile and then closes it. An IOException is logged
    // and shown instead of the success toast.
    private fun savePdf() {
        try {
            FileOutputStream(File(nameForFile)).use { pdfDocument.writeTo(it) }
            Toast.makeText(this, "pdf saved in $nameForFile", Toast.LENGTH_LONG).show()
        } catch (e: IOException) {
            Log.e("main", "error $e")
            showErrorSnackBar("Can't able to save pdf file")
        }

        // close the document
        pdfDocument.close()
     }
    // Bottom sheet for the PDF font size. It reloads the value from the database, updates
    // pdftextSize live from the slider, and on OK writes the whole settings row, reusing the
    // speech values currently held in the fields.
    private fun PdfSettingDialogFunction() {

        val pdfcustomDialog = BottomSheetDialog(this,R.style.BottomSheetDialogTheme)
        pdfcustomDialog.setContentView(R.layout.pdfsettingoption)

        val databasesetting : List<SettingModelClass>? = dataBase?.readSettingsFields()
        databasesetting?.forEach{
            dbId = it.id
            pdftextSize = it.pdfTextSize
        }
        pdfcustomDialog.findViewById<SeekBar>(R.id.pdfSetTextSize).progress = pdftextSize
        pdfcustomDialog.findViewById<TextView>(R.id.pdfPutTextSize).text = pdftextSize.toString() + "sp"

        pdfcustomDialog.findViewById<SeekBar>(R.id.pdfSetTextSize).setOnSeekBarChangeListener(object :
            SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                pdftextSize = progress
        }

        override fun onStartTrackingTouch(seekBar: SeekBar?) {
            Log.d(Log.DEBUG.toString(), "Text size SeekBar input")
        }
        override fun onStopTrackingTouch(seekBar: SeekBar?) {
            // Sizes of 2 or less are raised to 2. Setting progress fires onProgressChanged again,
            // keeping pdftextSize at 2.
            if (pdftextSize <= 2) {
                pdftextSize = 2
                pdfcustomDialog.findViewById<SeekBar>(R.id.pdfSetTextSize).progress = pdftextSize
            }

            pdfcustomDialog.findViewById<TextView>(R.id.pdfPutTextSize).text = pdftextSize.toString() + "sp"

        }
    })
        pdfcustomDialog.findViewById<Button>(R.id.pdfSettingOk).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                dataBase?.updateSettings(SettingModelClass(dbId,previousSelectedLang,previousSeekBarSpeed,previousSeekBarPitch,previousTextSize,pdftextSize))
                pdfcustomDialog.dismiss()
            }
        })
        pdfcustomDialog.show()
    }
//for tts engine
    override fun onActivityResult(requestCode:Int, resultCode:Int, data:Intent?){
        // Creates the engine with this activity as init listener, then compares the label of the
        // default engine with the label of GOOGLE_TTS_PACKAGE. Different labels open the help
        // dialog. If both lookups return null, Kotlin's nullable equals treats them as equal and
        // no dialog appears.
        if(requestCode == TTS_DATA_CHECK_CODE){
            tts = TextToSpeech(this, this)
            val GOOGLE_TTS_PACKAGE = "com.google.android.tts"
            val expectedlabel = getDefaultEngineName(GOOGLE_TTS_PACKAGE)
            var defaultEngine = tts!!.defaultEngine
            var actuallabel = getDefaultEngineName(defaultEngine)
            // The false argument means the comparison is case-sensitive.
            if(actuallabel.equals(expectedlabel,false)){
                Log.d(Log.DEBUG.toString(), "Expected engine $expectedlabel")
            }else{
                helpSupportDialogFunction()
            }
        }
            super.onActivityResult(requestCode, resultCode, data)
    }

    private fun setupActionBar() {
        setSupportActionBar(findViewById(R.id.toolbar_tts_activity))
        val actionBar = supportActionBar
        // Falls back to a fixed title when the caller passed no actionBarName.
        if (actionBarTitleName.isNullOrEmpty()) {
            findViewById<TextView>(R.id.ttsActionBarName).text = "My Reader"
        } else {
            findViewById<TextView>(R.id.ttsActionBarName).text = actionBarTitleName

        }
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true)
            actionBar.setHomeAsUpIndicator(R.drawable.ic_arrow_back_24)
        }

        // The toolbar's up arrow behaves like the back button.
        findViewById<Toolbar>(R.id.toolbar_tts_activity).setNavigationOnClickListener {
            onBackPressed()
        }
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.ttssettingsoptions, menu)
        return super.onCreateOptionsMenu(menu)
    }

    // Routes toolbar actions to the settings dialogs, clearing, copying, saving, engine voice
    // installation and help. It always returns the superclass result.
    override fun onOptionsItemSelected(item: MenuItem): Boolean {

        when (item.itemId) {
            R.id.SettingBtn -> {
                SettingDialogFunction()
            }
            R.id.deleteBtn -> {
                // Clearing the box also makes later save attempts stop at the "Input Text is
                // empty" check.
                findViewById<AppCompatEditText>(R.id.UserInputText).text?.clear()
            }
            R.id.CopyBtn -> {
                    if (findViewById<AppCompatEditText>(R.id.UserInputText).text != null) {
                        val clipboard: ClipboardManager = getSystemService(CLIPBOARD_SERVICE) as ClipboardManager
                        val clip = ClipData.newPlainText("copied Text",findViewById<AppCompatEditText>(R.id.UserInputText).text.toString())
                        clipboard.setPrimaryClip(clip)
                        Toast.makeText(this,"Text Copied",Toast.LENGTH_SHORT).show()
                    }

            }
            R.id.SaveAudioBtn -> {
                // reqType is set before the permission check so the permission callback can resume
                // the audio save.
                reqType = IS_AUDIO
                checkUserPermission(reqType)
            }
            R.id.SaveAsPdfBtn -> {
                    reqType = IS_PDF
                    // A PDF is drawn first and then enters the same permission and file-name chain
                    // as audio.
                    createPdf()
                }
            R.id.ChangeVoiceBtn -> {
                val intent = Intent()
                // Opens the system screen for installing engine voice data; nothing here waits for
                // its result.
                intent.action = TextToSpeech.Engine.ACTION_INSTALL_TTS_DATA
                startActivity(intent)
                }
            R.id.pdfSettingBtn -> {
                PdfSettingDialogFunction()

            }
            R.id.helpttsBtn ->{
                val intent = Intent(this, ttshelpanstips::class.java)
                startActivity(intent)
            }
            else -> Log.d(Log.DEBUG.toString(), "Invalid menu id ${item.itemId}")
        }
        return super.onOptionsItemSelected(item)
    }

    // Goes straight to the file-name dialog if storage permission is already granted. Otherwise it
    // asks for permission, and onRequestPermissionsResult resumes with reqType.
    private fun checkUserPermission(type: Int){

        if(ContextCompat.checkSelfPermission(this@TextToSpeechActivity, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED){
            ActivityCompat.requestPermissions(this@TextToSpeechActivity,
            arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE), EXTERNAL_STORAGE_PERMISSION_CODE)
        } else {
            getUserFileName(type)
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray,
    ) {
        if(requestCode == EXTERNAL_STORAGE_PERMISSION_CODE) {
            // An empty grantResults, which happens when the request is interrupted, is treated as
            // a denial.
            if(grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                getUserFileName(reqType)
                Log.d(Log.DEBUG.toString(), "Permission Granted")
            } else{
                    showErrorSnackBar("Permission Denied Please change from settings")
                }
            }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    // Asks for a file name and then runs the save for the given type. An empty name keeps the
    // dialog open with an error message. With a name, it builds the path first and then saves,
    // provided the main text box is not empty. The dialog is dismissed after any non-empty name,
    // whether or not a save happened.
    private fun getUserFileName(type: Int){
        val customEditDialog = Dialog(this)
        customEditDialog.setContentView(R.layout.getuserinputfilename)

            if(type == IS_PDF){
                customEditDialog.findViewById<TextView>(R.id.putPdfCountRecommended).text = "* Word count may vary based of text size"
            }

        customEditDialog.findViewById<Button>(R.id.audioFileNameOk).setOnClickListener(object : View.OnClickListener{
            override fun onClick(p0: View?) {
                if(customEditDialog.findViewById<AppCompatEditText>(R.id.userEnteredName).text!!.length == 0){
                    customEditDialog.findViewById<TextView>(R.id.putErrOnNoFileName).text = "Please enter filename"

                }else{
                    userInputFileName = customEditDialog.findViewById<AppCompatEditText>(R.id.userEnteredName).text.toString()
                    // Must run before saving, because saveToAudioFile and savePdf both write to
                    // the nameForFile it sets.
                    verifyAppFileLocation(type)

                    if(!findViewById<AppCompatEditText>(R.id.UserInputText).text?.isEmpty()!!){
                        if(type == IS_AUDIO){
                            saveToAudioFile(findViewById<AppCompatEditText>(R.id.UserInputText).text.toString())
                        }else if(type == IS_PDF){
                            savePdf()
                        }
                    }else{
                        showErrorSnackBar("Input Text is empty")
                    }
                    customEditDialog.dismiss()
                    }
                }
        })
        customEditDialog.show()
    }

    // Sets nameForFile to <dir>/<userInputFileName>.wav or .pdf. Dir is a MyReader folder under
    // the external storage root, created with mkdir if absent. For example, name "notes" with
    // IS_PDF gives ".../MyReader/notes.pdf". If that folder cannot be created, it uses a MyReader
    // folder in the app's external files directory instead.
    private fun verifyAppFileLocation(type: Int) {
        //verify and create directory if not exists
        var file =  try{
            File(Environment.getExternalStorageDirectory(), "/MyReader")
        }catch(ioe : IOError){
            File("/storage/emulated/0/", "MyReader")
        }

        var exist  = true
        if(!file.exists()){
            // mkdir returns false when the folder cannot be created, and that result chooses the
            // fallback branch.
            exist = file.mkdir()
        }
        if(exist) {
            if(type == IS_AUDIO) {
                nameForFile = file.absolutePath + "/" + userInputFileName + ".wav"
            }else if(type == IS_PDF){
                nameForFile = file.absolutePath + "/" + userInputFileName+ ".pdf"
            }
        }
        else if(!exist){
            // fall back to the app's own external files directory
            file = File(applicationContext.getExternalFilesDir(null), "MyReader")
            if(!file.exists()){
                file.mkdirs()
            }
            if(type == IS_AUDIO) {
                nameForFile = file.absolutePath + "/" + userInputFileName + ".wav"
            }else if(type == IS_PDF){
                nameForFile = file.absolutePath + "/" + userInputFileName+ ".pdf"
            }
        }

    }

    // Renders the text to a WAV file at nameForFile instead of playing it. It re-applies
    // inputSpeak and does nothing when that language is missing or unsupported. A progress dialog
    // stays up until the engine reports the utterance done or failed; on done the file-path toast
    // comes from customProgressDialogClose.
    private fun saveToAudioFile(textToSave: String) {
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            speakResult = tts!!.setLanguage(inputSpeak)
            if((speakResult != TextToSpeech.LANG_MISSING_DATA && speakResult != TextToSpeech.LANG_NOT_SUPPORTED)){
                customProgressDialogShow()
                Log.w(Log.WARN.toString(), "greater ver than LOLLIPOP")
                // Replaces the playback listener set by SpeakOut, so a later SpeakOut call must
                // install its own again.
                tts!!.setOnUtteranceProgressListener(object : UtteranceProgressListener() {
                    var setprogress : Boolean = false
                    override fun onError(utteranceId: String?){runOnUiThread { customProgress.dismiss(); Toast.makeText(this@TextToSpeechActivity,"ERROR", Toast.LENGTH_SHORT).show() }}
                    override fun onDone(utteranceId: String?) {
                        // Done arrives off the main thread; the dialog and the icon are updated on
                        // the UI thread.
                        runOnUiThread(object :Runnable{
                            override fun run() {
                                setprogress = true
                                findViewById<FloatingActionButton>(R.id.PlayBtn).setImageResource(R.drawable.ic_play_arrow_24)
                                if(setprogress){
                                    customProgressDialogClose()
                                }
                            }
                        }
                        )
                    }
                    override fun onStart(utteranceId: String?) {runOnUiThread { Toast.makeText(this@TextToSpeechActivity,"Started", Toast.LENGTH_SHORT).show() }}
                }
                )
                val params = Bundle()
                params.putString(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, "myreader")
                // The File overload of synthesizeToFile exists only from API 21, which is why the
                // version check guards this branch.
                tts!!.synthesizeToFile(textToSave, params, File(nameForFile), mUtteranceID)
            }
        }else{
            showErrorSnackBar("Android Version should greater to 21")
        }

    }
    // Assigns the shared customProgress field, also used by the translation dialog, so only one of
    // the two flows should be showing at a time.
    private fun customProgressDialogShow() {
        customProgress = Dialog(this)
        customProgress.setContentView(R.layout.progressbar)
        customProgress.setCanceledOnTouchOutside(false)
        customProgress.show()
    }
    // Closes the audio progress dialog and reports where the file was written.
    internal fun customProgressDialogClose() {
        customProgress.setCanceledOnTouchOutside(true)
        customProgress.dismiss()
        if(nameForFile != null){
            Toast.makeText(this,"Audio File stored in $nameForFile",Toast.LENGTH_LONG).show()
        }
    }
//Data Check
    override fun onInit(status: Int) {
        if(status == TextToSpeech.SUCCESS){
            ttsSucess = true
            for(locale in locales){
                // Only exact LANG_AVAILABLE counts; locales reported with a country or variant
                // match are not listed.
                if(tts!!.isLanguageAvailable(locale) == TextToSpeech.LANG_AVAILABLE){
                    country.add(locale.displayName)
                    supportedLanguage.add(locale)
                }
            }
            try{
                inputSpeak = supportedLanguage[previousSelectedLang]
            }catch(ioe : IndexOutOfBoundsException){
                inputSpeak = supportedLanguage[0]
            }
        }else{
            showErrorSnackBar("TTS Engine Init failed")
        }
    }

    // Stops speech and releases the engine before the activity goes away; tts can still be null if
    // onActivityResult never ran.
    override fun onDestroy() {
        if(tts!=null){
            tts!!.stop()
            tts!!.shutdown()
        }
        super.onDestroy()
    }

    // Appends the fixed translation codes, 59 of them with "en" at index 0. The order must match
    // the SelectTargetLang resource, because spinner positions index this list. Calling it twice
    // would append duplicates and shift nothing, since indexes 0–58 keep the same values.
    fun populateLangCodeArray(){
        langCode.add("en")
        langCode.add("af")
        langCode.add("ar")
        langCode.add("be")
        langCode.add("bg")
        langCode.add("bn")
        langCode.add("ca")
        langCode.add("cs")
        langCode.add("cy")
        langCode.add("da")
        langCode.add("de")
        langCode.add("el")
        langCode.add("eo")
        langCode.add("es")
        langCode.add("et")
        langCode.add("fa")
        langCode.add("fi")
        langCode.add("fr")
        langCode.add("ga")
        langCode.add("gl")
        langCode.add("gu")
        langCode.add("he")
        langCode.add("hi")
        langCode.add("hr")
        langCode.add("ht")
        langCode.add("hu")
        langCode.add("id")
        langCode.add("is")
        langCode.add("it")
        langCode.add("ja")
        langCode.add("ka")
        langCode.add("kn")
        langCode.add("ko")
        langCode.add("lt")
        langCode.add("lv")
        langCode.add("mk")
        langCode.add("mr")
        langCode.add("ms")
        langCode.add("mt")
        langCode.add("nl")
        langCode.add("no")
        langCode.add("pl")
        langCode.add("pt")
        langCode.add("ro")
        langCode.add("ru")
        langCode.add("sk")
        langCode.add("sl")
        langCode.add("sq")
        langCode.add("sv")
        langCode.add("sw")
        langCode.add("ta")
        langCode.add("te")
        langCode.add("th")
        langCode.add("tl")
        langCode.add("tr")
        langCode.add("uk")
        langCode.add("ur")
        langCode.add("vi")
        langCode.add("zh")
    }
}
