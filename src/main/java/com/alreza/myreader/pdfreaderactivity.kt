/*
 * Lets the user pick a PDF through the system content picker, renders one page at a time into a
 * bitmap shown in an ImageView, and runs ML Kit text recognition on each rendered page so its text
 * can be handed to TextToSpeechActivity. Opening a file runs from the menu item through the
 * premium flag check, the storage permission, the picker and onActivityResult to OpenPdfRenderer
 * and then ViewPdfPagetoUser, which renders the page and starts OCR. The renderer, pageCount and
 * movePage are shared by the page buttons and the rendering code. textInImage is written by the
 * OCR callback and read by the recognize button.
 */
package com.alreza.myreader

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.pdf.PdfRenderer
import android.net.Uri
import android.os.Bundle
import android.os.ParcelFileDescriptor
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.widget.Toolbar
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

import com.google.mlkit.vision.common.InputImage
import com.google.mlkit.vision.text.Text
import com.google.mlkit.vision.text.TextRecognition

import java.io.IOException

class pdfreaderactivity : mrCommonClass() {

    /**
     * Assigned in onCreate and read only in onOptionsItemSelected to decide whether a new PDF may
     * be opened.
     */
    lateinit var mSharedpreference : SharedPreferences

    /**
     * Null until a file is opened and again after the search menu item closes it;
     * ViewPdfPagetoUser then skips openPage through the safe call and renders nothing.
     */
    var renderer: PdfRenderer? = null
    lateinit var parcelFileDescriptor : ParcelFileDescriptor

    /**
     * Request codes that tie onRequestPermissionsResult and onActivityResult back to the calls
     * made in checkUserPermissionRead and PickPdfFromDevice.
     */
    val PDF_EXTERNAL_STORAGE_PERMISSION_READ = 89
    val RESULT_LOAD_PDF = 79

    /**
     * Holds the index of the last page, not the number of pages, so a 5-page file gives 4.
     * movePage is the zero-based index of the page on screen, and the button handlers keep it
     * within 0..pageCount.
     */
    var pageCount = 0
    var movePage = 0

    /**
     * Starts as a single space, which isNotBlank treats as empty, so the recognize button only
     * warns until OCR has stored some text.
     */
    var textInImage  = " "

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_pdfreaderactivity)

        setupActionBarBackBtn()

        mSharedpreference = getSharedPreferences("MyReaderPremiumPack", Context.MODE_PRIVATE)

        val TextRecognizeInPdfBtn = findViewById<Button>(R.id.TextRecognizeInPdfBtn)

        // Passes the text from the most recent successful recognition to the speech screen and
        // finishes this activity, so going back from there does not return here.
        TextRecognizeInPdfBtn.setOnClickListener {
            if(textInImage.isNotBlank()){
                val showImageTextIntent = Intent(this, TextToSpeechActivity::class.java)
                showImageTextIntent.putExtra("TextinImage", textInImage)
                startActivity(showImageTextIntent)
                finish()
            }
            else{
                showWarningSnackBar("Please Choose pdf file by clicking pfd icon on action bar")
            }

        }

        // Previous and Next Page of pdf

        val PdfPrePageBtn = findViewById<Button>(R.id.PdfPrePageBtn)
        // Both page buttons start disabled; OpenPdfRenderer enables Next only when the file has
        // more than one page.
        PdfPrePageBtn.isEnabled = false
        val PdfNextPageBtn = findViewById<Button>(R.id.PdfNextPageBtn)
        PdfNextPageBtn.isEnabled = false

        // Stepping back to index 0 through the second branch leaves this button enabled; it
        // disables itself on the next press, which re-renders page 0.
        findViewById<Button>(R.id.PdfPrePageBtn).setOnClickListener{
            // when user at first page of pdf
            if(movePage == 0){
                val PdfPrePage = findViewById<Button>(R.id.PdfPrePageBtn)
                PdfPrePage.isEnabled = false

                movePage = 0

                ViewPdfPagetoUser(movePage)
            }
            // when user goes onto previous pages
            else if (movePage >= 1){
                val PdfNextPage = findViewById<Button>(R.id.PdfNextPageBtn)
                PdfNextPage.isEnabled = true

                movePage -= 1

                ViewPdfPagetoUser(movePage)

            }
        }

        // Pressing Next on the last index disables it and renders that page again, so a 3-page
        // file (pageCount 2) moves 0 to 1 to 2, and a further press disables the button.
        findViewById<Button>(R.id.PdfNextPageBtn).setOnClickListener{
            // when user at last page of pdf
            if(movePage == pageCount){
                val PdfNextPage = findViewById<Button>(R.id.PdfNextPageBtn)
                PdfNextPage.isEnabled = false

                movePage = pageCount

                ViewPdfPagetoUser(movePage)
            }
            // when user goes onto next page
            else if(movePage < pageCount) {
                val PdfPrePage = findViewById<Button>(R.id.PdfPrePageBtn)
                PdfPrePage.isEnabled = true

                movePage += 1

                ViewPdfPagetoUser(movePage)
            }
        }
    }

    /**
     * The chosen uri comes back in onActivityResult under RESULT_LOAD_PDF.
     */
    private fun PickPdfFromDevice(){
        val pdfPickFromPhoneintent = Intent(Intent.ACTION_GET_CONTENT)
        pdfPickFromPhoneintent.setType("application/pdf")
        startActivityForResult(pdfPickFromPhoneintent, RESULT_LOAD_PDF)
    }

    @Throws(IOException::class)
    private fun OpenPdfRenderer (file : Uri){

        // Resetting first means a new file always starts on its first page, whatever page the
        // previous file showed.
        pageCount = 0
        movePage = 0

        // An unreadable uri throws FileNotFoundException here, and a corrupt or password-protected
        // file makes PdfRenderer throw IOException or SecurityException. onActivityResult catches
        // them.
        val descriptor = applicationContext.contentResolver.openFileDescriptor(file, "r")

        if (descriptor != null) {
            parcelFileDescriptor = descriptor

            renderer = PdfRenderer(parcelFileDescriptor)

            // For example, 4 pages give pageCount 3, and Next is enabled because a second page
            // exists.
            pageCount = renderer!!.pageCount - 1

            if(pageCount >= 1){
                val PdfNextPage = findViewById<Button>(R.id.PdfNextPageBtn)
                PdfNextPage.isEnabled = true
            }

            ViewPdfPagetoUser(movePage)
        }
    }

    /**
     * Renders the given page at its own size into a new ARGB_8888 bitmap, shows it, starts OCR on
     * it and then closes the page. PdfRenderer allows one open page at a time, so the final close
     * is what lets the next call open another page. The label is 1-based: page 2 with pageCount 4
     * shows "3/5".
     */
    private fun ViewPdfPagetoUser(page: Int){

        val ShowTotalPageInPdf = findViewById<TextView>(R.id.pdfShowPageNum)
        "${page + 1}/${pageCount + 1}".also { ShowTotalPageInPdf.text = it }

        val currentPage = renderer?.openPage(page)

        var pdfBitmap : Bitmap? = null

        if(currentPage != null) {
            pdfBitmap = Bitmap.createBitmap(currentPage.width, currentPage.height, Bitmap.Config.ARGB_8888)
        }

        var canvas: Canvas? = null

        if (pdfBitmap != null) {
            canvas = Canvas(pdfBitmap)
        }

        if (canvas != null) {
            // render draws only the page content, so without this white fill the transparent
            // background of the new bitmap would show through.
            canvas.drawColor(Color.WHITE)
        }

        if (canvas != null && pdfBitmap != null) {
            canvas.drawBitmap(pdfBitmap, 0f, 0f, null)
        }

        if (pdfBitmap != null && currentPage != null) {
            currentPage.render(pdfBitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY)
        }

        // With no renderer open, pdfBitmap is null and the ImageView is cleared.
        findViewById<ImageView>(R.id.UserPdfView).setImageBitmap(pdfBitmap)

        if (pdfBitmap != null) {
            ocrRecognizeTextInImage(pdfBitmap)
        }

        currentPage?.close()
    }

    /**
     * Rotation 0 passes the rendered bitmap as is. The recognize button is disabled while ML Kit
     * processes the bitmap asynchronously, and both listeners re-enable it, so it stays off only
     * while a request is pending.
     */
    private fun ocrRecognizeTextInImage(imageBitmap : Bitmap){

        val imageInPdf = InputImage.fromBitmap(imageBitmap, 0)
        val recognizer = TextRecognition.getClient()

        val TextRecognizeInPdfBtn = findViewById<Button>(R.id.TextRecognizeInPdfBtn)
        TextRecognizeInPdfBtn.isEnabled = false

        recognizer.process(imageInPdf)
            .addOnSuccessListener { texts ->
                TextRecognizeInPdfBtn.isEnabled = true

                processTextRecognitionResult(texts)
            }
            .addOnFailureListener { e -> // Task failed with an exception
                TextRecognizeInPdfBtn.isEnabled = true

                e.printStackTrace()
            }
    }

    /**
     * When no text blocks are found, a toast is shown and textInImage keeps its prior value, which
     * may be text from an earlier page.
     */
    private fun processTextRecognitionResult(texts: Text) {
        val blocks: List<Text.TextBlock> = texts.textBlocks
        if (blocks.size == 0) {
            Toast.makeText(this, "Text Not Found", Toast.LENGTH_SHORT).show()
            return
        }

        textInImage = texts.text
    }

    /**
     * Uses the layout's toolbar as the action bar, with a back arrow that calls onBackPressed.
     */
    private fun setupActionBarBackBtn() {
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar_pdfreader_activity))

        val actionBar = supportActionBar
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true)
            actionBar.setHomeAsUpIndicator(R.drawable.ic_arrow_back_24)
        }

        findViewById<Toolbar>(R.id.toolbar_pdfreader_activity).setNavigationOnClickListener { onBackPressed() }
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {

        // Inflate the menu; this adds items to the action bar if it is present.
        menuInflater.inflate(R.menu.pdfreaderactionbar, menu)
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when(item.itemId){
            R.id.SearchPdfBtn -> {

                // The flag defaults to true when unset, and true shows the upgrade dialog. Only a
                // stored false disables both page buttons, closes the current renderer so
                // OpenPdfRenderer can replace it, and starts the permission check and picker.
                val premiumPackBool = mSharedpreference.getBoolean("MyReaderPremiumPackData", true)

                if (premiumPackBool) {
                    askUsertoUpgradePackDialog(this)
                } else if (!premiumPackBool) {
                    // user pack(premuim) is active

                    val PdfNextPage = findViewById<Button>(R.id.PdfNextPageBtn)
                    PdfNextPage.isEnabled = false

                    val PdfPrePage = findViewById<Button>(R.id.PdfPrePageBtn)
                    PdfPrePage.isEnabled = false

                    renderer?.close()
                    renderer = null

                    checkUserPermissionRead()
                }
            }

            R.id.pdfReaderHelpBtn -> {
                startActivity(Intent(this, pdfreaderhelpandtips::class.java))
            }

            else -> {
                Log.d(Log.DEBUG.toString(), "Invalid menu id ${item.itemId}")
            }
        }

        return super.onOptionsItemSelected(item)
    }

    /**
     * If READ_EXTERNAL_STORAGE is already granted, the picker opens at once. Otherwise the answer
     * arrives in onRequestPermissionsResult under PDF_EXTERNAL_STORAGE_PERMISSION_READ.
     */
    private fun checkUserPermissionRead(){
        // Checking the permission of reading user phone file
        if (ContextCompat.checkSelfPermission(
                this,
                Manifest.permission.READ_EXTERNAL_STORAGE
            ) !=
            PackageManager.PERMISSION_GRANTED
        ) {
            // Requesting the permission
            ActivityCompat.requestPermissions(
                this,
                arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE),
                PDF_EXTERNAL_STORAGE_PERMISSION_READ
            )

        } else {
           PickPdfFromDevice()
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {

        when (requestCode) {

            PDF_EXTERNAL_STORAGE_PERMISSION_READ -> {

                // grantResults is empty when the request is interrupted, and the isNotEmpty check
                // routes that case to the else branch. Both branches open the picker.
                if ((grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                    PickPdfFromDevice()
                    Log.d(Log.DEBUG.toString(), "Permission Granted")

                } else {
                    PickPdfFromDevice()
                    showErrorSnackBar("Permission Denied Please change from settings")
                }
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        try {

            // Any result other than an OK RESULT_LOAD_PDF, including a cancelled picker, shows the
            // warning. An OK result with no uri does nothing.
            if (requestCode == RESULT_LOAD_PDF && resultCode == RESULT_OK){

                val pdfUri = data?.data

                if (pdfUri != null) {
                    OpenPdfRenderer(pdfUri)
                }
            }

            else{
                showWarningSnackBar("Please select pdf file")
            }
        } catch (e: IOException) {
            Log.d(Log.DEBUG.toString(), "Can't open pdf file $e")
            showErrorSnackBar("Can't able to open this pdf file")
        } catch (e: SecurityException) {
            showErrorSnackBar("Can't able to open this pdf file")
        }
    }

    override fun onDestroy() {
        // Releases the renderer, if one is open, before the activity goes away.
        renderer?.close()
        super.onDestroy()
    }
}
