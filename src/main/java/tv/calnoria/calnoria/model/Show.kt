/*
 * A show record that Jackson builds from JSON and that can be passed through Android Parcels. The
 * @JsonProperty names map the snake_case keys onto properties. Every overridden value is forwarded
 * to Media, with the media type fixed to MediaType.Show, and only showId stays local to this
 * class.
 */
package tv.calnoria.calnoria.model

import android.os.Parcelable
import com.fasterxml.jackson.annotation.JsonProperty
import kotlinx.android.parcel.Parcelize
import java.util.Date

/**
 * Parcelize generates the Parcel code from the twelve primary-constructor properties, so adding
 * state elsewhere in the class would not survive parcelling.
 */
@Parcelize
class Show(
        override val id: String,
        override val categories: List<String>?,
        override val tags: List<String>?,
        override val title: String,
        override val synopsis: String?,
        override val draft: Boolean,
        @JsonProperty("on_demand") override val isOnDemand: Boolean,
        @JsonProperty("on_air") override val isOnAir: Boolean,
        @JsonProperty("available_from") override val availableFrom: Date?,
        @JsonProperty("available_to") override val availableTo: Date?,
        @JsonProperty("show_id") val showId: String,
        @JsonProperty("episode_number") override val episodeNumber: String?

) : Media(id,
        categories,
        tags,
        title,
        synopsis,
        draft,
        MediaType.Show,
        isOnDemand,
        isOnAir,
        availableFrom,
        availableTo,
        episodeNumber
), Parcelable
