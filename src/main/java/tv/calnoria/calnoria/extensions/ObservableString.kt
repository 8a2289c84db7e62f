/*
 * A data-binding observable field that holds a String and starts with a given value.
 */
package tv.calnoria.calnoria.extensions

import android.databinding.ObservableField

class ObservableString(initialValue: String) : ObservableField<String>(initialValue)
