/*
 * Edits one recording's frequency. The recording's view model arrives as a Parcelable intent
 * extra, is bound to the layout through data binding, and its frequency options fill a checkbox
 * list. Tapping a row toggles that option and redraws the list. The activity listens to the view
 * model's submission stream on the main thread, shows a toast with the outcome and closes.
 */
package tv.calnoria.calnoria.recordings

import android.databinding.DataBindingUtil
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.Toolbar
import android.view.View
import android.widget.AdapterView
import android.widget.ListView
import android.widget.Toast
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import tv.calnoria.calnoria.R
import tv.calnoria.calnoria.base.OptionsAdapter
import tv.calnoria.calnoria.base.SubmissionResult
import tv.calnoria.calnoria.databinding.ActivityRecordingSettingBinding

class RecordingSettingActivity : AppCompatActivity(), AdapterView.OnItemClickListener {
    companion object {
        /**
         * Intent extra key whose value must be a parcelled RecordingSettingViewModel.
         */
        const val ARG_VIEW_MODEL = "view_model"
    }


    private lateinit var viewModel: RecordingSettingViewModel
    /**
     * Holds the submission subscription so onDestroy can release it.
     */
    private val disposes = CompositeDisposable()
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val binding = DataBindingUtil.setContentView<ActivityRecordingSettingBinding>(this, R.layout.activity_recording_setting)

        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)

        // Without the extra the activity closes and returns early, so viewModel is never read
        // uninitialised and nothing below runs.
        viewModel = intent?.extras?.getParcelable(ARG_VIEW_MODEL) ?: run {
            finish()
            return
        }

        binding.viewModel = viewModel
        findViewById<ListView>(R.id.recording_frequency_list).apply {
            adapter = OptionsAdapter(
                    this@RecordingSettingActivity,
                    R.layout.row_option_with_checkbox,
                    viewModel.frequencyOptions
            )
            isClickable = true
            onItemClickListener = this@RecordingSettingActivity
        }

        // submission is a BehaviorSubject, so a result emitted before this subscription is still
        // delivered once it subscribes.
        val disposable = viewModel.submission
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { result ->
                    onRecordingSubmission(result)
                }
        disposes.add(disposable)
    }

    override fun onDestroy() {
        super.onDestroy()
        disposes.clear()
    }

    /**
     * The toast text comes from the result's actionResult(), and the screen closes whether the
     * action succeeded or failed.
     */
    private fun onRecordingSubmission(result: SubmissionResult) {
        Toast.makeText(this, "Recording is ${result.actionResult()}", Toast.LENGTH_SHORT).show()
        finish()
    }

    override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        // Toggles the option's checked state in the view model, and the notify below redraws the
        // checkboxes to match.
        viewModel.onOptionSelected(position)
        (parent?.adapter as? OptionsAdapter)?.notifyDataSetChanged()
    }
}
