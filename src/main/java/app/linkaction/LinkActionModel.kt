/*
 * Holds one link action per meeting id: its type, an optional URL and an opening flag.
 */
package app.linkaction

import actions.ActionModel
import app.actions.type.LinkActionType
import com.pritelor.core.model.MeetingId

data class LinkActionModel(
    override val objectIdentifier: MeetingId,
    override val type: LinkActionType,
    val url: String? = null,
    val isOpening: Boolean = false,
) : ActionModel
