package tv.calnoria.calnoria.extensions

import android.support.v4.app.Fragment
import android.view.View

/**
 * The support library in use has no requireView; this gives the same: the fragment's view, or an
 * IllegalStateException while it has none.
 */
fun Fragment.requireView(): View = view ?: throw IllegalStateException("Fragment $this has no view")
