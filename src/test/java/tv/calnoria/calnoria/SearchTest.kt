/*
 * Robolectric tests of the search screen, opened from the toolbar menu of MainActivity. Typing
 * into the SearchView lists matching shows with the matched prefix coloured, and picking a result
 * opens its detail and adds it to a history. When the query is short or the screen has just
 * opened, that history is shown under "Previously searched". The history keeps ten distinct
 * entries, and a failing service produces an empty list rather than an error. Before each test,
 * setUp reads TestServer.baseUrl, clears the app store and skips the first launch, so every test
 * starts with an empty history.
 */
package tv.calnoria.calnoria

import android.support.v7.widget.RecyclerView
import android.support.v7.widget.SearchView
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.TextView
import io.reactivex.Observable
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.util.ReflectionHelpers
import tv.calnoria.calnoria.activity.MainActivity
import tv.calnoria.calnoria.base.ActionStatus
import tv.calnoria.calnoria.browse.CategoryListFragment
import tv.calnoria.calnoria.media.MediaDetailFragment
import tv.calnoria.calnoria.model.Show
import tv.calnoria.calnoria.network.ContentApiService
import tv.calnoria.calnoria.search.*
import android.os.Looper
import java.io.IOException
import java.util.concurrent.CopyOnWriteArrayList
import java.lang.reflect.Proxy

@RunWith(RobolectricTestRunner::class)
class SearchTest {

    @Before
    fun setUp() {
        // The value is read and discarded, so only its evaluation matters, and it happens before
        // the store is cleared.
        TestServer.baseUrl
        clearAppStore()
        skipFirstLaunch()
    }

    @Test
    fun aTypedQueryListsMatchesAndThePickOpensItsDetailAndIsShownInTheHistoryNextTime() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val search = openSearch(main)
        // Before anything is typed, the results area already holds a CategoryListFragment.
        assertTrue(search.childFragmentManager.findFragmentById(R.id.search_result_container) is CategoryListFragment)
        // A copy-on-write list, because the subscriber may add to it from another thread while the
        // test thread reads it.
        val searchedOn = CopyOnWriteArrayList<Thread>()
        // The view model sits in a private field, so it is read through reflection, and the thread
        // of every Start status is recorded.
        ReflectionHelpers.getField<SearchViewModel>(search, "searchResultViewModel").status
                .subscribe { if (it is ActionStatus.Start) searchedOn += Thread.currentThread() }
        // Passing false means the query is not submitted, so only the text-change path runs for
        // this four-letter query.
        main.findViewById<SearchView>(R.id.action_search).setQuery("harb", false)
        idleUntil { titles(search) == listOf("Harbour Lights") }
        // the typed query is acted on from the main thread
        assertEquals(setOf(Looper.getMainLooper().thread), searchedOn.toSet())
        assertEquals("Results", header(search))
        val title = search.view!!.findViewById<TextView>(R.id.media_title).text as Spanned
        val span = title.getSpans(0, title.length, ForegroundColorSpan::class.java).single()
        // The single colour span covers 0 to 4, the four characters "Harb" that match the
        // lower-case query "harb".
        assertEquals(0 to 4, title.getSpanStart(span) to title.getSpanEnd(span))

        list(search)!!.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        idleUntil { (current(main) as? MediaDetailFragment)?.view?.findViewById<TextView>(R.id.media_title)?.text == "Harbour Lights" }
        // A fresh SearchResultManager must see the pick, so the history has to be persisted and
        // not held by one instance.
        idleUntil { SearchResultManager().searchResultCollection.isNotEmpty() }
        val again = openSearch(main)
        idleUntil { titles(again) == listOf("Harbour Lights") }
        // With an empty query, the reopened screen shows the history under "Previously searched"
        // instead of "Results".
        assertEquals("Previously searched", header(again))
    }

    @Test
    fun fewerThanTwoCharactersGoBackToTheHistoryWithoutSearching() {
        // The show is fetched synchronously with blockingGet and saved before the activity exists,
        // so the screen opens with it already in the history.
        val service = ContentApiService.create(mapOf("include_related" to 1, "expand_related" to "full"))
        SearchResultManager().save(service.show("show-5283").blockingGet().data)
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val search = openSearch(main)
        idleUntil { titles(search) == listOf("Kitchen Stakes") }
        val field = main.findViewById<SearchView>(R.id.action_search)
        // Two characters are enough to start a search, which lists both matching shows.
        field.setQuery("ki", false)
        idleUntil { titles(search) == listOf("Kitchen Stakes", "Kite Summer") }
        // One character drops back to the history list and does not search.
        field.setQuery("k", false)
        idleUntil { titles(search) == listOf("Kitchen Stakes") }
        assertEquals("Previously searched", header(search))
        // Submitting the one-character query is not handled, so it returns false.
        assertFalse(search.onQueryTextSubmit("k"))
    }

    @Test
    fun theHistoryKeepsTheNewestTenOnceEachNewestFirst() {
        val manager = SearchResultManager()
        // Eleven shows, s0 to s10, are created, and s5 is saved a second time at the end, for
        // twelve saves in all.
        val shows = (0..10).map { Show("s$it", null, null, "S$it", null, false, false, true, null, null, "S$it", null) }
        for (show in shows + shows[5]) {
            // The 2 ms sleep keeps each save later in time than the one before it.
            manager.save(show)
            Thread.sleep(2)
        }
        // Saving s0 to s10 keeps s10 down to s1, because s0 falls out at eleven entries. Saving s5
        // again moves it to the front without duplicating it.
        assertEquals(listOf(5, 10, 9, 8, 7, 6, 4, 3, 2, 1).map { "s$it" }, manager.searchResultCollection.map { it.mediaId })
        // media() resolves a history entry back to its stored Show.
        assertEquals("S5", manager.media(manager.searchResultCollection[0])!!.title)
    }

    @Test
    fun aFailedSearchGivesAnEmptyList() {
        val model = SearchViewModel(1)
        // Every call on this proxy ContentApiService returns an Observable that fails with an
        // IOException.
        ReflectionHelpers.setField(model, "repository", Proxy.newProxyInstance(javaClass.classLoader,
                arrayOf(ContentApiService::class.java)) { _, _, _ -> Observable.error<Any>(IOException("offline")) })
        val statuses = model.status.test()
        // The type is set before the query, so setting the query starts a result search.
        model.changeType(SearchViewType.SearchResult)
        model.query = "harb"
        idleUntil { statuses.values().any { it !is ActionStatus.Start } }
        // A failure still ends in Completed and not in an error status, and the list becomes
        // empty.
        assertTrue(statuses.values().last() is ActionStatus.Completed)
        assertEquals(emptyList<Any>(), model.viewModels.value)
    }

    /**
     * This is the fragment in main_content, or null if there is none.
     */
    private fun current(main: MainActivity) = main.supportFragmentManager.findFragmentById(R.id.main_content)

    private fun openSearch(main: MainActivity): SearchFragment {
        shadowOf(main).clickMenuItem(R.id.action_search)
        // The menu click and the fragment transaction complete asynchronously, so the helper waits
        // for both the fragment and the SearchView.
        idleUntil { current(main) is SearchFragment && main.findViewById<SearchView>(R.id.action_search) != null }
        return current(main) as SearchFragment
    }

    private fun list(search: SearchFragment) = search.view!!.findViewById<RecyclerView?>(R.id.media_list)

    /**
     * Each position gives its bound row's title, or null if no row is laid out there. The result
     * is null when the list itself is missing.
     */
    private fun titles(search: SearchFragment) = list(search)?.let { list ->
        (0 until list.adapter!!.itemCount).map { list.findViewHolderForAdapterPosition(it)?.itemView?.findViewById<TextView>(R.id.media_title)?.text?.toString() }
    }

    /**
     * A hidden header reads as an empty string, so a leftover text is not mistaken for a shown
     * one.
     */
    private fun header(search: SearchFragment) = search.view!!.findViewById<TextView>(R.id.search_result_header)
            .let { if (it.visibility == View.VISIBLE) it.text.toString() else "" }
}
