/*
 * A spinner that offers today plus the following seven days and publishes the chosen day through a
 * BehaviorSubject. The init block gives the adapter the view model's dates and sets the view model
 * as the selection listener, so each selection emits the matching Date.
 */
package tv.calnoria.calnoria.tvguide

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.AdapterView
import android.widget.Spinner
import io.reactivex.subjects.BehaviorSubject
import java.util.Calendar
import java.util.Date

class TVGuideDaySelector @JvmOverloads constructor(
    context: Context, attributeSet: AttributeSet? = null)
    : Spinner(context, attributeSet) {

    val viewModel = DayViewModel()

    init {
        adapter = DaySpinnerAdapter(viewModel.dates, context)
        setSelection(0)
        onItemSelectedListener = viewModel
        isClickable = true
    }

    class DayViewModel: AdapterView.OnItemSelectedListener {

        val selectedDay: BehaviorSubject<Date> = BehaviorSubject.create()
        /**
         * The range 0..7 is inclusive and gives eight dates. Each date keeps the current time of
         * day.
         */
        val dates = (0..7).map {
            val calendar = Calendar.getInstance()
            calendar.add(Calendar.DAY_OF_MONTH, it)
            calendar.time
        }

        override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
            // The position indexes the same dates list the adapter shows.
            val date = dates[position]
            selectedDay.onNext(date)
        }

        override fun onNothingSelected(parent: AdapterView<*>?) {
        }
    }
}
