// Stand-in for the SIP server of the school's area, which the app's native SIP stand-in (stubs/native/Control_Android.c)
// connects to at the lubonode's hudong_cpip:hudong_cpport. It keeps who registered under which SIP address and routes each
// MESSAGE: to the classroom recording gateway (RecordingGateway, at the media cpsip), whose answer goes back as a response;
// to the teacher's meeting PC of a meeting (TeacherPc, at the meeting's sip); or to another registered phone as a request.
// Frames both ways: a line "<KIND> <sip address> <length>\n", then length bytes of UTF-8 XML.
package com.elnorio.stubs.server;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class SipServer {
    private static final Map<String, Phone> registered = new ConcurrentHashMap<>();

    private SipServer() {
    }

    /** A connected phone: the SIP address it registered and the frames sent to it. */
    private static final class Phone {
        final Socket socket;
        String account = "";

        Phone(Socket socket) {
            this.socket = socket;
        }

        synchronized void send(String kind, String address, String xml) {
            byte[] body = xml.getBytes(StandardCharsets.UTF_8);
            try {
                OutputStream out = socket.getOutputStream();
                out.write((kind + " " + address + " " + body.length + "\n").getBytes(StandardCharsets.UTF_8));
                out.write(body);
                out.flush();
            } catch (IOException e) {
                registered.remove(account, this);
            }
        }
    }

    static void start(String host, int port) throws IOException {
        ServerSocket server = new ServerSocket(port, 50, InetAddress.getByName(host));
        daemon("sip-server", () -> {
            while (true) {
                try {
                    Socket s = server.accept();
                    daemon("sip-phone", () -> serve(new Phone(s)));
                } catch (IOException e) {
                    return;
                }
            }
        });
    }

    static void daemon(String name, Runnable r) {
        Thread t = new Thread(r, name);
        t.setDaemon(true);
        t.start();
    }

    private static void serve(Phone phone) {
        try (DataInputStream in = new DataInputStream(new BufferedInputStream(phone.socket.getInputStream()))) {
            for (String line; (line = readLine(in)) != null; ) {
                String[] head = line.trim().split(" ");
                byte[] body = new byte[Integer.parseInt(head[2])];
                in.readFully(body);
                String xml = new String(body, StandardCharsets.UTF_8);
                if (head[0].equals("REGISTER")) {
                    phone.account = head[1];
                    registered.put(head[1], phone);
                    phone.send("REGISTERED", head[1], "");
                } else if (head[0].equals("MESSAGE")) {
                    route(phone, head[1], xml);
                }
            }
        } catch (IOException | RuntimeException e) {
            // the phone went away
        } finally {
            registered.remove(phone.account, phone);
        }
    }

    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        for (int c; (c = in.read()) != '\n'; ) {
            if (c < 0) {
                return null;
            }
            line.write(c);
        }
        return line.toString("UTF-8");
    }

    private static void route(Phone from, String dest, String xml) {
        String answer = RecordingGateway.answer(dest, xml);
        if (answer != null) {
            from.send("RESPONSE", dest, answer);
        } else if (!TeacherPc.receive(dest, from.account, xml)) {
            request(from.account, dest, xml);
        }
    }

    /** Sends a request to a registered phone; false when nobody is registered under that address. */
    static boolean request(String from, String to, String xml) {
        Phone phone = registered.get(to);
        if (phone != null) {
            phone.send("REQUEST", from, xml);
        }
        return phone != null;
    }

    /** The value of an attribute of the first element with that name, or "". */
    static String attr(String xml, String tag, String name) {
        Matcher m = Pattern.compile("<" + tag + "\\b[^>]*?\\s" + name + "=\"([^\"]*)\"").matcher(xml);
        return m.find() ? m.group(1).replace("&quot;", "\"").replace("&lt;", "<").replace("&gt;", ">").replace("&amp;", "&") : "";
    }
}
