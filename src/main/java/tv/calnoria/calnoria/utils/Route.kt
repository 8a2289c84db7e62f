/*
 * Wraps a single integer resource ID in a value-compared data class.
 */
package tv.calnoria.calnoria.utils

data class Route(val resourceId: Int)
