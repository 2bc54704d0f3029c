/*
 * Factory handed to ScheduleComponent, and each call returns a set holding the registration and
 * interests action filters.
 */
package com.salesforce.dreamforce

import app.actions.model.ActionCategory
import app.interests.InterestsFilter
import app.registration.RegistrationFilter

internal object ProductCustomSetSupplier : () -> Set<ActionCategory> {
    override fun invoke(): Set<ActionCategory> = setOf(RegistrationFilter, InterestsFilter)
}
