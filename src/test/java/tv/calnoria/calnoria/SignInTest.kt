/*
 * Robolectric tests of signing in and out, run against the stub authentication services. They
 * cover email login with its error dialog and a login that finishes after its screens were left.
 * They also cover drawer logout ending the refresh token, password reset, social login through a
 * browser page and a one-use callback code, and token refresh at start and on a timer. Smaller
 * tests cover when the submit button is enabled and how a JWT is parsed into a user. Tests that
 * swap the io scheduler through RxJavaPlugins reset it in a finally block, so later tests get the
 * default again. startMain waits until the TV guide has data, so each flow starts from the guide.
 */
package tv.calnoria.calnoria

import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.os.SystemClock
import android.preference.PreferenceManager
import android.support.design.widget.NavigationView
import android.support.design.widget.TextInputLayout
import android.support.v7.app.AlertDialog
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.Schedulers
import io.reactivex.schedulers.TestScheduler
import java.time.Duration
import java.util.Base64
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import org.robolectric.util.ReflectionHelpers
import tv.calnoria.calnoria.activity.MainActivity
import tv.calnoria.calnoria.activity.SplashActivity
import tv.calnoria.calnoria.authentication.Auth
import tv.calnoria.calnoria.authentication.AuthService
import tv.calnoria.calnoria.authentication.AuthStatus
import tv.calnoria.calnoria.authentication.AuthViewModel
import tv.calnoria.calnoria.authentication.EmailLoginFragment
import tv.calnoria.calnoria.authentication.ForgotPasswordConfirmFragment
import tv.calnoria.calnoria.authentication.ForgotPasswordFragment
import tv.calnoria.calnoria.authentication.JWTObject
import tv.calnoria.calnoria.authentication.LoginFragment
import tv.calnoria.calnoria.authentication.User
import tv.calnoria.calnoria.authentication.UserManager
import tv.calnoria.calnoria.authentication.UserModelFactory
import tv.calnoria.calnoria.tvguide.TVGuideFragment
import tv.calnoria.calnoria.utils.AppModuleProvider
import tv.calnoria.stubs.StubServer
import tv.privatix.switchepg.EPG
import tv.privatix.switchepg.EPGData

@RunWith(RobolectricTestRunner::class)
class SignInTest {

    /**
     * Getters, so the application and preferences are looked up on every use instead of being
     * captured once.
     */
    private val app get() = RuntimeEnvironment.getApplication()
    private val prefs get() = PreferenceManager.getDefaultSharedPreferences(app)

    @Before
    fun setUp() {
        TestServer.baseUrl
        clearAppStore()
        skipFirstLaunch()
    }

    @Test
    fun emailLoginFromTheDrawerSignsInAndAWrongPasswordShowsTheErrorDialog() {
        val main = startMain()
        openEmailLoginFromTheDrawer(main)
        val form = main.screen().view!!
        val submit = form.button("Login")
        form.findViewById<EditText>(R.id.input_email).setText("viewer@example.com")
        form.findViewById<EditText>(R.id.input_password).setText("wrong")
        // The submit button is enabled asynchronously after the fields change, so the helper waits
        // for it.
        idleUntil { submit.isEnabled }
        submit.performClick()
        // A wrong password shows the login error dialog, and its positive button closes it.
        idleUntil { dialog(R.string.login_error_description) != null }
        dialog(R.string.login_error_description)!!.getButton(DialogInterface.BUTTON_POSITIVE).performClick()

        form.findViewById<EditText>(R.id.input_password).setText("letmein1")
        idleUntil { submit.isEnabled }
        submit.performClick()
        // A successful login returns to the guide and renames the drawer's auth item to "Logout"
        // followed by the full name.
        idleUntil { main.screen() is TVGuideFragment && main.authItem().title.toString() == "Logout Mere Tamati" }
        assertEquals("Welcome Mere", ShadowToast.getTextOfLatestToast())
        // The email is remembered in preferences, which is what pre-fills the form in the
        // forgot-password test.
        assertEquals("viewer@example.com", prefs.getString("pref_key_user_email", null))
        assertEquals("viewer@example.com", UserManager().currentUser!!.profile.email)
    }

    @Test
    fun aLoginThatEndsAfterTheLoginScreensWereLeftLeavesTheScreenBelowThem() {
        val main = startMain()
        openEmailLoginFromTheDrawer(main)
        val form = main.screen().view!!
        form.findViewById<EditText>(R.id.input_email).setText("viewer@example.com")
        form.findViewById<EditText>(R.id.input_password).setText("letmein1")
        idleUntil { form.button("Login").isEnabled }
        // the request waits until both screens have closed
        val io = TestScheduler()
        // With a TestScheduler, io work runs only when triggerActions is called.
        RxJavaPlugins.setIoSchedulerHandler { io }
        try {
            form.button("Login").performClick()
            shadowOf(Looper.getMainLooper()).idle()
            // Two back presses leave the email form and then the login chooser.
            main.onBackPressed()
            main.onBackPressed()
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
            // Each check first releases the queued io work, then asks whether a user has been
            // stored.
            idleUntil { io.triggerActions(); UserManager().currentUser != null }
            shadowOf(Looper.getMainLooper()).idle()
        } finally {
            RxJavaPlugins.reset()
        }
        // The login finished after both screens were gone, and the screen below them is still the
        // guide.
        assertTrue(main.screen() is TVGuideFragment)
    }

    @Test
    fun logoutFromTheDrawerSignsOut() {
        // The user is obtained straight from the service and stored before start, so the drawer
        // opens signed in.
        val user = signIn()
        UserManager().login(user)
        val main = startMain()
        assertEquals("Logout Mere Tamati", main.authItem().title.toString())

        main.findViewById<NavigationView>(R.id.nav_view).menu.performIdentifierAction(R.id.nav_auth, 0)
        val confirm = ShadowDialog.getLatestDialog() as AlertDialog
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idleUntil { main.authItem().title.toString() == "Login" }
        assertNull(UserManager().currentUser)
        // the server ended the user's refresh token
        idleUntil { runCatching { refresh(user) }.isFailure }
    }

    @Test
    fun forgotPasswordReachesTheConfirmationAndAnUnknownEmailShowsTheMessage() {
        // This stored email is expected to be pre-filled in the email field.
        prefs.edit().putString("pref_key_user_email", "sam.rowe@example.org").commit()
        val main = startMain()
        openEmailLoginFromTheDrawer(main)
        assertEquals("sam.rowe@example.org", main.screen().view!!.findViewById<EditText>(R.id.input_email).text.toString())
        main.screen().view!!.button("Forgot password?").performClick()
        idleUntil { main.screen() is ForgotPasswordFragment }

        val form = main.screen().view!!
        val email = form.findViewById<EditText>(R.id.input_email)
        val submit = form.button("Reset password")
        idleUntil { submit.isEnabled }
        email.setText("nobody@example.com")
        // The keyboard's done action submits the form just as the button does.
        email.onEditorAction(EditorInfo.IME_ACTION_DONE)
        val layout = form.findViewById<TextInputLayout>(R.id.input_email_layout)
        // An unknown email is reported as an error on the input layout, not as a dialog.
        idleUntil { layout.error == app.getString(R.string.forgot_password_failed) }

        email.setText("sam.rowe@example.org")
        idleUntil { submit.isEnabled }
        submit.performClick()
        idleUntil { main.screen() is ForgotPasswordConfirmFragment }
        assertTrue(main.screen().view!!.findViewsWith("sam.rowe@example.org"))
        main.screen().view!!.findViewById<Button>(R.id.email_login_button).performClick()
        idleUntil { main.screen() is EmailLoginFragment }
    }

    @Test
    fun socialLoginOpensTheHostedPageAndACodeSignsIn() {
        val main = startMain()
        openLoginFromTheDrawer(main)
        val login = main.screen().view!!
        for ((button, url) in listOf(R.id.facebook_login_button to AppModuleProvider.facebookLoginURL,
                R.id.google_login_button to AppModuleProvider.googleLoginURL)) {
            login.findViewById<Button>(button).performClick()
            // Each button must start an ACTION_VIEW intent for the exact URL given by
            // AppModuleProvider. nextStartedActivity takes each intent off the queue, so the
            // second check sees the second launch.
            val opened = shadowOf(main).nextStartedActivity
            assertEquals(Intent.ACTION_VIEW, opened.action)
            assertEquals(url, opened.dataString)
        }

        // The stub server issues a code tied to this email.
        val code = StubServer.issueCode("sam.rowe@example.org")
        // A lambda, so each start gets a fresh callback intent carrying the same code.
        val callback = { Intent(Intent.ACTION_VIEW, Uri.parse("exampleapp://social-login?code=$code")) }
        // A new MainActivity receives the callback intent as its launch intent.
        val signedIn = startMain(callback())
        idleUntil { signedIn.authItem().title.toString() == "Logout Sam Rowe" }
        assertEquals("Welcome Sam", ShadowToast.getTextOfLatestToast())
        assertEquals("sam.rowe@example.org", UserManager().currentUser!!.profile.email)

        // a code is good once
        startMain(callback())
        idleUntil { dialog(R.string.login_failed_description) != null }
    }

    @Test
    fun startWithAStoredUserRefreshesItsTokens() {
        // The stored user is refreshed during the splash screen. The id token changes, the refresh
        // token stays the same, and then MainActivity is started.
        val user = signIn()
        UserManager().login(user)
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        idleUntil { splash.isFinishing }
        val stored = UserManager().currentUser!!
        assertNotEquals(user.token._idToken, stored.token._idToken)
        assertEquals(user.token.refreshToken, stored.token.refreshToken)
        assertEquals(MainActivity::class.java.name, shadowOf(splash).nextStartedActivity.component!!.className)
    }

    @Test
    fun submitIsEnabledOnlyForAValidEmailAndAPasswordWhileNoLoginRuns() {
        // the form subscribes on the io scheduler: run that at once so no typing is missed
        RxJavaPlugins.setIoSchedulerHandler { Schedulers.trampoline() }
        try {
            val model = AuthViewModel()
            // The lambda sets both fields, lets the main looper run, and reads whether submit is
            // enabled.
            val enabled = { email: String, password: String ->
                model.email.set(email)
                model.password.set(password)
                shadowOf(Looper.getMainLooper()).idle()
                model.submitButtonEnabled.get()
            }
            // For example, "viewer@example" has no dot after the at sign and an empty password is
            // rejected. Once a login is in progress, even valid input leaves submit disabled.
            assertEquals(true, enabled("viewer@example.com", "x"))
            assertEquals(false, enabled("viewer@example", "x"))
            assertEquals(true, enabled("viewer@example.com", "x"))
            assertEquals(false, enabled("viewer@example.com", ""))
            assertEquals(true, enabled("viewer@example.com", "x"))
            model.authStatus.onNext(AuthStatus.InProgress())
            assertEquals(false, enabled("viewer@example.com", "x"))
        } finally {
            RxJavaPlugins.reset()
        }
    }

    @Test
    fun aJwtIsReadFromItsBodyAndAnythingElseGivesNoUser() {
        // Encodes with the URL-safe Base64 alphabet and no padding, as JWT parts are encoded.
        val part = { text: String -> Base64.getUrlEncoder().withoutPadding().encodeToString(text.toByteArray()) }
        // "~~~" and "???" encode to characters that differ between the two Base64 alphabets
        val body = """{"email":"a@b.nz","given_name":"~~~???","exp":12}"""
        val token = part("{\"alg\":\"none\"}") + "." + part(body) + "." + part("sig")
        // This makes sure the token really uses a URL-alphabet character, so the check covers that
        // decoding.
        assertTrue(token.contains('_') || token.contains('-'))
        assertEquals(body, JWTObject.from(token)!!.body)
        val profile = UserModelFactory.user(Auth.Token(_idToken = token))!!.profile
        // The profile takes email, given_name and exp from the decoded body, with exp read as a
        // Long.
        assertEquals(listOf("a@b.nz", "~~~???", 12L), listOf(profile.email, profile.givenName, profile.expireAt))

        // A token with only two parts, or with a body that is not JSON, gives no user.
        assertNull(UserModelFactory.user(Auth.Token(_idToken = part("{}") + "." + part(body))))
        assertNull(UserModelFactory.user(Auth.Token(_idToken = part("{}") + "." + part("no json") + "." + part("s"))))
    }

    @Test
    fun refreshIsScheduledTenMinutesBeforeExpiryAndKeepsTheRefreshToken() {
        val looper = shadowOf(Looper.getMainLooper())
        // The lambda stores the user, runs the main looper, and returns how long until the next
        // task scheduled on it.
        val scheduledIn = { user: User ->
            UserManager().login(user)
            val now = SystemClock.uptimeMillis()
            looper.idle()
            looper.nextScheduledTaskTime.toMillis() - now
        }
        // Worked cases: expiresIn 601 s expects 1 000 ms, which is 601 − 600 seconds, and
        // expiresIn 600 expects 50 × 60 000 ms. After each case, the looper advances by that delay
        // so the scheduled task runs before the next case.
        for ((expiresIn, expected) in listOf(601 to 1_000L, 600 to 50 * 60_000L)) {
            assertEquals(expected, scheduledIn(User(Auth.Token(expiresIn = expiresIn), User.Profile(email = "a@b.nz"))))
            looper.idleFor(Duration.ofMillis(expected))
        }

        val user = signIn()
        // A user signed in through the server expects 3 000 000 ms, which is 50 minutes.
        assertEquals(3000_000L, scheduledIn(user))
        // the stored user is read back by any other UserManager
        assertEquals(user.profile, UserManager().currentUser!!.profile)
        // Once the delay has passed, the refresh replaces the id token and keeps the refresh
        // token.
        looper.idleFor(Duration.ofMillis(3000_000L))
        idleUntil { UserManager().currentUser!!.token._idToken != user.token._idToken }
        assertEquals(user.token.refreshToken, UserManager().currentUser!!.token.refreshToken)
    }

    private fun signIn(): User = UserModelFactory.user(
            AuthService.create().login(Auth.Request("viewer@example.com", "letmein1")).blockingGet().data)!!

    private fun refresh(user: User) = AuthService.create()
            .refreshToken(Auth.RefreshTokenRequest("", user.token.refreshToken, AppModuleProvider.authApiClientId))
            .blockingGet()

    private fun startMain(intent: Intent? = null) =
            Robolectric.buildActivity(MainActivity::class.java, intent).setup().get().also { main ->
                // as a user sees it: the guide has drawn before another screen opens
                idleUntil { (main.findViewById<View>(R.id.epg_view) as? EPG)?.let { ReflectionHelpers.getField<EPGData?>(it, "epgData") } != null }
            }

    private fun openLoginFromTheDrawer(main: MainActivity) {
        main.findViewById<NavigationView>(R.id.nav_view).menu.performIdentifierAction(R.id.nav_auth, 0)
        idleUntil { main.screen() is LoginFragment }
    }

    private fun openEmailLoginFromTheDrawer(main: MainActivity) {
        openLoginFromTheDrawer(main)
        main.screen().view!!.findViewById<Button>(R.id.email_login_button).performClick()
        idleUntil { main.screen() is EmailLoginFragment }
    }

    /**
     * The !! makes a missing screen fail at this point.
     */
    private fun MainActivity.screen() = supportFragmentManager.findFragmentById(R.id.main_content)!!

    private fun MainActivity.authItem() = findViewById<NavigationView>(R.id.nav_view).menu.findItem(R.id.nav_auth)

    /**
     * findViewsWithText matches text views whose text contains the given text, ignoring case.
     */
    private fun View.findViewsWith(text: String) =
            ArrayList<View>().also { findViewsWithText(it, text, View.FIND_VIEWS_WITH_TEXT) }.isNotEmpty()

    private fun View.button(text: String) =
            ArrayList<View>().also { findViewsWithText(it, text, View.FIND_VIEWS_WITH_TEXT) }.first { it is Button } as Button

    /**
     * This is the newest shown AlertDialog that is still showing with the given message, or null
     * if there is none.
     */
    private fun dialog(message: Int) = ShadowDialog.getShownDialogs().filterIsInstance<AlertDialog>().lastOrNull {
        it.isShowing && it.findViewById<TextView>(android.R.id.message)?.text == app.getString(message)
    }
}
