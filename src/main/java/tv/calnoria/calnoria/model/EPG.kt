/*
 * Holds one scheduled slot on a channel with start and end dates, read from snake_case JSON by
 * Jackson and passed as a Parcelable. Jackson ignores the episodes, shows and seasons lists;
 * unwrapRelated fills them from a map under those keys and serializeRelated writes them back under
 * the same keys.
 */
package tv.calnoria.calnoria.model

import android.os.Parcelable
import com.fasterxml.jackson.annotation.JsonIgnore
import com.fasterxml.jackson.annotation.JsonProperty
import java.text.ParseException
import java.util.Date
import kotlinx.android.parcel.Parcelize

@Parcelize
class EPG(
    val id: String,
    @JsonProperty("channel_id")
    val channelId: String,
    @JsonProperty("channel_name")
    val channelName: String,
    val duration: String,
    @JsonProperty("dvb_triplet")
    val dvbTriplet: String,
    val start: Date,
    val end: Date,
    @JsonProperty("episode_id")
    val episodeId: String,
    @JsonProperty("lcn")
    val lcn: Int?,
    @JsonProperty("dth_lcn")
    val dth_lcn: Int?,
    val tags: List<String>?,
    @field:JsonIgnore
    var episodes: List<Episode>?,
    @field:JsonIgnore
    var shows: List<Show>?,
    @field:JsonIgnore
    var seasons: List<Season>?
) : CanUnpackRelated, Parcelable {
    @JsonIgnore
    var primaryMedia: Media? = null
        private set
    @JsonIgnore
    lateinit var primaryMediaId: String

    @Throws(ParseException::class)
    override fun unwrapRelated(related: Map<String, List<Any?>>) {
        episodes = unwrapped(related["episodes"], Episode::class.java)
        shows = unwrapped(related["shows"], Show::class.java)
        seasons = unwrapped(related["seasons"], Season::class.java)
        // A show wins over an episode; with neither, primaryMedia stays null.
        primaryMedia = shows?.firstOrNull() ?: episodes?.firstOrNull()
        // Falls back to episodeId; reading this lateinit field before unwrapRelated throws.
        primaryMediaId = primaryMedia?.id ?: episodeId
    }

    override fun serializeRelated(): Map<String, List<Any>> {
        return listOf(
            "episodes" to episodes,
            "shows" to shows,
            "seasons" to seasons
        ).mapNotNull {
            // Keys whose serialize result is null are left out of the map.
            serialize(it.second)?.let { serialized ->
                it.first to serialized
            }
        }.toMap()
    }
}
