package com.elnorio.mengmutong.communicate;

import static com.elnorio.mengmutong.AppDriver.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.elnorio.mengmutong.AppDriver;
import com.elnorio.mengmutong.PlayerNative;
import com.elnorio.mengmutong.R;
import com.elnorio.mengmutong.multiInteract.MultiMeetingActivity;
import com.elnorio.mengmutong.service.CallListeningService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.DataInputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicReference;

/** The multi-party meeting screen: an invite that needs no answer joins at once; an expired one closes. */
@RunWith(RobolectricTestRunner.class)
public class MeetingCallTest {

    private static final String CALLER = "sip:PC_teacher1@school.area.example";

    private ServiceController<CallListeningService> service;
    private ServerSocket stateServer;
    private ActivityController<MultiMeetingActivity> meeting;

    @After
    public void stop() throws Exception {
        if (meeting != null) {
            meeting.pause().stop().destroy();
        }
        if (service != null) {
            service.destroy();
        }
        if (stateServer != null) {
            stateServer.close();
        }
    }

    /** A state server that takes one registration and answers it with 200. */
    private AtomicReference<String> startStateServer() throws Exception {
        stateServer = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        AtomicReference<String> registration = new AtomicReference<>();
        Thread t = new Thread(() -> {
            try (Socket s = stateServer.accept()) {
                DataInputStream in = new DataInputStream(s.getInputStream());
                byte[] header = new byte[12];
                in.readFully(header);
                int len = ((header[4] & 0xff) << 24) | ((header[5] & 0xff) << 16) | ((header[6] & 0xff) << 8) | (header[7] & 0xff);
                byte[] body = new byte[len];
                in.readFully(body);
                registration.set(new String(body, StandardCharsets.UTF_8));
                byte[] ack = ("<?xml version=\"1.0\" encoding=\"utf-8\"?><Elnorio><Service business=\"st\" function=\"st2ep_register_ack\"/>"
                        + "<Result><ResultInfo resultCode=\"200\" errorMessage=\"OK\"/></Result></Elnorio>").getBytes(StandardCharsets.UTF_8);
                byte[] frame = new byte[12 + ack.length];
                frame[7] = (byte) ack.length;
                frame[6] = (byte) (ack.length >> 8);
                System.arraycopy(ack, 0, frame, 12, ack.length);
                OutputStream out = s.getOutputStream();
                out.write(frame);
                out.flush();
                Thread.sleep(5000);
            } catch (Exception e) {
                // the test reads what arrived
            }
        });
        t.setDaemon(true);
        t.start();
        return registration;
    }

    /** An invite that needs no answer (call_mode 1) arrives; the app opens the meeting screen. */
    private AtomicReference<String> invited() throws Exception {
        LeaveTest.openTile(R.id.communicate_meeting_tv);
        service = MeetingsTest.startCallService();
        AtomicReference<String> registration = startStateServer();
        shadowOf(AppDriver.app()).clearNextStartedActivities();
        String invite = "<?xml version=\"1.0\" encoding=\"utf-8\"?><Request>"
                + "<Service business=\"caller_pc\" function=\"meeting_pc2hi_callpeerout_req\"/><RequestInfo>"
                + "<info callerpc_sip=\"" + CALLER + "\" callerpc_name=\"李老师\" type=\"1\" call_mode=\"1\" status_ip=\""
                + InetAddress.getLoopbackAddress().getHostAddress() + "\" status_port=\"" + stateServer.getLocalPort() + "\"/>"
                + "</RequestInfo></Request>";
        PlayerNative.sipRequestMessage(invite, invite.length());
        assertTrue(idleUntil(() -> shadowOf(AppDriver.app()).peekNextStartedActivity() != null, 5000));
        Intent asked = shadowOf(AppDriver.app()).getNextStartedActivity();
        assertEquals(MultiMeetingActivity.class.getName(), asked.getComponent().getClassName());
        meeting = Robolectric.buildActivity(MultiMeetingActivity.class, asked).setup();
        return registration;
    }

    private static boolean sentToCaller(String... parts) {
        return ShadowLog.getLogsForTag("SipControl").stream().anyMatch(l -> Arrays.stream(parts).allMatch(l.msg::contains));
    }

    @Test
    public void invitedMeetingRegistersAndAccepts() throws Exception {
        AtomicReference<String> registration = invited();
        assertTrue(idleUntil(() -> registration.get() != null, 10000));
        assertTrue(registration.get().contains("function=\"ep2st_register_req\""));
        assertTrue(idleUntil(() -> sentToCaller("meeting_hi2pc_callpeerout_ack", "resultCode=\"200\""), 10000));
    }

    @Test
    public void askingToSpeakWaitsForTheTeacher() throws Exception {
        invited();
        assertTrue(idleUntil(() -> sentToCaller("meeting_hi2pc_callpeerout_ack", "resultCode=\"200\""), 10000));
        View speak = meeting.get().findViewById(R.id.speak_apply);
        speak.performClick();
        assertTrue(sentToCaller("function=\"Apply-speak\"", "applySipurl=\"sip:Phone_mengmutong_"));
        assertFalse(speak.isEnabled());
        String refused = "<?xml version=\"1.0\" encoding=\"utf-8\"?><Response><Result method=\"Apply-speak-Ack\"/>"
                + "<ResultInfo><info resCode=\"0\"/></ResultInfo></Response>";
        PlayerNative.sipRequestMessage(refused, refused.length());
        assertTrue(idleUntil(() -> "申请发言已被拒绝".equals(ShadowToast.getTextOfLatestToast()), 5000));
        assertTrue(speak.isEnabled());
    }

    @Test
    public void endingTheCallAsksThenLeaves() throws Exception {
        invited();
        assertTrue(idleUntil(() -> sentToCaller("meeting_hi2pc_callpeerout_ack", "resultCode=\"200\""), 10000));
        Dialog before = ShadowDialog.getLatestDialog();
        meeting.get().findViewById(R.id.end_Call).performClick();
        Dialog ask = ShadowDialog.getLatestDialog();
        assertTrue(ask != before && ask.isShowing());
        assertEquals("确定要退出？", ((TextView) ask.findViewById(R.id.titleTv)).getText().toString());
        ask.findViewById(R.id.confirmBtn).performClick();
        assertTrue(idleUntil(() -> meeting.get().isFinishing(), 5000));
        assertTrue(sentToCaller("function=\"Apply-exit\""));
    }

    @Test
    public void expiredInviteClosesTheMeetingScreen() throws Exception {
        AppDriver.startServer();
        meeting = Robolectric.buildActivity(MultiMeetingActivity.class,
                new Intent(AppDriver.app(), MultiMeetingActivity.class)).setup();
        assertTrue(idleUntil(() -> "会议已失效，无法再次进入".equals(ShadowToast.getTextOfLatestToast()), 5000));
        assertTrue(meeting.get().isFinishing());
    }
}
