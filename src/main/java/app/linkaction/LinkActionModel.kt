package app.linkaction

import app.actions.model.ActionModel
import app.actions.type.LinkActionType
import com.pritelor.core.model.ObjectIdentifier

/**
 * url is null unless a non-empty string value exists; isOpening defaults false.
 */
data class LinkActionModel(
    override val objectIdentifier: ObjectIdentifier,
    override val type: LinkActionType,
    val url: String? = null,
    val isOpening: Boolean = false,
) : ActionModel
