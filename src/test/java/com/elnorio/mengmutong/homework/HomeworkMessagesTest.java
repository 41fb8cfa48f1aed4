/*
 * Robolectric tests of the homework messages screen: clearing all messages, and liking and
 * commenting on the homework a message points at. Setup logs in, builds HomeworkMsgActivity
 * directly and waits for the seeded message. openFirst() taps row 0 and waits for the detail
 * screen. The effects are checked on the stub server's "submissions" and "homework_messages" state
 * and on the detail's visible texts.
 */
package com.elnorio.mengmutong.homework;

import static com.elnorio.mengmutong.AppDriver.idleUntil;
import static com.elnorio.mengmutong.AppDriver.visibleTexts;
import static com.elnorio.mengmutong.AppDriver.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;

import com.elnorio.mengmutong.R;
import com.elnorio.mengmutong.activity.HomeworkMsgActivity;
import com.elnorio.mengmutong.activity.HomeworkMsgDetailActivity;
import com.elnorio.stubs.server.StubServer;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Homework messages: the list, clearing it, and a message's homework with like and comment. */
@RunWith(RobolectricTestRunner.class)
public class HomeworkMessagesTest {

    /**
     * The seeded message text, which setup waits for before any test runs.
     */
    private static final String MESSAGE = "请家长督促孩子按时完成朗读作业。";

    private HomeworkMsgActivity messages;

    @Before
    public void openMessages() throws Exception {
        HomeworkTest.logInAsParent();
        // Builds the screen directly instead of navigating to it. The login above is still needed
        // so the screen's requests carry the parent's session.
        messages = Robolectric.buildActivity(HomeworkMsgActivity.class).setup().get();
        assertTrue(idleUntil(() -> visibleTexts(messages).contains(MESSAGE), 10000));
    }

    /** The comments or likes of the homework row (zuoye_student id 2) the seeded message is about. */
    private static JsonArray ofSubmission2(String field) {
        // Scans the server's submissions on each call, so a lambda passed to idleUntil sees fresh
        // state. If no row has id 2 it returns an empty array, so size checks read 0 instead of
        // throwing.
        for (JsonElement e : StubServer.state("submissions").getAsJsonArray()) {
            if (e.getAsJsonObject().get("id").getAsInt() == 2) {
                return e.getAsJsonObject().getAsJsonArray(field);
            }
        }
        return new JsonArray();
    }

    private HomeworkMsgDetailActivity openFirst() {
        RecyclerView list = messages.findViewById(R.id.homework_msg_recycler_view);
        // Row 0 is the seeded message. The detail is ready once it shows the child's name.
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        HomeworkMsgDetailActivity detail = waitFor(HomeworkMsgDetailActivity.class, 5000);
        assertTrue(idleUntil(() -> visibleTexts(detail).contains("王小明"), 10000));
        return detail;
    }

    @Test
    public void clearsAllMessages() {
        messages.findViewById(R.id.tv_clear).performClick();
        // The clear button asks for confirmation in a dialog. Only the yes button sends the clear
        // request.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_yes_btn).performClick();
        // First the server's message list must be empty. Only then is the screen's empty view
        // checked.
        assertTrue(idleUntil(() -> StubServer.state("homework_messages").getAsJsonArray().size() == 0, 10000));
        // the screen swaps the list for the empty view by opacity
        assertTrue(idleUntil(() -> messages.findViewById(R.id.empty_rl).getAlpha() == 1f
                && messages.findViewById(R.id.homework_msg_recycler_view).getAlpha() == 0f, 10000));
    }

    @Test
    public void likesTheMessagesHomework() {
        HomeworkMsgDetailActivity detail = openFirst();
        detail.findViewById(R.id.homework_msg_detail_love_cb).performClick();
        // A like from the detail lands on submission 2, the row the message is about. The liker's
        // display name then appears on screen.
        assertTrue(idleUntil(() -> ofSubmission2("likes").size() == 1, 10000));
        assertTrue(idleUntil(() -> visibleTexts(detail).contains("王妈妈"), 5000));
    }

    @Test
    public void commentsOnTheMessagesHomework() {
        HomeworkMsgDetailActivity detail = openFirst();
        detail.findViewById(R.id.homework_msg_detail_comment_iv).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.dialog_new_comment_et)).setText("我们会督促的");
        dialog.findViewById(R.id.dialog_new_comment_send_tv).performClick();
        assertTrue(idleUntil(() -> ofSubmission2("comments").size() == 1, 10000));
        // The stored comment keeps the typed text unchanged.
        assertEquals("我们会督促的", ofSubmission2("comments").get(0).getAsJsonObject().get("content").getAsString());
        assertTrue(idleUntil(() -> visibleTexts(detail).stream().anyMatch(t -> t.contains("我们会督促的")), 5000));
    }
}
