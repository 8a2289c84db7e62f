/*
 * Holds one process-wide, mutable in-memory list of recordings.
 */
package tv.calnoria.calnoria.recordings

internal object RecordingHelpers {
    val dataSource = mutableListOf<Recording>()
}
