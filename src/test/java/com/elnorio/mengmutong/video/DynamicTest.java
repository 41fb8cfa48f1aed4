/*
 * Tests the form that posts a moment: the activity is built directly with the token saved at
 * login, filled in, submitted, and the outcome is read from StubServer's "moments" state. posted
 * waits for the success toast, checks that the activity set result code 1, and returns the last
 * stored moment, so each posting test reads the newest entry. The video test also answers the
 * form's request to VideoRecorderActivity with a file path before submitting.
 */
package com.elnorio.mengmutong.video;

import static com.elnorio.mengmutong.AppDriver.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.GridView;

import com.elnorio.mengmutong.AppDriver;
import com.elnorio.mengmutong.R;
import com.elnorio.mengmutong.activity.AddNewDynamicActivity;
import com.elnorio.mengmutong.activity.VideoRecorderActivity;
import com.elnorio.mengmutong.util.SharedPreferenceHelper;
import com.elnorio.stubs.server.StubServer;
import com.google.gson.JsonArray;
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

/** Posting a "dynamic" to the space, as MineSpaceActivity's page opens AddNewDynamicActivity with the token. */
@RunWith(RobolectricTestRunner.class)
public class DynamicTest {

    private AddNewDynamicActivity add;

    @Before
    public void openForm() throws Exception {
        // Logging in first stores the token under "token_key_value"; with the empty default, a
        // failed login gives an empty token rather than null.
        CourseDetailTest.logIn();
        String token = SharedPreferenceHelper.getInstance().getString("token_key_value", "");
        add = Robolectric.buildActivity(AddNewDynamicActivity.class,
                new Intent(AppDriver.app(), AddNewDynamicActivity.class).putExtra("token", token)).setup().get();
    }

    private JsonObject posted() {
        // The save request answers asynchronously, so the toast is awaited for up to 10000 ms
        // before the server state is read.
        assertTrue("My.SaveMoment answered", idleUntil(() -> "发送成功".equals(ShadowToast.getTextOfLatestToast()), 10000));
        JsonArray moments = StubServer.state("moments").getAsJsonArray();
        assertEquals(1, shadowOf(add).getResultCode());
        return moments.get(moments.size() - 1).getAsJsonObject();
    }

    @Test
    public void emptyFormIsRefused() {
        // With no text and no media the click is refused on the device, and the empty moments
        // array confirms that no request reached the server.
        add.findViewById(R.id.tv_confirm).performClick();
        assertEquals("内容不能为空！", ShadowToast.getTextOfLatestToast());
        assertEquals(0, StubServer.state("moments").getAsJsonArray().size());
    }

    @Test
    public void textIsPosted() {
        ((EditText) add.findViewById(R.id.share_content_et)).setText("今天去了科技馆");
        add.findViewById(R.id.tv_confirm).performClick();
        JsonObject moment = posted();
        assertEquals("今天去了科技馆", moment.get("content").getAsString());
        // The stored moment carries uid 1 for the account that setup logged in.
        assertEquals(1, moment.get("uid").getAsInt());
    }

    @Test
    public void recordedVideoIsUploadedAndPosted() throws Exception {
        // A small file in the app's files directory gives the upload real bytes to send.
        File clip = new File(add.getFilesDir(), "clip.mp4");
        try (FileOutputStream out = new FileOutputStream(clip)) {
            out.write(new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p', 'm', 'p', '4', '2'});
        }
        GridView grid = add.findViewById(R.id.space_pic_gv);
        // Clicking position 0 of the picture grid opens the media chooser, fetched below as the
        // latest dialog.
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        Dialog selector = ShadowDialog.getLatestDialog();
        selector.findViewById(R.id.dialog_take_photo_rl).performClick();
        // The chooser's button starts VideoRecorderActivity for a result; the test takes that
        // intent and answers it directly instead of running the recorder.
        Intent recorder = shadowOf(add).getNextStartedActivityForResult().intent;
        assertEquals(VideoRecorderActivity.class.getName(), recorder.getComponent().getClassName());
        // The result's type 1 and media_path are read by the form as a recorded video, so the file
        // must already exist when this result arrives.
        shadowOf(add).receiveResult(recorder, Activity.RESULT_OK,
                new Intent().putExtra("type", 1).putExtra("media_path", clip.getAbsolutePath()));
        ((EditText) add.findViewById(R.id.share_content_et)).setText("运动会");
        add.findViewById(R.id.tv_confirm).performClick();
        JsonObject moment = posted();
        assertEquals("运动会", moment.get("content").getAsString());
        // The stored "t" is "2" for this video post, and a non-empty "p" shows the upload's path
        // reached the saved moment.
        assertEquals("2", moment.get("t").getAsString());
        assertTrue("the uploaded file's path", moment.get("p").getAsString().length() > 0);
    }
}
