/*
 * Converts a model's "related" section between raw JSON-style maps and typed objects. Implementers
 * supply unwrapRelated, which receives a map of keys to lists of raw values, and serializeRelated;
 * both are bound to the "related" JSON property. The default helpers do the per-list work.
 * serialize turns values into JsonNode trees. unwrapped builds Show, Episode, Season and EPG by
 * hand from map entries, recursing into nested lists, and hands any other type to the shared
 * object mapper.
 */
package tv.calnoria.calnoria.model

import com.fasterxml.jackson.annotation.JsonProperty
import com.fasterxml.jackson.databind.JsonNode
import java.text.ParseException
import java.text.SimpleDateFormat
import tv.calnoria.calnoria.utils.AppModuleProvider

interface CanUnpackRelated {
    /**
     * On a one-argument method Jackson treats this as the setter, so the incoming "related" object
     * is passed here; ParseException comes from date parsing in unwrapped.
     */
    @JsonProperty("related")
    @Throws(ParseException::class)
    fun unwrapRelated(related :Map<String, List<Any?>>)

    /**
     * The same property name marks the getter side, so the returned map is written out as
     * "related".
     */
    @JsonProperty("related")
    fun serializeRelated() :Map<String, List<Any?>>

    /**
     * A null list gives null and an empty list gives an empty list.
     */
    fun <T> serialize(list: List<T>?) :List<JsonNode>? {
        return list?.map { json ->
            AppModuleProvider.objectMapper.convertValue(json,JsonNode::class.java)
        }
    }

    @Throws(ParseException::class)
    fun <T> unwrapped(list :List<Any?>?, elementType: Class<out T>) :List<T>? {
        return list?.map { json ->
            when (elementType) {
                Show::class.java -> {
                    json as Map<String, Any>
                    // on_demand and on_air use safe casts, so absent or non-boolean values become
                    // false, while title, draft and show_id must be present.
                    Show(
                        (json["id"] as String?)!!,
                        json["categories"] as List<String>?,
                        json["tags"] as List<String>?,
                        json["title"] as String,
                        json["synopsis"] as String?,
                        json["draft"] as Boolean,
                        json["on_demand"] as? Boolean ?: false,
                        json["on_air"] as? Boolean ?: false,
                        (json["available_from"] as String?)?.let {
                            // The Z pattern letter expects a numeric offset, as in
                            // "2021-03-04T10:00:00+0100"; text that does not match throws
                            // ParseException.
                            SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ").parse(it)
                        },
                        (json["available_to"] as String?)?.let {
                            SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ").parse(it)
                        },
                        json["show_id"] as String,
                        json["episode_number"] as String?
                    )
                }
                // Only broadcaster is required beyond the shared fields; the episode number and
                // ids may be null.
                Episode::class.java -> {
                    json as Map<String, Any>
                    Episode(
                        (json["id"] as String?)!!,
                        json["categories"] as List<String>?,
                        json["tags"] as List<String>?,
                        json["title"] as String,
                        json["synopsis"] as String?,
                        json["draft"] as Boolean,
                        json["on_demand"] as? Boolean ?: false,
                        json["on_air"] as? Boolean ?: false,
                        (json["available_from"] as String?)?.let {
                            SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ").parse(it)
                        },
                        (json["available_to"] as String?)?.let {
                            SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ").parse(it)
                        },
                        (json["episode_number"] as String?),
                        (json["media_id"] as String?),
                        (json["episode_id"] as String?),
                        json["broadcaster"] as String,
                    )
                }
                // Nested "episodes" and "shows" lists are unwrapped by this same method, so their
                // items follow the Episode and Show rules.
                Season::class.java -> {
                    json as Map<String, Any>
                    Season(
                        (json["id"] as String?)!!,
                        json["title"] as String?,
                        json["draft"] as Boolean,
                        (json["season_number"] as String?),
                        (json["season_id"] as String),
                        unwrapped(json["episodes"] as List<Any?>?, Episode::class.java),
                        unwrapped(json["shows"] as List<Any?>?, Show::class.java),
                    )
                }
                // The !! after each date makes a missing start or end throw rather than pass null.
                // lcn and dth_lcn use safe casts, so any value that is not an Int becomes null.
                EPG::class.java -> {
                    json as Map<String, Any>
                    EPG(
                        (json["id"] as String?)!!,
                        json["channel_id"] as String,
                        json["channel_name"] as String,
                        json["duration"] as String,
                        (json["dvb_triplet"] as String),
                        (json["start"] as String?)?.let {
                            SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ").parse(it)
                        }!!,
                        (json["end"] as String?)?.let {
                            SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ").parse(it)
                        }!!,
                        json["episode_id"] as String,
                        json["lcn"] as? Int,
                        json["dth_lcn"] as? Int,
                        (json["tags"] as? List<String>),
                        unwrapped(json["episodes"] as? List<Any?>, Episode::class.java),
                        unwrapped(json["shows"] as? List<Any?>, Show::class.java),
                        unwrapped(json["seasons"] as? List<Any?>, Season::class.java)
                    )
                }
                else -> {
                    AppModuleProvider.objectMapper.convertValue(json, elementType)
                }
            } as T
        }
    }
}
