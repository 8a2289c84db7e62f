package tv.calnoria.calnoria.authentication

import io.realm.RealmModel
import io.realm.annotations.RealmClass

// Realm record that stores the token body
@RealmClass
open class TokenRecord : RealmModel {
    /**
     * Given a default so Realm can create the record without arguments.
     */
    var body: String = ""
}
