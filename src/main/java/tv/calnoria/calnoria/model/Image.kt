/*
 * Describes an image by id, url and categories; Jackson routes its tags JSON field through the
 * private parseTags and serializeTags methods, which derive a Type from the tags and keep the raw
 * list for writing back.
 */
package tv.calnoria.calnoria.model

import com.fasterxml.jackson.annotation.JsonIgnore
import com.fasterxml.jackson.annotation.JsonProperty

data class Image(
    val id: String,
    val url: String,
    val categories: List<String>?
) {
    enum class Type(val value: String? = null) {
        WithTitle("show-image-titled"),
        WithoutTitle("show-image-untitled"),
        ChannelLogoDark("channel-logo-dark"),
        ChannelLogoLight("channel-logo-light"),
        Normal;
    }

    @JsonIgnore
    private var tags: List<String>? = null
    @JsonIgnore
    var type: Type = Type.Normal
        private set
    // The first type whose tag is present (or which has no tag) decides the image type
    @JsonProperty("tags")
    private fun parseTags(tags: List<String>?) {
        // With tags [channel-logo-dark, show-image-titled], WithTitle wins by list order; null or
        // empty tags reach Normal, whose null value always matches.
        type = listOf(
            Type.WithTitle,
            Type.WithoutTitle,
            Type.ChannelLogoDark,
            Type.ChannelLogoLight,
            Type.Normal
        ).firstOrNull { it.value == null || tags?.contains(it.value) == true } ?: Type.Normal
        this.tags = tags
    }
    @JsonProperty("tags")
    private fun serializeTags(): List<String>? {
        return tags
    }
}
