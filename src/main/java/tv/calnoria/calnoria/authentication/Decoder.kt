/*
 * String extensions round-trip text through Base64 of its UTF-8 bytes; simpleDecoder restores '+'
 * and '/' before decoding, which undoes simpleEncoder's substitutions.
 */
package tv.calnoria.calnoria.authentication

import android.util.Base64

import kotlin.text.Charsets

// URL-safe Base64 variant: '+' and '/' are exchanged for '-' and '_'
internal fun String.simpleEncoder(): String = Base64.encode(toByteArray(Charsets.UTF_8), Base64.DEFAULT)
  .toString(Charsets.UTF_8)
  .replace("+", "-")
  .replace("/", "_")

internal fun String.simpleDecoder(): String = Base64.decode(
  this
    .replace("-", "+")
    .replace("_", "/"), Base64.DEFAULT)
  .toString(Charsets.UTF_8)
