package com.alreza.myreader

import android.Manifest.permission.READ_EXTERNAL_STORAGE
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import android.widget.Toast

import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.MobileAds
import com.google.mlkit.vision.common.InputImage
import com.google.mlkit.vision.text.Text
import com.google.mlkit.vision.text.TextRecognition

import java.io.FileNotFoundException
import java.io.InputStream

import kotlinx.android.synthetic.main.activity_recognize_textin_images.*

class RecognizeTextinImages : mrCommonClass() {
    //initializing shared pref
    lateinit var mSharedpreference:SharedPreferences
    //for storage permission
    private var OCR_EXTERNAL_STORAGE_PERMISSION_READ=25
    //for load image request code
    private val RESULT_LOAD_IMG=55
    //string for text in image
    var textInImage:String=" "
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_recognize_textin_images)
        //for setup toolbar back navigation
        setupActionBarBackBtn()

        mSharedpreference=this.getSharedPreferences(constants.PREFERENCE_NAME,MODE_PRIVATE)
        // A missing key reads as true, so ads load unless this flag has been stored as false.
        val value=mSharedpreference.getBoolean(constants.MRUSERPACKAGEINFO,true)

        if(value)
        {
            //for google ads
           MobileAds.initialize(this) {}

            val adRequest= AdRequest.Builder().build()

            adViewocr.loadAd(adRequest)
        }



        //on click for pick image from gallery
        UserImageView.setOnClickListener{
            checkUserPermissionRead()
        }
        TextRecognizeBtn.setOnClickListener{
            // The field starts as a single space, which counts as blank, so the button does
            // nothing until recognition has stored real text.
            if(!textInImage.isNullOrBlank())
            {
                //starting intent and passing text for speaking
                val intent= Intent(this@RecognizeTextinImages,TextToSpeechActivity::class.java)
                intent.putExtra("TextinImage",textInImage)
                startActivity(intent)
                // Closing this screen means going back from the speech screen skips the picker.
                finish()
            }
        }

    }
    //for recognize text in images
    private fun ocrRecognizeTextInImage(imageBitmap:Bitmap){
        // Rotation 0 hands the bitmap to the recognizer exactly as decoded, with no orientation
        // correction.
        val textimage= InputImage.fromBitmap(imageBitmap,0)
        val recognize=TextRecognition.getClient()
        //disabling button while recognizer is working
        TextRecognizeBtn.isEnabled=false
        // The button stays disabled while recognition runs, and both listeners re-enable it so it
        // never stays locked after a result.
        recognize.process(textimage)
            .addOnSuccessListener{ recognizedText->
                //setting button true after resullt recognized
                TextRecognizeBtn.isEnabled=true
                processTextRecognitionResult(recognizedText)
            }
            .addOnFailureListener{ exception ->
                TextRecognizeBtn.isEnabled=true
                exception.printStackTrace()
            }

    }
    //for getting text from image
    private fun processTextRecognitionResult(textreocgnition:Text) {
        val blocks: List<Text.TextBlock> = textreocgnition.textBlocks

        // With no blocks found, the text from the previous image is kept and can still be spoken.
        if (blocks.size == 0) {
             Toast.makeText(this,"Text Not Found",Toast.LENGTH_SHORT).show()
            return
        }

        // This is the whole recognized text with all blocks joined, not just the first block.
        textInImage=textreocgnition.text

    }
    //it will open gallery
    private fun ocrPickImageFromGallery()
    {
        try {
            val gallery = Intent(Intent.ACTION_PICK)
            gallery.type = "image/*"
            // The picked image comes back in onActivityResult under this request code.
            startActivityForResult(gallery, RESULT_LOAD_IMG)

        }catch (e:Exception)
        {
            Log.w(Log.WARN.toString(), "Fails tp pick image $e")
        }


    }
    //for actionbar back navigation
    private fun setupActionBarBackBtn() {

        // The toolbar must be installed as the action bar before supportActionBar returns it.
        setSupportActionBar(toolbar_ocr_activity)

        val actionBar = supportActionBar
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true)
            actionBar.setHomeAsUpIndicator(R.drawable.ic_arrow_back_24)
        }


        toolbar_ocr_activity.setNavigationOnClickListener { onBackPressed() }
    }
    //for setting option menu to toolbar
    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.textinimageactionbar,menu)
        // Returning the superclass result keeps the menu shown.
        return super.onCreateOptionsMenu(menu)
    }
    //for checking item selection menu
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when(item.itemId)
        {
            R.id.SearchImgBtn->{
                // The menu button takes the same permission path as tapping the image.
                checkUserPermissionRead()
            }
            R.id.OcrHelpBtn->
            {
                startActivity(Intent(this,ocrreaderhelpandtips::class.java))
            }
            else ->{
                Log.d(Log.DEBUG.toString(),"Invalid menu id "+item.itemId)
            }
        }
        return super.onOptionsItemSelected(item)
    }
    //for checking user permission of images
    private fun checkUserPermissionRead() {

        // When permission is missing, picking waits for onRequestPermissionsResult, which opens
        // the gallery only if it is granted.
        if (ContextCompat.checkSelfPermission(
                this,
                READ_EXTERNAL_STORAGE
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            //requesting permission here
            ActivityCompat.requestPermissions(
                this,
                arrayOf(READ_EXTERNAL_STORAGE),
                OCR_EXTERNAL_STORAGE_PERMISSION_READ
            )
        } else {

            //allow user to pick image from galley
            ocrPickImageFromGallery()

        }
    }
    ///after permission request result it will respond this
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        //checking request code equals to permission code
        if (requestCode == OCR_EXTERNAL_STORAGE_PERMISSION_READ) {
            //checking grantResult
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {


                // Only one permission is requested, so the first grant result is the only one
                // checked.
                ocrPickImageFromGallery()
                //if granted
                Log.d(Log.DEBUG.toString(),"Permission Granted")

            } else {
                //if declined
                showErrorSnackBar("Permission Denied Please change from settings")

            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }
    //run when image picked from the gallery and setting image and recognize text from image
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Any other outcome, including a cancelled pick or another request code, shows the
        // warning.
        if(requestCode==RESULT_LOAD_IMG && resultCode== RESULT_OK)
        {
            //getting bitmap from the intent data
            var imageStream: InputStream?=null
            try
            {
                //open input stream for bitmap to input image
                val imageUri: Uri? = data?.data
                // A missing uri leaves the stream null instead of opening it.
                imageStream=if (imageUri != null) contentResolver.openInputStream(imageUri) else null
                //getting decode stream
                val selectedImage: Bitmap? = BitmapFactory.decodeStream(imageStream)
                imageStream?.close()
                //setting imagebitmap to image
                UserImageView.setImageBitmap(selectedImage)
                //recognize text from image; a file that is not a picture decodes to null
                if (selectedImage != null) ocrRecognizeTextInImage(selectedImage) else showErrorSnackBar("Can't able to read image")

            }catch (e: FileNotFoundException)
            {
                // Only a missing file is caught here, and the image view keeps its previous
                // picture.
                Log.d(Log.DEBUG.toString(),"File not found exception")
            }
        }else
        {
            //cancal from selection give warning
            showWarningSnackBar("Please Pick Image")
        }
    }
}
