/*
 * Loads media view models page by page on the IO scheduler and publishes them through subjects.
 * Implementers supply fetchAction for an offset, the subjects and the paging fields. fetch loads
 * one page and trims it, while fetchAll walks offsets until a request errors. Both mark status
 * started on subscription, then completed or failed.
 */
package tv.calnoria.calnoria.media

import io.reactivex.Observable
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.BehaviorSubject
import io.reactivex.subjects.PublishSubject
import tv.calnoria.calnoria.base.ActionStatus
import tv.calnoria.calnoria.extensions.completed
import tv.calnoria.calnoria.extensions.containsString
import tv.calnoria.calnoria.extensions.failed
import tv.calnoria.calnoria.extensions.start
import tv.calnoria.calnoria.model.Episode
import tv.calnoria.calnoria.model.Media
import tv.calnoria.calnoria.model.Show
import java.util.Date

interface MediaListViewModel<T: MediaViewModel> {
    val viewModels: BehaviorSubject<List<T>>
    val status: PublishSubject<ActionStatus>
    val selectedViewModel: PublishSubject<T>
    val emptyContextText: BehaviorSubject<String>
    val columnCount: Int
    var limit: Int
    var pageIndex: Int
    var hasMore: Boolean
    fun fetchAction(offset: Int): Observable<List<T>>?

    fun fetch(reset: Boolean = false): Observable<List<T>>? {
        // The offset is pageIndex times limit, e.g. page 2 with limit 20 asks from offset 40;
        // pageIndex is not advanced here.
        val request = fetchAction(pageIndex * limit)?.subscribeOn(Schedulers.io())
        request?.doOnSubscribe { status.start() }?.subscribe({ mediaViewModels ->
            status.completed()
            // True only when the page is full and every item is on air; one item not on air, or 19
            // items under a limit of 20, sets it false.
            hasMore = mediaViewModels
                    .firstOrNull { !it.media.isOnAir } == null && mediaViewModels.size == limit
            if (reset) {
                viewModels.onNext(listOf())
            }
            // Items left with no upcoming epgs or in the plus1 category are dropped, then one item
            // per title is kept: the one whose next airing is earliest.
            mediaViewModels
                    .map {
                        // Mutates each media's epgs in place: entries that already started are
                        // removed and the rest are ordered by start, so first() is the next
                        // airing.
                        it.media.epgs?.removeAll { it.start.before(Date()) }
                        it.media.epgs?.let {
                            if (it.size > 1) {
                                it.sortBy { it.start }
                            }
                        }
                        it
                    }
                    .filter { it.media.epgs != null && it.media.epgs!!.isNotEmpty() && it.media.categories?.containsString("plus1") != true }
                    .toMutableList()
                    .groupBy { it.media.title }
                    .map {
                        val result = it.value.toMutableList()
                        if (result.size > 1) {
                            result.sortBy { it.media.epgs!!.first().start }
                        }
                        result.first()
                    }
                    // An empty list clears the observers' rows, so a page the filters emptied is
                    // not sent.
                    .let { if (it.isNotEmpty()) viewModels.onNext(it) }
        }, {
            it.printStackTrace()
            status.failed(it)
        })
        return request
    }

    // Keeps requesting further pages until a request fails, then publishes everything collected
    fun fetchAll(list: MutableList<T> = emptyList<T>().toMutableList(), offset: Int = 0): Observable<List<T>>? {
        // Offsets step by 100 whatever limit is, and each success recurses with the grown list.
        val request = fetchAction(offset)?.subscribeOn(Schedulers.io())
        request?.doOnSubscribe { status.start() }?.subscribe({ result ->
            list.addAll(result.filter { it.media.epgs != null && it.media.epgs!!.isNotEmpty() && it.media.categories?.containsString("plus1") != true })
            fetchAll(list, offset + 100)
        }, {
            // An error after at least one page ends the walk as a success and publishes what was
            // gathered; epgs are not trimmed nor titles merged here.
            if (list.isNotEmpty()) {
                status.completed()
                viewModels.onNext(list)
            } else {
                it.printStackTrace()
                status.failed(it)
            }
        })

        return request
    }

    fun onMediaViewModelSelected(viewModel: T) {
        selectedViewModel.onNext(viewModel)
    }
}

internal fun List<Media>.toViewModels(): List<MediaViewModel> = this
        .map {
            when (it) {
                is Show -> ShowMediaViewModel(it)
                is Episode -> EpisodeMediaViewModel(it)
                else -> null
            }
        }
        .filterNotNull()
