package settings

import app.push.components.InboxMessages
import app.push.components.PresentationModule
import com.urbanairship.messagecenter.MessageCenter
import io.reactivex.Observable

/**
 * The push product's presentation over the Airship Message Center inbox.
 */
class SettingsPresentationModule : PresentationModule {
    override fun getMessages(): InboxMessages = object : InboxMessages {
        override fun getUnreadCount(): Observable<Int> =
            Observable.fromCallable { MessageCenter.shared().inbox.unreadCount }
    }
}
