/*
 * Permission error whose optional message overrides the property instead of passing it to
 * Exception.
 */
package com.selbero.azimov.game

data class GameActionsNoPermissionException(override val message: String? = null) : Exception()
