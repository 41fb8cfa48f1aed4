// Stand-in for Cling's LocalDevice: a device this app would host (it hosts none).
package org.fourthline.cling.model.meta;

import org.fourthline.cling.model.types.ServiceType;

public class LocalDevice extends Device {
    public LocalDevice(DeviceIdentity identity, DeviceDetails details, ServiceType... serviceTypes) {
        super(identity, details, serviceTypes);
    }
}
