/*
 * Keeps recordings in a mutable list taken from RecordingHelpers. Every change happens at once,
 * and the method returns an already finished Single that holds true.
 */
package tv.calnoria.calnoria.recordings

import io.reactivex.Single

class RecordingStorageImpl : RecordingStorage {

    private val dataSource = RecordingHelpers.dataSource

    override fun create() {
        super.create()
    }

    /**
     * Emits the list itself, not a copy, so later add, update or delete calls change what
     * subscribers already hold.
     */
    override fun findAll(): Single<List<Recording>> = Single.just(dataSource)

    override fun delete(recording: Recording): Single<Boolean> {
        // Removes every entry with this mediaId, not just the first.
        dataSource.removeAll { it.mediaId == recording.mediaId }
        return Single.just(true)
    }

    override fun add(recording: Recording): Single<Boolean> {
        dataSource.add(recording)
        return Single.just(true)
    }

    override fun update(recording: Recording): Single<Boolean> {
        // Replaces only the first entry with this mediaId and appends the new one, so an updated
        // recording moves to the end of the list.
        dataSource.firstOrNull { it.mediaId == recording.mediaId }?.let {
            dataSource.remove(it)
        }
        dataSource.add(recording)
        return Single.just(true)
    }

    override fun get(mediaId: String): Recording? {
        return dataSource.firstOrNull { it.mediaId == mediaId }
    }
}
