/*
 * Builds the home screen of the reader app, where each tile in activity_main gets a click
 * listener. A tile opens a feature activity, the store page, a share chooser or the purchase
 * screen. Several tiles first call isInternetAvailable; when it reports no network, they show the
 * alert dialog through UserAlertInternetConnectivity, and navigation waits for that dialog's OK
 * button. When the stored premium flag is true, some tiles call loadAd again and show the
 * interstitial only if it already reports loaded, then navigate either way. The interstitial, the
 * preferences handle, the connectivity flag and the dialog are fields shared by all listeners, and
 * all but the dialog are set in onCreate before any click can run.
 */
package com.alreza.myreader

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.Toast

import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.InterstitialAd
import com.google.android.gms.ads.LoadAdError

/**
 * Every listener is an anonymous object created in onCreate, so each one closes over these fields
 * and over the local isPremiumData.
 */
class MainActivity : mrCommonClass() {
    /**
     * One interstitial serves every tile: loadAd is called on it again before each show attempt,
     * and the listener set in onCreate reloads it after a failed load.
     */
    private lateinit var mInterstitialAd: InterstitialAd
    /**
     * Opened in onCreate; the PdfScanner listener reads it again so that tile sees the current
     * premium flag.
     */
    lateinit var mSharedpreference: SharedPreferences
    /**
     * Holds the last result of isInternetAvailable; each network-gated tile overwrites it at click
     * time, so the value stored in onCreate is not what the tiles branch on.
     */
    var isNwtConnected  = false
     /**
      * Assigned only by UserAlertInternetConnectivity, which builds a new Dialog on each call; as
      * a lateinit, reading it before the first offline tap would throw.
      */
     lateinit var NetworkcustonDialog: Dialog
    @SuppressLint("ResourceType", "ResourceAsColor")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)

        // Open existing Shared Preference
        mSharedpreference = getSharedPreferences("MyReaderPremiumPack", Context.MODE_PRIVATE)

         // A missing key reads as true, so a fresh install takes the ad branches. Because this var
         // is captured by every listener, the re-read in the PdfScanner listener also changes what
         // later taps on other tiles see.
         var isPremiumData = mSharedpreference.getBoolean("MyReaderPremiumPackData",true)


         // Interstitial ad is created and loaded; a failed load is retried
            mInterstitialAd = InterstitialAd(this)
            mInterstitialAd.adUnitId = "ca-app-pub-0000000000000000/0000000000"
            // This first load starts here, and it may or may not have finished by the time a tile
            // is tapped.
            mInterstitialAd.loadAd(AdRequest.Builder().build())
            // Only load failures are handled, and each one requests a new ad straight away.
            mInterstitialAd.adListener = object : AdListener() {
                override fun onAdFailedToLoad(adError: LoadAdError) {
                    // Code to be executed when an ad request fails.

                    mInterstitialAd.loadAd(AdRequest.Builder().build())
                }
            }


        val context = this.applicationContext
        // The result is stored, but each gated tile checks connectivity again when tapped.
        isNwtConnected = isInternetAvailable(context)

        val textToSpeechObject = findViewById<LinearLayout>(R.id.textToSpeech)
        textToSpeechObject.setOnClickListener(object : View.OnClickListener{
            override fun onClick(view0: View) {

                val context = this@MainActivity.applicationContext
                isNwtConnected = isInternetAvailable(context)

                // Offline path: the alert is shown, and the feature still opens once its OK button
                // dismisses the dialog.
                if(!isNwtConnected){
                    UserAlertInternetConnectivity()
                    // This lookup must follow UserAlertInternetConnectivity, because the button
                    // only exists after that call sets the dialog's content view; each offline tap
                    // attaches a listener to a fresh dialog.
                    val okBtn =
                        NetworkcustonDialog.findViewById<Button>(R.id.CheckInternetOk)
                    okBtn.setOnClickListener(object : View.OnClickListener {

                        override fun onClick(view0: View) {
                            NetworkcustonDialog.dismiss()
                            val intent = Intent(this@MainActivity, TextToSpeechActivity::class.java)
                            intent.putExtra("actionBarName","Text to Speech")
                            startActivity(intent)
                        }

                    })


                }
                else {
                    // isLoaded is checked right after loadAd, so an ad appears only if the
                    // interstitial reports loaded at that moment; either way TextToSpeechActivity
                    // starts next.
                    if (isPremiumData == true){
                    mInterstitialAd.loadAd(AdRequest.Builder().build())

                    if (mInterstitialAd.isLoaded) {
                        mInterstitialAd.show()
                    }
                    }
                    // The actionBarName extra is all that tells this tile apart from the
                    // translator tile, which starts the same activity.
                    val intent = Intent(this@MainActivity, TextToSpeechActivity::class.java)
                    intent.putExtra("actionBarName","Text to Speech")
                    startActivity(intent)
                }
            }

        })
        val textTranslateObject = findViewById<LinearLayout>(R.id.textTranslate)
        textTranslateObject.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view1: View) {

                val context = this@MainActivity.applicationContext
                isNwtConnected = isInternetAvailable(context)

                if(!isNwtConnected){
                    UserAlertInternetConnectivity()
                    val okBtn =
                        NetworkcustonDialog.findViewById<Button>(R.id.CheckInternetOk)
                    okBtn.setOnClickListener(object : View.OnClickListener {

                        override fun onClick(view1: View) {
                            NetworkcustonDialog.dismiss()
                            // The translator tile reuses TextToSpeechActivity and differs only in
                            // the actionBarName value.
                            val intent = Intent(this@MainActivity, TextToSpeechActivity::class.java)
                            intent.putExtra("actionBarName","Translator")
                            startActivity(intent)
                        }

                    })
                }
                else{
                    if (isPremiumData == true){
                    mInterstitialAd.loadAd(AdRequest.Builder().build())

                    if (mInterstitialAd.isLoaded) {
                        mInterstitialAd.show()
                    }
                    }
                    val intent = Intent(this@MainActivity, TextToSpeechActivity::class.java)
                    intent.putExtra("actionBarName","Translator")
                    startActivity(intent)
                }
            }

        })
        val textPdfReaderObject = findViewById<LinearLayout>(R.id.TextPdfReader)
        textPdfReaderObject.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view1: View) {
                val context = this@MainActivity.applicationContext
                isNwtConnected = isInternetAvailable(context)

                // Unlike the other gated tiles, the online branch of the PDF reader shows no ad.
                if(!isNwtConnected){
                    UserAlertInternetConnectivity()
                    val okBtn =
                        NetworkcustonDialog.findViewById<Button>(R.id.CheckInternetOk)
                    okBtn.setOnClickListener(object : View.OnClickListener {

                        override fun onClick(view1: View) {
                            NetworkcustonDialog.dismiss()
                            val intent = Intent(this@MainActivity, pdfreaderactivity::class.java)
                            startActivity(intent)
                        }

                    })
                }
                else {
                    val intent = Intent(this@MainActivity, pdfreaderactivity::class.java)
                    startActivity(intent)
                }
            }

        })

        // This tile has no connectivity check; only the premium flag decides whether an ad is
        // attempted.
        val newPdfObject = findViewById<LinearLayout>(R.id.newPdf)
        newPdfObject.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view1: View) {


                if (isPremiumData == true){
                    mInterstitialAd.loadAd(AdRequest.Builder().build())

                    if (mInterstitialAd.isLoaded) {
                        mInterstitialAd.show()
                    }
                }
                val intent = Intent(this@MainActivity, mrCreateNewPdfDocs::class.java)
                startActivity(intent)
            }

        })
        val pdfScannerObject = findViewById<LinearLayout>(R.id.PdfScanner)

        pdfScannerObject.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view1: View) {

                // Refreshes the shared captured flag from preferences before deciding, while other
                // tiles use whatever value was last read.
                isPremiumData = mSharedpreference.getBoolean("MyReaderPremiumPackData",true)

                if (isPremiumData == true){
                    mInterstitialAd.loadAd(AdRequest.Builder().build())

                    if (mInterstitialAd.isLoaded) {
                        mInterstitialAd.show()
                    }
                }
                val intent = Intent(this@MainActivity, mrdocsScannerActivity::class.java)
                startActivity(intent)
            }

        })


         // The OCR tile follows the same gate-then-ad pattern but passes no actionBarName extra.
         val textOcrObject = findViewById<LinearLayout>(R.id.TextOcr)

         textOcrObject.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view1: View) {

                val context = this@MainActivity.applicationContext
                isNwtConnected = isInternetAvailable(context)

                if(!isNwtConnected){
                    UserAlertInternetConnectivity()
                    val okBtn =
                        NetworkcustonDialog.findViewById<Button>(R.id.CheckInternetOk)
                    okBtn.setOnClickListener(object : View.OnClickListener {

                        override fun onClick(view1: View) {
                            NetworkcustonDialog.dismiss()
                            val intent = Intent(this@MainActivity, RecognizeTextinImages::class.java)
                            startActivity(intent)
                        }

                    })
                }
                else{
                    if (isPremiumData == true){
                    mInterstitialAd.loadAd(AdRequest.Builder().build())

                    if (mInterstitialAd.isLoaded) {
                        mInterstitialAd.show()
                    }
                    }
                    val intent = Intent(this@MainActivity, RecognizeTextinImages::class.java)
                    startActivity(intent)
                }

            }

        })

        val RateUserObject = findViewById<LinearLayout>(R.id.userRatingBtn)
        RateUserObject.setOnClickListener(object : View.OnClickListener {
          override fun onClick(view0: View) {
              // If no app handles the market scheme, startActivity throws
              // ActivityNotFoundException, which becomes a short toast instead of a crash.
              val intent =  Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.example.pdfapp"))
              try {
                  startActivity(intent)
              } catch (ex: ActivityNotFoundException) {
                  Toast.makeText(this@MainActivity, "There is no store app installed.", Toast.LENGTH_SHORT).show()
              }
          }
        })

        val mrShareObject = findViewById<LinearLayout>(R.id.MrShare)
        mrShareObject.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view0: View) {
                // Plain-text share of the store link; a null chooser title leaves the system's
                // default heading.
                val intent = Intent()
                intent.action = Intent.ACTION_SEND
                intent.putExtra(Intent.EXTRA_TEXT,"https://play.google.com/store/apps/details?id=com.example.pdfapp")
                intent.type = "text/plain"
                startActivity(Intent.createChooser(intent,null))
            }
        })
        val supportObject = findViewById<LinearLayout>(R.id.userSupport)
        supportObject.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view0: View) {


                // The support tile attempts an ad on the premium flag alone, with no network
                // check.
                if (isPremiumData == true){
                    mInterstitialAd.loadAd(AdRequest.Builder().build())

                    if (mInterstitialAd.isLoaded) {
                        mInterstitialAd.show()
                    }
                }
                val intent = Intent(this@MainActivity, mrhelpandsupport::class.java)
                startActivity(intent)
            }
        })


            val aboutObject = findViewById<LinearLayout>(R.id.MrAbout)
            aboutObject.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view0: View) {

                // The about screen opens with no ad and no connectivity check.
                val intent = Intent(this@MainActivity, aboutmyreader::class.java)
                startActivity(intent)

                }
            })

        val premiumPackObject = findViewById<LinearLayout>(R.id.AppInPurchase)
        premiumPackObject.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view0: View) {
                // The purchase screen opens unconditionally.
                val intent = Intent(this@MainActivity, paymentActivity::class.java)
                startActivity(intent)
            }
        })


    }
    /**
     * Decides connectivity from the active network's transport type only: Wi-Fi, cellular or
     * Ethernet yield true, while any other transport or no active network yields false. For
     * example, a network whose only transport is Bluetooth returns false.
     */
    fun isInternetAvailable(context: Context): Boolean {
        val connectivityManager =
            context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // From API 23 the capabilities API is used; older releases fall back to NetworkInfo types.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // If the device is running a version >= Marshmallow, it means that we should expect
            // the new APIs to check for Internet connection.
            val network = connectivityManager.activeNetwork
                ?: // In case there is no current active network, we immediately return false
                return false
            // getNetworkCapabilities can return null for a network the system no longer knows,
            // which the first when branch maps to false.
            val networkCapabilities: NetworkCapabilities? =
                connectivityManager.getNetworkCapabilities(network)
            when {
                networkCapabilities == null -> false
                // Indicates this network uses a Wi-Fi transport, or WiFi has network connectivity
                networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) -> true
                // Indicates this network uses a Cellular transport. or Cellular has network connectivity
                networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) -> true
                // Indicates this network uses an Ethernet transport
                networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET) -> true
                else -> false
            }
        } else {
            // This portion is deprecated from Android 10 onwards
            // But for devices having software version below Marshmallow
            // We will use this code to determine the internet
            connectivityManager.run {
                // The return inside this inline run exits isInternetAvailable itself, so the
                // trailing return false is reached only when activeNetworkInfo is null.
                connectivityManager.activeNetworkInfo?.run {
                    return when (type) {
                        ConnectivityManager.TYPE_WIFI -> true
                        ConnectivityManager.TYPE_MOBILE -> true
                        ConnectivityManager.TYPE_ETHERNET -> true
                        else -> false
                    }
                }
            }
            return false
        }
    }
    /**
     * Must run before any lookup on NetworkcustonDialog. It replaces the field with a new dialog
     * built from useralertfornetwork and shows it, so the previous instance is no longer
     * referenced.
     */
    fun  UserAlertInternetConnectivity(){
        NetworkcustonDialog = Dialog(this)
        NetworkcustonDialog.setContentView(R.layout.useralertfornetwork)
        NetworkcustonDialog.show()
    }
 }
