/*
 * A plain data class of four paging values, with equality and copy from the data-class form.
 */
package tv.calnoria.calnoria.model

data class Pagination(
    val offset: Int,
    val limit: Int,
    val more: Boolean,
    val total: Int
)
