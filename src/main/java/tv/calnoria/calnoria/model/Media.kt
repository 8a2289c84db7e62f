/*
 * Base for polymorphic media entities: Jackson reads the entity_type property and builds a Show
 * for "shows" or an Episode for "episodes". Images, seasons and epgs are not bound from JSON. They
 * are set only by unwrapRelated, from a map of related lists, once the entity exists, and
 * serializeRelated produces the same keyed map in reverse. Subclasses must supply the Parcelable
 * implementation.
 */
package tv.calnoria.calnoria.model

import android.os.Parcelable

import com.fasterxml.jackson.annotation.JsonIgnore
import com.fasterxml.jackson.annotation.JsonProperty
import com.fasterxml.jackson.annotation.JsonSubTypes
import com.fasterxml.jackson.annotation.JsonTypeInfo

import java.text.ParseException
import java.util.Date

@JsonSubTypes(
    JsonSubTypes.Type(name = "shows", value = Show::class),
    JsonSubTypes.Type(name = "episodes", value = Episode::class)
)
@JsonTypeInfo(
    use = JsonTypeInfo.Id.NAME,
    include = JsonTypeInfo.As.PROPERTY,
    property = "entity_type"
)
abstract class Media(
    open val id: String,
    open val categories: List<String>?,
    open val tags: List<String>?,
    open val title: String,
    open val synopsis: String?,
    open val draft: Boolean,
    @JsonIgnore val entityType: MediaType,
    open val isOnDemand: Boolean = false,
    open val isOnAir: Boolean = false,
    open val availableFrom: Date?,
    open val availableTo: Date?,
    @JsonProperty("episode_number") open val episodeNumber: String?
): CanUnpackRelated, Parcelable {
    /**
     * The private setters mean these relations change only through unwrapRelated.
     */
    @JsonIgnore var images: List<Image>? = null
        private set
    @JsonIgnore var seasons: List<Season>? = null
        private set
    @JsonIgnore var epgs: MutableList<EPG>? = null
        private set

    @Throws(ParseException::class)
    override fun unwrapRelated(related: Map<String, List<Any?>>) {
        this.images = unwrapped(related["images"], Image::class.java)
        this.seasons = unwrapped(related["seasons"], Season::class.java)
        // toMutableList copies into a new list, so adding EPGs later leaves the list returned by
        // unwrapped untouched.
        this.epgs = unwrapped(related["epgs"], EPG::class.java)?.toMutableList()
    }

    // Relations that serialize to null are left out of the map.
    override fun serializeRelated(): Map<String, List<Any?>> {
        // The three keys are distinct, so toMap never drops a pair.
        return listOf(
            "images" to images,
            "seasons" to seasons,
            "epgs" to epgs
        ).mapNotNull { (key, value) ->
            key to (serialize(value) ?: return@mapNotNull null)
        }.toMap()
    }
}
