/*
 * Sells one in-app product through the Google Play Billing Library and records the result in
 * private SharedPreferences. onCreate disables the buy button and then opens the billing
 * connection. Only after setup reports OK are the product details queried, and only a matching
 * result enables the button, shows the store price on it and binds the click to launchBillingFlow.
 * Results of that flow come back through onPurchasesUpdated, which writes a boolean under a fixed
 * key, shows a snackbar and acknowledges purchased items that are not yet acknowledged.
 */
package com.alreza.myreader

import android.content.SharedPreferences
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.Button

import androidx.annotation.NonNull
import androidx.appcompat.widget.Toolbar

import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.AcknowledgePurchaseResponseListener
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.SkuDetails
import com.android.billingclient.api.SkuDetailsParams
import com.android.billingclient.api.SkuDetailsResponseListener

class paymentActivity : mrCommonClass(), PurchasesUpdatedListener {
    /**
     * Sent as the product id list in the details query. onCreate adds only sku to it, once.
     */
    var skuList = ArrayList<String>()
    val sku = "myreader_premium_pack"
    lateinit var billingClient : BillingClient
    lateinit var mSharedpreference: SharedPreferences
    /**
     * Default text, replaced by the store's formatted price string once the details query matches.
     */
    var ProductPrice ="200"
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_payment)
        setupActionBarBackBtn()

        mSharedpreference = getSharedPreferences("MyReaderPremiumPack", MODE_PRIVATE)
        // Stays disabled until loadAllSkus finds the product, so no click can start a flow before
        // its SkuDetails exists.
        findViewById<Button>(R.id.BuyPremiumPackBtn).isEnabled = false
        // Must run before setUpBillingClient, because the query reads skuList.
        skuList.add(sku)
        setUpBillingClient()
    }
    private fun setupActionBarBackBtn(){

        val toolbar: Toolbar = findViewById(R.id.toolbar_payment_activity)
        setSupportActionBar(toolbar)

        if (supportActionBar != null) {

            supportActionBar!!.setDisplayHomeAsUpEnabled(true)
            supportActionBar!!.setHomeAsUpIndicator(R.drawable.ic_arrow_back_24)

        }

        toolbar.setNavigationOnClickListener {
            onBackPressed()
        }

    }
    private fun setUpBillingClient(){
        // Registers this activity as the PurchasesUpdatedListener, so every purchase result is
        // delivered to onPurchasesUpdated.
        billingClient = BillingClient.newBuilder(this@paymentActivity).enablePendingPurchases().setListener(this).build()
        billingClient!!.startConnection(object : BillingClientStateListener {
            override fun onBillingSetupFinished(@NonNull billingResult: BillingResult) {

                // Only an OK result starts the query. Any other setup result leaves the button
                // disabled, and nothing retries.
                if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {

                    loadAllSkus()
                }
            }

            override fun onBillingServiceDisconnected() {
            }
        })
    }

    /**
     * Evaluates to Unit on both branches. If the client is not ready, no query is sent and the
     * button stays disabled.
     */
    private fun loadAllSkus() = if (billingClient!!.isReady) {
        val params = SkuDetailsParams
                .newBuilder()
                .setSkusList(skuList)
                .setType(BillingClient.SkuType.INAPP)
                .build()

        billingClient!!.querySkuDetailsAsync(params, object : SkuDetailsResponseListener {
            override fun onSkuDetailsResponse(@NonNull responseCode: BillingResult, skuDetailsList: MutableList<SkuDetails>?) {

                // An OK response with a null list is treated the same as a failure.
                if (responseCode.responseCode == BillingClient.BillingResponseCode.OK && skuDetailsList != null) {
                    for (skuDetails in skuDetailsList) {
                        var skuid = skuDetails.sku
                        var price = skuDetails.price
                        // Only the entry whose id equals sku enables the button, so details for
                        // any other id are ignored.
                        if (sku == skuid) {
                            ProductPrice = price
                            findViewById<Button>(R.id.BuyPremiumPackBtn).isEnabled = true
                            findViewById<Button>(R.id.BuyPremiumPackBtn).text = "Buy - $ProductPrice"

                            findViewById<Button>(R.id.BuyPremiumPackBtn).setOnClickListener(object : View.OnClickListener {
                                override fun onClick(v: View) {
                                    // Uses the skuDetails captured from this loop pass. The
                                    // purchase outcome arrives later in onPurchasesUpdated, not
                                    // through this return value.
                                    val billingFlowParams = BillingFlowParams.newBuilder().setSkuDetails(skuDetails).build()
                                    val BillingResult: BillingResult = billingClient!!.launchBillingFlow(this@paymentActivity, billingFlowParams)
                                    val responseCode: Int = BillingResult.getResponseCode()
                                }
                            })
                        }
                    }
                }
            }

        })
    } else {
    }

    override fun onPurchasesUpdated(@NonNull billingresult: BillingResult, purchase: MutableList<Purchase>?) {

        val responseCode = billingresult.responseCode
        if (responseCode == BillingClient.BillingResponseCode.OK && purchase != null) {
            for (purchases in purchase) {

                // For example, a PURCHASED item with this sku stores false under
                // MyReaderPremiumPackData and shows the thanks message. A PENDING item skips this
                // block and the one below.
                if (purchases.sku == sku && purchases.purchaseState == Purchase.PurchaseState.PURCHASED) {

                    val editor =mSharedpreference.edit()
                    editor.putBoolean("MyReaderPremiumPackData",false)
                    editor.apply()
                    showSuccessSnackBar("Purchase Done Thanks Much!")
                }
                // Applies to any purchased item in the list, whatever its sku.
                if (purchases.purchaseState == Purchase.PurchaseState.PURCHASED) {
                    if (!purchases.isAcknowledged) {
                        val acknowledgePurchaseParams = AcknowledgePurchaseParams.newBuilder().setPurchaseToken(purchases.purchaseToken).build()
                        billingClient.acknowledgePurchase(acknowledgePurchaseParams, object : AcknowledgePurchaseResponseListener {
                            // The result is only logged, and its response code is not checked.
                            override fun onAcknowledgePurchaseResponse(@NonNull it: BillingResult) {
                                Log.d("PaymentActivity", "Purchase acknowledged!")
                            }
                        }
                        )
                    }
                }
            }
        } else if (responseCode == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
            // An already-owned item gets the same false value as a fresh purchase, but with a
            // warning instead of thanks.
            showWarningSnackBar("You have already purchased")

            val editor =mSharedpreference.edit()
            editor.putBoolean("MyReaderPremiumPackData",false)
            editor.apply()

        } else if (responseCode == BillingClient.BillingResponseCode.USER_CANCELED) {
            // A cancellation stores true. Other response codes fall through with no write and no
            // message.
            val editor =mSharedpreference.edit()
            editor.putBoolean("MyReaderPremiumPackData",true)
            editor.apply()
            showErrorSnackBar("Payment Cancelled")
        }
    }
}
