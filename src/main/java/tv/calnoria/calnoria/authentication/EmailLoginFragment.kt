/*
 * Runs the email login screen on top of an AuthViewModel that callers pass in through newInstance
 * as a Parcelable argument. onCreate reads that model and subscribes to its streams. Form validity
 * is only printed, mStatus drives a progress dialog, an in-progress auth status hides the keyboard
 * and clears field focus, and forgot-password requests navigate away. onCreateView prefills the
 * email from shared preferences and binds the model to the layout, and the password field's send
 * key calls login. All subscriptions share one CompositeDisposable that onDestroy clears.
 */
package tv.calnoria.calnoria.authentication

import android.os.Bundle
import android.os.Parcelable
import android.preference.PreferenceManager
import android.support.design.widget.TextInputEditText
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentTransaction
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import io.reactivex.schedulers.Schedulers

import tv.calnoria.calnoria.R
import tv.calnoria.calnoria.activity.MainActivity
import tv.calnoria.calnoria.databinding.FragmentEmailLoginBinding
import tv.calnoria.calnoria.dialogs.ProgressDialog
import tv.calnoria.calnoria.extensions.subscribeProgress

class EmailLoginFragment : Fragment() {

    private lateinit var viewModel: AuthViewModel

    private lateinit var progressDialog: ProgressDialog

    private val disposables: CompositeDisposable = CompositeDisposable()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The non-null cast throws if the arguments were not set by newInstance, so the fragment
        // must be created through it; every subscription below depends on this model.
        viewModel = arguments?.getParcelable<Parcelable>(ARG_VIEW_MODEL) as AuthViewModel

        // The dialog is built once against the host activity, which is attached by the time
        // onCreate runs.
        progressDialog = ProgressDialog(activity!!)

        // Validity is observed off the main thread and only written to standard output; nothing
        // here enables or disables the form.
        viewModel
                .isValidForm
                .subscribeOn(Schedulers.io())
                .subscribe {
                    println("is valid form $it")
                }
                .addTo(disposables)

        // Ties the model's mStatus stream to the progress dialog through the subscribeProgress
        // extension.
        viewModel.mStatus.subscribeProgress(progressDialog).addTo(disposables)

        // Results are moved to the main thread because the handler touches the keyboard and views;
        // only the InProgress state acts, and every other state is ignored.
        viewModel.authStatus
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { authStatus ->

                    when(authStatus) {

                        is AuthStatus.InProgress -> {
                            val inputMethodManager = activity?.getSystemService(android.content.Context.INPUT_METHOD_SERVICE) as InputMethodManager
                            // Hides the soft keyboard for whichever view has focus;
                            // HIDE_NOT_ALWAYS leaves it shown if it was originally opened with
                            // SHOW_FORCED.
                            inputMethodManager.hideSoftInputFromWindow(activity?.currentFocus?.windowToken, InputMethodManager.HIDE_NOT_ALWAYS)

                            view!!.findViewById<TextInputEditText>(R.id.input_email).clearFocus()
                            view!!.findViewById<TextInputEditText>(R.id.input_password).clearFocus()

                        }
                        else -> {}
                    }

                }
                .addTo(disposables)

        // Each emission opens the forgot-password screen; the emitted value itself is not used.
        viewModel.presentForgotPassword
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    this@EmailLoginFragment.startForgotPassword()
                }
                .addTo(disposables)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Disposes every subscription made in onCreate so the model's streams stop calling into a
        // destroyed fragment; clear keeps the container reusable.
        disposables.clear()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val fragmentEmailLoginBinding = FragmentEmailLoginBinding.inflate(inflater, container, false)

        // Inject last user email entered
        viewModel.email.set(
                PreferenceManager.getDefaultSharedPreferences(context)
                        ?.getString("pref_key_user_email", "")
        )

        fragmentEmailLoginBinding.viewModel = viewModel

        return fragmentEmailLoginBinding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The keyboard's send action on the password field submits the login; returning true
        // consumes it, while false leaves other actions to their default handling.
        this.view!!.findViewById<TextInputEditText>(R.id.input_password).setOnEditorActionListener { v, actionId, event ->

            when(actionId) {
                EditorInfo.IME_ACTION_SEND -> {
                    v.clearFocus()
                    viewModel.login()

                    true
                }

                else -> {
                    false
                }
            }
        }
    }

    private fun startForgotPassword() {
        // Does nothing when the model holds no email, though an empty string still navigates; the
        // as? cast also skips navigation when the host is not a MainActivity.
        viewModel.email.get()?.let { inputEmail ->
            val mainActivity = activity as? MainActivity
            mainActivity?.navigator?.navigateTo(ForgotPasswordFragment.newInstance(inputEmail),
                    transition = FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
        }
    }

    companion object {

        private const val ARG_VIEW_MODEL = "view-model"

        @JvmStatic
        fun newInstance(viewModel: AuthViewModel) = EmailLoginFragment().apply {
            arguments = Bundle().apply {
                putParcelable(ARG_VIEW_MODEL, viewModel)
            }
        }
    }
}
