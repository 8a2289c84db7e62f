/*
 * Shows the user's reminders in a list and opens the reminder time screen when one is picked.
 * onCreate opens a Realm, builds the ReminderListViewModel on it and subscribes to its selection
 * stream. onViewCreated then builds the empty-state hint with an inline icon and attaches the
 * adapter, which is given that view model. A selection flows from the adapter through the view
 * model's subject to displayReminderTime, which starts ReminderTimeActivity. onDestroy closes the
 * Realm and drops the subscription.
 */
package tv.calnoria.calnoria.reminders

import android.content.Intent
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.content.res.ResourcesCompat
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ImageSpan
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.realm.Realm
import tv.calnoria.calnoria.R
import tv.calnoria.calnoria.extensions.requireView
import tv.calnoria.calnoria.base.FVNZRecyclerView

class ReminderListFragment : Fragment() {

    /**
     * Opened in onCreate and closed in onDestroy; the view model and its live reminder collection
     * read through this same instance for the fragment's lifetime.
     */
    private lateinit var realm: Realm
    /**
     * Holds the selection subscription so it can be cleared in onDestroy.
     */
    private val disposes = CompositeDisposable()

    private lateinit var viewModel: ReminderListViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Create Realm instance
        realm = Realm.getDefaultInstance()

        // The !! requires the fragment to be attached, which holds by the time onCreate runs;
        // onViewCreated relies on this view model already existing.
        viewModel = ReminderListViewModel(realm, this.activity!!)

        // A PublishSubject delivers on the caller's thread, so observeOn moves the handling to the
        // main thread before an activity is started.
        disposes.add(viewModel.onReminderSelection
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    displayReminderTime(it)
                })
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<TextView>(R.id.empty_view)?.let {
            val icon = ResourcesCompat.getDrawable(it.resources, R.drawable.ic_reminder_icon, null)!!
            val emptyViewHint = getString(R.string.you_havent_set_any_reminders)
            val hintText = SpannableString(emptyViewHint)
            // Sizing the drawable to the TextView's line height makes the icon match the text,
            // e.g. a 48px line gives a 48x48 icon.
            icon.setBounds(0, 0, it.lineHeight, it.lineHeight) // icon sizing
            val imageSpan = ImageSpan(icon, ImageSpan.ALIGN_BASELINE)
            // The span replaces the literal marker; for a hint "Tap [ICON] here" it covers indices
            // 4 to 10. The string resource must contain "[ICON]", or indexOf returns -1 and the
            // span range is invalid.
            hintText.setSpan(
                    imageSpan,
                    emptyViewHint.indexOf("[ICON]"),
                    emptyViewHint.indexOf("[ICON]") + "[ICON]".length,
                    Spanned.SPAN_INCLUSIVE_EXCLUSIVE
            )
            it.text = hintText
        }
        // Set the adapter
        view.findViewById<FVNZRecyclerView>(R.id.reminder_list)?.let {
            with(it) {
                displayEmptyViewWithoutAdapter = false
                setEmptyView(requireView().findViewById(R.id.empty_view))
                // The adapter receives the same view model, so its selections reach
                // onReminderSelection and its rows read remindersCollection.
                adapter = RemindersRecyclerViewAdapter(viewModel, this@ReminderListFragment)
            }
        }
    }


    override fun onDestroy() {
        super.onDestroy()
        // The Realm is closed here, so the view model's collection and reminders must not be
        // touched after this point.
        realm.close()
        disposes.clear()
    }

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        // Without this flag, onPrepareOptionsMenu is not called for this fragment.
        setHasOptionsMenu(true)
        return inflater.inflate(R.layout.fragment_reminder_list, container, false)
    }


    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onPrepareOptionsMenu(menu: Menu) {
        super.onPrepareOptionsMenu(menu)
        //Find the search item and show it
        val searchItem = menu.findItem(R.id.action_search)
        // findItem returns null when the menu lacks action_search, so the host's menu must define
        // that item.
        searchItem.isVisible = true
    }

    private fun displayReminderTime(reminder: Reminder) {
        // The local copy lets the null check and startActivity use the same Activity reference.
        val activity = activity
        if (null != activity) {
            // Returns null unless reminder.media has already been filled, for example by
            // getReminderMedia, and a matching EPG exists; in that case the EPG id, start and end
            // passed on are null.
            val nextAiringEPG = viewModel.getNextAiringEPG(reminder)
            val viewModel = ReminderTimeViewModel(
                    reminder.mediaJsonValue,
                    nextAiringEPG?.id,
                    reminder.channelImage,
                    nextAiringEPG?.start,
                    nextAiringEPG?.end)
            val intent = Intent(activity, ReminderTimeActivity::class.java)
            // Passing an object through putExtra requires ReminderTimeViewModel to be Parcelable
            // or Serializable.
            intent.putExtra("view_model", viewModel)
            activity.startActivity(intent)
        }
    }


    companion object {

        @JvmStatic
        fun newInstance(): ReminderListFragment {
            // The arguments Bundle is empty; the fragment reads no arguments.
            val fragment = ReminderListFragment()
            val args = Bundle()
            fragment.arguments = args
            return fragment
        }
    }
}
