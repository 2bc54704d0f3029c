package com.salesforce.dreamforce

import f4.ComponentType
import app.interests.InterestsFilter
import yf.ModuleFilter

/**
 * Each call builds a new set that holds both filter instances.
 */
internal object ProductCustomSetSupplier : () -> Set<ComponentType> {
    override fun invoke(): Set<ComponentType> = setOf(ModuleFilter.instance, InterestsFilter.instance)
}
