/*
 * Tests the parent's side of a teacher's meeting invite. Each test reuses MeetingsTest to open the
 * meetings list and ask to join, then waits for the ringing InviteActivity. Answers are read back
 * from the SIP control log: the message logged right after the line naming the destination is the
 * payload sent there. Refusing, timing out and accepting are checked through that payload, the
 * activity's finishing state, the keyguard lock and the intent for the meeting screen.
 */
package com.elnorio.mengmutong.communicate;

import static com.elnorio.mengmutong.AppDriver.idleUntil;
import static com.elnorio.mengmutong.AppDriver.visibleTexts;
import static com.elnorio.mengmutong.AppDriver.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.elnorio.mengmutong.AppDriver;
import com.elnorio.mengmutong.R;
import com.elnorio.mengmutong.multiInteract.InviteActivity;
import com.elnorio.mengmutong.multiInteract.MultiMeetingActivity;
import com.elnorio.mengmutong.service.CallListeningService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowKeyguardManager;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.List;

/** The teacher's invite to a parents' meeting the parent asked to join: the ringing screen, refuse, timeout, accept. */
@RunWith(RobolectricTestRunner.class)
public class CallTest {

    /** The teacher's meeting PC, at the meeting's SIP address. */
    static final String CALLER = "sip:880001@school.area.example";

    /**
     * This borrows MeetingsTest's steps, which also start the server and log in.
     */
    private MeetingsTest meetings;
    private InviteActivity invite;

    @Before
    public void ring() throws Exception {
        meetings = new MeetingsTest();
        meetings.openMeetings();
        meetings.askToJoin("三年级(1)班线上家长会");
        invite = waitFor(InviteActivity.class, 10000);
    }

    /** The last message the app handed the SIP stack for this address. */
    private static String lastSipTo(String dest) {
        // Each send is logged as a destination line followed by the message line, so pairs of
        // entries are read.
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("SipControl");
        String found = null;
        // The bound stops one entry short, so a final destination line with no message after it is
        // ignored, and the last matching pair wins. The result is null if the address was never
        // sent to.
        for (int i = 0; i + 1 < logs.size(); i++) {
            if (logs.get(i).msg.equals("sendExchangeInfo: destSipUrl -> " + dest)) {
                found = logs.get(i + 1).msg;
            }
        }
        return found;
    }

    private void assertAnswered(String code, String desc) {
        assertAnswered(invite, CALLER, code, desc);
    }

    private static void assertAnswered(InviteActivity invite, String caller, String code, String desc) {
        assertTrue(invite.isFinishing());
        String ack = lastSipTo(caller);
        // The ack message is also the assertion text, so a failure shows what was actually sent.
        assertTrue(ack, ack.contains("method=\"meeting_hi2pc_callpeerout_ack\""));
        assertTrue(ack, ack.contains("resultCode=\"" + code + "\" errorMessage=\"" + desc + "\""));
    }

    @Test
    public void refusingAnswersRefused() {
        invite.findViewById(R.id.endCall).performClick();
        assertAnswered("106", "Refused");
    }

    @Test
    public void secondInviteShowsItsOwnCaller() {
        invite.findViewById(R.id.endCall).performClick();
        // This settles the state left by the first refusal before the second request is made.
        MeetingsTest.toastCooldown();
        meetings.askToJoin("五年级(2)班数学家长会");
        InviteActivity second = waitFor(InviteActivity.class, 10000);
        assertTrue(visibleTexts(second).contains("张老师"));
        second.findViewById(R.id.endCall).performClick();
        // The answer to the second invite must go to that meeting's own SIP address, not the first
        // caller's.
        assertAnswered(second, "sip:880003@school.area.example", "106", "Refused");
    }

    @Test
    public void theKeyguardTheRingUnlockedLocksAgainWhenTheServiceEnds() {
        KeyguardManager keyguard = (KeyguardManager) AppDriver.app().getSystemService(Context.KEYGUARD_SERVICE);
        ShadowKeyguardManager.ShadowKeyguardLock lock = Shadow.extract(keyguard.newKeyguardLock("test"));
        // Ringing disabled the keyguard.
        assertFalse(lock.isEnabled());
        AppDriver.app().stopService(new Intent(AppDriver.app(), CallListeningService.class));
        // idleUntil runs the driver's service bookkeeping, which destroys the controller the stop
        // names. Only then does the service's teardown re-enable the lock.
        assertTrue(idleUntil(() -> AppDriver.service(CallListeningService.class) == null, 5000));
        assertTrue(lock.isEnabled());
    }

    @Test
    public void unansweredInviteTimesOut() {
        // This advances the main looper's clock by 30 seconds with no tap, so the invite's timeout
        // fires and answers 107.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        assertAnswered("107", "Timeout");
    }

    @Test
    public void acceptingOpensTheMeetingWithTheInvite() {
        invite.findViewById(R.id.acceptCall).performClick();
        // The intent is taken directly rather than through AppDriver.next, so the meeting screen
        // is only inspected and not built.
        Intent meeting = shadowOf(AppDriver.app()).getNextStartedActivity();
        assertEquals(MultiMeetingActivity.class.getName(), meeting.getComponent().getClassName());
        // The original invite request is passed on as an extra, and it names the caller's SIP
        // address.
        assertTrue(meeting.getStringExtra("callPeerOutReqXml").contains("callerpc_sip=\"" + CALLER + "\""));
        assertTrue(invite.isFinishing());
    }
}
