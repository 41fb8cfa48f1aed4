/*
 * Brings up the multi-party meeting screen from an accepted invite and checks its signalling by
 * searching the "SipControl" log tag for the messages sent to the caller. accepted reuses
 * MeetingsTest to log in, ask to join and wait for the invite, then builds the meeting activity
 * from the intent the accept button started. The After hook winds that activity down after each
 * test. The last test starts the screen with an intent that has no extras and expects it to close
 * itself.
 */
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
import com.elnorio.mengmutong.R;
import com.elnorio.mengmutong.multiInteract.InviteActivity;
import com.elnorio.mengmutong.multiInteract.MultiMeetingActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

/** The multi-party meeting screen, reached by accepting the teacher's invite; an expired invite closes it. */
@RunWith(RobolectricTestRunner.class)
public class MeetingCallTest {

    /**
     * Set by accepted or by the expired-invite test; stays null if a test fails before that, which
     * the After hook checks.
     */
    private ActivityController<MultiMeetingActivity> meeting;

    @After
    public void stop() {
        if (meeting != null) {
            // Takes the built activity through pause, stop and destroy in lifecycle order.
            meeting.pause().stop().destroy();
        }
    }

    /** Accepts the invite that rings after asking to join; waits until the app has accepted the call with the teacher. */
    private void accepted() throws Exception {
        InviteActivity invite = MeetingsTest.applyAndRing();
        invite.findViewById(R.id.acceptCall).performClick();
        // Robolectric records the started activity instead of launching it, so the test reads that
        // intent and builds the screen from it.
        Intent asked = shadowOf(AppDriver.app()).getNextStartedActivity();
        assertEquals(MultiMeetingActivity.class.getName(), asked.getComponent().getClassName());
        meeting = Robolectric.buildActivity(MultiMeetingActivity.class, asked).setup();
        // A logged message must carry both the accept acknowledgement's name and result code 200.
        assertTrue("registered with the state server, then accepted", idleUntil(() ->
                sentToCaller("meeting_hi2pc_callpeerout_ack", "resultCode=\"200\""), 10000));
    }

    private static boolean sentToCaller(String... parts) {
        // A log line matches only if it contains every given part, in any order; with one part
        // this is a plain substring check.
        return ShadowLog.getLogsForTag("SipControl").stream().anyMatch(l -> Arrays.stream(parts).allMatch(l.msg::contains));
    }

    @Test
    public void acceptedInviteShowsTheMeetingTitleAndTakesTheTeachersAddress() throws Exception {
        accepted();
        TextView title = meeting.get().findViewById(R.id.live_title);
        assertTrue("the board info's meeting", idleUntil(() -> "三年级(1)班线上家长会".equals(title.getText().toString()), 10000));
        assertTrue("setaddr answered", idleUntil(() -> sentToCaller("meeting_hi2pc_setaddr_ack", "resultCode=\"200\""), 10000));
    }

    @Test
    public void askingToSpeakIsGranted() throws Exception {
        accepted();
        View speak = meeting.get().findViewById(R.id.speak_apply);
        speak.performClick();
        // Checked right after the click without waiting: the apply-to-speak message with the app's
        // own SIP URL must already be logged when the click returns.
        assertTrue(sentToCaller("function=\"Apply-speak\"", "applySipurl=\"sip:Phone_mengmutong_"));
        assertTrue(idleUntil(() -> "申请发言已被同意".equals(ShadowToast.getTextOfLatestToast()), 10000));
        // The speak button stays disabled once the request is granted.
        assertFalse("speaking", speak.isEnabled());
    }

    @Test
    public void endingTheCallAsksThenLeaves() throws Exception {
        accepted();
        Dialog before = ShadowDialog.getLatestDialog();
        meeting.get().findViewById(R.id.end_Call).performClick();
        Dialog ask = ShadowDialog.getLatestDialog();
        // Comparing with the dialog from before the click shows that a new confirmation opened.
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
