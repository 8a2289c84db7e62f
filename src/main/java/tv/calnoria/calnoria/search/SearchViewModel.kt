/*
 * Drives the search screen in two modes: saved history and live query results. History comes from
 * a Realm flowable that decodes stored JSON into view models, which are pushed to viewModels while
 * in history mode. Searches call the content API for query and map the response to view models.
 * Selecting an item in results mode saves it to history on the io scheduler.
 */
package tv.calnoria.calnoria.search

import android.os.Parcelable
import io.reactivex.Flowable
import io.reactivex.Observable
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.BehaviorSubject
import io.reactivex.subjects.PublishSubject
import io.realm.RealmList
import io.realm.RealmResults
import java.util.Date
import kotlinx.android.parcel.Parcelize
import tv.calnoria.calnoria.base.ActionStatus
import tv.calnoria.calnoria.extensions.formattedString
import tv.calnoria.calnoria.extensions.lastMomentOfDay
import tv.calnoria.calnoria.media.MediaListViewModel
import tv.calnoria.calnoria.media.MediaViewModel
import tv.calnoria.calnoria.media.toViewModels
import tv.calnoria.calnoria.model.Media
import tv.calnoria.calnoria.network.ContentApiService

@Parcelize
class SearchViewModel(
    override val columnCount: Int
): MediaListViewModel<MediaViewModel>, Parcelable {

    /**
     * Any assignment, even null or the same text, restarts from page 0 and fetches.
     */
    var query: String? = null
        set(value) {
            field = value
            pageIndex = 0
            fetch(true)
        }
    override var pageIndex: Int = 0
    override var limit = 100
    override var hasMore = true
    /**
     * Latest decoded history, kept so switching back to history mode needs no reload.
     */
    private var previousSearchResult: List<MediaViewModel> = emptyList()

    private var type = SearchViewType.PreviousSearchResult
    private var currentSearchObservable = Observable.just(emptyList<MediaViewModel>())

    private val repository: ContentApiService = ContentApiService.create(mapOf(
        "limit" to limit,
        "include_related" to 1,
        "expand_related" to "full",
        "related_level" to 2,
        "sort" to "on_air:desc,title:asc"
    ))

    override val viewModels = BehaviorSubject.create<List<MediaViewModel>>()

    override val status = PublishSubject.create<ActionStatus>()
    override val selectedViewModel = PublishSubject.create<MediaViewModel>()
    override val emptyContextText = BehaviorSubject.create<String>()

    private val searchResultManager: SearchResultManager = SearchResultManager()

    init {
        // Items picked while history is shown are not saved again.
        selectedViewModel.observeOn(Schedulers.io()).subscribe { mediaViewModel ->
            if (type != SearchViewType.PreviousSearchResult) {
                searchResultManager.save(mediaViewModel.media)
            }
        }
    }

    /**
     * Initializers and init blocks run in declaration order, so searchResultManager must stay
     * above this.
     */
    private val realmObservable = searchResultManager.searchResultCollection.let { elements ->
        when (elements) {
            is RealmResults<*> -> (elements as RealmResults<SearchResult>).asFlowable()
            is RealmList<*> -> (elements as RealmList<SearchResult>).asFlowable()
            else -> Flowable.just(listOf<SearchResult>())
        }
    }.map { result ->
        val searchResultElements = result.toList()
        val elements = arrayListOf<Media>()
        searchResultElements.forEach { element ->
            println("Search: ${element.mediaJsonValue}")
            // Entries whose JSON fails to decode come back null and are skipped.
            searchResultManager.media(element)?.let { media ->
                elements.add(media)
            }
        }
        elements.toViewModels()
    }.apply {
        this.subscribe { listOfMediaViewModels ->
            previousSearchResult = listOfMediaViewModels
            // On every Realm change, emits an empty list before the history list.
            if (type == SearchViewType.PreviousSearchResult) {
                viewModels.onNext(emptyList())
                viewModels.onNext(previousSearchResult)
            }
        }
    }

    fun changeType(to: SearchViewType) {
        type = to
        when (to) {
            SearchViewType.SearchResult -> {}
            SearchViewType.PreviousSearchResult -> {
                viewModels.onNext(emptyList())
                viewModels.onNext(previousSearchResult)
            }
        }
    }

    fun hasPreviousSearches(): Boolean = previousSearchResult.isNotEmpty()

    override fun fetchAction(offset: Int): Observable<List<MediaViewModel>> {
        // History mode answers from the cached list without calling the API.
        if (type == SearchViewType.PreviousSearchResult) return Observable.just(previousSearchResult)

        currentSearchObservable.unsubscribeOn(Schedulers.io())
        // A null query yields an empty list instead of a request.
        val queryTerm = query ?: run {
            currentSearchObservable = Observable.just(emptyList<MediaViewModel>())
            return currentSearchObservable
        }

        // Results are bounded by the last moment of today.
        val untilDate = Date()
        currentSearchObservable = repository.search(queryTerm, offset, untilDate.lastMomentOfDay().formattedString())
            .map {
                // Type is read when the response arrives, so switching to history meanwhile
                // returns the history list.
                when (type) {
                    SearchViewType.SearchResult -> it.data.toViewModels()
                    SearchViewType.PreviousSearchResult -> previousSearchResult
                }
            }
            .doOnError {  }
            .onErrorReturn { emptyList<MediaViewModel>() }
            .subscribeOn(Schedulers.single())

        // Request errors reach callers as an empty list, and the request runs on the single
        // scheduler.
        return currentSearchObservable
    }

}
