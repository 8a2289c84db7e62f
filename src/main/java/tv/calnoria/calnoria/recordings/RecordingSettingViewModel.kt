/*
 * Holds the editable state for one recording: its title, air-date text and one checkable option
 * per RecordingFrequency value. Row taps keep at most one option checked. onSubmit updates the
 * recording with the checked frequency, or deletes it when none is checked, and publishes the
 * outcome on the submission subject.
 */
package tv.calnoria.calnoria.recordings

import android.os.Parcelable
import io.reactivex.subjects.BehaviorSubject
import kotlinx.android.parcel.Parcelize
import tv.calnoria.calnoria.base.SubmissionResult
import tv.calnoria.calnoria.extensions.toAirDateText

@Parcelize
class RecordingSettingViewModel(
        val recording: Recording) : Parcelable {

    private val manager = RecordingManager()

    val title = recording.title

    val airDateText = ((recording.start to recording.end).toAirDateText())

    /**
     * One option per enum value, pre-checked only where it equals the recording's current
     * frequency.
     */
    val frequencyOptions = RecordingFrequency.values().map {
        FrequencyOption(it, recording.frequency == it)
    }

    // With no frequency checked the recording is deleted, otherwise it is updated
    fun onSubmit() {
        val selectedFrequency = frequencyOptions.firstOrNull { it.isChecked }?.frequency
        (if (selectedFrequency != null) {
            recording.frequency = selectedFrequency
            // Errors are turned into a result carrying the error, so submission still gets a value
            // on failure.
            manager.update(recording).map { SubmissionResult.Create() }.onErrorReturn { SubmissionResult.Create(it) }
        } else {
            manager.delete(recording).map { SubmissionResult.Delete() }.onErrorReturn { SubmissionResult.Delete(it) }
        }).subscribe { result, e ->
            println("Recording: $e")
            submission.onNext(result)
        }
    }

    val submission: BehaviorSubject<SubmissionResult> = BehaviorSubject.create()

    /**
     * Toggles the tapped option and clears all others. Example: with options A, B, C and B
     * checked, tapping position 1 leaves none checked, so onSubmit would delete.
     */
    fun onOptionSelected(position: Int) {
        frequencyOptions.forEachIndexed { index, option ->
            if (index == position) {
                option.isChecked = !option.isChecked
            } else {
                option.isChecked = false
            }
        }
    }
}
