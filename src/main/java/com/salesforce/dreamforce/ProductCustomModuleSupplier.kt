package com.salesforce.dreamforce

import cg.ModuleConfig
import ve.ModuleConfigImpl

/**
 * Each call returns a new ModuleConfigImpl, and nothing is cached here.
 */
internal object ProductCustomModuleSupplier : () -> ModuleConfig {
    override fun invoke(): ModuleConfig = ModuleConfigImpl()
}
