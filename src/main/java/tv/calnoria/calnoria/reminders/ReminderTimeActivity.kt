/*
 * A screen where the user picks reminder offsets for one media item, with a parcelable view model
 * passed in under ARG_VIEW_MODEL. That view model is the layout's binding variable and the list's
 * click listener. It also receives this activity so it can enable the save button. When the view
 * model emits on submission, the activity shows a dialog for that alert type and finishes. The
 * subscription is cleared in onDestroy.
 */
package tv.calnoria.calnoria.reminders

import android.databinding.DataBindingUtil
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.widget.Button
import android.widget.ListView
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import tv.calnoria.calnoria.R
import tv.calnoria.calnoria.databinding.ActivityReminderTimeBinding
import tv.calnoria.calnoria.dialogs.ReminderDialog

class ReminderTimeActivity : AppCompatActivity() {

    companion object {
        const val ARG_VIEW_MODEL = "view_model"
    }

    private val disposes: CompositeDisposable = CompositeDisposable()
    private lateinit var viewModel: ReminderTimeViewModel

    var saveButton: Button? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val binding = DataBindingUtil.setContentView<ActivityReminderTimeBinding>(this, R.layout.activity_reminder_time)
        setSupportActionBar(findViewById(R.id.toolbar))
        // With no view model there is nothing to show, so the screen closes before viewModel is
        // assigned; finishWith reads viewModel.
        val viewModel = intent?.extras?.getParcelable<ReminderTimeViewModel>(ARG_VIEW_MODEL)
        if (viewModel == null) {
            finish()
            return
        }
        binding.viewModel = viewModel
        this.viewModel = viewModel

        viewModel.setActivity(this)
        val listView = findViewById<ListView>(R.id.reminder_time_list)
        listView.isClickable = true
        listView.onItemClickListener = viewModel
        val adapter = ReminderTimeAdapter(this, R.layout.row_reminder_time, viewModel.reminderTimes)
        listView.adapter = adapter
        // Results are handled on the main thread because showing the dialog and finishing touch
        // the UI.
        disposes.add(viewModel.submission.observeOn(AndroidSchedulers.mainThread()).subscribe { result ->
            finishWith(result)
        })
        findViewById<Button>(R.id.reminder_time_submit_button).let {
            // Save starts disabled and is enabled only when the view model handles an item click.
            it.isEnabled = false
            saveButton = it
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        disposes.clear()
    }

    private fun finishWith(reminderType: ReminderDialog.AlertType) {
        ReminderDialog().showAlert(this, viewModel.title, R.layout.dialog_reminder, reminderType)
        finish()
    }
}
