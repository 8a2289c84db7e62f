/*
 * Shows reminders from the view model's Realm collection as swipeable rows. With the default
 * flags, the adapter base refreshes the list when that collection changes. Each bind looks up the
 * reminder's Media through the view model, fills the title and cover image, and then wires the
 * row's actions. Tapping the image selects the reminder. The delete button, revealed by a drag
 * from the left edge, removes the reminder by media id, redraws the list and, when an activity is
 * attached, shows a "removed" dialog.
 */
package tv.calnoria.calnoria.reminders

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.daimajia.swipe.SwipeLayout
import io.realm.RealmRecyclerViewAdapter
import tv.calnoria.calnoria.R
import tv.calnoria.calnoria.dialogs.ReminderDialog
import tv.calnoria.calnoria.extensions.GlideApp
import tv.calnoria.calnoria.extensions.cover
import tv.calnoria.calnoria.extensions.first
import tv.calnoria.calnoria.model.Image
import tv.calnoria.calnoria.model.Media

/**
 * autoUpdate and updateOnModification go straight to RealmRecyclerViewAdapter; fragment is used
 * only to reach an activity for the removal dialog.
 */
class RemindersRecyclerViewAdapter(
        private val viewModel: ReminderListViewModel,
        val fragment: ReminderListFragment,
        autoUpdate: Boolean = true,
        updateOnModification: Boolean = true
) : RealmRecyclerViewAdapter<Reminder, RemindersRecyclerViewAdapter.ViewHolder>(viewModel.remindersCollection, autoUpdate, updateOnModification) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        // Inflating with attachToRoot false leaves attaching the row to the RecyclerView while
        // still applying the parent's layout params.
        return ViewHolder(LayoutInflater.from(parent.context)
                .inflate(R.layout.row_reminder_item, parent, false))
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind(position, viewModel)
    }

    /**
     * Inner so bind can reach the outer getItem and notifyDataSetChanged; the child views are
     * looked up once per holder and reused across binds.
     */
    inner class ViewHolder(val view: View) : RecyclerView.ViewHolder(view) {
        private val imageView: ImageView = view.findViewById(R.id.reminder_image)
        private val channelImageView: ImageView = view.findViewById(R.id.channel_image_view)
        private val titleView: TextView = view.findViewById(R.id.reminder_title)
        private val swipeView : SwipeLayout = view.findViewById(R.id.swipe_item)
        private val deleteButton: Button = view.findViewById(R.id.btn_delete)

        fun bind(position: Int, viewModel: ReminderListViewModel) {
            // When getItem yields null, media stays null: the title is cleared, Glide gets a null
            // URL, and the click and delete actions do nothing.
            val reminder = getItem(position)
            val media: Media? = reminder?.let { viewModel.getReminderMedia(it) }
            titleView.text = media?.title
            // Any null along the chain (no media, no images, no WithoutTitle image) gives a null
            // URL.
            val imageUrl = media?.images?.first(Image.Type.WithoutTitle, true)?.cover()
            // Loading on every bind replaces whatever a recycled row showed before; the
            // placeholder shows until the image arrives.
            GlideApp.with(view)
                    .load(imageUrl)
                    .placeholder(R.drawable.ic_placeholder)
                    .into(imageView)
            // Listeners are set again on each bind, so a recycled row acts on the reminder
            // captured here, not the one it showed earlier.
            imageView.setOnClickListener {
                reminder?.let {
                    viewModel.onSelectReminder(it)
                }
            }

            // The channel logo is loaded only when the channel image string is non-null and
            // non-empty; otherwise a recycled row's logo is cleared.
            GlideApp.with(view).clear(channelImageView)
            reminder?.channelImage?.let {
                if (it.isNotEmpty()) {
                    GlideApp.with(view).load(reminder.channelImage).into(channelImageView)
                }
            }

            deleteButton.setOnClickListener {
                // Removal goes by the media id; with no media nothing is removed, yet the list
                // below is still redrawn.
                media?.let{
                    viewModel.removeReminder(it.id)
                }

                this@RemindersRecyclerViewAdapter.notifyDataSetChanged()

                // If the fragment is detached, the reminder is still removed but no dialog
                // appears.
                if (media != null) fragment.activity?.let {
                    (ReminderDialog()).showAlert(it, media.title, R.layout.dialog_reminder, ReminderDialog.AlertType.REMOVED)
                }
            }

            // PullOut slides bottom_wrapper in beside the row's surface as it is dragged from the
            // left edge.
            swipeView.showMode = SwipeLayout.ShowMode.PullOut
            swipeView.addDrag(SwipeLayout.DragEdge.Left, view.findViewById<LinearLayout>(R.id.bottom_wrapper))
            swipeView.addSwipeListener(object : SwipeLayout.SwipeListener { // swipe callbacks are not used

                override fun onOpen(layout: SwipeLayout) {
                }

                override fun onStartClose(layout: SwipeLayout) {
                }

                override fun onStartOpen(layout: SwipeLayout) {
                }

                override fun onHandRelease(layout: SwipeLayout, xvel: Float, yvel: Float) {

                }

                override fun onUpdate(layout: SwipeLayout, leftOffset: Int, topOffset: Int) {

                }
                
                override fun onClose(layout: SwipeLayout) {

                }
            })
        }
    }
}
