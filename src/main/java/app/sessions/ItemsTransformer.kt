/*
 * Transformer contract that maps each emitted SessionItem list to another SessionItem list.
 */
package app.sessions

import app.sessions.model.SessionItem
import io.reactivex.ObservableTransformer

interface ItemsTransformer : ObservableTransformer<List<SessionItem>, List<SessionItem>>
