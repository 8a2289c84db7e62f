/*
 * Pairs a schema version with the closure that migrate invokes.
 */
package tv.calnoria.calnoria.utils

import io.realm.RealmSchema

class MigrationPlan(val version: Long, private val closure: ((RealmSchema?) -> Unit)) {
    fun migrate(schema: RealmSchema?) {
        closure(schema)
    }
}
