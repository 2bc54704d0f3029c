package app.core;

import com.selbero.azimov.services.RegistrationStatus;

public class ServiceHolder {
    /**
     * Accepts a RegistrationStatus but keeps nothing from it.
     */
    public ServiceHolder(RegistrationStatus status) {}
}
