/*
 * Hosts the app's main screen. It builds the toolbar and drawer, creates a MainNavigator in
 * onCreate, and forwards lifecycle calls, back presses, menu events and search results to that
 * navigator. Because navigator is lateinit, onCreate must assign it before any other callback uses
 * it. An intent that describes a media item opens a MediaDetailFragment, either at launch through
 * onCreateOptionsMenu or later through onNewIntent. A code query parameter in the launch URI
 * starts a Cognito login, which ends in a welcome toast or an error dialog.
 */
package tv.calnoria.calnoria.activity

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.preference.PreferenceManager
import android.support.design.widget.NavigationView
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentTransaction
import android.support.v4.widget.DrawerLayout
import android.support.v7.app.ActionBarDrawerToggle
import android.support.v7.app.AlertDialog
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.Toolbar
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.TextView
import android.widget.Toast

import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import okhttp3.MediaType
import okhttp3.RequestBody

import net.hockeyapp.android.CrashManager

import tv.calnoria.calnoria.MainApplication
import tv.calnoria.calnoria.MainNavigator
import tv.calnoria.calnoria.Navigator
import tv.calnoria.calnoria.R
import tv.calnoria.calnoria.authentication.Auth
import tv.calnoria.calnoria.authentication.CognitoService
import tv.calnoria.calnoria.authentication.UserManager
import tv.calnoria.calnoria.authentication.UserModelFactory
import tv.calnoria.calnoria.browse.Category
import tv.calnoria.calnoria.media.MediaDetailFragment
import tv.calnoria.calnoria.media.MediaDetailViewModel
import tv.calnoria.calnoria.media.MediaListFragment

class MainActivity : AppCompatActivity() {

    lateinit var navigator: Navigator

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // With false, the defaults are applied only if they have not been applied before, so
        // values the user changed are kept.
        PreferenceManager.setDefaultValues(this, R.xml.preferences, false)
        setContentView(R.layout.activity_main)

        val toolbar: Toolbar = findViewById(R.id.toolbar)
        setSupportActionBar(toolbar)

        // The built-in title is hidden, and a search result writes to toolbar_title_view instead.
        supportActionBar?.run {
            setDisplayShowCustomEnabled(true)
            setDisplayShowHomeEnabled(true)
            setDisplayHomeAsUpEnabled(true)
            setDisplayShowTitleEnabled(false)
        }
        val toggle = ActionBarDrawerToggle(
            /* activity= */ this, findViewById(R.id.drawer_layout), toolbar, R.string.navigation_drawer_open,
            R.string.navigation_drawer_close
        )
        findViewById<DrawerLayout>(R.id.drawer_layout).addDrawerListener(toggle)
        // syncState makes the toolbar's drawer indicator match whether the drawer is currently
        // open or closed.
        toggle.syncState()

        // launch runs on the new navigator before it is stored, so it has already run when the
        // lifecycle callbacks below use it.
        navigator = MainNavigator(
            activity = this,
            navigationView = findViewById(R.id.nav_view),
            drawer = findViewById(R.id.drawer_layout)
        ).apply { launch() }

        // A null tint list keeps the drawer item icons in their own colours rather than one tint.
        findViewById<NavigationView>(R.id.nav_view).itemIconTintList = null
        supportFragmentManager.addOnBackStackChangedListener(getBackStackListener())

        // Login starts only when the intent, its data URI and the code parameter are all present;
        // otherwise it is skipped.
        intent?.data?.getQueryParameter("code")?.let {
            login(cognitoCode = it)
        }

    }

    override fun onStart() {
        navigator.onStart()
        super.onStart()
    }

    override fun onResume() {
        MainApplication.dialogContext = this
        navigator.onResume()
        super.onResume()
        checkForCrashes()
    }

    override fun onStop() {
        navigator.onStop()
        super.onStop()
    }

    override fun onDestroy() {
        navigator.onDestroy()
        super.onDestroy()
    }

    override fun onBackPressed() {
        // If closeDrawerIfNeeded returns true, the press is consumed. Otherwise the default back
        // handling pops the stack and syncNavigation runs after it.
        if (!navigator.closeDrawerIfNeeded()) {
            super.onBackPressed()
            navigator.syncNavigation()
        }
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        intent ?: return
        // Open the media detail screen when the intent describes a media item
        if (MediaDetailViewModel.create(intent) != null) {
            navigator.navigateTo(
                MediaDetailFragment.newInstance(intent),
                transition = FragmentTransaction.TRANSIT_FRAGMENT_OPEN
            )
        }
    }

    /**
     * Inflate the menu for the top bar.
     * @param menu the menu to inflate into
     * @return boolean always true to show the menu
     */
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.main, menu)
        navigator.optionMenu = menu
        // Open the media detail screen when the launch intent describes a media item, once: the
        // menu is created again whenever a fragment invalidates it
        if (MediaDetailViewModel.create(intent) != null) {
            navigator.navigateTo(
                MediaDetailFragment.newInstance(intent),
                transition = FragmentTransaction.TRANSIT_FRAGMENT_OPEN
            )
            intent = Intent()
        }
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        // True means the navigator handled the item, and false falls back to the default handling.
        return when (navigator.onOptionItemSelected(item)) {
            true -> true
            false -> super.onOptionsItemSelected(item)
        }
    }

    /**
     * Registers the HockeyApp crash manager.
     */
    private fun checkForCrashes() {

        CrashManager.register(this)

    }

    /**
     * Check when back stack is changed and closes the app when there are no fragments left
     * @return Fragment manager back stack listener
     */
    private fun getBackStackListener(): FragmentManager.OnBackStackChangedListener {
        return FragmentManager.OnBackStackChangedListener {
            supportFragmentManager?.let {
                // Once the last fragment is removed the count is 0, and the activity finishes
                // instead of showing an empty container.
                if (it.fragments.size == 0) {
                    // Close the application
                    finish()
                } else {
                    // Get the last fragment in the stack
                    val fragment: Fragment? = it.fragments[it.fragments.size - 1]
                    if (fragment != null) {
                        // onResume is called by hand on the fragment that is shown again, and then
                        // the navigator is told which fragment that is.
                        fragment.onResume()
                        navigator.backNavigationToFragment(fragment)
                    }
                }
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // A null data intent returns early, so super is not called and that result is dropped.
        data ?: return
        super.onActivityResult(requestCode, resultCode, data)
        when (resultCode) {
            Activity.RESULT_OK -> {
                // The cast relies on navigator being the MainNavigator that onCreate assigns, and
                // REQUEST_SEARCH is read from it.
                if (requestCode == (navigator as MainNavigator).REQUEST_SEARCH) {
                    // Go back to main navigation for media listing
                    val category = data.getParcelableExtra<Category>("category")

                    val mediaListFragment = MediaListFragment.newInstance(1, category)

                    navigator.navigateTo(mediaListFragment, transition = FragmentTransaction.TRANSIT_FRAGMENT_OPEN)

                    findViewById<TextView>(R.id.toolbar_title_view)?.run {
                        // The safe call skips this if the view is missing, and otherwise the
                        // category title is shown in the custom title view.
                        text = category.title
                        visibility = View.VISIBLE
                    }
                }
            }
        }
    }

    fun displayLogoutConfirmation() {
        AlertDialog.Builder(this).apply {
            setTitle("Log out?")
            setMessage("Are you sure you want to log out?")
            setPositiveButton("Yes") { dialog, _ ->
                val user = UserManager().currentUser
                // Logout runs only when a current user exists, and the dialog closes either way.
                user?.let { UserManager().logout(it) }
                dialog.dismiss()
            }
            setNegativeButton("No") { dialog, _ ->
                dialog.dismiss()
            }
        }.show()
    }

    /**
     * Log the user in with a Cognito authorisation code
     * @param cognitoCode the code received in the launch intent
     */
    @SuppressLint("CheckResult")
    private fun login(cognitoCode: String) {
        // Exchange the code for an authentication token
        val cognitoRequest = Auth.CognitoRequest(cognitoCode).toStringBody()
        // The string form of the CognitoRequest is sent as a plain-text body.
        val body = RequestBody.create(
            MediaType.parse(
                "text/plain"
            ), cognitoRequest
        )
        // The request runs on the io scheduler and results are handled on the main thread, so the
        // toast and dialogs can touch the UI.
        CognitoService.service().login(body)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .flatMap {
                // A response that UserModelFactory cannot turn into a user becomes an error, so it
                // reaches the same failure dialog as a network error.
                val user = UserModelFactory.user(it)
                if (user != null) {
                    Single.just(user)
                } else {
                    Single.error(Exception("Failed to parse"))
                }
            }
            .subscribe(
                {
                    // On success the user is handed to UserManager and greeted by given name.
                    UserManager().login(it)
                    Toast.makeText(this, "Welcome ${it.profile.givenName}", Toast.LENGTH_LONG)
                        .show()
                },
                {
                    AlertDialog.Builder(this).apply {
                        setTitle(R.string.login_failed_title)
                        setMessage(R.string.login_failed_description)
                        setPositiveButton("OK") { dialog, _ ->
                            dialog.dismiss()
                        }
                    }.show()
                }
            )
    }

}
