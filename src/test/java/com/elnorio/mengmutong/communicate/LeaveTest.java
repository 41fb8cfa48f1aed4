/*
 * Tests the leave-request flow against the stub server. openTile logs in, switches the index
 * screen's radio group to its third child and clicks a tile; the other tests build on it to reach
 * the list, the add form, the delete confirmation and the certificate. Requests that must exist
 * beforehand are sent through the app's ApiService, and each send is awaited until StubServer's
 * "leaves" state grows, so the screens see them. The list field is set by openLeaveList and read
 * by row. The dialog helpers rely on Robolectric's ShadowDialog tracking the latest dialog.
 */
package com.elnorio.mengmutong.communicate;

import static com.elnorio.mengmutong.AppDriver.idleUntil;
import static com.elnorio.mengmutong.AppDriver.visibleTexts;
import static com.elnorio.mengmutong.AppDriver.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.elnorio.mengmutong.AppDriver;
import com.elnorio.mengmutong.R;
import com.elnorio.mengmutong.activity.IndexActivity;
import com.elnorio.mengmutong.home_school_communicate.ask_for_leave.AddLeaveActivity;
import com.elnorio.mengmutong.home_school_communicate.ask_for_leave.AskForLeaveActivity;
import com.elnorio.mengmutong.home_school_communicate.ask_for_leave.LeaveCertificateActivity;
import com.elnorio.mengmutong.net.ApiService;
import com.elnorio.stubs.server.StubServer;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Test;

import androidx.test.platform.app.InstrumentationRegistry;

import java.io.File;
import java.nio.file.Files;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Leave requests: the list, a new request, delete and edit of a pending one, the certificate. */
@RunWith(RobolectricTestRunner.class)
public class LeaveTest {

    /** Logs in with the seeded account and opens the communicate tab's entry with this id. */
    static void openTile(int tileId) throws Exception {
        AppDriver.startServer();
        IndexActivity index = AppDriver.logIn();
        ((RadioGroup) index.findViewById(R.id.rg_index)).getChildAt(2).performClick();
        // The tile exists only once the tab's content is laid out, so its id is awaited before the
        // click.
        idleUntil(() -> index.findViewById(tileId) != null, 5000);
        index.findViewById(tileId).performClick();
    }

    /**
     * Set by openLeaveList, or directly in the attachments test, before row is used; row reads its
     * recycler view.
     */
    private AskForLeaveActivity list;

    /** Opens the leave list; with pending requests added first, as the app's own client sends them. */
    private void openLeaveList(boolean withPending) throws Exception {
        // True adds exactly one pending request, false adds none.
        openLeaveList(withPending ? 1 : 0);
    }

    private void openLeaveList(int pending) throws Exception {
        // With a pending request the list is awaited until the pending label shows; otherwise
        // until a text of the seeded leave shows, so the first page has loaded either way.
        boolean withPending = pending > 0;
        openTile(R.id.communicate_leave_tv);
        for (int i = 0; i < pending; i++) {
            // The target size is fixed before the send so each wait matches one request: with the
            // single seeded leave and pending = 2, the targets are 2, then 3.
            int sent = leaves().size() + 1;
            // The handler is bound to the main looper, so the reply is handled there while
            // idleUntil waits.
            ApiService.getInstance().addLeave(new Handler(Looper.getMainLooper()), "1", "1",
                    "2026-12-20 08:00", "2026-12-20 17:00", "牙疼看医生", "2", "");
            assertTrue(idleUntil(() -> leaves().size() == sent, 10000));
        }
        list = waitFor(AskForLeaveActivity.class, 5000);
        assertTrue(idleUntil(() -> visibleTexts(list).contains(withPending ? "待审批" : "病假"), 10000));
    }

    private static JsonArray leaves() {
        // Reads the server's live state on every call, so the waiting lambdas see entries as they
        // arrive.
        return StubServer.state("leaves").getAsJsonArray();
    }

    /** Clicks a view that opens a dialog and returns the dialog once it shows. */
    static Dialog openDialog(View view) {
        // Remembers the dialog shown before the click, so an older dialog is not taken for the new
        // one.
        Dialog before = ShadowDialog.getLatestDialog();
        view.performClick();
        // A new dialog object must appear and also be showing; if the wait runs out, whatever is
        // latest, possibly the old dialog or null, is still returned.
        idleUntil(() -> ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog().isShowing(), 5000);
        return ShadowDialog.getLatestDialog();
    }

    private static void click(Dialog dialog, int id) {
        dialog.findViewById(id).performClick();
        // The condition never holds, so this idles for the whole 400 ms and lets the click's
        // effects run.
        idleUntil(() -> false, 400);
    }

    /** Taps the time picker's year wheel one row below (+1, the next year) or above (-1) its centre. */
    private static void moveYear(Dialog picker, int rows) {
        View year = picker.findViewById(R.id.wheelview_year);
        // The wheel's height is treated as five rows, with the centre at height/2 and one row at
        // height/5: for a 500 px wheel, rows = 1 gives y = 250 + 100 = 350, and rows = -1 gives
        // 150.
        float y = year.getHeight() / 2f + rows * year.getHeight() / 5f;
        long now = SystemClock.uptimeMillis();
        // Down and up share one down time, with the up 50 ms later at the same point, so the wheel
        // sees a short tap rather than a drag.
        year.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, y, 0));
        year.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 10, y, 0));
    }

    private View row(int position, int id) {
        RecyclerView rv = list.findViewById(R.id.recycler_view);
        // A position has a view holder only once the adapter has bound it, so the holder is
        // awaited before it is dereferenced.
        idleUntil(() -> rv.findViewHolderForAdapterPosition(position) != null, 5000);
        return rv.findViewHolderForAdapterPosition(position).itemView.findViewById(id);
    }

    @Test
    public void listShowsTheServersLeaves() throws Exception {
        openLeaveList(false);
        assertTrue(visibleTexts(list).contains("已同意"));
        assertTrue(visibleTexts(list).contains("王小明"));
    }

    @Test
    public void scrollingToTheEndLoadsTheNextPage() throws Exception {
        // Nine pending requests plus the seeded leave make ten on the server; the first page holds
        // eight.
        openLeaveList(9);
        RecyclerView rv = list.findViewById(R.id.recycler_view);
        assertEquals(8, rv.getAdapter().getItemCount());
        // A scroll far longer than the list reaches its end, which must fetch the remaining two.
        rv.scrollBy(0, 100000);
        assertTrue(idleUntil(() -> rv.getAdapter().getItemCount() == 10, 10000));
    }

    @Test
    public void newLeaveIsSent() throws Exception {
        openLeaveList(false);
        list.findViewById(R.id.iv_right).performClick();
        AddLeaveActivity add = waitFor(AddLeaveActivity.class, 5000);
        // Idles for 1.5 s before the form's controls are used.
        idleUntil(() -> false, 1500);
        click(openDialog(add.findViewById(R.id.rl_type)), 1);
        // opening the pickers selects the first student (which loads the teachers) and the first teacher
        click(openDialog(add.findViewById(R.id.rl_student_name)), R.id.ll_cancel);
        idleUntil(() -> false, 1500);
        click(openDialog(add.findViewById(R.id.rl_approve_teacher)), R.id.ll_cancel);
        // The start picker is confirmed where it opens, and the end picker is moved one year
        // later, so the end falls after the start.
        click(openDialog(add.findViewById(R.id.rl_start_time)), R.id.tv_confirm);
        Dialog end = openDialog(add.findViewById(R.id.rl_end_time));
        moveYear(end, 1);
        click(end, R.id.tv_confirm);
        ((EditText) add.findViewById(R.id.et_leave_reason)).setText("家里有事");
        // The submit button opens a confirmation dialog; only its confirm button sends the
        // request.
        click(openDialog(add.findViewById(R.id.tv_right)), R.id.ll_confirm);
        assertTrue(idleUntil(() -> leaves().size() == 2, 10000));
        // The seeded leave is entry 0, so the new request is entry 1; its reason, type and status
        // "0" are checked.
        JsonObject sent = leaves().get(1).getAsJsonObject();
        assertEquals("家里有事", sent.get("content").getAsString());
        assertEquals("2", sent.get("type").getAsString());
        assertEquals("0", sent.get("status").getAsString());
        assertNotNull(waitFor(AskForLeaveActivity.class, 5000));
        // After sending, the list screen must be in front again and the form closing.
        assertTrue("the sent form is closed", add.isFinishing());
    }

    @Test
    public void formChecksBeforeSending() throws Exception {
        openLeaveList(false);
        list.findViewById(R.id.iv_right).performClick();
        AddLeaveActivity add = waitFor(AddLeaveActivity.class, 5000);
        idleUntil(() -> false, 1500);
        add.findViewById(R.id.rl_approve_teacher).performClick();
        // Picking a teacher before a student is refused with a toast.
        assertEquals("请先选择请假学生！", ShadowToast.getTextOfLatestToast());
        // Toasts are shown at most once per 3 s, so the clock is moved on between checks, or the
        // next toast would not replace this one.
        MeetingsTest.toastCooldown();
        add.findViewById(R.id.tv_right).performClick();
        assertEquals("请完善请假信息！", ShadowToast.getTextOfLatestToast());
        click(openDialog(add.findViewById(R.id.rl_start_time)), R.id.tv_confirm);
        MeetingsTest.toastCooldown();
        Dialog end = openDialog(add.findViewById(R.id.rl_end_time));
        // One row up moves the end a year earlier, before the start; the picker must refuse it
        // with a toast and stay open.
        moveYear(end, -1);
        click(end, R.id.tv_confirm);
        assertEquals("结束时间必须大于开始时间！", ShadowToast.getTextOfLatestToast());
        assertTrue(end.isShowing());
        // Nothing was sent: only the seeded leave remains.
        assertEquals(1, leaves().size());
    }

    @Test
    public void openConfirmationSurvivesRecreation() throws Exception {
        openLeaveList(true);
        openDialog(row(0, R.id.iv_delete));
        // a rotation: the screen is saved and made again with the dialog restored from its state
        Bundle saved = new Bundle();
        // The list's state is saved into a bundle, and a new list activity is built from the same
        // intent with that bundle; the check passes only if the confirmation dialog, with its
        // confirm button, is shown again.
        InstrumentationRegistry.getInstrumentation().callActivityOnSaveInstanceState(list, saved);
        Robolectric.buildActivity(AskForLeaveActivity.class, list.getIntent()).setup(saved);
        assertTrue(idleUntil(() -> ShadowDialog.getLatestDialog().findViewById(R.id.ll_confirm) != null, 5000));
    }

    @Test
    public void pendingLeaveIsDeletedAfterConfirmation() throws Exception {
        openLeaveList(true);
        Dialog confirm = openDialog(row(0, R.id.iv_delete));
        assertEquals("确认删除请假单?", ((TextView) confirm.findViewById(R.id.tv_title)).getText().toString());
        click(confirm, R.id.ll_confirm);
        // Only the seeded leave may remain, and the pending label must leave the reloaded list.
        assertTrue(idleUntil(() -> leaves().size() == 1, 10000));
        assertTrue(idleUntil(() -> !visibleTexts(list).contains("待审批"), 10000));
    }

    @Test
    public void certificateShowsTheApproval() throws Exception {
        openLeaveList(false);
        // With no pending request, row 0 is the seeded leave, whose certificate carries the
        // approver's reply and the reason.
        row(0, R.id.rl_item_leave).performClick();
        Activity cert = waitFor(LeaveCertificateActivity.class, 5000);
        assertTrue(idleUntil(() -> visibleTexts(cert).contains("同意，注意休息。"), 10000));
        assertTrue(visibleTexts(cert).contains("感冒发烧，在家休息。"));
    }

    @Test
    public void pendingLeaveIsEditedKeepingItsAttachments() throws Exception {
        openTile(R.id.communicate_leave_tv);
        // two photos uploaded and a pending request that carries them, as the app's own client sends them
        for (String name : new String[]{"a.jpg", "b.jpg"}) {
            // Each photo is a four-byte file in the app's cache; it is uploaded and awaited until
            // the attachments state grows by one, so the two new ids end that array in upload
            // order.
            File photo = new File(AppDriver.app().getCacheDir(), name);
            Files.write(photo.toPath(), new byte[]{(byte) 0xff, (byte) 0xd8, (byte) 0xff, (byte) 0xd9});
            int before = StubServer.state("attachments").getAsJsonArray().size();
            ApiService.getInstance().uploadFile(new Handler(Looper.getMainLooper()), photo, "jpg", 0);
            assertTrue(idleUntil(() -> StubServer.state("attachments").getAsJsonArray().size() == before + 1, 10000));
        }
        JsonArray attachments = StubServer.state("attachments").getAsJsonArray();
        // The last two entries are the two uploads just made, first then second.
        String first = attachments.get(attachments.size() - 2).getAsJsonObject().get("id").getAsString();
        String second = attachments.get(attachments.size() - 1).getAsJsonObject().get("id").getAsString();
        ApiService.getInstance().addLeave(new Handler(Looper.getMainLooper()), "1", "1",
                "2026-12-20 08:00", "2026-12-20 17:00", "牙疼看医生", "2", first + "," + second);
        assertTrue(idleUntil(() -> leaves().size() == 2, 10000));
        list = waitFor(AskForLeaveActivity.class, 5000);
        assertTrue(idleUntil(() -> visibleTexts(list).contains("待审批"), 10000));
        row(0, R.id.rl_item_leave).performClick();
        Activity cert = waitFor(LeaveCertificateActivity.class, 5000);
        // The certificate's edit label shows only once its data has loaded; the test waits for it
        // so the click does not come too early.
        assertTrue(idleUntil(() -> visibleTexts(cert).contains("编辑"), 10000));
        cert.findViewById(R.id.tv_right).performClick();
        AddLeaveActivity edit = waitFor(AddLeaveActivity.class, 5000);
        EditText reason = edit.findViewById(R.id.et_leave_reason);
        // The form fills in the stored reason after it opens, so the field is awaited before it is
        // overwritten; otherwise the load could replace the new text.
        assertTrue(idleUntil(() -> "牙疼看医生".equals(reason.getText().toString()), 10000));
        reason.setText("牙疼，下午复诊");
        click(openDialog(edit.findViewById(R.id.tv_right)), R.id.ll_confirm);
        assertTrue(idleUntil(() -> "牙疼，下午复诊".equals(leaves().get(1).getAsJsonObject().get("content").getAsString()), 10000));
        JsonObject edited = leaves().get(1).getAsJsonObject();
        // Besides the new reason, the edited entry must keep the attachment ids, start time and
        // type it was created with.
        assertEquals(first + "," + second, edited.get("attachment_ids").getAsString());
        assertEquals("2026-12-20 08:00", edited.get("start_time").getAsString());
        assertEquals("2", edited.get("type").getAsString());
    }
}
