/*
 * Storage contract for recordings: list, add, update and delete are asynchronous Singles, while a
 * lookup by media id returns at once. create has an empty default body.
 */
package tv.calnoria.calnoria.recordings

import io.reactivex.Single

interface RecordingStorage {
    fun findAll(): Single<List<Recording>>
    fun delete(recording: Recording): Single<Boolean>
    fun add(recording: Recording): Single<Boolean>
    fun update(recording: Recording): Single<Boolean>
    fun get(mediaId: String): Recording?
    fun create() { }
}
