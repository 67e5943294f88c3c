/*
 * Static help screen: it shows its layout and makes its toolbar the action bar, with a back arrow
 * that calls onBackPressed.
 */
package com.alreza.myreader

import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar

class mrImagetoPdfHelp : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_mr_imageto_pdf_help)
        setupActionBarBackBtn()
    }

    private fun setupActionBarBackBtn() {
        setSupportActionBar(findViewById(R.id.toolbar_pdfImageaddnewHelp_activity))
        // The up indicator is set only when an action bar exists; the tap itself is handled by the
        // toolbar listener below, not by onOptionsItemSelected.
        if (supportActionBar != null) {
            supportActionBar!!.setDisplayHomeAsUpEnabled(true)
            supportActionBar!!.setHomeAsUpIndicator(R.drawable.ic_arrow_back_24)
        }

        findViewById<Toolbar>(R.id.toolbar_pdfImageaddnewHelp_activity).setNavigationOnClickListener { onBackPressed() }
    }
}
