/*
 * Callback contract through which an implementer receives the Category that was selected.
 */
package tv.calnoria.calnoria.browse

interface OnCategoryInteractionListener {
    fun onCategorySelected(category: Category)
}
