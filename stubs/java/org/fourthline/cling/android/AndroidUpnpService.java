// Stand-in for Cling's AndroidUpnpService (org.fourthline.cling.android): what the bound UPnP service hands out.
package org.fourthline.cling.android;

import org.fourthline.cling.controlpoint.ControlPoint;
import org.fourthline.cling.registry.Registry;

public interface AndroidUpnpService {
    Registry getRegistry();

    ControlPoint getControlPoint();
}
