/*
 * A parcelable browse category pairing a display title with a slug.
 */
package tv.calnoria.calnoria.browse

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

@Parcelize
data class Category(val title: String, val slug: String): Parcelable
