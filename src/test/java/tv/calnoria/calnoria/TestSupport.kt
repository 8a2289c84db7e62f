package tv.calnoria.calnoria

import android.os.Looper
import android.preference.PreferenceManager
import io.realm.Realm
import io.realm.RealmConfiguration
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import tv.calnoria.stubs.StubServer

/**
 * Starts the replacement servers once per Robolectric sandbox and points the app at them; read it
 * before anything touches AppModuleProvider.
 */
object TestServer {
    val baseUrl: String by lazy {
        StubServer.start(0).also { System.setProperty(StubServer.PROPERTY, it) }
    }
}

/**
 * Runs the main looper until condition holds, so that background requests and their main-thread
 * callbacks complete.
 */
fun idleUntil(timeoutMillis: Long = 15_000, condition: () -> Boolean) {
    val deadline = System.currentTimeMillis() + timeoutMillis
    while (true) {
        shadowOf(Looper.getMainLooper()).idle()
        if (condition()) return
        check(System.currentTimeMillis() < deadline) { "condition not met in $timeoutMillis ms" }
        Thread.sleep(20)
    }
}

/** Empties the app's store, which outlives a test in the same sandbox. */
fun clearAppStore() {
    Realm.deleteRealm(RealmConfiguration.Builder().name("tv.calnoria.realm").build())
}

/** Marks the first launch as done, so MainActivity opens the guide without the antenna dialog. */
fun skipFirstLaunch() {
    val app = RuntimeEnvironment.getApplication()
    PreferenceManager.getDefaultSharedPreferences(app).edit()
            .putBoolean(app.getString(R.string.first_launch_storage_key), false).commit()
}
