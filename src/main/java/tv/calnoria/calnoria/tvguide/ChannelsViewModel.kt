/*
 * Builds the guide's channel list in two stages: fetchChannels loads channels filtered by
 * transmission type and caches them, and fetch then pairs each cached channel with its logo images
 * to build EPG channels. Because fetch maps over the cached channels, it yields an empty list
 * unless fetchChannels has emitted first. Both results stay cached in memory, and later calls
 * replay them with Observable.just.
 */
package tv.calnoria.calnoria.tvguide

import io.reactivex.Observable
import io.reactivex.schedulers.Schedulers
import tv.calnoria.calnoria.extensions.channelLogo
import tv.calnoria.calnoria.extensions.first
import tv.calnoria.calnoria.model.Image
import tv.calnoria.calnoria.network.ContentApiService
import tv.privatix.switchepg.model.EPGChannel

class ChannelsViewModel(var transmissionType: String) {

    private val repository = ContentApiService.create(mapOf("limit" to 100))
    private val fetchAction = repository.images("channel-logo", "channel_id/*")
        .subscribeOn(Schedulers.io())
        .map { it.data }
    private var epgChannels: List<EPGChannel> = listOf()
    private var channels: List<Channel> = listOf()

    fun fetch(): Observable<List<EPGChannel>> =
        if (epgChannels.isNotEmpty()) {
            Observable.just(epgChannels)
        } else fetchAction.map {
            channels.map { channel ->
                val channelImages = it.filter { it.categories?.contains("channel_id/${channel.id}") == true }
                val image = channelImages.first(Image.Type.ChannelLogoDark, true)
                // UHF uses dvbTriplet. Any other type takes the first comma-separated entry of
                // dthDvbTriplets, so "a,b" gives "a".
                val triplet = if (transmissionType == "UHF") channel.dvbTriplet else channel.dthDvbTriplets?.split(',')?.first()
                EPGChannel(image?.channelLogo(), channel.name, channel.id, 1, 1, 1, triplet!!)
            }
        }.doOnNext { epgChannels = it }

    private fun fetchChannelAction() = repository.channels()
        .subscribeOn(Schedulers.io())
        .map {
            // Duplicate ids are dropped, keeping the first, and then channels lacking the triplet
            // field that this type needs are removed.
            if (transmissionType == "UHF") it.data.distinctBy { it.id }.filter { it.dvbTriplet != null }
                else it.data.distinctBy { it.id }.filter { it.dthDvbTriplets != null }
        }

    fun fetchChannels(): Observable<List<Channel>> =
        if (channels.isNotEmpty()) Observable.just(channels)
        else fetchChannelAction().doOnNext { channels = it }
}
