/*
 * Pushes Start, Failed and Completed statuses into a Subject, and shows or hides a ProgressDialog
 * as those statuses arrive.
 */
package tv.calnoria.calnoria.extensions

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.subjects.Subject
import tv.calnoria.calnoria.base.ActionStatus
import tv.calnoria.calnoria.dialogs.ProgressDialog

fun Subject<ActionStatus>.start() = this.onNext(ActionStatus.Start())

fun Subject<ActionStatus>.failed(error: Throwable) = this.onNext(ActionStatus.Failed(error))

fun Subject<ActionStatus>.completed() = this.onNext(ActionStatus.Completed())

/**
 * Statuses are handled on the Android main thread. Start shows the dialog and every other status
 * dismisses it. With a null dialog each status does nothing, and disposing the returned Disposable
 * stops the handling.
 */
fun Subject<ActionStatus>.subscribeProgress(progressDialog: ProgressDialog?): Disposable =
        this.observeOn(AndroidSchedulers.mainThread())
                .doOnError { println("Fetch error: $it") }
                .subscribe {
                    when (it) {
                        is ActionStatus.Start ->
                            progressDialog?.showDialog()
                        is ActionStatus.Failed ->
                            progressDialog?.dismissDialog()
                        else ->
                            progressDialog?.dismissDialog()
                    }
                }
