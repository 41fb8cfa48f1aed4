/*
 * Robolectric tests of public notices: the unread count and list reached from the home tab,
 * reading a notice, signing it from the button or from one's own receipt row, surviving a
 * lifecycle stop, and commenting with likes. Each test logs in first. Most tests build the detail
 * screen directly with notice(id). Server effects are read through serverNotice(), which indexes
 * the stub server's notices by position, so position 0 is notice 1. Signatures are drawn with
 * stroke(), which sends a short touch gesture to the signature pad.
 */
package com.elnorio.mengmutong.homework;

import static com.elnorio.mengmutong.AppDriver.idleUntil;
import static com.elnorio.mengmutong.AppDriver.visibleTexts;
import static com.elnorio.mengmutong.AppDriver.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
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
import com.elnorio.mengmutong.activity.PublicNoticeActivity;
import com.elnorio.mengmutong.activity.PublicNotifyDetailActivity;
import com.elnorio.mengmutong.activity.SystemNoticeActivity;
import com.elnorio.mengmutong.util.SharedPreferenceHelper;
import com.elnorio.stubs.server.StubServer;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Public notices: the list, reading one, signing it, commenting on it and liking comments. */
@RunWith(RobolectricTestRunner.class)
public class NoticesTest {

    private IndexActivity index;

    @Before
    public void logIn() throws Exception {
        index = HomeworkTest.logInAsParent();
    }

    /**
     * The "notice_id" extra is all the detail needs. It loads the notice from the server itself.
     */
    private static PublicNotifyDetailActivity notice(int id) {
        Intent intent = new Intent(AppDriver.app(), PublicNotifyDetailActivity.class).putExtra("notice_id", id);
        return Robolectric.buildActivity(PublicNotifyDetailActivity.class, intent).setup().get();
    }

    /**
     * Looks up by array position, not by id. In these tests, position 0 is notice 1.
     */
    private static JsonObject serverNotice(int index) {
        return StubServer.state("notices").getAsJsonArray().get(index).getAsJsonObject();
    }

    /**
     * Sends down, move and up events that share the same down time, 20 ms apart, with coordinates
     * from (10,10) to (60,50). The pad must already be laid out so they land inside it.
     */
    private static void stroke(View pad) {
        long t = SystemClock.uptimeMillis();
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 40, 30, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, 60, 50, 0));
    }

    @Test
    public void listsNoticesWithTheUnreadCountAndOpensOne() {
        ((RadioGroup) index.findViewById(R.id.rg_index)).getChildAt(0).performClick();
        // The wait is not asserted. If the home tab's notify row never appears, the next click
        // fails with a null.
        idleUntil(() -> index.findViewById(R.id.superintendent_system_notify_rl) != null, 5000);
        index.findViewById(R.id.superintendent_system_notify_rl).performClick();
        SystemNoticeActivity system = waitFor(SystemNoticeActivity.class, 5000);
        TextView unread = system.findViewById(R.id.public_notice_num_tv);
        // The system notice screen shows 2 unread public notices, matching the two notices in the
        // stub data.
        assertTrue(idleUntil(() -> unread.getVisibility() == View.VISIBLE && "2".contentEquals(unread.getText()), 10000));
        system.findViewById(R.id.public_notice_card_view).performClick();
        PublicNoticeActivity list = waitFor(PublicNoticeActivity.class, 5000);
        assertTrue(idleUntil(() -> visibleTexts(list).containsAll(Arrays.asList("寒假放假通知", "家长会通知")), 10000));
        // Both rows carry an unread marker until one is opened.
        assertEquals(2, Collections.frequency(visibleTexts(list), "未读"));
        RecyclerView rows = list.findViewById(R.id.public_notice_recycler_view);
        rows.findViewHolderForAdapterPosition(0).itemView.performClick();
        PublicNotifyDetailActivity detail = waitFor(PublicNotifyDetailActivity.class, 5000);
        assertTrue(detail.getIntent().getExtras().getInt("notice_id") > 0);
        // After one notice is opened, the unread count saved under "public_notices_key" drops to
        // 1.
        assertEquals(1, SharedPreferenceHelper.getInstance().getInt("public_notices_key", -1));
    }

    @Test
    public void readsANotice() {
        PublicNotifyDetailActivity detail = notice(1);
        assertTrue(idleUntil(() -> visibleTexts(detail).contains("寒假放假通知"), 10000));
        assertTrue(visibleTexts(detail).containsAll(Arrays.asList("李老师", "阅读1",
                "本学期将于1月20日结束，寒假自1月21日开始，2月20日返校。")));
        // Opening notice 1 records the parent's uid 1 as the first reader on the server.
        assertEquals(1, serverNotice(0).getAsJsonArray("reads").get(0).getAsInt());
        // with pictures and both receipts and comments allowed, the two tabs show
        assertEquals(View.VISIBLE, detail.findViewById(R.id.notices_detail_signal_fr_tv).getVisibility());
        assertEquals(View.VISIBLE, detail.findViewById(R.id.notices_detail_comment_fr_tv).getVisibility());
        // The picture group has children only if the notice's pictures were added.
        assertTrue(((android.view.ViewGroup) detail.findViewById(R.id.pic_video_group)).getChildCount() > 0);
    }

    @Test
    public void aNoticeAnsweredAfterTheScreenWentToTheBackgroundStillShows() {
        // The activity is driven to stop, with its state saved, before the server's answer is
        // handled.
        Intent intent = new Intent(AppDriver.app(), PublicNotifyDetailActivity.class).putExtra("notice_id", 1);
        // the person leaves the screen before the notice has arrived
        PublicNotifyDetailActivity detail = Robolectric.buildActivity(PublicNotifyDetailActivity.class, intent)
                .create().start().resume().pause().saveInstanceState(new Bundle()).stop().get();
        // The late answer must still fill the texts and add the fragments, even though state was
        // already saved.
        assertTrue(idleUntil(() -> visibleTexts(detail).contains("寒假放假通知")
                && !detail.getSupportFragmentManager().getFragments().isEmpty(), 10000));
    }

    @Test
    public void signsANotice() {
        PublicNotifyDetailActivity detail = notice(1);
        View sign = detail.findViewById(R.id.signal_btn);
        // The sign button is enabled once the notice has loaded and the parent has not signed yet.
        assertTrue(idleUntil(sign::isEnabled, 10000));
        sign.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The wait lets the pad get a width so the stroke coordinates fall inside it. It is not
        // asserted.
        idleUntil(() -> dialog.findViewById(R.id.signature_pad).getWidth() > 0, 2000);
        dialog.findViewById(R.id.hint_signature_tv).performClick();
        stroke(dialog.findViewById(R.id.signature_pad));
        dialog.findViewById(R.id.send_signature_canvas).performClick();
        // Sending uploads the drawn picture first and then records the signature, so this wait is
        // longer.
        assertTrue(idleUntil(() -> serverNotice(0).getAsJsonArray("signatures").size() == 1, 15000));
        JsonObject signature = serverNotice(0).getAsJsonArray("signatures").get(0).getAsJsonObject();
        assertEquals(1, signature.get("uid").getAsInt());
        // the signature is the picture that was uploaded just before
        String img = signature.get("img").getAsString();
        // The last path segment of the signature's img must name a file the stub server received.
        // The assert message shows the full value on failure.
        assertTrue(img, StubServer.file(img.substring(img.lastIndexOf('/') + 1)) != null);
        // After signing, the button is disabled so the notice cannot be signed twice.
        assertTrue(idleUntil(() -> !sign.isEnabled(), 5000));
    }

    @Test
    public void signsFromOwnRowOfTheReceipts() {
        PublicNotifyDetailActivity detail = notice(1);
        // the receipts of the school's two parents, the user's own row first
        assertTrue(idleUntil(() -> detail.findViewById(R.id.signature_receipt_recycler_view) != null
                && ((RecyclerView) detail.findViewById(R.id.signature_receipt_recycler_view)).getAdapter().getItemCount() == 2
                && visibleTexts(detail).contains("自己"), 10000));
        // Row 0 is the parent's own receipt row, which carries the sign button.
        RecyclerView receipts = detail.findViewById(R.id.signature_receipt_recycler_view);
        receipts.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.myself_signal_btn).performClick();
        assertTrue(idleUntil(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.signature_pad) != null, 5000));
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.hint_signature_tv).performClick();
        stroke(dialog.findViewById(R.id.signature_pad));
        dialog.findViewById(R.id.send_signature_canvas).performClick();
        // The own-row path uses the same pad dialog and sends the same request as the sign button.
        assertTrue(idleUntil(() -> serverNotice(0).getAsJsonArray("signatures").size() == 1, 15000));
        // the receipts reload: the own row now shows the signature instead of the button
        assertTrue(idleUntil(() -> receipts.findViewHolderForAdapterPosition(0).itemView
                .findViewById(R.id.myself_signal_btn).getVisibility() != View.VISIBLE, 10000));
    }

    @Test
    public void commentsOnANoticeAndLikesTheComment() {
        // notice 2 takes comments but no signatures, so the comment list is its only tab
        PublicNotifyDetailActivity detail = notice(2);
        // The write button appears only when comments are allowed and the notice has loaded.
        View write = detail.findViewById(R.id.notices_detail_comment_img);
        assertTrue(idleUntil(() -> write.getVisibility() == View.VISIBLE, 10000));
        write.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.dialog_new_comment_et)).setText("准时参加");
        dialog.findViewById(R.id.dialog_new_comment_send_tv).performClick();
        assertTrue(idleUntil(() -> visibleTexts(detail).contains("准时参加"), 10000));
        JsonArray comments = StubServer.state("notice_comments").getAsJsonArray();
        assertEquals(1, comments.size());
        // The comment is stored against notice 2, the notice that is open.
        assertEquals(2, comments.get(0).getAsJsonObject().get("notice_id").getAsInt());

        RecyclerView list = detail.findViewById(R.id.new_comment_recycler_view);
        // Likes the new comment, which is at row 0 as it is the only one.
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.new_comment_love_cb).performClick();
        assertTrue(idleUntil(() -> StubServer.state("notice_comments").getAsJsonArray().get(0).getAsJsonObject()
                .getAsJsonArray("assists").size() == 1, 10000));
        // The like count goes from 0 to 1, so "1" must appear and no text may read "0".
        assertTrue(idleUntil(() -> visibleTexts(detail).contains("1"), 5000));
        assertFalse(visibleTexts(detail).contains("0"));
    }
}
