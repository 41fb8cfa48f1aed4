// Stand-in for the classroom recording gateway (a device of the school, reached at the media cpsip of the backend
// stand-in's state): it answers lubo_live_start for the asked line of a classroom (student, teacher, VGA or mixed, in
// the normal or the other stream, as StringUtils.adjustSipAddress asks for them) with that classroom's stream URL, and
// lubo_live_stop and lubo_live_heart with 200. An unknown line gets 404.
package com.elnorio.stubs.server;

import static com.elnorio.stubs.server.SipServer.attr;
import static com.elnorio.stubs.server.StubServer.esc;

final class RecordingGateway {
    private RecordingGateway() {
    }

    /** The gateway's answer to a message sent to dest, or null when dest is not the gateway. */
    static String answer(String dest, String xml) {
        String url;
        String sip = attr(xml, "RtmpLive", "luboSipId");
        synchronized (Api.class) {
            if (!dest.equals(Store.s(Store.db.getAsJsonObject("media"), "cpsip"))) {
                return null;
            }
            url = Api.classroomStream(sip);
        }
        String method = attr(xml, "Request", "method");
        String code = url == null && method.equals("lubo_live_start") ? "404" : "200";
        return "<?xml version=\"1.0\" encoding=\"utf-8\"?><Response><Result method=\"" + esc(method) + "\"/>"
                + "<ResultInfo resultcode=\"" + code + "\"/><LiveInfo luboSipId=\"" + esc(sip)
                + "\" url=\"" + (url == null || !method.equals("lubo_live_start") ? "" : esc(url)) + "\"/></Response>";
    }
}
