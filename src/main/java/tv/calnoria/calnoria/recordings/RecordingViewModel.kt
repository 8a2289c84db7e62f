/*
 * Copies a recording's title and image URL into read-only properties when the view model is
 * constructed.
 */
package tv.calnoria.calnoria.recordings

class RecordingViewModel(val recording: Recording) {

    val title = recording.title
    val imageUrl = recording.imageUrl

}
