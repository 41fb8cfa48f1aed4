/*
 * Talks to a state server over one TCP socket opened in the constructor, sending XML requests and
 * reading XML replies in length-prefixed frames. register and queryStatus build request XML and
 * hand it to sendMessage, and startListening runs a background thread that reads each reply,
 * parses it with SipXmlUtils and posts 0x00B3 to the Handler on a successful register ack or
 * 0x00B8 when the queried target is reported offline. queryStatus stores the target that the
 * listener thread compares replies against. Callers start listening and send requests, then call
 * stopListening and close.
 */
package com.elnorio.mengmutong.multiInteract;

import android.os.Handler;
import android.util.Log;

import com.elnorio.mengmutong.util.SipXmlUtils;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

public class StateClient {

    private String IP = "";
    private int PORT = -1;
    /**
     * Normalized form of the last target passed to queryStatus; only status replies naming this
     * value trigger the offline message.
     */
    private String target = "";
    private String type = "";

    private Socket client = null;
    private OutputStream os = null;
    private	InputStream is = null;
    /**
     * volatile so that a stopListening call made on another thread is seen by the listener loop.
     */
    private volatile boolean isThreadRunning = false;

    private Thread at = null;

    public StateClient(String ip, int port) {
        this.IP = ip;
        this.PORT = port;

        Log.e("StateCheckingClient", "mIp:" + IP + ", mPort:" + PORT);
        try {
            // Connects immediately and blocks until the connection succeeds or fails; on failure
            // the exception is only logged and the socket fields stay null, so sendMessage writes
            // nothing and the listener keeps sleeping.
            client = new Socket(this.IP, this.PORT);
            is = client.getInputStream();
            os = client.getOutputStream();

        } catch (IOException e) {

            e.printStackTrace();
        }
    }

    public void close() {
        try {
            // Each field is nulled after closing, which the listener loop reads as having no
            // stream and answers by sleeping.
            if (is != null) {
                is.close();
                is = null;
            }
            if (os != null) {
                os.close();
                os = null;
            }
            if(client != null) {
                client.close();
                client = null;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void sendMessage(String message){

        Log.e("StateCheckingClient", "sendMsg:" + message);
        try{
            // Encoded with the platform default charset, and the length field counts these bytes,
            // not characters.
            byte[] bytes = message.getBytes();
            // Frame layout: bytes 0-3 zero, bytes 4-7 the payload length plus one in big-endian
            // order, bytes 8-11 zero, then the payload and a trailing zero byte. A 100-byte
            // message gives a 113-byte frame whose bytes 4-7 are 0, 0, 0, 101.
            byte[] bytes1 = new byte[bytes.length + 12 + 1];
            bytes1[0] = 0;
            bytes1[1] = 0;
            bytes1[2] = 0;
            bytes1[3] = 0;
            for(int i = 0; i < 4; i++) {// int转4个byte
                // Shifts of 24, 16, 8 and 0 take the length's bytes from most to least
                // significant, and the cast keeps only the low eight bits of each.
                bytes1[4 + i] = (byte) ((bytes.length + 1) >> (24 - i * 8));
                int test = bytes1[4 + i] & 0xff;
                Log.e("StateCheckingClient", "testtest: bytes[i]==" + test);
            }
            bytes1[8] = 0;
            bytes1[9] = 0;
            bytes1[10] = 0;
            bytes1[11] = 0;
            for (int i = 0; i < bytes.length; i++) {
                bytes1[12 + i] = bytes[i];
            }
            bytes1[12 + bytes.length] = 0;

            if (os != null) {
                os.write(bytes1);
                os.flush();
            }
        }catch(IOException e){
            e.printStackTrace();
            Log.e("StateCheckingClient", "sendMsg  IOException");
            try {
                // The output stream is fetched again from the same socket, but the frame that
                // failed is not resent.
                if (os != null) {
                    os = client.getOutputStream();
                }
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Combines the first four bytes in big-endian order as unsigned values, so {0, 0, 1, 2} gives
     * 258; it reverses the length encoding in sendMessage.
     */
    public static int bytesToInt(byte[] bytes) {
        int num = 0, temp;
        for (int i = 0; i < 4; i++) {
            temp = ((int) bytes[i] & 0xff) << ((3 - i) * 8);
            num = num + temp;
        }
        return num;
    }

    /**
     * Returns only once buf is full and throws EOFException if the stream ends first, so any value
     * it returns equals buf.length.
     */
    private static int readFully(InputStream in, byte[] buf) throws IOException {
        int n = 0;
        while (n < buf.length) {
            int r = in.read(buf, n, buf.length - n);
            if (r < 0) {
                throw new EOFException();
            }
            n += r;
        }
        return n;
    }

    public void startListening(final Handler handler) {
        isThreadRunning = true;
        at = new Thread(new Runnable() {
            @Override
            public void run() {
                // The 12-byte header buffer and the 2 KB body buffer are reused for every frame
                // this thread reads.
                byte[] replyDataByte = new byte[12];
                byte[] replyDataByte1 = new byte[2*1024];
                String str = "";
                while(isThreadRunning) {
                    try {

                        // An interrupt during this sleep is logged and the loop re-checks
                        // isThreadRunning, which stopListening clears before interrupting.
                        if(is == null) {
                            try {
                                Thread.sleep(100);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            continue;
                        }

                        // The header is processed once all 12 bytes have been read.
                        if(readFully(is, replyDataByte) == 12) {
                            for(int i = 0; i < 12; i ++) {
                                Log.e("StateCheckingClient", "response[" + i + "]==" + (replyDataByte[i] & 0xff));
                            }
                            byte[] byte1 = new byte[4];
                            byte1[0] = replyDataByte[4];
                            byte1[1] = replyDataByte[5];
                            byte1[2] = replyDataByte[6];
                            byte1[3] = replyDataByte[7];
                            // Bytes 4-7 of the header carry the body length, mirroring what
                            // sendMessage writes.
                            int nXMLSize = bytesToInt(byte1);
                            Log.e("StateCheckingClient", "xmlLen==" + nXMLSize);
                            int nBufRead = 0;
                            int len = 1;
                            // The body is read one byte per call, since len is 1. Bytes beyond the
                            // 2048-byte buffer are read and discarded so the next header starts in
                            // the right place: a 3000-byte body stores 2048 bytes and drops 952.
                            while ((nXMLSize > 0) && (is != null)) {
                                boolean hasRoom = nBufRead < replyDataByte1.length;
                                int nReadLen;
                                if (hasRoom) {
                                    nReadLen = is.read(replyDataByte1, nBufRead, len);
                                } else {
                                    nReadLen = is.read() < 0 ? -1 : 1;
                                }
                                if (nReadLen > 0) {
                                    if (hasRoom) {
                                        nBufRead += nReadLen;
                                    }
                                    nXMLSize -= nReadLen;
                                } else if (nReadLen < 0) {
                                    throw new EOFException();
                                }
                            }
                            str = new String(replyDataByte1);
                            Log.e("StateCheckingClient", "strXml==" + str);

                            String function = SipXmlUtils.parseAttribute(str,"Service", "function");
                            String errorMsg = SipXmlUtils.parseAttribute(str,"ResultInfo", "errorMessage");
                            String resultCode = SipXmlUtils.parseAttribute(str,"ResultInfo", "resultCode");

                            // Other function names are ignored, and a register ack posts 0x00B3
                            // only when its resultCode is "200".
                            if(function.equals("st2ep_register_ack")) {
                                if(resultCode.equals("200")) {
                                    handler.sendEmptyMessage(0x00B3);
                                }
                            } else if (function.equals("st2ep_get_status_ack")) {
                                String udata = SipXmlUtils.parseAttribute(str, "EP", "udata");
                                String status = SipXmlUtils.parseAttribute(str, "EP", "status");
                                // udata is matched against the normalized target from queryStatus,
                                // so a status reply for any other endpoint is ignored.
                                if (udata.equals(target) && status.equals("offline")) {
                                    handler.sendEmptyMessage(0x00B8);
                                }
                            }
                        }
                    } catch (IOException ex) {
                        Log.e("StateCheckingClient", "IOException");

                        ex.printStackTrace();
                        try {
                            // The input stream is fetched again from the same socket instead of
                            // reconnecting.
                            if (is != null) {
                                if (client != null) {
                                    is = client.getInputStream();
                                } else {
                                    Log.e("StateCheckingClient", "socket == null............");
                                }
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                        }

                        try {
                            // Interrupting this sleep, as stopListening does, leaves the loop at
                            // once; otherwise the loop retries after 100 ms.
                            Thread.sleep(100);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                            Log.e("StateCheckingClient", "InterruptedException");
                            break;
                        }
                    }
                }
                Log.e("StateCheckingClient", "StateServerReplyListenerThread exit............");
            }
        });
        at.start();
    }

    private String buildStatusXml(String udata, String uniqueUdata) {
        // The outer EpInfo udata is the caller's own id, and the single EP element, matching cnt
        // 1, names the endpoint being queried.
        String xml =
                "<?xml version=\"1.0\" encoding=\"utf-8\"?>\r\n"
                        +"<Elnorio>\r\n"
                        +"<Service business=\"ep\" function=\"ep2st_get_status_req\"/>\r\n"
                        +"<Request>\r\n"
                        +"<Security ip=\"\" date=\"\" digitalseal=\"\"/>\r\n"
                        +"<RequestInfo msgKey=\"\">\r\n"
                        +"<EpInfo cnt=\"1\" udata=\"" + udata + "\">\r\n"
                        +"<EP udata=\"" + uniqueUdata + "\"/>\r\n"
                        +"</EpInfo>\r\n"
                        +"</RequestInfo>\r\n"
                        +"</Request>\r\n"
                        +"</Labwe>\r\n";
        return xml;
    }

    public void queryStatus(String udata, String target) {
        this.target = target;
        // Replaces the 12-character prefix "sip:weteach_" with "sip:", so "sip:weteach_abc" is
        // stored and sent as "sip:abc"; other targets are kept as given.
        if(target.startsWith("sip:weteach_")) {
            this.target = "sip:" +target.substring(12);
        }

        sendMessage(buildStatusXml(udata, this.target));
    }

    //向服务器注册
    public void register(String udata) {
        String strXml = "<?xml version=\"1.0\" encoding=\"utf-8\"?>\r\n"
                + "<Elnorio>\r\n"
                + "<Service business=\"ep\" function=\"ep2st_register_req\"/>\r\n"
                + "<Request>\r\n"
                + "<Security ip=\"\" date=\"\" digitalseal=\"\"/>\r\n"
                + "<RequestInfo msgKey=\"66666\">\r\n"
                + "<EpInfo udata=\"" + udata +"\"/>\r\n"
                + "</RequestInfo>\r\n"
                + "</Request>\r\n"
                + "</Labwe>\r\n";
        // A reply whose resultCode is "200" makes the listener thread post 0x00B3.
        sendMessage(strXml);
    }

    public void stopListening() {
        // The flag is cleared before the interrupt so the woken loop fails its while check.
        // interrupt does not unblock a read waiting on the socket; close does, by making that read
        // throw, after which the loop sees the cleared flag and ends.
        isThreadRunning = false;
        at.interrupt();
    }
}
