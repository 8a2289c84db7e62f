/*
 * Shows the confirmation step of a password reset, bound to a ForgotPasswordViewModel taken from
 * the fragment arguments. onCreate reads the model, and onCreateView binds it into the confirm
 * layout. The login button hands control to the host activity's back handling. The two factories
 * either build a fresh model from an email or reuse an existing one.
 */
package tv.calnoria.calnoria.authentication

import android.os.Bundle
import android.os.Parcelable
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button

import kotlin.jvm.JvmStatic

import tv.calnoria.calnoria.R
import tv.calnoria.calnoria.databinding.FragmentResetPasswordConfirmBinding

class ForgotPasswordConfirmFragment : Fragment() {

    private lateinit var viewModel: ForgotPasswordViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Throws if the fragment was not created through one of the newInstance factories.
        viewModel = arguments?.getParcelable<Parcelable>(ARG_VIEW_MODEL) as ForgotPasswordViewModel
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        val binding = FragmentResetPasswordConfirmBinding.inflate(inflater, container, false)
        binding.viewModel = viewModel
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // No login happens here; the button only triggers the activity's back press.
        this.view!!.findViewById<Button>(R.id.email_login_button).setOnClickListener {
            activity?.onBackPressed()
        }
    }

    companion object {

        private const val ARG_VIEW_MODEL = "view-model"

        @JvmStatic
        fun newInstance(inputEmail: String) = ForgotPasswordConfirmFragment().apply {
            arguments = Bundle().apply {
                putParcelable(ARG_VIEW_MODEL, ForgotPasswordViewModel(inputEmail))
            }
        }

        @JvmStatic
        fun newInstance(viewModel: ForgotPasswordViewModel) = ForgotPasswordConfirmFragment().apply {
            arguments = Bundle().apply {
                putParcelable(ARG_VIEW_MODEL, viewModel)
            }
        }
    }
}
