/*
 * Display modes for search: stored history or live query results.
 */
package tv.calnoria.calnoria.search

enum class SearchViewType {
    PreviousSearchResult,
    SearchResult
}
