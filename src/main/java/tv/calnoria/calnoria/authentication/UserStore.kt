/*
 * Persists at most one token record in the default Realm: save replaces any existing record with
 * the user's serialized token, cachedUser rebuilds a User from the first record, and
 * invalidateCachedUser deletes them all. Each call opens and closes its own Realm instance.
 */
package tv.calnoria.calnoria.authentication

import io.realm.Realm

import tv.calnoria.calnoria.utils.AppModuleProvider

class UserStore {
    fun save(user: User) {
        val realm = Realm.getDefaultInstance()
        realm.executeTransaction {
            // Deleting first keeps a single record, so findFirst in cachedUser reads this one.
            it.delete(TokenRecord::class.java)

            val record = it.createObject(TokenRecord::class.java)
            record.body = AppModuleProvider.objectMapper.writeValueAsString(user.token)
        }
        realm.close()
    }

    val cachedUser: User?
        get() {
            val realm = Realm.getDefaultInstance()
            val record = realm.where(TokenRecord::class.java).findFirst()
            val user = if (record != null)
                UserModelFactory.user(record)
            else null

            realm.close()

            return user
        }

    fun invalidateCachedUser() {
        val realm = Realm.getDefaultInstance()
        realm.executeTransaction {
            realm.delete(TokenRecord::class.java)
        }
        realm.close()
    }
}
