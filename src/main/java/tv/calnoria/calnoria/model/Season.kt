/*
 * Holds a season's scalar JSON fields plus its related episodes and shows. Jackson skips the
 * relations, and unwrapRelated fills them afterwards from a map keyed "episodes" and "shows".
 * serializeRelated rebuilds that map, and Parcelize writes every constructor property, relations
 * included.
 */
package tv.calnoria.calnoria.model

import android.os.Parcelable

import com.fasterxml.jackson.annotation.JsonIgnore
import com.fasterxml.jackson.annotation.JsonProperty

import java.text.ParseException

import kotlinx.android.parcel.Parcelize

@Parcelize
data class Season(
    val id: String,
    val title: String?,
    val draft: Boolean,
    @JsonProperty("season_number") val seasonNumber: String?,
    @JsonProperty("season_id") val seasonId: String,
    @JsonIgnore var episodes: List<Episode>?,
    @JsonIgnore var shows: List<Show>?
): CanUnpackRelated, Parcelable {
    @Throws(ParseException::class)
    override fun unwrapRelated(related: Map<String, List<Any?>>) {
        // A missing key passes null to unwrapped.
        this.episodes = unwrapped(related["episodes"], Episode::class.java)
        this.shows = unwrapped(related["shows"], Show::class.java)
    }

    // Relations that serialize to null are left out of the map.
    override fun serializeRelated(): Map<String, List<Any?>> {
        return listOf(
            "episodes" to episodes,
            "shows" to shows
        ).mapNotNull { (key, value) ->
            key to (serialize(value) ?: return@mapNotNull null)
        }.toMap()
    }
}
