/*
 * Base activity that other screens extend to get shared UI helpers: three snackbars for error,
 * success and warning messages, and two bottom-sheet dialogs that send the user to
 * paymentActivity. The snackbars differ in background color, and the warning one also in duration
 * and text size. Each snackbar attaches to the activity's root content view, so it must be called
 * after setContentView. Both dialogs inflate the same layout and start the same activity.
 */
package com.alreza.myreader

import android.content.Context
import android.content.Intent
import android.widget.Button
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat

import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.snackbar.Snackbar

open class mrCommonClass : AppCompatActivity() {

    /**
     * Function is used to show the error message
     */
    fun showErrorSnackBar(message: String) {

        // Anchored to android.R.id.content, the activity's root content view, so it works with any
        // layout the subclass has set.
        val snackBar = Snackbar.make(findViewById(android.R.id.content),
            message,Snackbar.LENGTH_LONG)

        val snackBarView = snackBar.view

        // R.id.snackbar_text is the Material library's id for the message TextView inside a
        // snackbar; setting textSize with a float uses sp units.
        val textView = snackBarView.findViewById<TextView>(R.id.snackbar_text)
        textView.textSize = 18f
        snackBarView.setBackgroundColor(
            ContextCompat.getColor(this@mrCommonClass,
                R.color.snackbar_error_color
            )
        )
        snackBar.show()
    }

    /**
     *  Function is used to show the success message
     */
    fun showSuccessSnackBar(message: String) {

        val snackBar = Snackbar.make(findViewById(android.R.id.content),
            message,
            Snackbar.LENGTH_LONG)

        val snackBarView = snackBar.view
        val textView = snackBarView.findViewById<TextView>(R.id.snackbar_text)
        textView.textSize = 18f
        snackBarView.setBackgroundColor(
            ContextCompat.getColor(this@mrCommonClass,
                R.color.snackbar_success_color))
        snackBar.show()
    }

    /**
     * Warning variant: LENGTH_SHORT rather than LENGTH_LONG, and 20sp text instead of the 18sp
     * used by the other two.
     */
    fun showWarningSnackBar(message: String) {

        val snackBar = Snackbar.make(findViewById(android.R.id.content),
            message,
            Snackbar.LENGTH_SHORT)

        val snackBarView = snackBar.view
        val textView = snackBarView.findViewById<TextView>(R.id.snackbar_text)
        textView.textSize = 20f
        snackBarView.setBackgroundColor(
            ContextCompat.getColor(this@mrCommonClass,
                R.color.snackbar_warning_color))
        snackBar.show()
    }

    /**
     * The dialog is built on the passed context, but the click handler starts paymentActivity from
     * this activity.
     */
    fun askUsertoUpgradePackDialog(context: Context) {
        val dialog = BottomSheetDialog(context, R.style.BottomSheetDialogTheme)
        dialog.setContentView(R.layout.askusertoupgrade)

        // findViewById works only after setContentView on the line above; the !! throws if the
        // askusertoupgrade layout has no askUserToUpgradeBtn.
        val askUserToUpgradeBtn: Button = dialog.findViewById(R.id.askUserToUpgradeBtn)!!
        askUserToUpgradeBtn.setOnClickListener {
            val gotoUpgradeActivity = Intent(this@mrCommonClass, paymentActivity::class.java)
            startActivity(gotoUpgradeActivity)
        }
        dialog.show()
    }

    /**
     * Same layout, button and target activity as askUsertoUpgradePackDialog.
     */
    fun askUsertoUpgradePdfPackDialog(context: Context) {
        val dialog = BottomSheetDialog(context, R.style.BottomSheetDialogTheme)
        dialog.setContentView(R.layout.askusertoupgrade)

        val askUserToUpgradeBtn: Button = dialog.findViewById(R.id.askUserToUpgradeBtn)!!
        askUserToUpgradeBtn.setOnClickListener {
            val gotoUpgradeActivity = Intent(this@mrCommonClass, paymentActivity::class.java)
            startActivity(gotoUpgradeActivity)
        }
        dialog.show()
    }
}
