// Stand-in for the Realm Java library's Kotlin extensions (io.realm.kotlin): holds only the members
// the app calls.
package io.realm.kotlin

import io.realm.Realm
import io.realm.RealmModel
import io.realm.RealmQuery

inline fun <reified T : RealmModel> Realm.where(): RealmQuery<T> = this.where(T::class.java)

inline fun <reified T : RealmModel> Realm.createObject(): T = this.createObject(T::class.java)
