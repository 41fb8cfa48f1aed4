// Stand-in for Cling's RemoteDevice: a device found on the network.
package org.fourthline.cling.model.meta;

import org.fourthline.cling.model.types.ServiceType;

public class RemoteDevice extends Device {
    public RemoteDevice(DeviceIdentity identity, DeviceDetails details, ServiceType... serviceTypes) {
        super(identity, details, serviceTypes);
    }
}
