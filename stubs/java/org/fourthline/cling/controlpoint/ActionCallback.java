// Stand-in for Cling's ActionCallback: runs one action against the device and reports success or failure.
package org.fourthline.cling.controlpoint;

import org.fourthline.cling.model.action.ActionInvocation;
import org.fourthline.cling.model.message.UpnpResponse;

public abstract class ActionCallback implements Runnable {
    protected final ActionInvocation actionInvocation;

    protected ActionCallback(ActionInvocation actionInvocation) {
        this.actionInvocation = actionInvocation;
    }

    @Override
    public void run() {
        String error;
        try {
            Object device = actionInvocation.getService().getDevice();
            // Cling sends the action over the network. Here only a StandInRenderer answers, and
            // any other device fails.
            error = device instanceof StandInRenderer ? ((StandInRenderer) device).invoke(actionInvocation) : "Device not reachable";
        } catch (Exception e) {
            error = String.valueOf(e);
        }
        if (error == null) {
            success(actionInvocation);
        } else {
            failure(actionInvocation, new UpnpResponse(500, error), error);
        }
    }

    public abstract void success(ActionInvocation invocation);

    public abstract void failure(ActionInvocation invocation, UpnpResponse operation, String defaultMsg);
}
