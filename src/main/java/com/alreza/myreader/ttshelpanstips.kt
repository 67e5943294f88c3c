/*
 * Shows the text-to-speech help layout with a toolbar back arrow that returns to the previous
 * screen.
 */
package com.alreza.myreader

import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar

class ttshelpanstips : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_ttshelpanstips)

       setupActionBarBackBtn()
    }

    /**
     * The toolbar's navigation click calls onBackPressed, matching the up arrow set on the action
     * bar.
     */
    private fun setupActionBarBackBtn() {
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar_ttstips_activity))

        val actionBar = supportActionBar
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true)
            actionBar.setHomeAsUpIndicator(R.drawable.ic_arrow_back_24)
        }

        findViewById<Toolbar>(R.id.toolbar_ttstips_activity).setNavigationOnClickListener { onBackPressed() }
    }
}
