/*
 * Sets up process-wide state. MultiDex is installed when the base context attaches. onCreate then
 * stores the instance for the application getter and makes a named, versioned Realm configuration
 * with a migration the default.
 */
package tv.calnoria.calnoria

import android.app.Application
import android.content.Context
import android.support.multidex.MultiDex

import io.realm.Realm
import io.realm.RealmConfiguration

import tv.calnoria.calnoria.utils.AppModuleProvider
import tv.calnoria.calnoria.utils.DatabaseMigration

class MainApplication : Application() {

    override fun onCreate() {
        super.onCreate()
        instance = this
        Realm.init(this)
        val config = RealmConfiguration.Builder().name("tv.calnoria.realm")
                .schemaVersion(AppModuleProvider.databaseSchemaVersion)
                .migration(DatabaseMigration())
                .build()
        Realm.setDefaultConfiguration(config)
    }

    override fun attachBaseContext(base: Context?) {
        super.attachBaseContext(base)
        MultiDex.install(this)
    }

    companion object {
        var dialogContext: Context? = null
        /**
         * Reading application before onCreate has run throws, because this lateinit is set only
         * there.
         */
        lateinit private var instance: MainApplication
        val application: MainApplication
            get() = instance
    }

}
