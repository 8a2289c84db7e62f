/*
 * Gives callers one entry point to recording storage. Reads and writes go straight to a
 * RecordingStorage, which defaults to RecordingStorageImpl, and come back as Singles. The class
 * also builds a new Recording for a media item's next airing.
 */
package tv.calnoria.calnoria.recordings

import io.reactivex.Single

import tv.calnoria.calnoria.extensions.getNextAiringEPG
import tv.calnoria.calnoria.model.Media

class RecordingManager(private val store: RecordingStorage = RecordingStorageImpl()) {

    fun getRecordings(): Single<List<Recording>> {
        return store.findAll()
    }

    fun delete(recording: Recording): Single<Boolean> {
        return store.delete(recording)
    }

    fun add(recording: Recording): Single<Boolean> {
        return store.add(recording)
    }

    fun update(recording: Recording): Single<Boolean> {
        return store.update(recording)
    }

    /**
     * Unlike RecordingFactory, sets no imageUrl. Returns null when the media has no upcoming guide
     * entry.
     */
    fun create(media: Media): Recording? {
        val epg = media.getNextAiringEPG()
        if (epg != null) {
            return Recording(title = media.title,
                    mediaId = media.id,
                    start = epg.start,
                    end = epg.end)
        }
        return null
    }

    /**
     * Looks up a recording by media id, synchronously, returning whatever the store gives back,
     * possibly null.
     */
    fun getRecording(mediaId: String): Recording? {
        return store.get(mediaId)
    }
}
