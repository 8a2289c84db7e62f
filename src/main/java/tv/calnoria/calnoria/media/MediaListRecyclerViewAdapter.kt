/*
 * Copies the pages emitted by a list view model into a local list, shows each item as a row, and
 * asks for the next page when the last row is bound. An empty emission resets the list, and any
 * other emission is appended as a new page. The subscription made in init ends when the adapter is
 * detached from its RecyclerView. Rows show a title and a thumbnail, and a click passes the item
 * back to the list view model.
 */
package tv.calnoria.calnoria.media

import android.support.v7.widget.RecyclerView
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo

import tv.calnoria.calnoria.R
import tv.calnoria.calnoria.extensions.GlideApp
import tv.calnoria.calnoria.search.SearchViewModel

class MediaListRecyclerViewAdapter(private val mViewModel: MediaListViewModel<MediaViewModel>) : RecyclerView.Adapter<MediaListRecyclerViewAdapter.MediaViewHolder>() {

    private val disposes = CompositeDisposable()
    /**
     * Holds every page received so far, in arrival order.
     */
    private var viewModels:MutableList<MediaViewModel> = mutableListOf()

    init {
        mViewModel.viewModels.observeOn(AndroidSchedulers.mainThread()).subscribe {
            // An empty emission means a reset. Any other emission is appended: pages of 20 and
            // then 20 give 40 rows.
            if ( it.isEmpty() ) {
                viewModels.clear()
            }

            viewModels.addAll(it)
            // Redraws every row, since the range that was added is not tracked.
            notifyDataSetChanged()
        }.addTo(disposes)
    }

    override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {
        super.onDetachedFromRecyclerView(recyclerView)
        // Once detached, this adapter stops receiving pages for good; the fragment builds a new
        // adapter for each view.
        disposes.clear()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MediaViewHolder {
        val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.fragment_media_list_item, parent, false)
        return MediaViewHolder(view)
    }

    override fun onBindViewHolder(holder: MediaViewHolder, position: Int) {
        // The last row is also a load-more trigger while hasMore is set. With 20 items, binding
        // position 19 increments pageIndex and fetches the next page; hasMore stays off until that
        // page arrives, so binding the row again fetches nothing more.
        holder.bind(viewModels[position], mViewModel)
        if (position == viewModels.size - 1 && mViewModel.hasMore) {
            mViewModel.hasMore = false
            mViewModel.pageIndex += 1
            mViewModel.fetch(false)
        }
    }

    override fun getItemCount(): Int = viewModels.size

    inner class MediaViewHolder(val mView: View) : RecyclerView.ViewHolder(mView) {
        private val mTitleView: TextView = mView.findViewById(R.id.media_title)
        private val mThumbnailView: ImageView = mView.findViewById(R.id.media_thumbnail)

        fun bind(viewModel: MediaViewModel, listViewModel: MediaListViewModel<MediaViewModel>) {

            // A search row gets its own color and an HTML title built around the query. Without a
            // query it falls back to the plain title. Each adapter serves a single list view
            // model, so every row an adapter binds goes through the same branch.
            if ( listViewModel is SearchViewModel ) {
                mTitleView.setTextColor(mView.resources.getColor(R.color.textColorSearchResult))
                val title:CharSequence? = listViewModel.query?.let {
                    Html.fromHtml(viewModel.getSearchTitle(it))
                } ?: viewModel.title
                mTitleView.text = title
            } else {
                mTitleView.text = viewModel.title
            }
            // The placeholder is shown until the thumbnail has loaded.
            GlideApp.with(mView)
                    .load(viewModel.thumbnailUrl)
                    .placeholder(R.drawable.ic_placeholder)
                    .into(mThumbnailView)

            // The listener is set again on every bind, so a recycled row reports the item it now
            // shows.
            mView.setOnClickListener {
                listViewModel.onMediaViewModelSelected(viewModel)
            }
        }
    }
}
