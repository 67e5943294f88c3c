/*
 * Builds a multi-page PDF from gallery pictures. A tap on the image view or the add button checks
 * the read-storage permission, opens the picker, decodes the returned picture and draws it as a
 * new page of a document held in memory. The document and pageCount persist across picks until a
 * save succeeds, after which both are reset so the next picture begins a new file. Replies must
 * come back through the permission and activity-result callbacks carrying the request codes
 * declared below.
 */
package com.alreza.myreader

import android.Manifest
import android.app.Dialog
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.RectF
import android.graphics.pdf.PdfDocument
import android.os.Bundle
import android.os.Environment
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.Toolbar
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

import java.io.File
import java.io.FileOutputStream
import java.io.IOException

/**
 * PDF scanner: every image picked from the gallery becomes one A4 page of a PdfDocument, which is
 * saved as MyReader/<name>.pdf under the name the user gives.
 */
class mrdocsScannerActivity : mrCommonClass() {

    /**
     * These request codes only need to differ, so each callback can recognise its own reply: the
     * permission callback checks this one and onActivityResult checks the next.
     */
    private val SCANNER_EXTERNAL_STORAGE_PERMISSION_READ = 27
    private val RESULT_LOAD_IMG = 57

    /**
     * Null until the first picture is added, and null again after a successful save; it is
     * non-null whenever pageCount is above zero, which the non-null assertions in savePdf rely on.
     */
    private var scannerDocument: PdfDocument? = null
    private var pageCount = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_mrdocs_scanner)
        setupActionBarBackBtn()

        findViewById<ImageView>(R.id.ScannerImageView).setOnClickListener { checkUserPermissionRead() }
        findViewById<Button>(R.id.ScannerAddImageBtn).setOnClickListener { checkUserPermissionRead() }
        findViewById<Button>(R.id.ScannerSavePdfBtn).setOnClickListener {
            // With no pages there is no document to write, so the name dialog is not shown.
            if (pageCount == 0) {
                showWarningSnackBar("Please Pick Image")
            } else {
                getUserFileName()
            }
        }
    }

    private fun checkUserPermissionRead() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE)
            != PackageManager.PERMISSION_GRANTED
        ) {
            // The answer arrives in onRequestPermissionsResult, which opens the picker only when
            // the permission is granted.
            ActivityCompat.requestPermissions(
                this, arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE), SCANNER_EXTERNAL_STORAGE_PERMISSION_READ
            )
        } else {
            pickImageFromGallery()
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        if (requestCode == SCANNER_EXTERNAL_STORAGE_PERMISSION_READ) {
            // An empty result array, as when the request is interrupted, counts as a denial.
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                pickImageFromGallery()
            } else {
                showErrorSnackBar("Permission Denied Please change from settings")
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    private fun pickImageFromGallery() {
        val gallery = Intent(Intent.ACTION_PICK)
        gallery.type = "image/*"
        // The chosen picture comes back in onActivityResult under RESULT_LOAD_IMG.
        startActivityForResult(gallery, RESULT_LOAD_IMG)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        val imageUri = data?.data
        // A cancelled pick has no RESULT_OK and no data, so it takes the warning branch and leaves
        // the document and page count unchanged.
        if (requestCode == RESULT_LOAD_IMG && resultCode == RESULT_OK && imageUri != null) {
            // The stream is closed by use once decoded; decodeStream returns null for content it
            // cannot read as an image, which is handled just below.
            val image = contentResolver.openInputStream(imageUri).use { BitmapFactory.decodeStream(it) }
            if (image == null) {
                showErrorSnackBar("Can't able to read image")
                return
            }
            findViewById<ImageView>(R.id.ScannerImageView).setImageBitmap(image)
            addImagePage(image)
        } else {
            showWarningSnackBar("Please Pick Image")
        }
    }

    // Draws the image on a new A4 page (595 x 841 points), scaled to fit inside a 20 point margin.
    private fun addImagePage(image: android.graphics.Bitmap) {
        // The document is created lazily, on the first page added after start or after a save.
        val document = scannerDocument ?: PdfDocument().also { scannerDocument = it }
        // Page numbers follow pageCount, so they run 1, 2, 3 in the order the pictures were
        // picked.
        val pageInfo = PdfDocument.PageInfo.Builder(595, 841, pageCount + 1).create()
        val page = document.startPage(pageInfo)
        // The 555 by 801 box is the page minus 20 points on each side, and taking the smaller
        // ratio keeps the aspect ratio. A 900 x 200 picture gets min(0.617, 4.005) = 0.617 and is
        // drawn 555 x 123.3 at left 20, top 358.8. A 1000 x 2000 picture gets 0.4005 and is drawn
        // 400.5 x 801 at left 97.25, top 20. Small pictures are scaled up as well.
        val scale = minOf(555f / image.width, 801f / image.height)
        val left = (595 - image.width * scale) / 2
        val top = (841 - image.height * scale) / 2
        // The whole page is filled white first, so the margins around the picture have a white
        // fill.
        page.canvas.drawColor(Color.WHITE)
        page.canvas.drawBitmap(image, null, RectF(left, top, left + image.width * scale, top + image.height * scale), null)
        document.finishPage(page)
        pageCount++
        findViewById<TextView>(R.id.ScannerPageCount).text = "Pages: $pageCount"
    }

    private fun getUserFileName() {
        // A fresh dialog is built on each save tap, so an earlier error text does not carry over.
        val inputfileNameDialog = Dialog(this)
        inputfileNameDialog.setContentView(R.layout.getuserinputfilename)
        inputfileNameDialog.findViewById<Button>(R.id.audioFileNameOk).setOnClickListener {
            val name = inputfileNameDialog.findViewById<AppCompatEditText>(R.id.userEnteredName).text.toString()
            // Only an empty name is refused, and the dialog stays open showing an error; any other
            // text, including spaces, is used as the file name exactly as typed.
            if (name.isEmpty()) {
                inputfileNameDialog.findViewById<TextView>(R.id.putErrOnNoFileName).text = "Please enter filename"
            } else {
                savePdf(name)
                // The dialog closes after savePdf whether the write worked or not; after a failure
                // the user taps save again to get a new dialog.
                inputfileNameDialog.dismiss()
            }
        }
        inputfileNameDialog.show()
    }

    // Writes MyReader/<name>.pdf under the external storage root, or under the app's own external
    // files folder when that one cannot be made, then starts a new document. A failed write keeps
    // the pages for another try.
    private fun savePdf(name: String) {
        var folder = File(Environment.getExternalStorageDirectory(), "MyReader")
        // mkdir creates only the last folder level; when it fails, the app's own folder is used
        // instead, and there mkdirs also creates any missing parents.
        if (!folder.exists() && !folder.mkdir()) {
            folder = File(applicationContext.getExternalFilesDir(null), "MyReader")
            folder.mkdirs()
        }
        // Saving under an existing name replaces that file, because FileOutputStream truncates it.
        val file = File(folder, "$name.pdf")
        try {
            // A name that points into a folder that does not exist makes FileOutputStream throw
            // FileNotFoundException, which is an IOException and so is reported below.
            FileOutputStream(file).use { scannerDocument!!.writeTo(it) }
            Toast.makeText(this, "pdf saved in ${file.absolutePath}", Toast.LENGTH_LONG).show()
        } catch (e: IOException) {
            Log.e("main", "error $e")
            showErrorSnackBar("Can't able to save pdf file")
            return
        }
        // Closing frees the document's pages; clearing the field and the count makes the next
        // picture start a new document numbered from page 1.
        scannerDocument!!.close()
        scannerDocument = null
        pageCount = 0
        findViewById<TextView>(R.id.ScannerPageCount).text = "Pages: 0"
    }

    private fun setupActionBarBackBtn() {
        setSupportActionBar(findViewById(R.id.toolbar_docsScanner_activity))
        supportActionBar?.let {
            it.setDisplayHomeAsUpEnabled(true)
            it.setHomeAsUpIndicator(R.drawable.ic_arrow_back_24)
        }
        findViewById<Toolbar>(R.id.toolbar_docsScanner_activity).setNavigationOnClickListener { onBackPressed() }
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.docsscannermenu, menu)
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The help item opens the image-to-PDF help screen; the back arrow is handled by the
        // toolbar listener, not here.
        if (item.itemId == R.id.ScannerHelpBtn) {
            startActivity(Intent(this, mrImagetoPdfHelp::class.java))
        }
        return super.onOptionsItemSelected(item)
    }
}
