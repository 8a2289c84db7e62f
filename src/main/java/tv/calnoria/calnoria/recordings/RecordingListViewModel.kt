/*
 * Loads recordings from a RecordingManager and exposes the results as Rx subjects for the list
 * screen. Status events report progress, and a separate stream asks the screen to open settings
 * for a selected recording.
 */
package tv.calnoria.calnoria.recordings

import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.BehaviorSubject
import io.reactivex.subjects.PublishSubject

import tv.calnoria.calnoria.base.ActionStatus
import tv.calnoria.calnoria.extensions.completed
import tv.calnoria.calnoria.extensions.failed
import tv.calnoria.calnoria.extensions.start

class RecordingListViewModel(private val manager: RecordingManager = RecordingManager()) {

    /**
     * A PublishSubject, so only events emitted after a subscriber attaches reach it.
     */
    val mStatus: PublishSubject<ActionStatus> = PublishSubject.create()
    /**
     * A BehaviorSubject replays the latest list to late subscribers, such as an adapter attached
     * after a fetch has finished.
     */
    val recordings: BehaviorSubject<List<RecordingViewModel>> = BehaviorSubject.create()
    val presentRecordingSetting: PublishSubject<RecordingSettingViewModel> = PublishSubject.create()

    /**
     * Emits start on the caller's thread, then reads storage on an io thread. Each Recording is
     * wrapped in a RecordingViewModel, and the list is published before completed. An error emits
     * failed, and recordings keeps its previous value.
     */
    fun fetch() {
        mStatus.start()
        manager.getRecordings()
                .subscribeOn(Schedulers.io())
                .map {
                    it.map { recording ->
                        RecordingViewModel(recording)
                    }
                }
                .subscribe({

                    recordings.onNext(it)

                    mStatus.completed()

                }, {
                    mStatus.failed(it)
                })
    }

    /**
     * Builds a settings view model from the selected row's underlying Recording and emits it for
     * the screen to open.
     */
    fun onRecordingSelected(recording: RecordingViewModel) {

        val model = RecordingSettingViewModel(recording.recording)

        presentRecordingSetting.onNext(model)
    }
}
