/*
 * Drives a login form: the two bound text fields feed validation streams, which combine with the
 * current authentication state to enable or disable the submit button. Calling login builds a
 * request from the field values and sends it through the repository on an IO thread. It turns the
 * response into a User and reports progress through two subjects: mStatus for start, completion
 * and failure, and authStatus for the Pending, InProgress, Success and Failed states. On success
 * the user is also passed to userManager. presentForgotPassword is a separate signal that a view
 * can subscribe to.
 */
package tv.calnoria.calnoria.authentication

import android.databinding.ObservableField
import android.os.Parcelable

import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.rxkotlin.Observables
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.BehaviorSubject
import io.reactivex.subjects.PublishSubject

import kotlinx.android.parcel.IgnoredOnParcel
import kotlinx.android.parcel.Parcelize

import tv.calnoria.calnoria.base.ActionStatus
import tv.calnoria.calnoria.extensions.completed
import tv.calnoria.calnoria.extensions.failed
import tv.calnoria.calnoria.extensions.observe
import tv.calnoria.calnoria.extensions.start
import tv.calnoria.calnoria.extensions.isValidEmailAddress

@Parcelize
class AuthViewModel(
  @IgnoredOnParcel private val repository: AuthService = AuthService.create(),
  @IgnoredOnParcel private val userManager: UserManager = UserManager())
  : Parcelable {

  val mStatus: PublishSubject<ActionStatus>
  /**
   * Seeded with Pending at the end of init, so each subscriber receives the most recent state as
   * soon as it subscribes.
   */
  val authStatus: BehaviorSubject<AuthStatus>

  val email: ObservableField<String>
  val password: ObservableField<String>
  val submitButtonEnabled: ObservableField<Boolean>
  val isValidForm: Observable<Boolean>
  private val emailValidation: Observable<Boolean>
  private val passwordValidation: Observable<Boolean>
  val presentForgotPassword: PublishSubject<Boolean>

  init {
    mStatus = PublishSubject.create<ActionStatus>()
    authStatus = BehaviorSubject.create<AuthStatus>()

    email = ObservableField<String>()
    password = ObservableField<String>()

    // Each stream emits only when validity changes; for example, typing more characters into an
    // address that is already valid emits nothing new.
    emailValidation = email.observe().map { isValidEmailAddress(it) }.distinctUntilChanged()
    passwordValidation = password.observe().map { it.isNotEmpty() }.distinctUntilChanged()

    submitButtonEnabled = ObservableField(false)

    // Emits only after both validation streams have emitted at least once; for example, a valid
    // email with an empty password gives false.
    isValidForm = Observables
      .combineLatest(emailValidation, passwordValidation) { emailValid, passwordValid ->
        emailValid && passwordValid
      }
      .distinctUntilChanged()

    // The submit button is enabled only while the form is valid and no login is in progress
    Observables
      .combineLatest(isValidForm, authStatus.map { it !is AuthStatus.InProgress }) { isFormValid: Boolean, isNotInProgress: Boolean ->
        isFormValid && isNotInProgress
      }
      .subscribeOn(Schedulers.io())
      .observeOn(AndroidSchedulers.mainThread())
      .subscribe {
        submitButtonEnabled.set(it)
      }

    // Gives authStatus its first value, which the combined button stream needs before it can emit.
    authStatus.onNext(AuthStatus.Pending())

    presentForgotPassword = PublishSubject.create<Boolean>()
  }

  private fun makeAuthRequest(): Auth.Request? {
    val emailValue = email.get()
    val passwordValue = password.get()

    // Either field stays null until it is set, in which case no request is built and
    // getLoginAction returns an error Single.
    if (emailValue != null && passwordValue != null) {
      return Auth.Request(emailValue, passwordValue)
    }
    return null
  }

  private fun getLoginAction(): Single<User> {
    val request = makeAuthRequest()
    request?.let {
      return repository.login(it)
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .map { response ->
          return@map UserModelFactory.user(response.data)
        }
    }

    return Single.error<User>(Exception("Invalid request"))
  }

  fun login(): Single<User> {
    // The action is built before any status changes; InProgress disables the submit button until
    // Success or Failed replaces it.
    val loginAction = getLoginAction()
    mStatus.start()
    authStatus.onNext(AuthStatus.InProgress())

    loginAction.subscribe({ user: User ->
      println("Auth: Success $user")
      authStatus.onNext(AuthStatus.Success(user))
      // authStatus moves to Success before the user is stored and before mStatus completes.
      userManager.login(user)
      mStatus.completed()

    }, { error: Throwable ->
      println("Auth: Failed $error")
      error.printStackTrace()
      mStatus.failed(error)
      authStatus.onNext(AuthStatus.Failed(error))
    })

    return loginAction
  }

  fun forgotPassword() {
    presentForgotPassword.onNext(true)
  }
}
