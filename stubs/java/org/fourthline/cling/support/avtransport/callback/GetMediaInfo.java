// Stand-in for Cling's GetMediaInfo callback (AVTransport): asks the renderer what media it holds.
package org.fourthline.cling.support.avtransport.callback;

import org.fourthline.cling.controlpoint.ActionCallback;
import org.fourthline.cling.model.action.ActionInvocation;
import org.fourthline.cling.model.meta.Service;
import org.fourthline.cling.support.model.MediaInfo;

public abstract class GetMediaInfo extends ActionCallback {
    public GetMediaInfo(Service service) {
        super(new ActionInvocation(service, "GetMediaInfo"));
    }

    @Override
    public void success(ActionInvocation invocation) {
        // Only the current URI reaches MediaInfo, where Cling fills it from all the action's
        // outputs.
        received(invocation, new MediaInfo((String) invocation.getOutput("CurrentURI")));
    }

    public abstract void received(ActionInvocation invocation, MediaInfo mediaInfo);
}
