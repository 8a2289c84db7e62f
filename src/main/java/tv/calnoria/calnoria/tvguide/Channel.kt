/*
 * Channel record mapped from JSON, whose display name defaults to the channel code id.
 */
package tv.calnoria.calnoria.tvguide

import com.fasterxml.jackson.annotation.JsonProperty

data class Channel(
    @JsonProperty("channel_code") val id: String,
    val name: String = id,
    val dvbTriplet: String?,
    @JsonProperty("dth_dvb_triplet") val dthDvbTriplets: String?
)
