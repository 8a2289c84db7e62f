/*
 * Holds the state of a media detail screen for a show or episode and publishes it through Rx
 * subjects. A caller builds it from an Intent with create, then calls fetch. fetch loads the media
 * on the io scheduler, pushes it into show and starts a channel-logo lookup; when no EPG was
 * passed in, it also loads the related episode into episode. The text and flag properties read
 * epg, episode and show each time they are accessed, so their values change as those subjects
 * fill. The click handlers push the show, or a recording, into subjects for the screen to present.
 */
package tv.calnoria.calnoria.media

import android.content.Intent
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.BehaviorSubject
import io.reactivex.subjects.PublishSubject
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import tv.calnoria.calnoria.base.ActionStatus
import tv.calnoria.calnoria.extensions.completed
import tv.calnoria.calnoria.extensions.cover
import tv.calnoria.calnoria.extensions.failed
import tv.calnoria.calnoria.extensions.first
import tv.calnoria.calnoria.extensions.getNextAiringEPG
import tv.calnoria.calnoria.extensions.start
import tv.calnoria.calnoria.model.EPG
import tv.calnoria.calnoria.model.Image
import tv.calnoria.calnoria.model.Media
import tv.calnoria.calnoria.model.MediaType
import tv.calnoria.calnoria.network.ContentApiService
import tv.calnoria.calnoria.recordings.Recording
import tv.calnoria.calnoria.recordings.RecordingFactory
import tv.calnoria.calnoria.recordings.RecordingManager
import tv.calnoria.calnoria.reminders.ReminderManager

class MediaDetailViewModel(
    val title: String,
    private val id: String,
    private val type: MediaType,
    private val epgId: String? = null,
    private var epg: EPG? = null
) {
    private val reminderManager = ReminderManager()
    private val recordingManager = RecordingManager()
    val channelImageUrl: BehaviorSubject<String> = BehaviorSubject.create()
    val mStatus: PublishSubject<ActionStatus> = PublishSubject.create()
    val show: BehaviorSubject<Media> = BehaviorSubject.create()
    val episode: BehaviorSubject<Media> = BehaviorSubject.create()
    val presentReminder: PublishSubject<Media> = PublishSubject.create()
    val presentRecording: PublishSubject<Recording> = PublishSubject.create()

    /**
     * Returns the passed-in EPG if there is one. Otherwise it returns the show's EPG with the
     * earliest start among those whose end is still after the current time. It returns null when
     * the show is not loaded or no such EPG remains.
     */
    private val firstEPG: EPG?
        get() {
            epg?.let { return it }
            show.value?.epgs?.let { epgs ->
                val filteredEpgs = epgs.filter { it.end > Date() }
                val sortedEpgs = filteredEpgs.sortedBy { it.start }
                return sortedEpgs.firstOrNull()
            }
            return null
        }

    /**
     * True only when the current time lies strictly between the first EPG's start and end; with no
     * EPG it is false.
     */
    private fun isOnNow(): Boolean = if (firstEPG != null) firstEPG!!.start < Date() && firstEPG!!.end > Date() else false
    val coverUrl: String?
        get() = show.value?.images?.first(Image.Type.WithTitle, true)?.cover()

    /**
     * Takes the first non-null list in this order: the passed EPG's first episode, the loaded
     * episode, then the show. An empty but non-null list stops the fallback.
     */
    private fun currentCategories(): List<String>? {
        var categories = epg?.episodes?.firstOrNull()?.categories
        categories = categories ?: episode.value?.categories
        categories = categories ?: this.show.value?.categories
        return categories
    }

    val genresText: String?
        get() {
            // Returns null when no category list exists, and an empty string when no entry starts
            // with "genre". For example, "genre/drama" keeps the last "/" segment and capitalizes
            // it to "Drama".
            val genres = currentCategories()?.filter { it.startsWith("genre") } ?: return null
            return if (genres.isNotEmpty()) genres.first().split("/").last().capitalize() else ""
        }

    private val ratingText: String?
        get() {
            // Uppercases the last segment of the first matching entry, so "classification/pg"
            // gives "PG"; it returns null when nothing matches.
            val ratings = currentCategories()?.filter { it.startsWith("classification") }
            if (ratings?.isNotEmpty() == true) {
                val codes = ratings.map { it.split("/").last().toUpperCase() }
                return codes.first()
            }
            return null
        }

    /**
     * Both lookups use the media id given to the constructor, not the EPG id.
     */
    val hasReminder: Boolean
        get() = reminderManager.getReminder(this.id) != null

    val hasRecording: Boolean
        get() = recordingManager.getRecording(this.id) != null

    /**
     * Uses the same fallback order as currentCategories and returns null when none of the three
     * sources has a value. Both can-create properties turn that null into false.
     */
    private fun onAir(): Boolean? {
        var onAir = epg?.episodes?.firstOrNull()?.isOnAir
        onAir = onAir ?: episode.value?.isOnAir
        onAir = onAir ?: show.value?.isOnAir
        return onAir
    }

    val canCreateReminder: Boolean
        get() = onAir() ?: false

    val canCreateRecording: Boolean
        get() = onAir() ?: false

    /**
     * The tags come from firstEPG, so they follow the passed EPG or else the next upcoming one.
     */
    val hasClosedCaptions: Boolean
        get() = firstEPG?.tags?.contains("captioned") ?: false

    val hasAudioDescription: Boolean
        get() = firstEPG?.tags?.contains("ad") ?: false

    val episodeTitle: String
        get() = epg?.episodes?.firstOrNull()?.title ?: episode.value?.title ?: this.show.value?.title ?: ""

    private val episodeDescription: String
        get() = epg?.episodes?.firstOrNull()?.synopsis ?: episode.value?.synopsis ?: this.show.value?.synopsis ?: ""

    /**
     * With a rating, the result contains HTML font markup ahead of the description; without one,
     * it is the plain description.
     */
    val episodeRatingAndDescription: String
        get() = ratingText?.let { "<font color='#2dc4d3'>" + it + " </font>" + episodeDescription } ?: episodeDescription

    val episodeTimeText: String
        get() {
            if (firstEPG != null) {
                if (firstEPG?.start != null) {
                    isOnNow()
                    // For example, 20:30 on a Monday, 3 June formats as "8.30PM Monday, 3 Jun" in
                    // an English locale. The result is empty when there is no EPG.
                    return SimpleDateFormat("h.mma EEEE, d MMM", Locale.getDefault()).format(firstEPG?.start)
                }
            }
            return ""
        }

    private val seasonText: String
        get() {
            // Uses the passed EPG's first season number first. Otherwise it searches the loaded
            // episode, or the show when no episode is loaded, for the season whose episode list
            // holds an episode with the EPG's episodeId. It falls back to an empty string.
            return epg?.seasons?.firstOrNull()?.seasonNumber ?: (episode.value ?: show.value)?.let { media ->
                media.seasons?.firstOrNull { season ->
                    season.episodes?.firstOrNull { it.id == epg?.episodeId } != null
                }?.seasonNumber
            } ?: ""
        }

    private val episodeText: String
        get() = epg?.episodes?.firstOrNull()?.episodeNumber ?: episode.value?.episodeNumber
        ?: show.value?.episodeNumber ?: ""

    /**
     * For example, season "2" and episode "5" give "Season 2, Episode 5". Only a season gives
     * "Season 2", only an episode gives "Episode 5", and neither gives "".
     */
    val seasonEpisodeText: String
        get() = if (seasonText.isNotEmpty() && episodeText.isNotEmpty()) {
            "Season $seasonText, Episode $episodeText"
        } else if (seasonText.isNotEmpty() && episodeText.isEmpty()) {
            seasonText.let { "Season $it" }
        } else if (seasonText.isEmpty() && episodeText.isNotEmpty()) {
            episodeText.let { "Episode $it" }
        } else {
            ""
        }

    /**
     * This client is created with related-entity options covering images, EPGs, seasons, episodes
     * and shows. The properties above read those lists from the loaded Media.
     */
    private val repository: ContentApiService = ContentApiService.create(
        mapOf(
            "include_related" to 1,
            "expand_related" to "full",
            "related_level" to 1,
            "related_entity_types" to "images,epgs,seasons,episodes,shows"
        )
    )

    /**
     * Picks the endpoint from the constructor's type and unwraps the response's data. Any other
     * type gives null, and then fetch does nothing and returns null.
     */
    private fun fetchAction(): Single<Media>? {
        return when (type) {
            MediaType.Show -> repository.show(id)
            MediaType.Episode -> repository.episode(id)
            else -> null
        }?.map { it.data }
    }

    /**
     * Same as above but with an explicit type and id; the id defaults to an empty string.
     */
    private fun fetchAction(type: MediaType, id: String = ""): Single<Media>? {
        return when (type) {
            MediaType.Show -> repository.show(id)
            MediaType.Episode -> repository.episode(id)
            else -> null
        }?.map { it.data }
    }

    /**
     * Signals start on mStatus, then subscribes straight away and returns the Single. On success,
     * completed is signalled right after the episode and channel-logo requests are started,
     * without waiting for them to finish.
     */
    fun fetch(): Single<Media>? {
        val observable = fetchAction()
        observable?.apply {
            mStatus.start()
            subscribeOn(Schedulers.io())
                .subscribe(
                    { media ->
                        if (epg == null) {
                            // Loads the episode named by the show's first EPG. A failure here
                            // signals failed on mStatus, which can happen after completed has
                            // already been signalled.
                            fetchAction(MediaType.Episode, media.epgs?.firstOrNull()?.episodeId
                                ?: "")?.let { single ->
                                single
                                    .subscribeOn(Schedulers.io())
                                    .subscribe({
                                        episode.onNext(it)
                                    }, {
                                        it.printStackTrace()
                                        mStatus.failed(it)
                                    })
                            }

                        }
                        // show must be published before fetchChannelImage runs. The channel query
                        // reads firstEPG, which comes from show.value when no EPG was passed in.
                        show.onNext(media)
                        fetchChannelImage()
                        mStatus.completed()
                    },
                    {
                        it.printStackTrace()
                        mStatus.failed(it)
                    }
                )
        }
        return observable
    }

    /**
     * A separate client with a limit of 100, used only for channel images.
     */
    private val repositoryChannel: ContentApiService = ContentApiService.create(
        mapOf(
            "limit" to 100
        )
    )

    /**
     * Delegates to the extension using the epgId from the intent; it returns null before the show
     * is loaded.
     */
    fun nextAiringEPG(): EPG? = show.value?.let { media ->
        media.getNextAiringEPG(epgId)
    }

    fun onReminderClick() {
        println("Reminder click")
        show.value?.let {
            presentReminder.onNext(it)
        }
    }

    fun onRecordingClick() {
        println("Recording click")
        show.value?.let {
            nextAiringEPG()?.let { epg ->
                var recording = RecordingManager().getRecording(it.id)
                recording = recording ?: RecordingFactory.create(epg, it)
                recording?.let {
                    presentRecording.onNext(it)
                }
            }
        }
    }

    private fun fetchChannelAction(): Observable<List<Image>> {
        // Requests "channel-logo" images filtered by "channel_id/" followed by the first EPG's
        // channel id.
        return repositoryChannel.images("channel-logo", "channel_id/" + firstEPG?.channelId)
            .subscribeOn(Schedulers.io())
            .map { it.data }
    }

    fun fetchChannelImage(): Observable<List<Image>>? {
        val observable = fetchChannelAction()
        // Publishes the url of the first dark channel logo, if one has a url. Errors are only
        // printed, so channelImageUrl keeps its previous value.
        observable.subscribeOn(Schedulers.io())
            .subscribe(
                { images ->
                    images.first(
                        Image.Type.ChannelLogoDark,
                        true
                    )?.url?.let {
                        channelImageUrl.onNext(it)
                    }
                }, {
                    it.printStackTrace()
                }
            )

        return observable
    }

    companion object {
        /**
         * These are the Intent extra keys that create reads.
         */
        const val ARG_MEDIA_TYPE: String = "media_type"
        const val ARG_MEDIA_ID: String = "media_id"
        const val ARG_MEDIA_TITLE: String = "media_title"
        const val ARG_EPG_ID: String = "epg_id"
        const val ARG_EPG: String = "epg"

        fun create(intent: Intent?): MediaDetailViewModel? {

            // Returns null when the intent or its extras are missing. Any exception thrown while
            // reading them is printed and also yields null.
            if (intent != null && intent.extras != null) {
                try {
                    val mediaType = intent.extras.getString(ARG_MEDIA_TYPE)
                    val type = MediaType.fromValue(mediaType)
                    val mediaTitle = intent.extras.getString(ARG_MEDIA_TITLE)
                    val mediaId = intent.extras.getString(ARG_MEDIA_ID)
                    val epgId = intent.extras.getString(ARG_EPG_ID)
                    val epg = intent.extras.getParcelable<EPG>(ARG_EPG)
                    return MediaDetailViewModel(mediaTitle, mediaId, type, epgId, epg)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }

            return null
        }
    }
}
