package app.push.components

import io.reactivex.Observable

/**
 * The push inbox's messages.
 */
interface InboxMessages {
    /**
     * The number of unread messages.
     */
    fun getUnreadCount(): Observable<Int>
}
