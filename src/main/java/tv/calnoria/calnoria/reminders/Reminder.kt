/*
 * A Realm-stored reminder for one media item. It holds its alarms, creation date, media ID, media
 * JSON and optional EPG ID and channel image, and marks the media object @Ignore so it is never
 * persisted.
 */
package tv.calnoria.calnoria.reminders

import io.realm.RealmList
import io.realm.RealmModel
import io.realm.annotations.Ignore
import io.realm.annotations.RealmClass
import java.util.Date
import tv.calnoria.calnoria.model.Media

@RealmClass
open class Reminder : RealmModel {

    var alarms: RealmList<ReminderAlarm> = RealmList()

    @Ignore
    var media: Media? = null

    var createAt: Date = Date()

    var mediaId: String = ""

    var mediaJsonValue: String = ""

    var epgId: String? = null

    var channelImage: String? = null
}
