/*
 * Pairs a list of T items with their accompanying Meta.
 */
package tv.calnoria.calnoria.model

data class ListResult<T>(val data: List<T>, val meta: Meta)
