/*
 * Shows the PDF reader help screen with a toolbar back arrow and an upgrade button that opens
 * paymentActivity.
 */
package com.alreza.myreader

import android.content.Intent
import android.os.Bundle
import android.widget.Button

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar

class pdfreaderhelpandtips : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_pdfreaderhelpandtips)

        setupActionBarBackBtn()

        findViewById<Button>(R.id.PdfReaderFeatureUpgradeBtn).setOnClickListener {
            // This screen is not finished, so going back from paymentActivity returns here.
            startActivity(Intent(this, paymentActivity::class.java))
        }
    }

    /**
     * Installs the layout's toolbar as the action bar; its navigation arrow calls onBackPressed
     * and closes this screen.
     */
    private fun setupActionBarBackBtn() {
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar_pdfreaderhelpandtips_activity))

        val actionBar = supportActionBar
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true)
            actionBar.setHomeAsUpIndicator(R.drawable.ic_arrow_back_24)
        }

        findViewById<Toolbar>(R.id.toolbar_pdfreaderhelpandtips_activity).setNavigationOnClickListener { onBackPressed() }
    }
}
