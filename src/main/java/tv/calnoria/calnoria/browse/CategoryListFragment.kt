/*
 * Shows the fixed categories list in a linear or grid RecyclerView and reacts to taps. Selecting a
 * category pushes a MediaListFragment through the MainActivity navigator and puts the category
 * title in the toolbar, while the options menu pass sets the genre browse title. Column count
 * comes from the arguments written by newInstance.
 */
package tv.calnoria.calnoria.browse

import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentTransaction
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.util.Log
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import tv.calnoria.calnoria.R
import tv.calnoria.calnoria.activity.MainActivity
import tv.calnoria.calnoria.media.MediaListFragment

/**
 * A fragment representing a list of categories.
 */
class CategoryListFragment : Fragment(), OnCategoryInteractionListener {

  /**
   * Stays 1 when no arguments are set; a bundle without the key yields 0, which still selects the
   * linear layout.
   */
  private var columnCount = 1

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)

    arguments?.let {
      columnCount = it.getInt(ARG_COLUMN_COUNT)
    }
  }

  override fun onCreateView(
    inflater: LayoutInflater, container: ViewGroup?,
    savedInstanceState: Bundle?
  ): View? {

    val view = inflater.inflate(R.layout.fragment_category_list, container, false)
    (view as? RecyclerView)?.let {
      it.layoutManager = if (columnCount <= 1) {
        LinearLayoutManager(it.context)
      } else {
        GridLayoutManager(it.context, columnCount)
      }
      it.adapter = CategoryListRecyclerViewAdapter(
        categories, this@CategoryListFragment)
    }
    // Needed so onPrepareOptionsMenu runs and sets the toolbar title.
    setHasOptionsMenu(true)
    return view
  }

  override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
    super.onCreateOptionsMenu(menu, inflater)
  }

  override fun onPrepareOptionsMenu(menu: Menu) {
    super.onPrepareOptionsMenu(menu)
    // Nothing happens if the fragment is detached or the host is not a MainActivity.
    context?.getString(R.string.nav_item_browse_by_genre)?.let { title ->
      (activity as? MainActivity)?.navigator?.updateTitleView(title)
    }
  }

  override fun onCategorySelected(category: Category) {
    Log.d("CategoryListFragment", category.title)
    (activity as? MainActivity)?.let {
      val fragment = MediaListFragment.newInstance(1, category)
      it.navigator.navigateTo(fragment, transition = FragmentTransaction.TRANSIT_FRAGMENT_OPEN)

      // Overrides the toolbar title with the category name; skipped if that view is missing.
      it.findViewById<TextView>(R.id.toolbar_title_view)?.apply {
        text = category.title
        visibility = View.VISIBLE
      }
    }
  }

  companion object {

    const val ARG_COLUMN_COUNT = "column-count"

    @JvmStatic
    fun newInstance(columnCount: Int) =
      CategoryListFragment().apply {
        arguments = Bundle().apply {
          putInt(ARG_COLUMN_COUNT, columnCount)
        }
      }
  }
}

/**
 * Shared top-level list; its order is the display order of the rows.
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
