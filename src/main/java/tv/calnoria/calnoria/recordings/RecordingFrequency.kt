/*
 * Whether a recording covers one airing or the whole series.
 */
package tv.calnoria.calnoria.recordings

enum class RecordingFrequency {
    SingleEpisode,
    Series,
}
