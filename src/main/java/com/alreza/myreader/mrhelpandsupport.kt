/*
 * Help screen whose button opens an app chooser for an email addressed to a fixed support
 * recipient. If no app can handle the intent, a short toast is shown instead. The toolbar acts as
 * the action bar, with a back arrow that calls onBackPressed.
 */
package com.alreza.myreader

import android.content.ActivityNotFoundException
import android.content.Intent
import android.os.Bundle
import android.widget.Button
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar

class mrhelpandsupport : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_mrhelpandsupport)
        setupActionBarBackBtn()
        val sendMailBtn = findViewById<Button>(R.id.mrhelpSupportSendMailBtn)
        sendMailBtn.setOnClickListener{
            val emailIntent = Intent(Intent.ACTION_SEND)
            emailIntent.type = "plain/text"
            // message/rfc822 limits the chooser to apps that handle email messages.
            emailIntent.type = "message/rfc822"
            // EXTRA_EMAIL expects a String array of recipients; here it holds one address.
            emailIntent.putExtra(Intent.EXTRA_EMAIL, arrayOf("help@support.example".trim()))
            // Both createChooser and startActivity run inside the try, so a missing handler ends
            // in the toast rather than a crash.
            try{
                startActivity(Intent.createChooser(emailIntent,"Send mail..."))
            } catch (ex: ActivityNotFoundException){
                Toast.makeText(this@mrhelpandsupport,"There are no email clients installed.", Toast.LENGTH_SHORT).show()
            }
        }
    }

    private fun setupActionBarBackBtn() {
        setSupportActionBar(findViewById(R.id.toolbar_mrHelpSupport_activity))
        if (supportActionBar != null) {
            supportActionBar!!.setDisplayHomeAsUpEnabled(true)
            supportActionBar!!.setHomeAsUpIndicator(R.drawable.ic_arrow_back_24)
        }

        findViewById<Toolbar>(R.id.toolbar_mrHelpSupport_activity).setNavigationOnClickListener { onBackPressed() }
    }
}
