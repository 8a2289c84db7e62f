/*
 * Realm-stored search history entry holding a media id, its JSON and creation time.
 */
package tv.calnoria.calnoria.search

import io.realm.RealmModel
import io.realm.annotations.RealmClass
import java.util.Date

@RealmClass
open class SearchResult : RealmModel {
    var mediaId = ""
    var mediaJsonValue = ""
    var createdAt = Date()
}
