/*
 * Models an episode as a Media subtype whose overridden fields are handed to the Media constructor
 * with the type fixed to MediaType.Episode, while mediaId, episodeId and broadcaster are extra
 * fields bound from snake_case JSON keys.
 */
package tv.calnoria.calnoria.model

import android.os.Parcelable
import com.fasterxml.jackson.annotation.JsonProperty
import java.util.Date
import kotlinx.android.parcel.Parcelize

/**
 * episodeNumber is passed by name, so any Media parameters before it that are not passed must have
 * defaults.
 */
@Parcelize
class Episode(
    override val id: String,
    override val categories: List<String>?,
    override val tags: List<String>?,
    override val title: String,
    override val synopsis: String?,
    override val draft: Boolean,
    @JsonProperty("on_demand")
    override val isOnDemand: Boolean,
    @JsonProperty("on_air")
    override val isOnAir: Boolean,
    @JsonProperty("available_from")
    override val availableFrom: Date?,
    @JsonProperty("available_to")
    override val availableTo: Date?,
    @JsonProperty("episode_number")
    override val episodeNumber: String?,
    @JsonProperty("media_id")
    val mediaId: String?,
    @JsonProperty("episode_id")
    val episodeId: String?,
    @JsonProperty("broadcaster")
    val broadcaster: String
) : Media(
    id,
    categories,
    tags,
    title,
    synopsis,
    draft,
    MediaType.Episode,
    isOnDemand,
    isOnAir,
    availableFrom,
    availableTo,
    episodeNumber = episodeNumber
), Parcelable
