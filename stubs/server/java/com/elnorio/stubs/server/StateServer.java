// Stand-in for the meeting state server (a server of the school's area, at seed.json's meeting_server status_ip:status_port,
// which the teacher's invite names): it speaks StateClient's framing (a 12-byte header with the body's length in bytes 4-7,
// then the body), acknowledges a phone's registration with 200 and answers status queries for a meeting's PC with
// "online" while the meeting is live, else "offline".
package com.elnorio.stubs.server;

import static com.elnorio.stubs.server.SipServer.attr;
import static com.elnorio.stubs.server.StubServer.esc;

import com.google.gson.JsonObject;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

/**
 * Accepts connections on a daemon thread and serves each one on its own thread, reading frames
 * whose 12-byte header gives the body length big-endian in bytes 4-7. Registration requests always
 * get result 200. A status query gets online only when a meeting with that sip has status 1. Any
 * other function gets no reply, and the connection stays open.
 */
final class StateServer {
    private StateServer() {
    }

    static void start(String host, int port) throws IOException {
        ServerSocket server = new ServerSocket(port, 50, InetAddress.getByName(host));
        SipServer.daemon("state-server", () -> {
            while (true) {
                try {
                    Socket s = server.accept();
                    SipServer.daemon("state-client", () -> serve(s));
                } catch (IOException e) {
                    return;
                }
            }
        });
    }

    private static void serve(Socket socket) {
        try (Socket s = socket) {
            DataInputStream in = new DataInputStream(s.getInputStream());
            OutputStream out = s.getOutputStream();
            byte[] header = new byte[12];
            while (true) {
                in.readFully(header);
                byte[] body = new byte[((header[4] & 0xff) << 24) | ((header[5] & 0xff) << 16) | ((header[6] & 0xff) << 8) | (header[7] & 0xff)];
                in.readFully(body);
                String xml = new String(body, StandardCharsets.UTF_8);
                String function = attr(xml, "Service", "function");
                String reply;
                if (function.equals("ep2st_register_req")) {
                    reply = "<ResultInfo resultCode=\"200\" errorMessage=\"OK\"/>";
                } else if (function.equals("ep2st_get_status_req")) {
                    String target = attr(xml, "EP", "udata");
                    boolean online;
                    synchronized (Api.class) {
                        JsonObject meeting = Store.find("meetings", "sip", target);
                        online = meeting != null && Store.s(meeting, "status").equals("1");
                    }
                    reply = "<ResultInfo resultCode=\"200\" errorMessage=\"OK\"/><EpInfo cnt=\"1\"><EP udata=\"" + esc(target)
                            + "\" status=\"" + (online ? "online" : "offline") + "\"/></EpInfo>";
                } else {
                    continue;
                }
                byte[] data = ("<?xml version=\"1.0\" encoding=\"utf-8\"?><Elnorio><Service business=\"st\" function=\""
                        + function.replace("ep2st_", "st2ep_").replace("_req", "_ack") + "\"/><Result>" + reply + "</Result></Elnorio>")
                        .getBytes(StandardCharsets.UTF_8);
                byte[] frame = new byte[12 + data.length];
                for (int k = 0; k < 4; k++) {
                    frame[4 + k] = (byte) (data.length >> (24 - 8 * k));
                }
                System.arraycopy(data, 0, frame, 12, data.length);
                out.write(frame);
                out.flush();
            }
        } catch (IOException e) {
            // the phone left the meeting
        }
    }
}
