/*
 * Shows recordings in a RecyclerView, one row each with a title, a thumbnail loaded by Glide and a
 * click handler that reports the chosen recording back to the list view model. The adapter
 * subscribes to the view model's recordings stream as soon as it is constructed, fetching on an IO
 * thread and delivering on the main thread. Each emission replaces the whole list and redraws
 * every row. The subscription ends when the adapter is detached from its RecyclerView.
 */
package tv.calnoria.calnoria.recordings

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import tv.calnoria.calnoria.R
import tv.calnoria.calnoria.extensions.GlideApp

class RecordingRecyclerViewAdapter(
        private val viewModel: RecordingListViewModel) : RecyclerView.Adapter<RecordingRecyclerViewAdapter.ViewHolder>() {


    inner class ViewHolder(val view: View) : RecyclerView.ViewHolder(view) {
        private val thumbnailView: ImageView = view.findViewById(R.id.recording_image)
        private val titleView: TextView = view.findViewById(R.id.recording_title)

        /**
         * Rows are recycled, so every call resets the title and image and replaces the click
         * listener; this way a reused row never reports the recording it showed before.
         */
        fun bind(recording: RecordingViewModel, viewModel: RecordingListViewModel) {
            titleView.text = recording.title
            GlideApp.with(view)
                    .load(recording.imageUrl)
                    .placeholder(R.drawable.ic_placeholder)
                    .into(thumbnailView)
            view.setOnClickListener {
                viewModel.onRecordingSelected(recording)
            }
        }
    }

    /**
     * Starts empty, so the list shows zero rows until the first emission arrives.
     */
    private var recordings: List<RecordingViewModel> = emptyList()

    /**
     * Runs during construction, before the adapter is attached to any RecyclerView.
     */
    private val disposable = viewModel.recordings
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { newRecordings ->
                recordings = newRecordings
                // Each emission is a full replacement with no per-item diff, so every visible row
                // is rebound.
                notifyDataSetChanged()
            }

    override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {
        super.onDetachedFromRecyclerView(recyclerView)
        // After this the adapter gets no more updates, even if it is attached again.
        disposable.dispose()
    }

    override fun onCreateViewHolder(
            parent: ViewGroup,
            viewType: Int): ViewHolder =
            ViewHolder(
                    LayoutInflater
                            .from(parent.context)
                            .inflate(R.layout.row_recording_item, parent, false)
            )

    override fun getItemCount(): Int {
        return recordings.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val recordingVM = recordings[position]

        holder.bind(recordingVM, viewModel)
    }
}
