/*
 * Screen that sends the user to mrAddNewPdfFileActivity, either from an image button or from a
 * toolbar menu item, and shows ads unless a stored flag turns them off. The flag is read from the
 * "MyReaderPremiumPack" preferences in onCreate and read again on each menu click. The
 * interstitial is requested once on create and requested again each time a load fails. Before each
 * navigation it starts a new load and shows the ad only if one has already loaded. Navigation
 * happens whether or not an ad is shown.
 */
package com.alreza.myreader

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import android.widget.ImageView

import androidx.appcompat.widget.Toolbar

import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.InterstitialAd
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.MobileAds

class mrCreateNewPdfDocs : mrCommonClass() {
    private lateinit var mInterstitialAd: InterstitialAd
    lateinit var mSharedpreference: SharedPreferences
    /**
     * True means ads are shown. It is cached here and used by the image button's listener.
     */
    var getData = true
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_mr_create_new_pdf_docs)
        setupActionBarBackBtn()
        mSharedpreference = getSharedPreferences("MyReaderPremiumPack", Context.MODE_PRIVATE)
        // A missing key yields true, so ads are shown until something writes false under
        // "MyReaderPremiumPackData".
        getData = mSharedpreference.getBoolean("MyReaderPremiumPackData", true)

        mInterstitialAd = InterstitialAd(this)
        mInterstitialAd.adUnitId = "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX"

        mInterstitialAd.loadAd(AdRequest.Builder().build())
        // Every load failure immediately issues another request.
        mInterstitialAd.adListener = object: AdListener() {
            override fun onAdFailedToLoad(adError : LoadAdError){
                mInterstitialAd.loadAd(AdRequest.Builder().build())
            }
        }

        // The banner is requested only when the flag is true; when it is false, adViewpdfFile gets
        // no request.
        if (getData) {
            //Google Admob
            MobileAds.initialize(this) { }
            val mAdView = findViewById<AdView>(R.id.adViewpdfFile)
            val adRequest = AdRequest.Builder().build()
            mAdView.loadAd(adRequest)
        }

        val createNewPdfDocsBtn = findViewById<ImageView>(R.id.CreateNewPdfDocsBtn)
        createNewPdfDocsBtn.setOnClickListener{
            // isLoaded reflects an earlier load, not the request just made, so on a first click
            // with nothing loaded yet no ad appears.
            if (getData) {
                mInterstitialAd.loadAd(AdRequest.Builder().build())
                if (mInterstitialAd.isLoaded) {
                    mInterstitialAd.show()
                }
            }
            val addnewpdffilerouter = Intent(this@mrCreateNewPdfDocs, mrAddNewPdfFileActivity::class.java)
            startActivity(addnewpdffilerouter)
        }
    }

    /**
     * Makes the layout's toolbar the action bar with a back arrow; tapping the arrow calls
     * onBackPressed.
     */
    private fun setupActionBarBackBtn() {
        setSupportActionBar(findViewById(R.id.toolbar_createpdf_activity))
        if (supportActionBar != null) {
            supportActionBar!!.setDisplayHomeAsUpEnabled(true)
            supportActionBar!!.setHomeAsUpIndicator(R.drawable.ic_arrow_back_24)
        }

        findViewById<Toolbar>(R.id.toolbar_createpdf_activity).setNavigationOnClickListener { onBackPressed() }
    }
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.createnewpdfdocsmenu, menu)
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Re-reads the flag on each menu click, so a value written since onCreate applies here,
        // unlike the button listener, which keeps the value from onCreate.
        getData = mSharedpreference.getBoolean("MyReaderPremiumPackData", true)
        when (item.itemId){
            R.id.actionBarAddNewDocsBtn -> {
                if (getData) {
                    mInterstitialAd.loadAd(AdRequest.Builder().build())
                    if (mInterstitialAd.isLoaded) {
                        mInterstitialAd.show()
                    }
                }
                val actionbarCreateNewPdfActivity = Intent(this@mrCreateNewPdfDocs, mrAddNewPdfFileActivity::class.java)
                startActivity(actionbarCreateNewPdfActivity)
            }
            else -> {
                // Any other id is only logged. The tag is Log.DEBUG converted to text, that is
                // "3".
                Log.d(Log.DEBUG.toString(), "Invalid menu id ${item.itemId}")
            }
        }
        return super.onOptionsItemSelected(item)
    }
}
