/*
 * Makes the toolbar the action bar with a back-arrow icon and sends taps on that icon to the back
 * action, so the arrow closes this screen.
 */
package com.alreza.myreader

import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar

/**
 * About screen opened from the main menu; it only sets up the toolbar back arrow.
 */
class aboutmyreader : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_aboutmyreader)
        setupActionBarBackBtn()
    }

    private fun setupActionBarBackBtn() {
        setSupportActionBar(findViewById(R.id.toolbar_about_activity))
        if (supportActionBar != null) {
            supportActionBar!!.setDisplayHomeAsUpEnabled(true)
            supportActionBar!!.setHomeAsUpIndicator(R.drawable.ic_arrow_back_24)
        }

        // The arrow's tap goes to the back action, which finishes this screen when nothing else
        // handles back.
        findViewById<Toolbar>(R.id.toolbar_about_activity).setNavigationOnClickListener { onBackPressed() }
    }
}
