/*
 * Binds each Category to a row showing its title and forwards row taps to an optional listener.
 * One shared click listener serves all rows; it finds the tapped category through the tag set
 * during binding.
 */
package tv.calnoria.calnoria.browse

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import tv.calnoria.calnoria.R

/**
 * [RecyclerView.Adapter] that can display a [Category] and makes a call to the
 * specified [OnCategoryInteractionListener].
 */
class CategoryListRecyclerViewAdapter(
  private val mCategories: List<Category>,
  private val mListener: OnCategoryInteractionListener?
) : RecyclerView.Adapter<CategoryListRecyclerViewAdapter.CategoryViewHolder>() {

  /**
   * A tap does nothing if the row's tag is not a Category or the listener is null.
   */
  private val mOnClickListener: View.OnClickListener = object : View.OnClickListener {
    override fun onClick(view: View) {
      val category = view.tag as? Category
      category?.let {
        mListener?.onCategorySelected(it)
      }
    }
  }

  override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CategoryViewHolder {
    val view = LayoutInflater.from(parent.context)
      .inflate(R.layout.fragment_category_list_item, parent, false)
    return CategoryViewHolder(view)
  }

  override fun onBindViewHolder(holder: CategoryViewHolder, position: Int) {
    val category = mCategories[position]
    holder.bind(category)
    holder.mView.apply {
      // The tag is reset on every bind, so a recycled row reports its current category.
      tag = category
      setOnClickListener(mOnClickListener)
    }
  }

  override fun getItemCount(): Int = mCategories.size

  inner class CategoryViewHolder(val mView: View): RecyclerView.ViewHolder(mView) {

    /**
     * The row layout must contain a category_title view.
     */
    private val mTitleView: TextView = mView.findViewById(R.id.category_title)

    fun bind(category: Category) {
      mTitleView.text = category.title
    }
  }
}
