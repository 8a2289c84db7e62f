/*
 * Supplies a paged media list for one category, fetching a week of upcoming items from
 * ContentApiService and mapping each response to MediaViewModel items. The fields hold the paging
 * state and streams that MediaListViewModel requires, while fetchAction only builds the request
 * for an offset. The slug picks one of two queries, and both push the same empty-state text.
 */
package tv.calnoria.calnoria.browse

import android.os.Parcelable
import io.reactivex.Observable
import io.reactivex.subjects.BehaviorSubject
import io.reactivex.subjects.PublishSubject
import kotlinx.android.parcel.Parcelize
import tv.calnoria.calnoria.base.ActionStatus
import tv.calnoria.calnoria.extensions.firstMomentOfDay
import tv.calnoria.calnoria.extensions.formattedString
import tv.calnoria.calnoria.extensions.lastMomentOfDay
import tv.calnoria.calnoria.media.MediaListViewModel
import tv.calnoria.calnoria.media.MediaViewModel
import tv.calnoria.calnoria.media.toViewModels
import tv.calnoria.calnoria.network.ContentApiService
import java.util.Calendar
import java.util.Date

@Parcelize
class CategoryMediaListViewModel(override val columnCount: Int, private val category: Category) : Parcelable, MediaListViewModel<MediaViewModel> {

    override var pageIndex: Int = 0
    override var hasMore: Boolean = true
    override var limit: Int = 100
    /**
     * Replays the latest list to each new subscriber, unlike status and selectedViewModel, which
     * only deliver events emitted after subscription.
     */
    override val viewModels: BehaviorSubject<List<MediaViewModel>> = BehaviorSubject.create()
    override var status: PublishSubject<ActionStatus> = PublishSubject.create()
    override val selectedViewModel: PublishSubject<MediaViewModel> = PublishSubject.create()

    /**
     * Every request carries these fixed parameters, expanding related items and sorting by on_air
     * descending, then title ascending.
     */
    private val repository: ContentApiService = ContentApiService.create(mapOf(
        "include_related" to 1,
        "expand_related" to "full",
        "limit" to 100,
        "related_level" to 1,
        "sort" to "on_air:desc,title:asc",
        "q" to "*"
    ))
    override val emptyContextText: BehaviorSubject<String> = BehaviorSubject.createDefault("")

    override fun fetchAction(offset: Int): Observable<List<MediaViewModel>>? {
        val startDate = Date().firstMomentOfDay()
        // The window runs from the start of today to the end of the day seven days later, e.g.
        // Monday through the next Monday.
        val endDate = Calendar.getInstance().apply {
            add(Calendar.DATE, 7)
        }.time.lastMomentOfDay()
        // Slugs such as "Movies" or "tv-movie" match case-insensitively and use the episodes
        // query; any other slug uses the category query.
        return if (category.slug.contains("movie", ignoreCase = true)) {
            repository.episodes(startDate.formattedString(), endDate.formattedString(), category.slug, offset)
                    .map { it.data.toViewModels() }
                    .doOnError {
                        // Set on error and again on completion, whether or not items arrived.
                        emptyContextText.onNext("Currently, there are no shows in ${category.title}")
                    }.doOnComplete {
                        emptyContextText.onNext("Currently, there are no shows in ${category.title}")
                    }
        } else {
            repository.category(startDate.formattedString(), endDate.formattedString(), category.slug, offset)
                .map { it.data.toViewModels() }
                .doOnError {
                    emptyContextText.onNext("Currently, there are no shows in ${category.title}")
                }.doOnComplete {
                    emptyContextText.onNext("Currently, there are no shows in ${category.title}")
                }
        }
    }
}
