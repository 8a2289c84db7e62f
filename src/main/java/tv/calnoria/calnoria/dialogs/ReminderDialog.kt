/*
 * Shows a brief reminder confirmation: it inflates a caller-chosen layout, fills in the title, an
 * action text and an icon according to AlertType, and dismisses itself 2500 ms later if still
 * showing.
 */
package tv.calnoria.calnoria.dialogs

import android.content.Context
import android.os.Handler
import android.support.v7.app.AlertDialog
import android.support.v7.app.AppCompatActivity
import android.widget.ImageView
import android.widget.TextView
import tv.calnoria.calnoria.MainApplication
import tv.calnoria.calnoria.R

class ReminderDialog {

    fun showAlert(context: Context, title: String, resourceId: Int, alertType: AlertType) {
        // Nothing is shown when MainApplication.dialogContext is null; the dialog is built on that
        // context while the view is inflated from the passed one, which must be an
        // AppCompatActivity.
        MainApplication.dialogContext?.run {
            val builder = AlertDialog.Builder(this)
            val view = (context as AppCompatActivity).layoutInflater.inflate(resourceId, null)
            builder.setView(view)
            val dialog = builder.create()
            dialog.setCancelable(false)
            // The layout at resourceId must contain textViewTitle, textViewAction and
            // reminderIcon.
            view.findViewById<TextView>(R.id.textViewTitle).text = title
            view.findViewById<TextView>(R.id.textViewAction).run {
                text = when(alertType) {
                    AlertType.ADDED -> context.getString(R.string.reminder_added)
                    AlertType.EDITED -> context.getString(R.string.reminder_edited)
                    AlertType.REMOVED -> context.getString(R.string.reminder_removed)
                }
            }
            view.findViewById<ImageView>(R.id.reminderIcon).run {
                setImageResource(
                        when(alertType) {
                            // Only REMOVED shows the inactive icon; ADDED and EDITED share the
                            // active one.
                            AlertType.REMOVED -> R.drawable.ic_reminder_icon
                            else -> R.drawable.ic_reminder_icon_active
                        }
                )
            }

            dialog.show()
            // Handler() binds to the calling thread's Looper, so this must run on a thread that
            // has one, such as the main thread; an IllegalArgumentException from the delayed
            // dismiss is ignored.
            Handler().postDelayed({
                if (dialog.isShowing) {
                    try {
                        dialog.dismiss()
                    } catch (e: IllegalArgumentException) {}
                }
            }, 2500)
        }
    }

    enum class AlertType(val type: Int) {
        ADDED(1),
        EDITED(2),
        REMOVED(3)
    }
}
