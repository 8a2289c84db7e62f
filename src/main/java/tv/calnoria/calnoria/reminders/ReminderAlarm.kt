/*
 * A Realm-stored alarm entry holding a single timeInterval value.
 */
package tv.calnoria.calnoria.reminders

import io.realm.RealmModel
import io.realm.annotations.RealmClass

@RealmClass
open class ReminderAlarm : RealmModel {

    var timeInterval: Long = 0

}
