/*
 * Loads one day of guide events for a list of channels and keeps the combined result. fetch
 * returns the stored map once one exists; otherwise fetchActions sends one request per channel,
 * toEPGEvents turns each response into events, and the results are zipped into one map ordered by
 * channel number.
 */
package tv.calnoria.calnoria.tvguide

import io.reactivex.Observable
import io.reactivex.schedulers.Schedulers
import java.util.Date
import tv.calnoria.calnoria.extensions.formattedString
import tv.calnoria.calnoria.model.EPG
import tv.calnoria.calnoria.model.MediaType
import tv.calnoria.calnoria.network.ContentApiService
import tv.privatix.switchepg.misc.EPGUtil
import tv.privatix.switchepg.model.EPGChannel
import tv.privatix.switchepg.model.EPGEvent

/**
 * Any transmissionType other than "UHF" selects the epg_dth endpoint.
 */
class TVGuideDayViewModel(val date: Date, private val repository: ContentApiService, private var transmissionType: String = "UHF") {
    val start: Date = EPGUtil.getStartOfDate(date)
    val end: Date = EPGUtil.getEndOfDate(date)
    /**
     * Stays empty until a fetch emits, so an empty result is fetched again on the next call.
     */
    private var epgs = emptyMap<EPGChannel,List<EPGEvent>>()

    private fun fetchActions(channels: List<EPGChannel>):Observable<Map<EPGChannel,List<EPGEvent>>> {
        val pairs = mutableListOf<Observable<Pair<EPGChannel,List<EPGEvent>>>>()
        channels.forEach {
            val channel = it
            val epgResponse = if (transmissionType != "UHF") {
                repository.epg_dth(channel.dvbTriplet,start.formattedString(),end.formattedString())
            } else {
                repository.epg(channel.dvbTriplet,start.formattedString(),end.formattedString())
            }
            // If no entry has primary media, first() below throws, and onErrorReturn turns that,
            // like any request failure, into an empty list, so one channel never fails the zip.
            pairs.add(epgResponse.subscribeOn(Schedulers.io()).observeOn(Schedulers.computation()).map { it.data.filter { it.primaryMedia != null } }.map {
                // The channel number falls back from lcn to dth_lcn, then to 0.
                val lcn = it.first().lcn ?: it.first().dth_lcn
                toEPGEvents(it,channel, lcn ?: 0)
            }.map {
                channel to it
            }.onErrorReturn { channel to listOf() })
        }
        return Observable.zip(pairs) { actions ->
            val dict = actions.asList().map { it as Pair<EPGChannel,List<EPGEvent>> }
            // Drop channels without events and order by the channel number of the first event
            dict
                 .filter { it.second.isNotEmpty() }
                 .sortedWith(Comparator {a,b -> compareValues(a.second.first().lcn, b.second.first().lcn)})
                 .toMap()
        }
    }

    fun fetch(channels: List<EPGChannel>):Observable<Map<EPGChannel,List<EPGEvent>>> {
        // The stored map is returned whatever channels are passed.
        if (epgs.isNotEmpty()) {
            return Observable.just(epgs)
        }

        return fetchActions(channels).doOnNext{ epgs = it }
    }

    fun toEPGEvents(epg: List<EPG>, channel: EPGChannel, lcn:Int):List<EPGEvent> {
        return epg.map {
            // Media without an entity type is treated as an episode.
            val type = it.primaryMedia?.entityType?.value ?: MediaType.Episode.value
            EPGEvent(it.id,it.start.time,it.end.time,it.primaryMedia?.title,it.primaryMedia?.synopsis,type,channel,it.primaryMediaId,lcn, it) }
    }
}
