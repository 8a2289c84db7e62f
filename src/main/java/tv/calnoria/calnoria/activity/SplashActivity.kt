/*
 * Waits for the readiness signal from its own SplashViewModel, then replaces itself with
 * MainActivity and passes on the launch URI. The subscription exists before launch() is called, so
 * a signal that launch() brings about already has an observer; onDestroy disposes it.
 */
package tv.calnoria.calnoria.activity

import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AppCompatActivity

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable

/**
 * The launcher: SplashViewModel refreshes a stored sign-in, then MainActivity opens with the launch
 * intent's data.
 */
class SplashActivity : AppCompatActivity() {

    private val viewModel = SplashViewModel()
    private var disposable: Disposable? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        disposable = viewModel.readyForLaunch
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                // finish() right after startActivity takes the splash off the back stack, so Back
                // from MainActivity does not return here.
                startActivity(Intent(this, MainActivity::class.java).setData(intent.data))
                finish()
            }
        viewModel.launch()
    }

    override fun onDestroy() {
        disposable?.dispose()
        super.onDestroy()
    }
}
