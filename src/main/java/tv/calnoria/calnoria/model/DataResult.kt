/*
 * Holds one value of any type in its read-only data property.
 */
package tv.calnoria.calnoria.model

data class DataResult<T>(val data: T)
