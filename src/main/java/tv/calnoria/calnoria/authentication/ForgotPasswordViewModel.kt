/*
 * Holds the forgot-password form state and sends the reset request through AuthService. The email
 * field feeds a validation stream, and together with the status subject it decides whether submit
 * is enabled. onSubmit pushes Start, then Completed or Failed, into the status subject that the
 * fragment watches.
 */
package tv.calnoria.calnoria.authentication

import android.databinding.ObservableField
import android.os.Parcelable
import io.reactivex.Observable
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.PublishSubject
import kotlinx.android.parcel.Parcelize
import tv.calnoria.calnoria.base.ActionStatus
import tv.calnoria.calnoria.extensions.ValidateEmailAddress
import tv.calnoria.calnoria.extensions.completed
import tv.calnoria.calnoria.extensions.failed
import tv.calnoria.calnoria.extensions.observe
import tv.calnoria.calnoria.extensions.start
import tv.calnoria.calnoria.utils.AppModuleProvider

/**
 * Parcelize writes only inputEmail, so an unparcelled copy reruns init and refills email from it.
 */
@Parcelize
class ForgotPasswordViewModel(private val inputEmail: String?) : Parcelable {

    // declarations
    val email = ObservableField<String>()
    val status = PublishSubject.create<ActionStatus>()
    val isSubmitButtonEnabled = ObservableField(false)
    val emailValidation: Observable<Boolean>

    // repository
    private val repository = AuthService.create()


    // here is the place to put all your observers
    init {
        emailValidation = email.observe().map(ValidateEmailAddress)

        // stream
        emailValidation.mergeWith(status.map { it !is ActionStatus.Start }).subscribe {
            isSubmitButtonEnabled.set(it)
        }

        // filling auto email input
        if (inputEmail != null) email.set(inputEmail)
    }

    private val emailInvalidError = Error("Email cannot be empty")

    fun onSubmit() {
        // A null email fails at once, with no request.
        val email = this.email.get() ?: return this.status.failed(emailInvalidError)
        val fields = ForgotPassword.Request(email, AppModuleProvider.authApiClientId)
        repository.forgotPassword(fields).subscribeOn(Schedulers.io())
                .doOnSubscribe { status.start() }
                .subscribe(
                        { status.completed() },
                        {
                            println("Auth failed: $it")
                            status.failed(it)
                        }
                )
    }
}
