/*
 * Keeps the signed-in user's token stored and refreshed. login saves the user, announces it on the
 * event bus and schedules a refresh on a Handler; each successful refresh saves the new token and
 * schedules the next one through the same runnable. logout cancels pending refreshes, clears the
 * store, announces the change and sends a logout request on the io scheduler.
 */
package tv.calnoria.calnoria.authentication

import android.os.Handler
import android.util.Log

import io.reactivex.Single
import io.reactivex.schedulers.Schedulers

import tv.calnoria.calnoria.event.Event
import tv.calnoria.calnoria.event.EventBus
import tv.calnoria.calnoria.utils.AppModuleProvider

class UserManager {
    private val userStore = UserStore()
    private val eventBus = EventBus.default
    private val service = AuthService.create()
    private val handler = Handler()

    /**
     * Shared by every scheduled refresh; it refreshes the stored user and ignores both outcomes.
     */
    private lateinit var runnable: Runnable

    init {
        runnable = Runnable {
            refreshToken().subscribe({
                //  Nothing
            }, {
                //  Nothing
            })
        }
    }

    private val REFRESH_INTERVAL = 50 * 60 * 1000L

    val currentUser: User?
        get() = userStore.cachedUser

    fun login(user: User) {
        userStore.save(user)

        eventBus.post(Event.Authentication(Event.Authentication.Action.Update, user))

        // Fires ten minutes before expiry: expiresIn 3600 gives (3600 - 600) * 1000 = 3,000,000
        // ms; null or 600 or less falls back to REFRESH_INTERVAL, also 3,000,000 ms.
        handler.postDelayed(
            runnable,
            if (user.token.expiresIn != null && user.token.expiresIn > 10 * 60)
                (user.token.expiresIn - 10 * 60).toLong() * 1000
            else REFRESH_INTERVAL
        )
    }

    fun logout(user: User) {
        // Passing null removes every pending callback on this handler, so no scheduled refresh
        // runs after logout.
        handler.removeCallbacksAndMessages(null)

        userStore.invalidateCachedUser()

        eventBus.post(Event.Authentication(Event.Authentication.Action.Update, user))

        val request = Auth.LogoutRequest(user.token.accessToken)
        service.logout(request)
            .subscribeOn(Schedulers.io())
            .subscribe({
                //  Nothing
            }, { error ->
                error.printStackTrace()
            })
    }

    fun refreshToken(user: User? = currentUser): Single<User> {
        // Without a stored user or id token the Single fails at once and nothing is scheduled.
        if (user == null || user.token._idToken == null) {
            return Single.error(Exception("Not logged in"))
        }

        val request = Auth.RefreshTokenRequest(user.token._idToken, user.token.refreshToken, AppModuleProvider.authApiClientId)
        return service.refreshToken(request)
            .subscribeOn(Schedulers.io())
            .flatMap {
                val newUser = UserModelFactory.user(it.data)
                if (newUser != null) {
                    Single.just(newUser)
                } else {
                    Single.error(Exception("Failed to parse"))
                }
            }
            .doOnSuccess {
                // Keeps the earlier refresh token on the saved token, since later scheduled
                // refreshes read the user back from the store.
                it.token.refreshToken = user.token.refreshToken
                userStore.save(it)

                handler.postDelayed(
                    runnable,
                    if (it.token.expiresIn != null && it.token.expiresIn > 10 * 60)
                        (it.token.expiresIn - 10 * 60).toLong() * 1000
                    else REFRESH_INTERVAL
                )
            }
            .doOnError {
                Log.d("Login Error", "Failed to refresh token $it")
            }
    }
}
