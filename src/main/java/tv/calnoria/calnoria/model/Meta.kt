/*
 * Wraps a single Pagination so it travels as one value.
 */
package tv.calnoria.calnoria.model

data class Meta(
    val pagination: Pagination
)
