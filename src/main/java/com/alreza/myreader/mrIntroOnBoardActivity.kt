/*
 * Full-screen intro screen. It hides the status bar and, when Get Started is tapped, records in
 * the constants.ONBOARDINTRO_NAME preferences that onboarding is done, opens MainActivity and
 * finishes itself. Nothing here reads the flag it writes.
 */
package com.alreza.myreader

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.os.Build
import android.os.Bundle
import android.view.WindowManager
import android.widget.Button

import androidx.appcompat.app.AppCompatActivity

class mrIntroOnBoardActivity : AppCompatActivity() {

    lateinit var mSharedpreference: SharedPreferences
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_mr_intro_on_board)

        mSharedpreference = getSharedPreferences(constants.ONBOARDINTRO_NAME, Context.MODE_PRIVATE)

        // API 30 and up hide the status bar through WindowInsetsController; older versions fall
        // back to the deprecated FLAG_FULLSCREEN window flag.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.R){
            this@mrIntroOnBoardActivity.window.insetsController?.hide(android.view.WindowInsets.Type.statusBars())
        }else{
            @Suppress("DEPRECATION")
            this@mrIntroOnBoardActivity.window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN
            )
        }
        val OnBoardGetStarted = findViewById<Button>(R.id.OnBoardGetStarted)
        OnBoardGetStarted.setOnClickListener {
            val editor = mSharedpreference.edit()
            editor.putBoolean(constants.ONBOARDINTRO_DONE, true)
            // apply saves asynchronously, so the click does not wait for the disk write.
            editor.apply()
            startActivity(Intent(baseContext, MainActivity::class.java))
            // Finishing removes the intro from the back stack, so Back from MainActivity does not
            // return here.
            finish()
        }
    }
}
