/*
 * Tests the parents' meeting screens after logging in through LeaveTest.openTile, which the Before
 * hook runs before each test. openMeeting waits for a title, finds the attached row whose title
 * view shows it, taps it and returns the detail activity. askToJoin waits for the call service's
 * successful SIP registration in its log, then confirms the join dialog and checks the waiting
 * toast. applyAndRing packages that for MeetingCallTest by building an instance by hand and
 * calling its Before method itself; toastCooldown is also used by LeaveTest.
 */
package com.elnorio.mengmutong.communicate;

import static com.elnorio.mengmutong.AppDriver.idleUntil;
import static com.elnorio.mengmutong.AppDriver.visibleTexts;
import static com.elnorio.mengmutong.AppDriver.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.elnorio.mengmutong.AppDriver;
import com.elnorio.mengmutong.R;
import com.elnorio.mengmutong.multiInteract.InviteActivity;
import com.elnorio.mengmutong.service.CallListeningService;
import com.elnorio.mengmutong.home_school_communicate.communicate_patriarch.CommunicateHomeActivity;
import com.elnorio.mengmutong.home_school_communicate.communicate_patriarch.live.detail.ui.CommunicateDetailActivity;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/** Parents' meetings: the live and announced lists, the detail screen and the request to join. */
@RunWith(RobolectricTestRunner.class)
public class MeetingsTest {

    /**
     * Set in the Before hook and read by every helper; applyAndRing's own instance sets it the
     * same way.
     */
    private CommunicateHomeActivity home;

    @Before
    public void openMeetings() throws Exception {
        LeaveTest.openTile(R.id.communicate_meeting_tv);
        home = waitFor(CommunicateHomeActivity.class, 5000);
    }

    /** Taps the live meeting's row and returns the detail screen the app starts. */
    private CommunicateDetailActivity openLiveMeeting() {
        return openMeeting(R.id.rv_live, R.id.tv_item_live_title2, "三年级(1)班线上家长会");
    }

    private CommunicateDetailActivity openMeeting(int listId, int titleId, String title) {
        assertTrue(idleUntil(() -> visibleTexts(home).contains(title), 10000));
        RecyclerView rv = home.findViewById(listId);
        View row = null;
        // Only rows attached to the recycler view are scanned, so the title must be on screen; the
        // last match wins, and row stays null if none matches.
        for (int i = 0; i < rv.getChildCount(); i++) {
            TextView shown = rv.getChildAt(i).findViewById(titleId);
            if (shown != null && title.equals(shown.getText().toString())) {
                row = rv.getChildAt(i);
            }
        }
        AppDriver.tap(rv, row);
        return waitFor(CommunicateDetailActivity.class, 5000);
    }

    /** The app shows one toast per 3 s; lets that time pass on the main looper's clock. */
    static void toastCooldown() {
        // Moves the main looper's clock 3.1 s ahead, just past the 3 s gap, running anything that
        // falls due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3100));
    }

    @Test
    public void liveMeetingsAreListedBySchool() {
        assertTrue(idleUntil(() -> visibleTexts(home).contains("三年级(1)班线上家长会"), 10000));
        // The meeting listed on the announced page must not appear among the live ones.
        assertFalse(visibleTexts(home).contains("五年级(2)班期末总结会"));
    }

    @Test
    public void announcedMeetingsAreOnTheSecondPageWithoutJoining() {
        // Switches to the announced page before its row is searched.
        home.findViewById(R.id.ll_heart).performClick();
        CommunicateDetailActivity detail = openMeeting(R.id.rv_heart, R.id.tv_item_heart_title, "五年级(2)班期末总结会");
        assertTrue(idleUntil(() -> visibleTexts(detail).contains("期末复习安排。"), 5000));
        // An announced meeting hides the join button, unlike the live one in the next test.
        assertEquals(View.GONE, detail.findViewById(R.id.btn_meeting_in).getVisibility());
    }

    @Test
    public void detailShowsTheMeeting() {
        CommunicateDetailActivity detail = openLiveMeeting();
        assertTrue(idleUntil(() -> visibleTexts(detail).contains("请准时参加。"), 5000));
        assertTrue(visibleTexts(detail).contains("时间: 2026-12-17 19:00:00"));
        assertEquals(View.VISIBLE, detail.findViewById(R.id.btn_meeting_in).getVisibility());
    }

    /** Waits until the call service the app started at login has registered with the SIP server. */
    static void waitForSipRegistration() {
        // The service instance and its log line must both be present; the 15 s limit covers the
        // registration reply.
        assertTrue("the call service registers", idleUntil(() -> AppDriver.service(CallListeningService.class) != null
                && ShadowLog.getLogsForTag("CallListeningService").stream().anyMatch(l -> l.msg.equals("sendMessage: SipRegister:200")), 15000));
    }

    /** Asks to join a live meeting; returns the detail screen, waiting for the teacher's answer. */
    CommunicateDetailActivity askToJoin(String title) {
        waitForSipRegistration();
        CommunicateDetailActivity detail = openMeeting(R.id.rv_live, R.id.tv_item_live_title2, title);
        View join = detail.findViewById(R.id.btn_meeting_in);
        Dialog before = ShadowDialog.getLatestDialog();
        join.performClick();
        Dialog ask = ShadowDialog.getLatestDialog();
        // Comparing with the dialog from before the click keeps an older dialog from passing.
        assertTrue(ask != before && ask.isShowing());
        assertEquals("是否申请入会？", ((TextView) ask.findViewById(R.id.dialog_title)).getText().toString());
        // The cooldown comes before the yes click, so the waiting toast that click shows is not
        // suppressed.
        toastCooldown();
        ask.findViewById(R.id.dialog_yes_btn).performClick();
        assertTrue(idleUntil(() -> "请等待...".equals(ShadowToast.getTextOfLatestToast()), 5000));
        // The join button stays disabled while the answer is pending.
        assertFalse(join.isEnabled());
        return detail;
    }

    /** From the home screen: asks to join the live meeting, and the teacher's invite rings. */
    static InviteActivity applyAndRing() throws Exception {
        // Not run by JUnit here, so the Before method is called directly to log in and open the
        // meetings.
        MeetingsTest meetings = new MeetingsTest();
        meetings.openMeetings();
        meetings.askToJoin("三年级(1)班线上家长会");
        return waitFor(InviteActivity.class, 10000);
    }

    @Test
    public void askingToJoinRingsTheTeachersInvite() throws Exception {
        askToJoin("三年级(1)班线上家长会");
        InviteActivity invite = waitFor(InviteActivity.class, 10000);
        // The invite must name the teacher and show the invitation text.
        assertTrue(visibleTexts(invite).containsAll(java.util.Arrays.asList("李老师", "邀请您进入家长会")));
    }
}
