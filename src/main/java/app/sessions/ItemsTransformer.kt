package app.sessions

import agenda.SessionItem
import lt.w_2

/**
 * Session item list in and out, so steps can chain.
 */
interface ItemsTransformer : w_2<List<SessionItem>, List<SessionItem>>
