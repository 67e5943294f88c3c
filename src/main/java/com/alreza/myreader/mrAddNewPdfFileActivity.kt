/*
 * Collects text from the user page by page, draws each page's text onto an A4-sized PdfDocument
 * page by laying out an off-screen TextView onto the page canvas, and writes the document to
 * external storage. The add-page button shows a confirm dialog, then addPdfPage(true) draws the
 * current text and advances pdfPageNum. The finish button runs the permission check, then the
 * file-name dialog, then verifyAppFileLocation to build nameForPdfFile, then addPdfPage(false) to
 * draw the last page and savePdf to write it. pdfPageNum, pdfOnceDone and addNewPdfDocument are
 * shared across these steps, and closePdfPage resets them after a successful write.
 */
package com.alreza.myreader

import android.Manifest
import android.app.Dialog
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.graphics.Color
import android.graphics.pdf.PdfDocument
import android.os.Bundle
import android.os.Environment
import android.util.Log
import android.util.TypedValue
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.SeekBar
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.Toolbar
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import com.google.android.material.bottomsheet.BottomSheetDialog
import java.io.File
import java.io.FileOutputStream
import java.io.IOError
import java.io.IOException

class mrAddNewPdfFileActivity : mrCommonClass() {

    companion object {
        /**
         * Request code passed to requestPermissions and matched again in
         * onRequestPermissionsResult.
         */
        private const val EXTERNAL_STORAGE_PERMISSION_CODE = 19
    }

    /**
     * Zero-based index of the page being edited; before a page is drawn it equals the number of
     * pages already in the document, and the screen shows it plus one.
     */
    private var pdfPageNum = 0
    var nameForPdfFile: String? = null
    lateinit var userInputPdfFileName: String
    lateinit var addNewPdfDocument: PdfDocument
    /**
     * Size in sp used for pages drawn from now on; pages already finished keep the size they were
     * drawn with.
     */
    private var pdftextSize = 6
    /**
     * While true, the next addPdfPage creates a fresh PdfDocument; it is cleared on creation and
     * set again by closePdfPage.
     */
    var pdfOnceDone = true
    /**
     * A missing preference defaults to true, so the page limit applies until the stored flag is
     * false.
     */
    var getData = true
    lateinit var mSharedpreference: SharedPreferences


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_mr_add_new_pdf_file)
        setupActionBarBackBtn()

        // Read once in onCreate, so a change to the preference while this screen is open is not
        // seen until it is recreated.
        mSharedpreference = getSharedPreferences("MyReaderPremiumPack", MODE_PRIVATE)
        getData = mSharedpreference.getBoolean(
            "MyReaderPremiumPackData", true
        )


        val pageNumSetTextView: TextView = findViewById(R.id.NewPdfPageNumSet)
        // For example, pdfPageNum 0 is shown as "1".
        val displayNum: String = "${pdfPageNum + 1}"
        pageNumSetTextView.text = displayNum

        val usrInputText = findViewById<AppCompatEditText>(R.id.UserInputPdfPageText)
        usrInputText.hint = "Enter content for page $displayNum"

        val addPdfPageBtn: Button = findViewById(R.id.AddPageInPdfFileBtn)
        addPdfPageBtn.setOnClickListener {

            if (!getData) { //false means user has paid for pdf pack
                confirmNextPage()
            } else if (getData) { //true means user is using free version
                if (pdfPageNum < 2) { //pages 0 and 1 may go on to a next page, after that ask user to buy upgrade
                    confirmNextPage()
                } else {
                    // Worked case for the free version: from pages 0 and 1 the user can move on,
                    // at page 2 this dialog appears, but finish still draws page 2, so at most
                    // three pages are saved.
                    askUsertoUpgradePdfPackDialog(this@mrAddNewPdfFileActivity)
                }
            }

        }

        val pdfPageFinishBtn: Button = findViewById(R.id.AddPageFinishBtn)
        pdfPageFinishBtn.setOnClickListener {
            // The finish button goes through permission and file name, then draws the current text
            // as the last page and saves.
            checkUserPermission()
        }

    }

    /**
     * Expects the page text in the input field; true draws it and moves to a blank next page,
     * false draws it as the last page and saves.
     */
    private fun addPdfPage(nxtPageFlag: Boolean) {

        val usrEnteredText: String = findViewById<AppCompatEditText>(R.id.UserInputPdfPageText)
            .text.toString() //user entered text

        if (pdfOnceDone) {
            pdfOnceDone = false
            // The same document then collects every page until closePdfPage closes it.
            addNewPdfDocument = PdfDocument()
        }


        // 210 mm times 72/25.4 points per mm is 595.27, truncated to 595; the height is 297 mm, or
        // 841.89, truncated to 841.
        val pageWidth = (210 * (72 / 25.4)).toInt() //595
        val pageHeight = (297 * (72 / 25.4)).toInt() //841

        // Each page is drawn once: after a failed save the current page is already in the
        // document, so it is not drawn again.
        if (addNewPdfDocument.pages.size == pdfPageNum) {
            val pdfPageInfo =
                PdfDocument.PageInfo.Builder(pageWidth, pageHeight, pdfPageNum).create()

            val pdfPage: PdfDocument.Page = addNewPdfDocument.startPage(pdfPageInfo)
            val canvas = pdfPage.canvas

            // The layout is never attached to a window, so it must be measured and laid out by
            // hand below before it can draw.
            val linearLayout = LinearLayout(applicationContext)

            val pdfAddTextView: TextView = TextView(applicationContext)
            pdfAddTextView.visibility = View.VISIBLE
            pdfAddTextView.text = usrEnteredText
            pdfAddTextView.setSingleLine(false)
            pdfAddTextView.width = pageWidth
            pdfAddTextView.height = pageHeight
            pdfAddTextView.setTextSize(
                TypedValue.COMPLEX_UNIT_SP,
                pdftextSize.toFloat()
            )
            // Padding is in raw pixels, not scaled by density.
            pdfAddTextView.setPadding(20, 16, 7, 8)
            pdfAddTextView.setTextColor(Color.BLACK)

            linearLayout.addView(pdfAddTextView)


            // The plain ints are read as MeasureSpecs whose high mode bits are zero, i.e.
            // UNSPECIFIED, and the following layout call fixes the bounds at 595 by 841.
            linearLayout.measure(pageWidth, pageHeight)
            linearLayout.layout(0, 0, pageWidth, pageHeight)
            linearLayout.draw(canvas)

            // finishPage must come before the next startPage or writeTo on this document.
            addNewPdfDocument.finishPage(pdfPage)
        }

        // Only a move to the next page advances the counter and clears the input. A finished page
        // keeps its text in the field.
        if (nxtPageFlag) {
            pdfPageNum++
            findViewById<AppCompatEditText>(R.id.UserInputPdfPageText).text?.clear()

            findViewById<AppCompatEditText>(R.id.UserInputPdfPageText).hint =
                "Enter content for page ${pdfPageNum + 1}"

            findViewById<TextView>(R.id.NewPdfPageNumSet).text = "${pdfPageNum + 1}"

        }

        if (!nxtPageFlag) {
            savePdf()
        }

    }


    private fun savePdf() {


        try {
            // nameForPdfFile was set by verifyAppFileLocation just before, in the file-name
            // dialog.
            val file = File(nameForPdfFile!!)
            // use closes the stream even when writeTo throws.
            FileOutputStream(file).use { addNewPdfDocument.writeTo(it) }
            Toast.makeText(
                this, "pdf saved in $nameForPdfFile",
                Toast.LENGTH_LONG
            ).show()
        } catch (i: IOException) {
            Log.e("main", "error $i")
            showErrorSnackBar("Can't able to save pdf file")
            return
        }

        // Reached only after a successful write. It resets the page counter and closes the
        // document; a failed write keeps the pages for another try.
        closePdfPage()

    }

    private fun closePdfPage() {
        // Back to page 0 and a new document on the next addPdfPage; the closed document is not
        // used again.
        pdfPageNum = 0
        pdfOnceDone = true
        findViewById<AppCompatEditText>(R.id.UserInputPdfPageText).text?.clear()
        findViewById<AppCompatEditText>(R.id.UserInputPdfPageText).hint =
            "Enter content for page ${pdfPageNum + 1}"
        findViewById<TextView>(R.id.NewPdfPageNumSet).text = "${pdfPageNum + 1}"

        addNewPdfDocument.close()
    }

    private fun confirmNextPage() {
        // Asks whether the page is done: yes draws it and advances, no only closes the dialog and
        // leaves the text for more editing.
        val checkPageCompletedDialog = Dialog(this@mrAddNewPdfFileActivity)
        checkPageCompletedDialog.setContentView(R.layout.checkcompletedpdfpage)

        val pdfPageCompleted: TextView = checkPageCompletedDialog.findViewById(R.id.PdfPageCompleted)
        pdfPageCompleted.setOnClickListener {
            checkPageCompletedDialog.dismiss()
            addPdfPage(true) //yes to next page of pdf
        }

        val pdfPageNotCompleted: TextView = checkPageCompletedDialog.findViewById(R.id.PdfPageNotCompleted)
        pdfPageNotCompleted.setOnClickListener {
            checkPageCompletedDialog.dismiss()
        }
        checkPageCompletedDialog.show()
    }

    private fun PdfSettingDialogFunction() {

        val pdfInputTextSettingDialog = BottomSheetDialog(
            this@mrAddNewPdfFileActivity, R.style.BottomSheetDialogTheme)
        pdfInputTextSettingDialog.setContentView(R.layout.pdfsettingoption)

        // The seek bar and its label start from the current size.
        pdfInputTextSettingDialog.findViewById<SeekBar>(R.id.pdfSetTextSize)!!.progress = pdftextSize
        val textSizeSetLabel = pdfInputTextSettingDialog.findViewById<TextView>(R.id.pdfPutTextSize)!!
        textSizeSetLabel.text = "${pdftextSize}sp"

        pdfInputTextSettingDialog.findViewById<SeekBar>(R.id.pdfSetTextSize)!!
            .setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {

            override fun onProgressChanged(seek: SeekBar, i: Int, fromUser: Boolean) {
                // The size follows the drag as it moves, while the label is only refreshed when
                // the drag stops.
                pdftextSize = i
            }

            override fun onStartTrackingTouch(p0: SeekBar) {
                Log.d(Log.DEBUG.toString(), "Text size SeekBar input")
            }

            override fun onStopTrackingTouch(p0: SeekBar) {
                // Values 0 to 2 become 2, e.g. dragging to 0 gives 2sp; setting progress fires
                // onProgressChanged again with 2.
                if (pdftextSize <= 2) {
                    pdftextSize = 2
                    pdfInputTextSettingDialog.findViewById<SeekBar>(R.id.pdfSetTextSize)!!.progress =
                        pdftextSize
                }
                textSizeSetLabel.text = "${pdftextSize}sp"


            }

        })


        val okTextSetBtn = pdfInputTextSettingDialog.findViewById<Button>(R.id.pdfSettingOk)!!
        okTextSetBtn.setOnClickListener {
            pdfInputTextSettingDialog.dismiss()
        }

        pdfInputTextSettingDialog.show()
    }


    private fun checkUserPermission() {

        // When permission is held, the file-name dialog opens at once; otherwise the answer
        // arrives in onRequestPermissionsResult.
        if (ContextCompat.checkSelfPermission(
                this@mrAddNewPdfFileActivity,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
            ) !=
            android.content.pm.PackageManager.PERMISSION_GRANTED
        ) {
            ActivityCompat.requestPermissions(
                this@mrAddNewPdfFileActivity,
                arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE),
                EXTERNAL_STORAGE_PERMISSION_CODE
            )
        } else {
            getUserFileName()
        }

    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {

        if (requestCode == EXTERNAL_STORAGE_PERMISSION_CODE) {
            // An empty result, as when the request is cancelled, is treated as a denial.
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                getUserFileName()
                Log.d(Log.DEBUG.toString(), "Permission Granted")
            } else {
                showErrorSnackBar("Permission Denied Please change from settings")
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    private fun verifyAppFileLocation() {

        val pdfFile: File = try {
            File(
                Environment.getExternalStorageDirectory(), "/MyReader"
            )
        } catch (i: IOError) {
            File(
                "/storage/emulated/0/", "MyReader"
            ) // error may cause this path to use
        }

        var success = true
        // mkdir creates only the last folder, so success turns false if it cannot be made.
        if (!pdfFile.exists()) {
            success = pdfFile.mkdir()
        }
        if (success) {
            // The name is used as given, e.g. "notes" gives ".../MyReader/notes.pdf".
            nameForPdfFile = pdfFile.absolutePath + "/" + userInputPdfFileName + ".pdf"
        }

        if (!success) { //folder could not be made, fall back to the app's own external files folder
            val myPdfFilePathFile = File(
                applicationContext.getExternalFilesDir(null),
                "MyReader"
            )

            if (!myPdfFilePathFile.exists()) {
                myPdfFilePathFile.mkdirs()
            }

            // The path is set here whether or not mkdirs reported success.
            nameForPdfFile = myPdfFilePathFile.absolutePath + "/" + userInputPdfFileName + ".pdf"

        }
    }

    private fun getUserFileName() {

        val inputfileNameDialog = Dialog(this@mrAddNewPdfFileActivity)
        inputfileNameDialog.setContentView(R.layout.getuserinputfilename)

        val fileNameOkButton = inputfileNameDialog.findViewById<Button>(R.id.audioFileNameOk)
        fileNameOkButton.setOnClickListener {
            // With an empty name, an error shows in the dialog and it stays open.
            if (inputfileNameDialog.findViewById<AppCompatEditText>(R.id.userEnteredName).text!!.isEmpty()) {
                inputfileNameDialog.findViewById<TextView>(R.id.putErrOnNoFileName).text =
                    "Please enter filename"

            } else {
                userInputPdfFileName =
                    inputfileNameDialog.findViewById<AppCompatEditText>(R.id.userEnteredName)
                        .text.toString() //user entered name
                // Must run before addPdfPage(false), because savePdf reads the path it sets.
                verifyAppFileLocation()

                val userText: String =
                    findViewById<AppCompatEditText>(R.id.UserInputPdfPageText).text!!.toString()
                // This checks the text of the last page, which is drawn only now. It is still in
                // the field because finishing a page, unlike going to the next page, does not
                // clear it.
                if (userText.isNotEmpty()) { //user entered input
                    addPdfPage(false)
                } else { //user entered empty text
                    // The dialog still closes; no page is drawn and the document keeps its earlier
                    // pages.
                    showErrorSnackBar("Input Text is empty")
                }

                inputfileNameDialog.dismiss()

            }
        }

        inputfileNameDialog.show()


    }


    private fun setupActionBarBackBtn() {

        setSupportActionBar(findViewById(R.id.toolbar_addNewPdf_activity))
        val actionBar = supportActionBar
        actionBar?.let {
            it.setDisplayHomeAsUpEnabled(true)
            it.setHomeAsUpIndicator(R.drawable.ic_arrow_back_24)
        }

        findViewById<Toolbar>(R.id.toolbar_addNewPdf_activity).setNavigationOnClickListener {
            // The toolbar arrow behaves the same as the back button.
            onBackPressed()
        }

    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.addnewpdfpagemenu, menu)
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {


        when (item.itemId) {
            R.id.actionBarAddNewDocsSettingsBtn -> PdfSettingDialogFunction()

            R.id.pdfAddNewPageHelpBtn -> {
                val mrpdfFileHelp = Intent(this, mrpdfAddNewDocsHelp::class.java)
                startActivity(mrpdfFileHelp)
            }

            else -> {
                Log.d(Log.DEBUG.toString(), "Invalid menu id ${item.itemId}")
            }
        }
        // Handled items also pass through to the superclass, whose result is returned.
        return super.onOptionsItemSelected(item)
    }


}
