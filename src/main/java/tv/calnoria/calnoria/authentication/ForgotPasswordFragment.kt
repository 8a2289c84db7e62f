/*
 * Shows the forgot-password form and drives it from a view model read out of the fragment
 * arguments. onCreate connects the view model's status stream to a progress dialog and to the
 * success and failure handlers. onCreateView binds the layout to the same view model, and
 * onViewCreated lets the keyboard's done action submit. On completion this screen is swapped for
 * the confirmation screen, which gets the same view model.
 */
package tv.calnoria.calnoria.authentication

import android.os.Bundle
import android.support.design.widget.TextInputEditText
import android.support.design.widget.TextInputLayout
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentTransaction
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import tv.calnoria.calnoria.R
import tv.calnoria.calnoria.activity.MainActivity
import tv.calnoria.calnoria.base.ActionStatus
import tv.calnoria.calnoria.databinding.FragmentResetPasswordBinding
import tv.calnoria.calnoria.dialogs.ProgressDialog
import tv.calnoria.calnoria.extensions.subscribeProgress

class ForgotPasswordFragment : Fragment() {

    private lateinit var viewModel: ForgotPasswordViewModel
    private val disposes = CompositeDisposable()
    private lateinit var progressDialog: ProgressDialog

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Needs arguments built by newInstance; without them, null is cast to a non-null type and
        // throws.
        viewModel = arguments?.getParcelable(ARG_VIEW_MODEL) as ForgotPasswordViewModel

        progressDialog = ProgressDialog(activity!!)

        // set subscriber
        viewModel.status.subscribeProgress(progressDialog).addTo(disposes)
        // The request runs on an IO thread, so status events are moved to the main thread before
        // views are touched; Start is left to the progress dialog.
        viewModel.status.observeOn(AndroidSchedulers.mainThread()).subscribe{
            when (it) {
                is ActionStatus.Completed -> onSuccess()
                is ActionStatus.Failed -> onFailed(it.error)
                else -> {}
            }
        }.addTo(disposes)

        // validate input
        viewModel.emailValidation.subscribe {
            println("Auth: Email is valid $it")
        }.addTo(disposes)

    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val binding = FragmentResetPasswordBinding.inflate(inflater, container, false)
        // set binds
        binding.viewModel = viewModel

        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // press done to action
        this.view!!.findViewById<TextInputEditText>(R.id.input_email).setOnEditorActionListener { input, actionId, _ ->
            when (actionId) {
                EditorInfo.IME_ACTION_DONE -> {
                    input.clearFocus()
                    viewModel.onSubmit()
                    true
                }
                else -> false
            }
        }
    }

    private fun onSuccess() {
        (activity as? MainActivity)?.run {
            // Pops this screen before pushing the confirmation screen; nothing happens if the host
            // is not a MainActivity.
            onBackPressed()
            val fragment = ForgotPasswordConfirmFragment.newInstance(viewModel)
            navigator.navigateTo(fragment, transition = FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
        }
    }

    private fun onFailed(error: Throwable) {
        // Shows the same message whatever the error was.
        view!!.findViewById<TextInputLayout>(R.id.input_email_layout).error = getString(R.string.forgot_password_failed)
    }

    companion object {

        private const val ARG_VIEW_MODEL = "view-model"

        @JvmStatic
        fun newInstance(inputEmail: String): ForgotPasswordFragment {
            return ForgotPasswordFragment().apply {
                val arg = Bundle()
                // Creates a fresh view model prefilled with the given email, which onCreate reads
                // back.
                arg.putParcelable(ARG_VIEW_MODEL, ForgotPasswordViewModel(inputEmail))
                arguments = arg
            }
        }
    }
}
