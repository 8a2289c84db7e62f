package tv.calnoria.calnoria.utils

import io.realm.DynamicRealm
import io.realm.RealmMigration

class DatabaseMigration : RealmMigration {

    // Plans are kept in ascending version order so they run in sequence.
    private val migrationPlans = listOf (
        MigrationPlan(3) {
            println("Realm: Version 3 migration: Channel image added to reminder")
            // If the Reminder class is absent, the field is silently not added.
            it?.get("Reminder")?.addField("channelImage", String::class.java)
        }
    ).sortedBy { it.version }

    override fun migrate(realm: DynamicRealm?, oldVersion: Long, newVersion: Long) {
        // A null realm or schema skips every plan without error.
        realm?.schema?.let { currentSchema ->

            //  Lets get a list of all migrations that need to be run.
            val required = migrationPlans.filter { migrationPlan ->
                (oldVersion + 1) <= migrationPlan.version &&
                        migrationPlan.version <= newVersion
            }

            println("Realm: migrating from $oldVersion to $newVersion")

            required.forEach {
                it.migrate(currentSchema)
            }
        }
    }
}
