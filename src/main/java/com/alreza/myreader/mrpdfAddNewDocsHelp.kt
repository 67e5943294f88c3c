/*
 * Static help screen for adding new PDF documents: it shows its layout and makes its toolbar the
 * action bar, with a back arrow that calls onBackPressed.
 */
package com.alreza.myreader

import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar

class mrpdfAddNewDocsHelp : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_mrpdf_add_new_docs_help)
        setupActionBarBackBtn()
    }

    private fun setupActionBarBackBtn() {
        setSupportActionBar(findViewById(R.id.toolbar_pdfaddnewHelp_activity))
        // The up indicator is configured only when an action bar exists; the toolbar's navigation
        // listener performs the actual back action.
        if (supportActionBar != null) {
            supportActionBar!!.setDisplayHomeAsUpEnabled(true)
            supportActionBar!!.setHomeAsUpIndicator(R.drawable.ic_arrow_back_24)
        }

        findViewById<Toolbar>(R.id.toolbar_pdfaddnewHelp_activity).setNavigationOnClickListener { onBackPressed() }
    }
}
