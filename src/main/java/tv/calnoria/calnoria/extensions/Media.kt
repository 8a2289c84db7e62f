package tv.calnoria.calnoria.extensions

import tv.calnoria.calnoria.model.EPG
import tv.calnoria.calnoria.model.Image
import tv.calnoria.calnoria.model.Media

/**
 * getNextAiringEPG() Extension to return the next airing epg.
 *
 * If an epgId is supplied then it will check if the epgId has a match in the media.epgs and if no match
 * is found null is returned.
 *
 * If an epgId is not supplied then the first epg is returned as it is expected that epgs are ordered by start_time/date ascending.
 *
 * @param
 * epgId - Optional epgId to check if it matches an epg in the media.epgs.
 *
 * @return
 * EPG? - Null when no epgs exist or the supplied epgId has no match.
 */
fun Media.getNextAiringEPG(epgId: String? = null): EPG? {
    // Takes the head of the list, relying on epgs being sorted by start time.
    if (epgId == null) {
        return epgs?.firstOrNull()
    }
    // Null epgs or no matching id both give null.
    return epgs?.firstOrNull { it.id == epgId }
}

/**
 * getNextAiringEPG(channelId) Extension to return the next airing epg given the specified channelId.
 *
 * The epg matching the epgId in the (channel filtered) media.epgs is returned; if there is no match
 * the first epg matching the channelId is returned as it is expected that
 * the epgs are ordered by start_time/date ascending.
 *
 * @param
 * channelId The channelId to be filtered to.
 * epgId - Optional epgId to check if it matches an epg in the media.epgs.
 *
 * @return
 * EPG? - Will always return an epg unless no epgs exist for the channel.
 *
 */
fun Media.getNextAiringEPG(channelId: String, epgId: String? = null): EPG? =
        epgs?.filter { it.channelId == channelId }
                ?.let {
                    // This return leaves getNextAiringEPG itself, since forEach is inline,
                    // skipping the fallback.
                    it.forEach { epg ->
                        if (epg.id == epgId)
                            return epg
                    }
                    // With no id match, falls back to the channel's first EPG, or null if it has
                    // none.
                    it.firstOrNull()
                }

/**
 * Null when images is null or empty.
 */
fun Media.primaryImage(type: Image.Type = Image.Type.WithTitle) =
        images?.first(type, true)
