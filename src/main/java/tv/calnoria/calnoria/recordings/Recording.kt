/*
 * Describes one scheduled recording: a media item, its airing window and its repeat frequency.
 * @Parcelize makes it Parcelable so it can travel in Intents and Bundles.
 */
package tv.calnoria.calnoria.recordings

import android.os.Parcelable

import java.util.Date

import kotlinx.android.parcel.Parcelize

@Parcelize
class Recording(val title: String, val start: Date, val end: Date, val mediaId: String, val imageUrl: String? = null, var frequency: RecordingFrequency = RecordingFrequency.SingleEpisode) : Parcelable
