/*
 * A RecyclerView that toggles a separate empty view as its adapter's data changes. One observer is
 * moved to each new adapter in setAdapter or swapAdapter, and every data callback re-checks
 * visibility.
 */
package tv.calnoria.calnoria.base

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.util.AttributeSet
import android.view.View

class FVNZRecyclerView @JvmOverloads constructor(
  context: Context, attrs: AttributeSet?, defStyle: Int = 0
) : RecyclerView(context, attrs, defStyle) {

  var enableEmptyView = true
  var displayEmptyViewWithoutAdapter = false

  private var emptyView: View? = null
  private val observer = object : AdapterDataObserver() {
    override fun onChanged() {
      super.onChanged()
      checkIfEmpty()
    }

    override fun onItemRangeChanged(positionStart: Int, itemCount: Int) {
      super.onItemRangeChanged(positionStart, itemCount)
      checkIfEmpty()
    }

    override fun onItemRangeRemoved(positionStart: Int, itemCount: Int) {
      super.onItemRangeRemoved(positionStart, itemCount)
      checkIfEmpty()
    }

    override fun onItemRangeInserted(positionStart: Int, itemCount: Int) {
      super.onItemRangeInserted(positionStart, itemCount)
      checkIfEmpty()
    }

  }

  /**
   * Unregisters the old adapter first so its later changes stop toggling the empty view.
   */
  override fun setAdapter(adapter: Adapter<*>?) {
    getAdapter()?.unregisterAdapterDataObserver(observer)
    super.setAdapter(adapter)
    adapter?.registerAdapterDataObserver(observer)
    checkIfEmpty()
  }

  override fun swapAdapter(adapter: Adapter<*>?, removeAndRecycleExistingViews: Boolean) {
    getAdapter()?.unregisterAdapterDataObserver(observer)
    super.swapAdapter(adapter, removeAndRecycleExistingViews)
    adapter?.registerAdapterDataObserver(observer)
    checkIfEmpty()
  }


  /**
   * Visibility is only recomputed on adapter events, so call this before setting the adapter.
   */
  fun setEmptyView(view: View?) {
    emptyView = view
  }

  /**
   * Requires enableEmptyView; then true when the adapter has zero items, or, with no adapter, the
   * value of displayEmptyViewWithoutAdapter.
   */
  private fun shouldDisplayEmptyView(): Boolean {
    return enableEmptyView &&
      adapter?.itemCount?.let {
        it == 0
      } ?: displayEmptyViewWithoutAdapter
  }

  private fun checkIfEmpty() {
    emptyView?.visibility = if (shouldDisplayEmptyView()) VISIBLE else GONE
  }
}
