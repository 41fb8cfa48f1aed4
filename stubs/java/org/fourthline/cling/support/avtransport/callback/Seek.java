// Stand-in for Cling's Seek callback (AVTransport): seeks to a relative time (H:MM:SS).
package org.fourthline.cling.support.avtransport.callback;

import org.fourthline.cling.controlpoint.ActionCallback;
import org.fourthline.cling.model.action.ActionInvocation;
import org.fourthline.cling.model.meta.Service;

public abstract class Seek extends ActionCallback {
    public Seek(Service service, String relativeTimeTarget) {
        // No InstanceID input here, where Cling also sets instance 0.
        super(new ActionInvocation(service, "Seek"));
        actionInvocation.setInput("Unit", "REL_TIME");
        actionInvocation.setInput("Target", relativeTimeTarget);
    }

    @Override
    public void success(ActionInvocation invocation) {
    }
}
