/*
 * Wraps a non-cancelable AlertDialog that shows the dialog_progressbar layout on a transparent
 * window, built once in init and then shown or dismissed on demand.
 */
package tv.calnoria.calnoria.dialogs

import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.support.v7.app.AlertDialog
import android.support.v7.app.AppCompatActivity
import tv.calnoria.calnoria.R

class ProgressDialog constructor(context: Context) {
    private var dialog: AlertDialog? = null

    init {
        val builder = AlertDialog.Builder(context)
        // The context must be an AppCompatActivity, or the cast throws.
        builder.setView((context as AppCompatActivity).layoutInflater.inflate(R.layout.dialog_progressbar, null))
        dialog = builder.create()
        dialog?.run {
            window?.setBackgroundDrawable(ColorDrawable(0))
        }
        // Back presses and outside taps cannot close it, so only dismissDialog does.
        dialog?.setCancelable(false)
    }

    fun showDialog() {
        try {
            dialog?.show()
        } catch (ex: Exception) {
            // A failing show is printed and swallowed rather than thrown to the caller.
            ex.printStackTrace()
        }
    }

    fun dismissDialog() {
        dialog?.dismiss()
    }
}
