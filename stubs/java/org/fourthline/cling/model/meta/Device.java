// Stand-in for Cling's Device model: identity (UDN), details (friendly name) and services; equal when the UDN is.
package org.fourthline.cling.model.meta;

import org.fourthline.cling.model.types.ServiceType;

public abstract class Device {
    private final DeviceIdentity identity;
    private final DeviceDetails details;
    private final Service[] services;

    protected Device(DeviceIdentity identity, DeviceDetails details, ServiceType... serviceTypes) {
        this.identity = identity;
        this.details = details;
        services = new Service[serviceTypes.length];
        for (int i = 0; i < serviceTypes.length; i++) {
            services[i] = new Service(this, serviceTypes[i]);
        }
    }

    public DeviceIdentity getIdentity() {
        return identity;
    }

    public DeviceDetails getDetails() {
        return details;
    }

    /**
     * Searches only this device's own services, where Cling also looks through embedded devices.
     */
    public Service findService(ServiceType serviceType) {
        for (Service service : services) {
            if (service.getServiceType().equals(serviceType)) {
                return service;
            }
        }
        return null;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Device && identity.getUdn().equals(((Device) o).identity.getUdn());
    }

    @Override
    public int hashCode() {
        return identity.getUdn().hashCode();
    }
}
