/*
 * Factory handed to RegistrationModule, and each call returns a new ModuleConfigImpl as the
 * RegistrationService.
 */
package com.salesforce.dreamforce

import app.registration.service.RegistrationService
import ve.ModuleConfigImpl

internal object ProductCustomModuleSupplier : () -> RegistrationService {
    override fun invoke(): RegistrationService = ModuleConfigImpl()
}
