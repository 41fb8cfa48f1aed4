package com.elnorio.mengmutong.communicate;

import static com.elnorio.mengmutong.AppDriver.idleUntil;
import static com.elnorio.mengmutong.AppDriver.visibleTexts;
import static com.elnorio.mengmutong.AppDriver.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.elnorio.mengmutong.AppDriver;
import com.elnorio.mengmutong.PlayerNative;
import com.elnorio.mengmutong.R;
import com.elnorio.mengmutong.multiInteract.InviteActivity;
import com.elnorio.mengmutong.multiInteract.MultiMeetingActivity;
import com.elnorio.mengmutong.service.CallListeningService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.List;

/** An incoming invite from a teacher's PC: the ringing screen, refuse, timeout, the caller hanging up, accept. */
@RunWith(RobolectricTestRunner.class)
public class CallTest {

    private static final String CALLER = "sip:PC_teacher1@school.area.example";
    private static final String INVITE = "<?xml version=\"1.0\" encoding=\"utf-8\"?><Request>"
            + "<Service business=\"caller_pc\" function=\"meeting_pc2hi_callpeerout_req\"/><RequestInfo>"
            + "<info callerpc_sip=\"" + CALLER + "\" callerpc_name=\"李老师\" type=\"2\"/></RequestInfo></Request>";

    private ServiceController<CallListeningService> service;
    private InviteActivity invite;

    @Before
    public void ring() throws Exception {
        LeaveTest.openTile(R.id.communicate_meeting_tv);
        service = MeetingsTest.startCallService();
        shadowOf(AppDriver.app()).clearNextStartedActivities();
        PlayerNative.sipRequestMessage(INVITE, INVITE.length());
        invite = waitFor(InviteActivity.class, 5000);
    }

    @After
    public void stopService() {
        if (service != null) {
            service.destroy();
        }
    }

    /** The last message the app handed the SIP stack for this address. */
    private static String lastSipTo(String dest) {
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("SipControl");
        String found = null;
        for (int i = 0; i + 1 < logs.size(); i++) {
            if (logs.get(i).msg.equals("sendExchangeInfo: destSipUrl -> " + dest)) {
                found = logs.get(i + 1).msg;
            }
        }
        return found;
    }

    private void assertAnswered(String code, String desc) {
        assertTrue(invite.isFinishing());
        String ack = lastSipTo(CALLER);
        assertTrue(ack, ack.contains("method=\"meeting_hi2pc_callpeerout_ack\""));
        assertTrue(ack, ack.contains("resultCode=\"" + code + "\" errorMessage=\"" + desc + "\""));
    }

    @Test
    public void inviteShowsTheCaller() {
        assertTrue(visibleTexts(invite).contains("李老师"));
        assertTrue(visibleTexts(invite).contains("邀请您进入家长会"));
    }

    @Test
    public void refusingAnswersRefused() {
        invite.findViewById(R.id.endCall).performClick();
        assertAnswered("106", "Refused");
    }

    @Test
    public void unansweredInviteTimesOut() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        assertAnswered("107", "Timeout");
    }

    @Test
    public void callerHangingUpClosesTheInvite() {
        String hangup = "<?xml version=\"1.0\" encoding=\"utf-8\"?><Request>"
                + "<Service business=\"caller_pc\" function=\"meeting_pc2hi_hangup_req\"/></Request>";
        PlayerNative.sipRequestMessage(hangup, hangup.length());
        assertAnswered("106", "Refused");
    }

    @Test
    public void acceptingOpensTheMeetingWithTheInvite() {
        invite.findViewById(R.id.acceptCall).performClick();
        Intent meeting = shadowOf(AppDriver.app()).getNextStartedActivity();
        assertEquals(MultiMeetingActivity.class.getName(), meeting.getComponent().getClassName());
        assertEquals(INVITE, meeting.getStringExtra("callPeerOutReqXml"));
        assertTrue(invite.isFinishing());
    }
}
