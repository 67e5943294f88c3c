/*
 * Shows a full-screen splash for 1.5 seconds, then opens MainActivity if onboarding has been
 * recorded as done, or mrIntroOnBoardActivity otherwise, and finishes itself either way. The wait
 * runs on a separate thread so onCreate returns and the layout can be drawn meanwhile.
 */
package com.alreza.myreader

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.os.Build
import android.os.Bundle
import android.view.WindowInsets
import android.view.WindowManager

import androidx.appcompat.app.AppCompatActivity

class splashscreen : AppCompatActivity() {

    lateinit var mSharedpreference : SharedPreferences

    /**
     * Covers setFlags with FLAG_FULLSCREEN, the route used below Android R.
     */
    @Suppress("DEPRECATION")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splashscreen)

        mSharedpreference = getSharedPreferences(constants.ONBOARDINTRO_NAME, Context.MODE_PRIVATE)

        // Read once before the thread starts. It defaults to false, so a first launch with no
        // saved flag goes to onboarding.
        val getOnBoardData = mSharedpreference.getBoolean(constants.ONBOARDINTRO_DONE, false)

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            window.insetsController?.hide(WindowInsets.Type.statusBars())
        } else {
            window.setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN
            )
        }

        val thread = object : Thread() {
            override fun run() {
                try {
                    // If the wait is interrupted, the catch below takes over and no activity is
                    // started.
                    sleep(1500)

                    if(getOnBoardData){
                        startActivity(Intent(baseContext, MainActivity::class.java))
                        finish()
                    }else{
                        startActivity(Intent(baseContext, mrIntroOnBoardActivity::class.java))
                        finish()
                    }

                } catch (e: Exception) {

                    e.printStackTrace()
                }
            }
        }
        thread.start()
    }
}
