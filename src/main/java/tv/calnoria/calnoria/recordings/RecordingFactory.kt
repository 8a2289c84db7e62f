/*
 * Builds Recording objects from media and programme-guide entries. Each path returns null when the
 * data needed for an airing window or a title is missing.
 */
package tv.calnoria.calnoria.recordings

import tv.calnoria.calnoria.extensions.cover
import tv.calnoria.calnoria.extensions.getNextAiringEPG
import tv.calnoria.calnoria.extensions.primaryImage
import tv.calnoria.calnoria.model.EPG
import tv.calnoria.calnoria.model.Media

object RecordingFactory {

    /**
     * Uses the media's next airing guide entry for start and end; with no upcoming airing, no
     * recording is made. The frequency is left at its SingleEpisode default.
     */
    fun create(media: Media): Recording? {
        val epg = media.getNextAiringEPG()
        if (epg != null) {
            return Recording(title = media.title,
                    mediaId = media.id,
                    start = epg.start,
                    end = epg.end,
                    imageUrl = media.primaryImage()?.cover())
        }
        return null
    }

    /**
     * When no media is passed, the entry's primaryMedia is used; if that is also null, no
     * recording is made. imageUrl is null when the media has no primary image.
     */
    fun create(epg: EPG, media: Media? = epg.primaryMedia): Recording? {
        if (media != null) {
            return Recording(title = media.title,
                    mediaId = media.id,
                    start = epg.start,
                    end = epg.end,
                    imageUrl = media.primaryImage()?.cover())
        }
        return null
    }
}
