/*
 * Robolectric tests of one homework row: the detail with classmates' submissions, submitting text,
 * a photo or a recording, likes, comments and replies, the rank dialog and deleting one's own
 * work. Other test classes reuse logInAsParent() to start the stub server and log in. detail()
 * builds the detail for a given row id without navigation. submission() reads a row back from the
 * server's "submissions" state, so each test checks what the app actually sent. Camera and
 * recorder results are injected with receiveResult, since no such screens run under Robolectric.
 */
package com.elnorio.mengmutong.homework;

import static com.elnorio.mengmutong.AppDriver.idleUntil;
import static com.elnorio.mengmutong.AppDriver.visibleTexts;
import static com.elnorio.mengmutong.AppDriver.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import com.elnorio.mengmutong.AppDriver;
import com.elnorio.mengmutong.R;
import com.elnorio.mengmutong.activity.HomeworkDetailActivity;
import com.elnorio.mengmutong.activity.HomeworkSubmitActivity;
import com.elnorio.mengmutong.activity.IndexActivity;
import com.elnorio.stubs.server.StubServer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

/** Homework: the detail with classmates' submissions, and submitting one's own. */
@RunWith(RobolectricTestRunner.class)
public class HomeworkTest {

    @Before
    public void logIn() throws Exception {
        logInAsParent();
    }

    /** Logs in as the seeded parent through the login screen. */
    static IndexActivity logInAsParent() throws Exception {
        // The stub server must be running before the login screen is driven, since login goes
        // through it.
        AppDriver.startServer();
        return AppDriver.logIn();
    }

    private static HomeworkDetailActivity detail(int zuoyeStudentId) {
        // The "id" extra is the student's homework row id. Row 2 is the seeded row that is still
        // open.
        Intent intent = new Intent(AppDriver.app(), HomeworkDetailActivity.class).putExtra("id", zuoyeStudentId);
        return Robolectric.buildActivity(HomeworkDetailActivity.class, intent).setup().get();
    }

    /** The row view of the first classmate's submission (row 0 is the homework header). */
    private static View firstSubmission(HomeworkDetailActivity activity) {
        RecyclerView list = activity.findViewById(R.id.homework_detail_recycler_view);
        // Position 0 is the homework header, so the test waits until the adapter has more than one
        // item and position 1 is bound.
        assertTrue(idleUntil(() -> list.getAdapter().getItemCount() > 1 && list.findViewHolderForAdapterPosition(1) != null, 10000));
        return list.findViewHolderForAdapterPosition(1).itemView;
    }

    /** The dialog that opens next with the given view (the screens open them from their handlers). */
    private static android.app.Dialog dialogWith(int viewId) {
        // The wait is not asserted. If it times out, the method returns whatever dialog was shown
        // last, which may not contain viewId.
        idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(viewId) != null, 5000);
        return ShadowDialog.getLatestDialog();
    }

    /**
     * Same tree walk as in the list test: it gathers every TextView's text, parent first, visible
     * or not.
     */
    private static java.util.List<String> texts(View view) {
        java.util.List<String> found = new java.util.ArrayList<>();
        if (view instanceof android.widget.TextView) {
            found.add(((android.widget.TextView) view).getText().toString());
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                found.addAll(texts(((android.view.ViewGroup) view).getChildAt(i)));
            }
        }
        return found;
    }

    /**
     * Returns null when no row has the id. Callers chain calls on the result, so a missing row
     * fails with a NullPointerException.
     */
    private static JsonObject submission(int id) {
        for (JsonElement e : StubServer.state("submissions").getAsJsonArray()) {
            if (e.getAsJsonObject().get("id").getAsInt() == id) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    @Test
    public void submitsHomeworkWithTextAndPhoto() throws Exception {
        // 王小明's row for homework 1 (id 2) is still open
        HomeworkDetailActivity detail = detail(2);
        // The submit entry is shown only after the detail has loaded an open row. Clicking it
        // earlier would do nothing.
        View submit = detail.findViewById(R.id.tv_right);
        assertTrue(idleUntil(() -> submit.getVisibility() == View.VISIBLE, 10000));
        submit.performClick();
        HomeworkSubmitActivity page = waitFor(HomeworkSubmitActivity.class, 5000);
        ((EditText) page.findViewById(R.id.homework_add_et)).setText("读完了");
        // the camera screen hands back a photo (type 2)
        File photo = new File(AppDriver.app().getCacheDir(), "page.jpg");
        // Writes a few bytes so the path handed back below names a real file that the page can
        // upload.
        try (FileOutputStream out = new FileOutputStream(photo)) {
            out.write(new byte[]{(byte) 0xFF, (byte) 0xD8, 1, 2, 3});
        }
        page.findViewById(R.id.homework_add_media_img).performClick();
        // Choosing the photo option starts another activity. Its intent is taken from the
        // application shadow and answered with a result.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_take_photo_rl).performClick();
        Intent camera = shadowOf(AppDriver.app()).getNextStartedActivity();
        // The page reads "type" and "media_path" from the result. Type 2 with this path adds the
        // file as one attachment.
        shadowOf(page).receiveResult(camera, Activity.RESULT_OK,
                new Intent().putExtra("type", 2).putExtra("media_path", photo.getPath()));
        page.findViewById(R.id.tv_submit).performClick();
        // The page finishes only after the server accepts the submission, so waiting for
        // isFinishing also waits for the upload.
        assertTrue(idleUntil(page::isFinishing, 15000));
        JsonObject row = submission(2);
        // Submitting sets the row's status from 0 to 1 and stores the text and one attachment.
        assertEquals(1, row.get("status").getAsInt());
        assertEquals("读完了", row.get("content").getAsString());
        assertEquals(1, row.getAsJsonArray("attach").size());
        // The page returns result code 150 with "number" 2, the same rank the rank dialog later
        // shows.
        assertEquals(150, shadowOf(page).getResultCode());
        assertEquals(2, shadowOf(page).getResultIntent().getIntExtra("number", 0));
    }

    @Test
    public void submitsARecording() throws Exception {
        Intent intent = new Intent(AppDriver.app(), HomeworkSubmitActivity.class).putExtra("id", 2);
        HomeworkSubmitActivity page = Robolectric.buildActivity(HomeworkSubmitActivity.class, intent).setup().get();
        File voice = new File(AppDriver.app().getCacheDir(), "voice.mp3");
        try (FileOutputStream out = new FileOutputStream(voice)) {
            // A small file whose name ends in .mp3, enough for the recorder result to point at.
            out.write(new byte[]{'I', 'D', '3', 4, 0});
        }
        page.findViewById(R.id.homework_add_media_img).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_audio_record_rl).performClick();
        Intent recorder = shadowOf(AppDriver.app()).getNextStartedActivity();
        // The recorder result gives the file path and a duration of 12 in "media_time". The server
        // later stores that duration as audio_size.
        shadowOf(page).receiveResult(recorder, Activity.RESULT_OK,
                new Intent().putExtra("media_path", voice.getPath()).putExtra("media_time", 12));
        // Receiving the recording shows the audio panel before anything is submitted.
        assertEquals(View.VISIBLE, page.findViewById(R.id.homework_audio_rl).getVisibility());
        page.findViewById(R.id.tv_submit).performClick();
        assertTrue(idleUntil(page::isFinishing, 15000));
        JsonObject row = submission(2);
        assertEquals(1, row.get("status").getAsInt());
        assertEquals(12, row.get("audio_size").getAsInt());
        // Only the extension of the stored path is checked, since the server chooses the rest of
        // the name.
        assertTrue(row.get("audio_path").getAsString().endsWith(".mp3"));
    }

    @Test
    public void likesAClassmatesSubmission() {
        HomeworkDetailActivity detail = detail(2);
        // The first classmate row belongs to submission 1, which is the row that receives the
        // like.
        View row = firstSubmission(detail);
        row.findViewById(R.id.item_homework_detail_love_cb).performClick();
        assertTrue(idleUntil(() -> submission(1).getAsJsonArray("likes").size() == 1, 10000));
        assertTrue(idleUntil(() -> visibleTexts(detail).contains("王妈妈"), 5000));
        // The like goes to the server first. Only after it succeeds does the toast appear and the
        // liker's name show.
        assertEquals("点赞成功!", ShadowToast.getTextOfLatestToast());
        // a second tap takes the like back
        firstSubmission(detail).findViewById(R.id.item_homework_detail_love_cb).performClick();
        // The row is fetched again before the second tap, because the reload after the first like
        // may rebind it. The tap removes the server's like and the name.
        assertTrue(idleUntil(() -> submission(1).getAsJsonArray("likes").size() == 0, 10000));
        assertTrue(idleUntil(() -> !visibleTexts(detail).contains("王妈妈"), 5000));
    }

    @Test
    public void commentsOnAClassmatesSubmission() {
        HomeworkDetailActivity detail = detail(2);
        firstSubmission(detail).findViewById(R.id.item_homework_detail_comment_iv).performClick();
        // The wait is not asserted. If no dialog appears, the next line fails with a null.
        idleUntil(() -> ShadowDialog.getLatestDialog() != null, 2000);
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.dialog_new_comment_et)).setText("读得真好");
        dialog.findViewById(R.id.dialog_new_comment_send_tv).performClick();
        assertTrue(idleUntil(() -> submission(1).getAsJsonArray("comments").size() == 1, 10000));
        JsonObject comment = submission(1).getAsJsonArray("comments").get(0).getAsJsonObject();
        assertEquals("读得真好", comment.get("content").getAsString());
        // A top-level comment on submission 1 is addressed to the server's recipient id 103, taken
        // from that submission.
        assertEquals(103, comment.get("to_ucenter_uid").getAsInt());
        assertTrue(idleUntil(() -> visibleTexts(detail).stream().anyMatch(t -> t.contains("读得真好")), 5000));
    }

    @Test
    public void repliesToAComment() {
        HomeworkDetailActivity detail = detail(2);
        sendComment(firstSubmission(detail).findViewById(R.id.item_homework_detail_comment_iv), "读得真好");
        assertTrue(idleUntil(() -> submission(1).getAsJsonArray("comments").size() == 1, 10000));
        // a tap on the comment answers its author
        android.widget.ListView comments = firstSubmission(detail).findViewById(R.id.comment_lv);
        // The row's comment ListView must have laid out its one child before the item click can
        // pass that child.
        assertTrue(idleUntil(() -> comments.getChildCount() == 1, 5000));
        // Clicking a comment opens the reply dialog itself, which is why sendComment gets no entry
        // view next.
        comments.performItemClick(comments.getChildAt(0), 0, 0);
        sendComment(null, "谢谢");
        assertTrue(idleUntil(() -> submission(1).getAsJsonArray("comments").size() == 2, 10000));
        JsonObject reply = submission(1).getAsJsonArray("comments").get(1).getAsJsonObject();
        assertEquals("谢谢", reply.get("content").getAsString());
        // The reply is stored second, flagged is_reply 1 and addressed to uid 1, the author of the
        // first comment.
        assertEquals(1, reply.get("is_reply").getAsInt());
        assertEquals(1, reply.get("to_ucenter_uid").getAsInt());
    }

    /** Taps the given comment entry (or none, when the dialog is already open), types the text and sends it. */
    private static void sendComment(View entry, String text) {
        // A null entry means an earlier action already opened the dialog, so only the typing and
        // sending happen here.
        if (entry != null) {
            entry.performClick();
        }
        // Waits for a dialog holding the comment field, not just any dialog. This skips a dialog
        // that was shown earlier.
        android.app.Dialog dialog = dialogWith(R.id.dialog_new_comment_et);
        ((EditText) dialog.findViewById(R.id.dialog_new_comment_et)).setText(text);
        dialog.findViewById(R.id.dialog_new_comment_send_tv).performClick();
    }

    @Test
    public void refusesAnEmptySubmission() {
        Intent intent = new Intent(AppDriver.app(), HomeworkSubmitActivity.class).putExtra("id", 2);
        HomeworkSubmitActivity page = Robolectric.buildActivity(HomeworkSubmitActivity.class, intent).setup().get();
        page.findViewById(R.id.tv_submit).performClick();
        idleUntil(() -> true, 500);
        // An empty submission is refused on the page with a toast. Nothing reaches the server, so
        // status stays 0, and the page stays open.
        assertEquals("作业内容不能为空!", ShadowToast.getTextOfLatestToast());
        assertEquals(0, submission(2).get("status").getAsInt());
        assertFalse(page.isFinishing());
    }

    @Test
    public void showsTheRankAfterSubmittingAndDeletesOwnWork() {
        HomeworkDetailActivity detail = detail(2);
        View submit = detail.findViewById(R.id.tv_right);
        assertTrue(idleUntil(() -> submit.getVisibility() == View.VISIBLE, 10000));
        submit.performClick();
        // The launch intent is kept without being consumed. It lets the page's result be handed
        // back to the detail after the page finishes.
        Intent asked = shadowOf(AppDriver.app()).peekNextStartedActivityForResult().intent;
        HomeworkSubmitActivity page = waitFor(HomeworkSubmitActivity.class, 5000);
        ((EditText) page.findViewById(R.id.homework_add_et)).setText("读完了");
        page.findViewById(R.id.tv_submit).performClick();
        assertTrue(idleUntil(page::isFinishing, 15000));
        // The result reaches the detail only through this call. It is what makes the detail show
        // the rank dialog and reload.
        shadowOf(detail).receiveResult(asked, shadowOf(page).getResultCode(), shadowOf(page).getResultIntent());
        assertTrue(idleUntil(() -> ShadowDialog.getLatestDialog() != null
                && texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("您是第2个提交作业的!"), 5000));
        // back on the detail: the own work is listed first, with its delete button, and the submit entry is gone
        assertTrue(idleUntil(() -> visibleTexts(detail).contains("读完了") && submit.getVisibility() == View.GONE, 10000));
        View own = firstSubmission(detail);
        assertEquals("读完了", ((android.widget.TextView) own.findViewById(R.id.item_homework_detail_user_content_tv)).getText().toString());
        own.findViewById(R.id.item_homework_delete_iv).performClick();
        // The delete asks for confirmation. Only the yes button sends the request.
        dialogWith(R.id.dialog_yes_btn).findViewById(R.id.dialog_yes_btn).performClick();
        // Deleting puts the row back to status 0 on the server. The detail then hides the text and
        // shows the submit entry again.
        assertTrue(idleUntil(() -> submission(2).get("status").getAsInt() == 0, 10000));
        assertTrue(idleUntil(() -> !visibleTexts(detail).contains("读完了") && submit.getVisibility() == View.VISIBLE, 10000));
    }
}
