/*
 * Wraps one media item for list display, caching its title and thumbnail URL at construction and
 * offering helpers that pass its identity through an Intent and highlight a search match.
 */
package tv.calnoria.calnoria.media

import android.content.Intent
import tv.calnoria.calnoria.extensions.primaryImage
import tv.calnoria.calnoria.extensions.thumbnail
import tv.calnoria.calnoria.model.Media

abstract class MediaViewModel(val media: Media) {
    val title = media.title
    val thumbnailUrl = media
            .primaryImage()
            ?.thumbnail()

    fun prepareIntent(intent: Intent?) {
        intent?.let {
            it.putExtra("media_id", media.id)
            it.putExtra("media_title", media.title)
            it.putExtra("media_type", media.entityType.value)
        }
    }

    fun getSearchTitle(searchQuery: String): String = when {
        this.title.contains(searchQuery, true) -> {
            val first = this.title.indexOf(searchQuery, ignoreCase = true)
            val last = first + searchQuery.length
            val matchedText = this.title.substring(startIndex = first, endIndex = last)

            // Every case-insensitive match takes the first match's casing, e.g. title "Star stars"
            // with query "STAR" becomes two "Star" spans.
            this.title.replace(searchQuery, "<font color='#ffffff'>$matchedText</font>", true)
        }
        else -> this.title
    }
}
