/*
 * Runs the TV guide screen by building a TVGuideViewModel from the stored antenna choice and
 * subscribing, on the main thread, to its status, guide-data and selected-event streams, which
 * drive the progress dialog, the EPG view and navigation to a detail screen. onCreate makes the
 * subscriptions before any view exists, so handlers reach the EPG view through the nullable view.
 * onStart wires the EPG clicks, the toolbar day selector and the on-now button. onResume starts a
 * minute-by-minute clock refresh that onPause stops, and onDestroy clears the subscriptions.
 */
package tv.calnoria.calnoria.tvguide

import android.os.Bundle
import android.os.Handler
import android.preference.PreferenceManager
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentTransaction
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import java.util.Date
import java.util.TimeZone
import tv.calnoria.calnoria.R
import tv.calnoria.calnoria.activity.MainActivity
import tv.calnoria.calnoria.base.ActionStatus
import tv.calnoria.calnoria.dialogs.ProgressDialog
import tv.calnoria.calnoria.extensions.formattedString
import tv.calnoria.calnoria.media.MediaDetailFragment
import tv.privatix.switchepg.EPG
import tv.privatix.switchepg.EPGData
import tv.privatix.switchepg.model.EPGEvent

/**
 * A [Fragment] subclass providing the TV Guide UI.
 * Use the [TVGuideFragment.newInstance] factory method to
 * create an instance of this fragment.
 *
 */
class TVGuideFragment : Fragment() {

    /**
     * Collects the onCreate subscriptions and each day-selector binding made in onStart; clear()
     * in onDestroy disposes all of them at once.
     */
    private val disposes = CompositeDisposable()

    private lateinit var viewModel: TVGuideViewModel
    private var progressDialog: ProgressDialog? = null

    private val epgTimeUpdateHandler: Handler = Handler()
    /**
     * 60000 ms is one minute between refreshes of the guide's current time.
     */
    private val epgUpdateMS: Long = 60000

    /**
     * Each run reposts itself, so one post in onResume keeps it running every minute until onPause
     * removes it; view!! requires the view to exist whenever it fires.
     */
    private val updateEPGTime = object : Runnable {
        override fun run() {
            view!!.findViewById<EPG>(R.id.epg_view).setEPGTime(System.currentTimeMillis())
            epgTimeUpdateHandler.postDelayed(this, epgUpdateMS)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_tvguide, container, false)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        //Get the default shared preferences, which we'll use to find the antenna selection.
        val sharedPreferences = PreferenceManager.getDefaultSharedPreferences(activity)!!
        // If no antenna choice is stored, the default string resource is used instead.
        val antennaSelectionString = sharedPreferences.getString(
                resources.getString(R.string.antenna_selection_storage_key),
                resources.getString(R.string.antenna_selection_default_value))
        
        //Set up the viewmodel with the appropriate antenna preference
        viewModel = TVGuideViewModel(context, antennaSelectionString)

        //Setup the progress indicator during fetch
        progressDialog = if (activity != null)  ProgressDialog(activity!!) else null

        // Start shows the dialog, Failed hides the guide and Completed shows it; view?. skips the
        // visibility change when no view exists yet.
        val statusDisposable = viewModel.mStatus
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { status: ActionStatus ->
                    when (status) {
                        is ActionStatus.Start -> {
                            progressDialog?.showDialog()
                        }
                        is ActionStatus.Failed -> {
                            progressDialog?.dismissDialog()
                            view?.findViewById<EPG>(R.id.epg_view)?.visibility = View.GONE
                        }
                        is ActionStatus.Completed -> {
                            progressDialog?.dismissDialog()
                            view?.findViewById<EPG>(R.id.epg_view)?.visibility = View.VISIBLE
                        }
                    }
                }

        // Every new EPGData emission is handed to onEPGChanged, which redraws the guide.
        val epgDisposable = viewModel.currentEPG
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { epgData: EPGData ->
                    onEPGChanged(epgData)
                }

        val eventDisposable = viewModel.eventSelected
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { event: EPGEvent  ->
                    onEventSelected(event)
                }
        // Adding all three subscriptions here lets the single clear() in onDestroy end them
        // together.
        disposes.addAll(statusDisposable, epgDisposable, eventDisposable)
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        // item!! assumes a non-null item; only the on-now item is handled here, and every other
        // item goes to the superclass.
        if (item!!.itemId == R.id.on_now_button) {
            view!!.findViewById<EPG>(R.id.epg_view).gotoNow(true)
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onStart() {
        super.onStart()
        // The view model acts as the click listener, so taps in the guide come back through
        // eventSelected to onEventSelected.
        view!!.findViewById<EPG>(R.id.epg_view).setEPGClickListener(viewModel)
        bindWithDaySelector()
        setupGoToNow()
    }

    override fun onResume() {
        super.onResume()
        view!!.findViewById<EPG>(R.id.epg_view)?.setEPGTime(System.currentTimeMillis())
        // The time is set at once and the first timed refresh follows one minute later.
        epgTimeUpdateHandler.postDelayed(updateEPGTime, epgUpdateMS)
    }

    override fun onPause() {
        super.onPause()
        // Removing the callback breaks the self-reposting loop, so no refresh runs while the
        // fragment is paused.
        epgTimeUpdateHandler.removeCallbacks(updateEPGTime)
    }

    override fun onStop() {
        super.onStop()
        // The guide's image cache is dropped while the fragment is not visible.
        view!!.findViewById<EPG>(R.id.epg_view)?.clearEPGImageCache()
    }

    override fun onDestroy() {
        super.onDestroy()
        disposes.clear()
    }

    /**
     * Callback for the TVGuide View when an event in the EPG View is selected.
     * @param event the selected EPGEvent
     */
    private fun onEventSelected(event: EPGEvent) {

        // This unchecked cast throws if the host activity is not a MainActivity.
        val navigator = (activity as MainActivity).navigator
        // An event the view model yields no intent for, such as an untyped one, opens nothing.
        val intent = viewModel.intent(event, activity) ?: return
        //Open the media details fragment for the selected option.
        val fragment = MediaDetailFragment.newInstance(intent)
        navigator.navigateTo(fragment, transition = FragmentTransaction.TRANSIT_FRAGMENT_OPEN)

    }

    /**
     * Returns early when the view is gone; the date boundary and time are set before the data, and
     * only then is the view recalculated and redrawn.
     */
    private fun onEPGChanged(epgData: EPGData) {
        val epgView: EPG? = view?.findViewById(R.id.epg_view)
        if (epgView == null) return

        //Date should be formatted as yyyy-MM-dd
        val currentDate: Date = viewModel.currentDate.value as Date
        // The date is formatted in the device's default time zone as a four-digit year, two-digit
        // month and two-digit day joined by hyphens.
        val formattedDate = currentDate.formattedString("yyyy-MM-dd", TimeZone.getDefault())
        epgView.setDateBoundary(formattedDate)
        epgView.setEPGTime(System.currentTimeMillis())
        epgView.setFloatingLabels(true)
        epgView.setEPGData(epgData)
        epgView.recalculateAndRedraw(false)
    }

    /**
     * Binds the TVGuideDaySelector with the view model to
     * filter results by day.
     */
    private fun bindWithDaySelector() {

        //Silently fail if this cast fails.
        val mainActivity: MainActivity = activity as? MainActivity ?: return

        // The selector lives in the activity's toolbar, so it is looked up there; if it is absent,
        // no binding is made.
        val daySelector = mainActivity.findViewById<TVGuideDaySelector>(R.id.toolbar_tvguide_day_selector)
        if (daySelector != null) {
            disposes.add(viewModel.bindWithDaySelector(daySelector))
        }
    }

    private fun setupGoToNow() {
        //Silently fail if this cast fails.
        val mainActivity: MainActivity = activity as? MainActivity ?: return

        val onNowButton = mainActivity.findViewById<Button>(R.id.on_now_button)
        if (onNowButton != null) {
            // Pressing the button first moves the day selector back to position 0, calling
            // setSelection only when the position differs, and then scrolls the guide to the
            // current time.
            onNowButton.setOnClickListener({
                val currentActivity = activity as? MainActivity
                val daySelector = currentActivity?.findViewById<TVGuideDaySelector>(R.id.toolbar_tvguide_day_selector)

                if (daySelector != null) {
                    if (daySelector.selectedItemPosition != 0) {
                        daySelector.setSelection(0)
                    }
                }
                // view!! throws if the button is pressed while the fragment has no view.
                view!!.findViewById<EPG>(R.id.epg_view)?.gotoNow(true)
            })
        }
    }

    companion object {

        /**
         * Use this factory method to create a new instance of
         * this fragment
         *
         * @return A new instance of fragment TVGuideFragment.
         */
        @JvmStatic
        fun newInstance(): TVGuideFragment {
            // The arguments bundle stays empty; it is set so that arguments is never null.
            val fragment = TVGuideFragment()
            val args = Bundle()
            fragment.arguments = args
            return fragment
        }
    }


}
