/*
 * Shows the list of recordings, with an empty-state label, and opens the settings screen for a
 * chosen recording. The fragment creates its RecordingListViewModel in onCreate and subscribes to
 * its status and navigation streams there. onViewCreated passes the same view model to the list
 * adapter, and onStart asks it to load. Progress is shown through a dialog driven by the status
 * events.
 */
package tv.calnoria.calnoria.recordings

import android.content.Intent
import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo

import tv.calnoria.calnoria.R
import tv.calnoria.calnoria.extensions.requireView
import tv.calnoria.calnoria.base.ActionStatus
import tv.calnoria.calnoria.base.FVNZRecyclerView
import tv.calnoria.calnoria.dialogs.ProgressDialog

class RecordingListFragment : Fragment() {
    /**
     * Null when the fragment has no activity in onCreate; every later call uses ?., so the dialog
     * steps are then skipped.
     */
    private var progressDialog: ProgressDialog? = null
    private val disposes = CompositeDisposable()
    private lateinit var viewModel: RecordingListViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
        }

        progressDialog = activity?.let { ProgressDialog(it) }
        viewModel = RecordingListViewModel()
        // fetch finishes its work on an io thread, so completed and failed events arrive there.
        // observeOn moves them to the main thread before the dialog is touched. Start shows the
        // dialog, and Failed or Completed dismiss it; any other status is ignored.
        viewModel.mStatus
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    if (it is ActionStatus.Start) {
                        progressDialog?.showDialog()
                    } else if (it is ActionStatus.Failed) {
                        progressDialog?.dismissDialog()
                    } else if (it is ActionStatus.Completed) {
                        progressDialog?.dismissDialog()
                    }
                }
                .addTo(disposes)
        // Each emitted settings view model opens RecordingSettingActivity and passes the view
        // model under the "view_model" extra. When the fragment is detached, activity is null and
        // nothing opens.
        viewModel.presentRecordingSetting
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { settingViewModel ->
                    println("Recordings: Open setting for $settingViewModel")

                    activity?.let {
                        it.startActivity(Intent(it, RecordingSettingActivity::class.java).apply {
                            putExtra("view_model", settingViewModel)
                        })
                    }
                }
                .addTo(disposes)

    }

    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_recording_list, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        requireView().findViewById<TextView>(R.id.empty_view)?.apply { text = "No Recording" }

        // The recycler view shows the "No Recording" label in place of the list when it has no
        // items.
        requireView().findViewById<FVNZRecyclerView>(R.id.recording_list).setEmptyView(requireView().findViewById<TextView>(R.id.empty_view))

        // The adapter gets the same view model instance whose streams this fragment observes.
        requireView().findViewById<FVNZRecyclerView>(R.id.recording_list).adapter = RecordingRecyclerViewAdapter(viewModel)
    }

    override fun onStart() {
        super.onStart()
        // Loading runs on every start, so the list reloads each time the screen becomes visible
        // again.
        viewModel.fetch()
    }

    override fun onDestroy() {
        super.onDestroy()

        // Ends the status and navigation subscriptions made in onCreate, so they last the whole
        // fragment lifetime rather than just while it is visible.
        disposes.clear()
    }

    companion object {
        @JvmStatic
        fun newInstance() =
                RecordingListFragment().apply {
                    arguments = Bundle().apply {

                    }
                }
    }
}
