// Stand-in for the teacher's meeting PC (another program, on the teacher's desk): each parents' meeting of the backend
// stand-in's state is held at the meeting's sip by its teacher. A parent's Apply-join for a live meeting is acknowledged
// and answered with an invite (a parents' meeting, type 2, naming the meeting state server of seed.json's
// "meeting_server"); one for a meeting that is not live is refused. When the parent's phone accepts (callpeerout_ack
// 200), the PC gives its media address (setaddr). It answers Get-boardInfo with the meeting's id and title, grants
// Apply-speak (and opens the parent's microphone); Apply-exit needs no answer.
package com.elnorio.stubs.server;

import static com.elnorio.stubs.server.SipServer.attr;
import static com.elnorio.stubs.server.StubServer.esc;

import com.google.gson.JsonObject;

final class TeacherPc {
    private TeacherPc() {
    }

    /** Handles a message sent to dest; false when no meeting is held there. */
    static boolean receive(String dest, String from, String xml) {
        String id;
        String title;
        String teacher;
        boolean live;
        JsonObject server;
        synchronized (Api.class) {
            JsonObject meeting = Store.find("meetings", "sip", dest);
            if (meeting == null) {
                return false;
            }
            id = Store.s(meeting, "meeting_id");
            title = Store.s(meeting, "title");
            teacher = Store.s(Store.find("teachers", "id", Store.i(meeting, "teacher_id")), "realname");
            live = Store.s(meeting, "status").equals("1");
            server = Store.db.getAsJsonObject("meeting_server").deepCopy();
        }
        switch (attr(xml, "Service", "function")) {
            case "Apply-join":
                boolean accepted = live && id.equals(attr(xml, "info", "meetingId"));
                SipServer.request(dest, from, ack("Apply-join-Ack", accepted ? "1" : "0"));
                if (accepted) {
                    SipServer.request(dest, attr(xml, "info", "applySipurl"), request("meeting_pc2hi_callpeerout_req",
                            "callerpc_sip=\"" + esc(dest) + "\" callerpc_name=\"" + esc(teacher) + "\" type=\"2\" call_mode=\"0\""
                                    + " status_ip=\"" + Store.s(server, "status_ip") + "\" status_port=\"" + Store.s(server, "status_port") + "\""));
                }
                break;
            case "Get-boardInfo":
                SipServer.request(dest, from, "<?xml version=\"1.0\" encoding=\"utf-8\"?><Response><Result method=\"Get-boardInfo-Ack\"/>"
                        + "<ResultInfo resultcode=\"200\"/><ResultData><info meetingId=\"" + esc(id) + "\" title=\"" + esc(title) + "\"/>"
                        + "</ResultData></Response>");
                break;
            case "Apply-speak":
                SipServer.request(dest, from, ack("Apply-speak-Ack", "1"));
                SipServer.request(dest, from, request("Speak-status", "callerpc_sip=\"" + esc(dest) + "\" mute=\"0\""));
                break;
            default:
                if (attr(xml, "Result", "method").equals("meeting_hi2pc_callpeerout_ack")
                        && attr(xml, "ResultInfo", "resultCode").equals("200")) {
                    SipServer.request(dest, from, request("meeting_pc2hi_setaddr_req", "callerpc_sip=\"" + esc(dest)
                            + "\" recv_ip=\"" + Store.s(server, "media_ip") + "\" recv_video_port=\"" + Store.s(server, "video_port")
                            + "\" recv_audio_port=\"" + Store.s(server, "audio_port") + "\""));
                }
                break;
        }
        return true;
    }

    private static String ack(String method, String resCode) {
        return "<?xml version=\"1.0\" encoding=\"utf-8\"?><Response><Result method=\"" + method + "\"/>"
                + "<ResultInfo><info resCode=\"" + resCode + "\"/></ResultInfo></Response>";
    }

    private static String request(String function, String info) {
        return "<?xml version=\"1.0\" encoding=\"utf-8\"?><Request><Service business=\"caller_pc\" function=\"" + function + "\"/>"
                + "<RequestInfo><info " + info + "/></RequestInfo></Request>";
    }
}
