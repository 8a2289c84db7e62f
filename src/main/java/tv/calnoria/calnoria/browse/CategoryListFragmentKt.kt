@file:JvmName("CategoryListFragmentKt")

package tv.calnoria.calnoria.browse

/**
 * The list order is the display order; the title is shown and the slug identifies the category.
 */
val categories = listOf(
  Category("Comedy", "genres/comedy*"),
  Category("Drama", "genres/drama*"),
  Category("Kids", "genres/kids*"),
  Category("Local", "genres/local*"),
  Category("Reality", "genres/reality*"),
  Category("Movies", "content_type/movie*"),
  Category("News & Factual", "genres/news-and-factual*"),
  Category("Sport", "genres/sport*")
)
