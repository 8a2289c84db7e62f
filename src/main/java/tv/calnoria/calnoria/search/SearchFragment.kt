/*
 * Runs the search screen: an action-bar SearchView drives a SearchViewModel, and a child container
 * shows either the media results list or the category list. onCreateView creates the view model
 * and the child fragments, so it has to run before the menu and query callbacks use them. Typing
 * is debounced through a Timer whose task moves to the UI thread and picks the view model type and
 * container by text length. Submitting a query of two or more characters applies it at once. The
 * last typed text is kept in searchString and put back into the SearchView each time the menu is
 * prepared.
 */
package tv.calnoria.calnoria.search

import android.content.Context
import android.databinding.DataBindingUtil
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentTransaction
import android.support.v7.app.ActionBar
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.SearchView
import android.app.SearchManager
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.View
import android.view.ViewGroup
import java.util.Timer
import kotlin.concurrent.timerTask
import tv.calnoria.calnoria.MainApplication
import tv.calnoria.calnoria.R
import tv.calnoria.calnoria.activity.MainActivity
import tv.calnoria.calnoria.browse.CategoryListFragment
import tv.calnoria.calnoria.databinding.ActivitySearchBinding
import tv.calnoria.calnoria.media.MediaListFragment

class SearchFragment : Fragment(), SearchView.OnQueryTextListener {
    private lateinit var binding : ActivitySearchBinding
    private lateinit var searchResultFragment : MediaListFragment
    private lateinit var genreListFragment: CategoryListFragment
    private lateinit var searchView: SearchView
    private lateinit var searchResultViewModel: SearchViewModel

    /**
     * Null until the first debounced task runs; it is then replayed into the SearchView by
     * onPrepareOptionsMenu.
     */
    private var searchString : String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without this, the menu callbacks below are never called and the SearchView is never set
        // up.
        setHasOptionsMenu(true)
    }


    /**
     * commitAllowingStateLoss lets the swap run from the timer task even after state has been
     * saved, though such a swap may be lost on restore.
     */
    private fun switchToFragment(fragment: Fragment) {
        childFragmentManager
                .beginTransaction()
                .replace(R.id.search_result_container, fragment)
                .setTransition(FragmentTransaction.TRANSIT_NONE)
                .commitAllowingStateLoss()
    }

    override fun onDestroyView() {
        // The timer exists only after the first text change, hence the check; cancelling keeps a
        // pending task from touching the binding once the view is gone.
        if (this::timer.isInitialized) {
            timer.cancel()
        }
        super.onDestroyView()
    }

    override fun onResume() {
        MainApplication.dialogContext = activity
        super.onResume()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        binding = DataBindingUtil.inflate(inflater, R.layout.activity_search, container, false)


        // Stays false until text of two or more characters arrives.
        binding.isSearching = false

        val actionBar = (activity as AppCompatActivity).supportActionBar
        // Home, title, custom view and logo are all hidden, so the title set here is not
        // displayed.
        actionBar?.apply {
            title = "search"
            setDisplayShowHomeEnabled(false)
            setDisplayShowTitleEnabled(false)
            setDisplayShowCustomEnabled(false)
            setDisplayUseLogoEnabled(false)
        }

        searchResultViewModel = SearchViewModel(1)
        binding.searchResultViewModel = searchResultViewModel

        // This single results fragment is reused for every later switch.
        searchResultFragment = MediaListFragment.newInstance(searchResultViewModel)

        // genreListFragment is assigned only on the else branch, when there are no earlier
        // searches.
        if (searchResultViewModel.hasPreviousSearches()) {
            switchToFragment(searchResultFragment)
        } else {
            genreListFragment = CategoryListFragment.newInstance(1)
            switchToFragment(genreListFragment)
        }

        return binding.root
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        // Removes items already in the menu so only the search menu remains.
        menu.clear()
        inflater.inflate(R.menu.search, menu)
        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onPrepareOptionsMenu(menu: Menu) {
        (activity as? MainActivity)?.navigator?.updateTitleView("")
        val searchItem = menu.findItem(R.id.action_search)
        searchView = searchItem.actionView as SearchView
        val searchManager = searchView.context.getSystemService(Context.SEARCH_SERVICE) as? SearchManager
        searchManager?.let {
            searchView.setSearchableInfo(searchManager.getSearchableInfo(activity?.componentName))
        }
        // The maximum width and the MATCH_PARENT params below let the field span the whole bar,
        // and keeping it non-iconified shows it expanded rather than as an icon.
        searchView.maxWidth = Int.MAX_VALUE
        searchView.setIconifiedByDefault(false)
        searchView.isIconified = false
        searchView.isSubmitButtonEnabled = false
        searchView.setOnQueryTextListener(this)
        // setQuery also reports a text change and, with submit true, a submit, so a restored query
        // goes through both paths again.
        searchString?.let {
            searchView.setQuery(searchString, true)
        }

        searchView.requestFocus()

        val lp = ActionBar.LayoutParams(
                ActionBar.LayoutParams.MATCH_PARENT,
                ActionBar.LayoutParams.MATCH_PARENT)
        searchView.layoutParams = lp
        super.onPrepareOptionsMenu(menu)
    }

    override fun onQueryTextSubmit(query: String?): Boolean {
        // "a" returns false and leaves default handling; "ab" switches to SearchResult, sets the
        // query and clears focus, but unlike the text-change path it neither swaps the container
        // nor sets isSearching.
        if (query != null && query.length >= 2) {
            searchResultViewModel.changeType(SearchViewType.SearchResult)
            searchResultViewModel.query = query
            searchView.clearFocus()
            return true
        }
        return false
    }

    /**
     * Debounce: each change cancels the pending task and schedules a new one 500 ms later, so
     * typing "news" quickly acts only on "news". The task acts on the main thread, and the
     * timer goes with the view.
     */
    lateinit var timer: Timer

    /**
     * Each change cancels the old Timer and starts a new Timer thread; activity?.runOnUiThread
     * drops the task when the fragment has no activity.
     */
    override fun onQueryTextChange(newText: String?): Boolean {
        if (this::timer.isInitialized) {
            timer.cancel()
        }
        timer = Timer("onQueryTextChange")
        timer.schedule(
                timerTask { activity?.runOnUiThread {
                    // Blank text such as three spaces counts as too short even though its length
                    // is 3; "" or "a" returns to previous searches and falls back to categories
                    // when there are none.
                    if (newText.isNullOrBlank() || newText.length < 2) {
                        searchResultViewModel.changeType(SearchViewType.PreviousSearchResult)
                        binding.isSearching = false
                        if (!searchResultViewModel.hasPreviousSearches()) {
                            switchToFragment(genreListFragment)
                        }
                    } else {
                        binding.isSearching = true
                        searchResultViewModel.changeType(SearchViewType.SearchResult)
                        searchResultViewModel.query = newText
                        switchToFragment(searchResultFragment)
                    }
                    // Short text is recorded too, so a menu restore reproduces the empty or short
                    // state.
                    searchString = newText
                } }, 500)
        return true
    }
}
