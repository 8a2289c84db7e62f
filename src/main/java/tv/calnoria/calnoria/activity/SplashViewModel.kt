/*
 * launch refreshes the user token, waits one second and then emits true on readyForLaunch, whether
 * the refresh succeeded or failed.
 */
package tv.calnoria.calnoria.activity

import io.reactivex.Single
import io.reactivex.subjects.PublishSubject

import java.util.concurrent.TimeUnit

import tv.calnoria.calnoria.authentication.UserManager

class SplashViewModel {

    /**
     * A PublishSubject does not replay, so subscribers must attach before the value is emitted.
     */
    val readyForLaunch = PublishSubject.create<Boolean>()

    private fun prepareForLaunch(): Single<Boolean> = refreshUserToken()
        .delay(1, TimeUnit.SECONDS)

    fun launch() {
        prepareForLaunch()
            .subscribe(
                { readyForLaunch.onNext(it) },
                { it.printStackTrace() }
            )
    }

    private fun refreshUserToken(): Single<Boolean> = UserManager()
        .refreshToken()
        .map { true } // Completed
        .onErrorReturn { true } // Failed, but the app still starts
}
