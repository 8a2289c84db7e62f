package tv.calnoria.calnoria.authentication

import android.util.Base64

import kotlin.text.Charsets

// URL-safe Base64 variant: '+' and '/' are exchanged for '-' and '_'
internal fun simpleEncoder(value: String): String = Base64.encode(value.toByteArray(Charsets.UTF_8), Base64.DEFAULT)
  .toString(Charsets.UTF_8)
  .replace("+", "-")
  .replace("/", "_")

/**
 * Undoes the '-' and '_' swap made by simpleEncoder so standard Base64 decoding accepts the text.
 */
internal fun simpleDecoder(value: String): String = Base64.decode(
  value
    .replace("-", "+")
    .replace("_", "/"), Base64.DEFAULT)
  .toString(Charsets.UTF_8)
