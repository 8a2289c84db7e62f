/*
 * Shows a list of media items from a list view model that arrives as a Parcelable in the fragment
 * arguments, either a category list or a search. onCreate reads the view model, subscribes to its
 * status, empty-text and selection streams, and starts the first fetch. onViewCreated then gives
 * the list a new MediaListRecyclerViewAdapter over the same view model. All onCreate subscriptions
 * live in one CompositeDisposable that is cleared only in onDestroy, so they outlive view rebuilds
 * and reach whichever view currently exists through null-safe lookups.
 */
package tv.calnoria.calnoria.media

import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentTransaction
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo

import tv.calnoria.calnoria.R
import tv.calnoria.calnoria.extensions.requireView
import tv.calnoria.calnoria.activity.MainActivity
import tv.calnoria.calnoria.base.ActionStatus
import tv.calnoria.calnoria.base.FVNZRecyclerView
import tv.calnoria.calnoria.browse.Category
import tv.calnoria.calnoria.browse.CategoryMediaListViewModel
import tv.calnoria.calnoria.dialogs.ProgressDialog
import tv.calnoria.calnoria.extensions.subscribeProgress
import tv.calnoria.calnoria.search.SearchViewModel

/**
 * A fragment representing a list of Items.
 */
class MediaListFragment : Fragment() {

    /**
     * Null when the fragment has no activity at onCreate; every use is null-safe.
     */
    private var progressDialog: ProgressDialog? = null
    /**
     * Set in onCreate from the arguments and read in onViewCreated, so the fragment must be built
     * with arguments that hold a MediaListViewModel under ARG_VIEW_MODEL, as both newInstance
     * overloads do.
     */
    private lateinit var viewModel: MediaListViewModel<MediaViewModel>
    /**
     * Holds the onCreate subscriptions, which stay active across onDestroyView and onCreateView
     * pairs until onDestroy.
     */
    private val disposes = CompositeDisposable()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
       progressDialog = activity?.let { ProgressDialog(it) }

        // If the argument is missing or is not a MediaListViewModel, the cast yields null and none
        // of the setup below runs.
        arguments?.let { args ->
            (args.getParcelable<Parcelable>(ARG_VIEW_MODEL) as? MediaListViewModel<MediaViewModel>)?.let {

                viewModel = it
                // A search shows an inline indicator inside the layout, while every other view
                // model drives the progress dialog.
                when(viewModel) {
                    is SearchViewModel -> {
                        viewModel.status.observeOn(AndroidSchedulers.mainThread())
                            .subscribe {
                                when(it) {
                                    is ActionStatus.Start -> view?.findViewById<FrameLayout>(R.id.inline_progress_indicator)?.visibility = View.VISIBLE
                                    is ActionStatus.Completed -> view?.findViewById<FrameLayout>(R.id.inline_progress_indicator)?.visibility = View.GONE
                                    is ActionStatus.Failed ->  {
                                        // A failure is only printed and the indicator hidden; no
                                        // message is shown to the user.
                                        println("search API Error: ${it.error}")
                                        view?.findViewById<FrameLayout>(R.id.inline_progress_indicator)?.visibility = View.GONE
                                    }
                                }
                            }.addTo(disposes)
                    }
                    else -> {
                        viewModel.status.subscribeProgress(progressDialog).addTo(disposes)
                    }
                }

                // The empty view is turned off while a fetch is starting, so an empty list does
                // not show its empty text before data arrives. Completed or Failed turns it back
                // on.
                viewModel.status.observeOn(AndroidSchedulers.mainThread()).subscribe {
                    view?.findViewById<FVNZRecyclerView>(R.id.media_list)?.enableEmptyView = it is ActionStatus.Start == false
                }.addTo(disposes)

                viewModel.emptyContextText.observeOn(AndroidSchedulers.mainThread()).subscribe {
                    view?.findViewById<TextView>(R.id.empty_view)?.text = it
                }.addTo(disposes)

                // Every emitted selection opens the detail screen.
                viewModel.selectedViewModel.observeOn(AndroidSchedulers.mainThread()).subscribe {
                    displayMediaDetail(it)
                }.addTo(disposes)

                // Runs in onCreate, not when the view is built, so a rebuilt view reuses the data
                // already loaded. Updates emitted before the view exists find no view and are
                // dropped.
                viewModel.fetch(true)
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Each new view gets a new adapter. The old adapter was detached in onDestroyView and
        // stays unsubscribed.
        requireView().findViewById<FVNZRecyclerView>(R.id.media_list)?.apply {
            displayEmptyViewWithoutAdapter = false
            setEmptyView(requireView().findViewById<TextView>(R.id.empty_view))
            adapter = MediaListRecyclerViewAdapter(viewModel)
        }
    }

    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_media_list, container, false)
    }

    override fun onStop() {
        super.onStop()
        // Hides the dialog once the fragment is no longer visible.
        progressDialog?.dismissDialog()
    }

    override fun onDestroyView() {
        // Detaching the adapter ends its page subscription; onViewCreated makes a new one.
        view?.findViewById<FVNZRecyclerView>(R.id.media_list)?.adapter = null
        super.onDestroyView()
    }

    override fun onDestroy() {
        super.onDestroy()
        disposes.clear()
    }

    private fun displayMediaDetail(viewModel: MediaViewModel) {
        (activity as? MainActivity)?.let {
            // The Intent only carries extras: prepareIntent writes the selected item into it, and
            // MediaDetailFragment.newInstance receives it.
            val intent = Intent(activity, MediaDetailFragment::class.java)
            viewModel.prepareIntent(intent)
            it.navigator.navigateTo( MediaDetailFragment.newInstance(intent), transition = FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
        }
    }

    companion object {
        private const val ARG_VIEW_MODEL = "view-model"

        @JvmStatic
        fun newInstance(columnCount: Int = 1, category: Category) =
            MediaListFragment().apply {
                arguments = Bundle()
                // Category lists build their view model here; columnCount defaults to 1.
                arguments?.putParcelable(ARG_VIEW_MODEL, CategoryMediaListViewModel(columnCount, category))
            }

        @JvmStatic
        fun newInstance(viewModel:SearchViewModel) =
            MediaListFragment().apply {
                arguments = Bundle()
                // Search lists store the caller's SearchViewModel as given.
                arguments?.putParcelable(ARG_VIEW_MODEL, viewModel)
            }
    }
}
