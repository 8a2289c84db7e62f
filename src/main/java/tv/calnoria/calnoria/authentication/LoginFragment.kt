/*
 * Runs the sign-in entry screen: one button pushes an email form, and two others open external
 * login pages through ACTION_VIEW intents. In onCreate it subscribes to the view model's auth
 * status on the main thread. A success shows a welcome toast, stores the user's email in default
 * shared preferences and steps back twice. A failure shows a retry or cancel dialog. The email
 * form receives this fragment's own view model, so any status that form pushes through it reaches
 * the subscription made here.
 */
package tv.calnoria.calnoria.authentication

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.preference.PreferenceManager
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentTransaction
import android.support.v7.app.AlertDialog
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.Toast

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo

import tv.calnoria.calnoria.R
import tv.calnoria.calnoria.activity.MainActivity
import tv.calnoria.calnoria.utils.AppModuleProvider

class LoginFragment : Fragment() {

    companion object {
        @JvmStatic fun newInstance() = LoginFragment()
    }

    /**
     * Created with each fragment instance, so a recreated fragment starts with a new view model
     * and a new subscription.
     */
    private val viewModel = AuthViewModel()
    private var disposables = CompositeDisposable()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Subscribing in onCreate, not onViewCreated, keeps one subscription across view
        // recreation. Statuses other than Success and Failed are ignored.
        viewModel.authStatus
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { status -> when (status) {
                is AuthStatus.Success -> authenticationSuccess(status.user)
                is AuthStatus.Failed -> authenticationFailed(status.error)
                else -> {}
            } }
            .addTo(disposables)
    }

    override fun onDestroy() {
        // A result that arrives after this fragment has gone is no longer handled here.
        disposables.clear()
        super.onDestroy()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_login, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // If the host is not a MainActivity, the click does nothing.
        this.view!!.findViewById<Button>(R.id.email_login_button).setOnClickListener {
            val mainActivity = this.activity as? MainActivity
            if (mainActivity != null) {
                mainActivity.navigator.navigateTo(EmailLoginFragment.newInstance(viewModel), transition = FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
            }
        }

        this.view!!.findViewById<Button>(R.id.facebook_login_button).setOnClickListener {
            // If no installed app can handle the URL, startActivity throws
            // ActivityNotFoundException.
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(AppModuleProvider.facebookLoginURL)))
        }

        this.view!!.findViewById<Button>(R.id.google_login_button).setOnClickListener {
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(AppModuleProvider.googleLoginURL)))
        }
    }

    private fun authenticationSuccess(user: User) {
        // display a welcome popup and remember the user's email
        Toast.makeText(this.activity, "Welcome ${user.profile.givenName}", Toast.LENGTH_LONG).show()
        // apply() writes in the background, so the stored email may not be on disk yet when the
        // screens close below.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("pref_key_user_email", user.profile.email).apply()

        // leave the login screens
        this.activity?.onBackPressed()
        // Each call steps back once. Two calls leave both the email form pushed from this screen
        // and this screen itself.
        this.activity?.onBackPressed()
    }

    /**
     * "Try Again" only closes the dialog and leaves the user where they are. "Cancel" steps back
     * one screen.
     */
    private fun authenticationFailed(e: Throwable) {
        // display a failure popup
        AlertDialog.Builder(this.activity!!)
            .setTitle(R.string.login_error_title)
            .setMessage(R.string.login_error_description)
            .setPositiveButton("Try Again") { dialog, which -> dialog.dismiss() }
            .setNegativeButton("Cancel") { dialog, which -> this.activity?.onBackPressed() }
            .show()
    }
}
