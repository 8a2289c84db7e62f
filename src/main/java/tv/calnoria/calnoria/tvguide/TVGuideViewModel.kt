/*
 * Drives a TV guide screen by loading channels, then one day's programme data, and publishing the
 * results, load status and chosen date through Rx subjects the UI observes. fetch asks the
 * channels model for channels first, then feeds them into a day model cached by date and wraps
 * each result as EPGData on currentEPG. A bound day selector re-runs fetch for each selected day.
 * Clicking a programme emits it on eventSelected, and intent can turn a show or episode event into
 * a detail-screen Intent.
 */
package tv.calnoria.calnoria.tvguide

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.rxkotlin.addTo
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.BehaviorSubject
import io.reactivex.subjects.PublishSubject
import java.util.Date
import tv.calnoria.calnoria.base.ActionStatus
import tv.calnoria.calnoria.extensions.formattedString
import tv.calnoria.calnoria.media.MediaDetailFragment
import tv.calnoria.calnoria.model.EPG
import tv.calnoria.calnoria.model.MediaType
import tv.calnoria.calnoria.network.ContentApiService
import tv.privatix.switchepg.EPGClickListener
import tv.privatix.switchepg.EPGData
import tv.privatix.switchepg.misc.EPGDataImpl
import tv.privatix.switchepg.model.EPGChannel
import tv.privatix.switchepg.model.EPGEvent

class TVGuideViewModel(val context: Context?, private val transmissionType: String) : EPGClickListener {
    /**
     * Each fetch emits Start, then either Failed when the channel or programme stage errors, or
     * Completed when the programme stream finishes.
     */
    val mStatus: PublishSubject<ActionStatus> = PublishSubject.create <ActionStatus>()
    /**
     * BehaviorSubject replays the latest value, so a view that subscribes late still gets the
     * current guide and date at once.
     */
    val currentEPG: BehaviorSubject<EPGData> = BehaviorSubject.create <EPGData>()
    val currentDate: BehaviorSubject<Date> = BehaviorSubject.create <Date>()
    val eventSelected: PublishSubject<EPGEvent> = PublishSubject.create()

    /**
     * The single service instance built here is shared by every day model that viewModel creates.
     */
    private val repository = ContentApiService.create( mapOf("limit" to 100, "include_related" to 1, "expand_related" to "full", "related_level" to 2 ))
    internal val channelsViewModel = ChannelsViewModel(transmissionType)
    // Day view models cached per calendar day ("dd-MM-yyyy")
    private val dayViewModels = mutableMapOf<String, TVGuideDayViewModel>()
    private var daySelector: TVGuideDaySelector? = null
    private var daySelectorDispose: Disposable? = null
    // The running fetch, ended when another starts so that only the latest day's results land
    private val fetchDisposes = CompositeDisposable()

    /**
     * Returns null for a null context or an Untyped event. Show and Episode build identical
     * extras, with media_type carrying which of the two it is.
     */
    fun intent(event: EPGEvent, context: Context?): Intent? {
        if (context == null)
            return null
        var intent : Intent? = null
        val mediaType = MediaType.fromValue(event.type)
        when (mediaType) {
            MediaType.Untyped -> {}
            MediaType.Show -> {
                intent = Intent(context, MediaDetailFragment::class.java)
                intent.putExtra("media_id", event.relatedMediaId)
                intent.putExtra("media_title", event.title)
                intent.putExtra("media_type", mediaType.value)
                intent.putExtra("epg_id", event.id)
                intent.putExtra("epg", event.epg as EPG)
            }
            MediaType.Episode -> {
                intent = Intent(context, MediaDetailFragment::class.java)
                intent.putExtra("media_id", event.relatedMediaId)
                intent.putExtra("media_title", event.title)
                intent.putExtra("media_type", mediaType.value)
                intent.putExtra("epg_id", event.id)
                intent.putExtra("epg", event.epg as EPG)
            }
        }
        return intent
    }

    /**
     * The key drops the time of day, so 09:00 and 23:00 on the same date reuse one model, and its
     * state persists across fetches.
     */
    internal fun viewModel(date: Date): TVGuideDayViewModel {
        val key = date.formattedString("dd-MM-yyyy")
        val model = dayViewModels[key]
        if (model != null) {
            return model
        }
        val newViewModel = TVGuideDayViewModel(date, repository, transmissionType)
        dayViewModels.put(key, newViewModel)
        return newViewModel
    }

    @SuppressLint("CheckResult")
    fun fetch(date: Date = Date()) {
        // clear disposes the earlier subscriptions but, unlike dispose, leaves the composite
        // usable for the additions below.
        fetchDisposes.clear()
        currentDate.onNext(date)
        mStatus.onNext(ActionStatus.Start())
        channelsViewModel
            .fetchChannels()
            .subscribe({
                channelsViewModel
                    .fetch()
                    .flatMap { viewModel(date).fetch(it) }
                    .subscribe(
                        {
                            currentEPG.onNext(EPGDataImpl(it))
                        },
                        {
                            mStatus.onNext(ActionStatus.Failed(it))
                        },
                        {
                            mStatus.onNext(ActionStatus.Completed())
                        })
                    .addTo(fetchDisposes)
            },
            {
                mStatus.onNext(ActionStatus.Failed(it))
            })
            .addTo(fetchDisposes)

    }

    /**
     * Any earlier binding is disposed first so only one selector triggers fetch. The returned
     * Disposable is the stored one, so the caller disposing it also stops the binding.
     */
    fun bindWithDaySelector(daySelector: TVGuideDaySelector) : Disposable {
        this.daySelector = daySelector
        this.daySelectorDispose?.dispose()
        val daySelectorDispose = daySelector.viewModel.selectedDay
            .subscribeOn(Schedulers.io())
            .subscribe {
                fetch(it)
            }
        this.daySelectorDispose = daySelectorDispose
        return daySelectorDispose
    }

    /**
     * A null event is ignored and emits nothing.
     */
    override fun onEventClicked(channelPosition: Int, programPosition: Int, epgEvent: EPGEvent?) {
        epgEvent?.let {
            eventSelected.onNext(it)
        }
    }

    override fun onChannelClicked(channelPosition: Int, epgChannel: EPGChannel?) {
    }

    override fun onResetButtonClicked() {

    }
}
