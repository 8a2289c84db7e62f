/*
 * Keeps a Realm-backed history of chosen media, read newest first and capped at ten entries. save
 * stores each Media as JSON with the current time, and media decodes it back. A Realm given to the
 * constructor is shared and left open; otherwise the default instance is opened for each use.
 */
package tv.calnoria.calnoria.search

import io.realm.OrderedRealmCollection
import io.realm.Realm
import io.realm.Sort
import io.realm.kotlin.createObject
import io.realm.kotlin.where
import tv.calnoria.calnoria.model.Media
import tv.calnoria.calnoria.utils.AppModuleProvider
import java.util.Date

class SearchResultManager(
    private val _realm: Realm? = null
) {
    private val maximumHistoryItemNumber = 10
    private val objectMapper = AppModuleProvider.objectMapper

    /**
     * An injected Realm belongs to the caller, so it is never closed here.
     */
    private val isInjectedRealm = _realm != null

    private fun getRealm(): Realm {
        return _realm ?: Realm.getDefaultInstance()
    }

    private fun closeRealmIfNeeded(realm: Realm) {
        if (!isInjectedRealm) realm.close()
    }

    /**
     * Live results, newest first; the getter opens a Realm but does not close it.
     */
    val searchResultCollection: OrderedRealmCollection<SearchResult>
        get() = getRealm().where<SearchResult>().sort("createdAt", Sort.DESCENDING).findAll()

    fun save(media: Media) {
        val realm = getRealm()
        try {
            // Deleting any entry with the same mediaId first moves a re-picked media to the top.
            realm.executeTransaction { realm ->

                realm.where<SearchResult>().equalTo("mediaId", media.id).findAll().deleteAllFromRealm()

                val histories = realm.where<SearchResult>().sort("createdAt", Sort.DESCENDING).findAll()
                // Drops the oldest entries until nine remain, deleting from the end so lower
                // indices stay valid; e.g. 12 entries lose indices 11, 10 and 9, and the new entry
                // makes ten.
                if (histories.size >= maximumHistoryItemNumber) {
                    (histories.size - 1 downTo maximumHistoryItemNumber - 1).forEach { index ->
                        histories.deleteFromRealm(index)
                    }
                }

                val historyEntry = realm.createObject<SearchResult>()
                historyEntry.createdAt = Date()
                historyEntry.mediaId = media.id
                historyEntry.mediaJsonValue = objectMapper.writeValueAsString(media)

            }
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            closeRealmIfNeeded(realm)
        }
    }

    /**
     * Returns null when the stored JSON can't be read.
     */
    fun media(from: SearchResult): Media? {
        return try {
            objectMapper.readValue<Media>(from.mediaJsonValue, Media::class.java)
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }
}
