/*
 * Email checks with Android's Patterns.EMAIL_ADDRESS, where the whole input must match.
 */
package tv.calnoria.calnoria.extensions

import android.util.Patterns

fun isValidEmailAddress(input: String) = Patterns.EMAIL_ADDRESS.matcher(input).matches()

val ValidateEmailAddress: (String) -> Boolean = { it?.let { isValidEmailAddress(it) } ?: false}
