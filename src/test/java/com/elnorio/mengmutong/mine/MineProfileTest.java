/*
 * Tests the profile screens and provides the login helpers that the other Mine tests share.
 * logInToMine starts the stub server, logs the seeded parent in and opens the Mine tab; logInAs
 * types another seeded account into a login screen. Tests reach the profile through the Mine
 * header's picture and edit the nickname. They also set the avatar from the camera or the gallery,
 * checking the outcome in the first user of the server's users array. The Gallery provider is
 * registered under MediaStore's authority, so the app's lookup of a picked image returns a file
 * the test wrote.
 */
package com.elnorio.mengmutong.mine;

import static com.elnorio.mengmutong.AppDriver.idleUntil;
import static com.elnorio.mengmutong.AppDriver.visibleTexts;
import static com.elnorio.mengmutong.AppDriver.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.RadioGroup;

import com.elnorio.mengmutong.AppDriver;
import com.elnorio.mengmutong.R;
import com.elnorio.mengmutong.activity.IndexActivity;
import com.elnorio.mengmutong.activity.LoginActivity;
import com.elnorio.mengmutong.activity.MySelfMsgActivity;
import com.elnorio.mengmutong.activity.SetUserNameActivity;
import com.elnorio.stubs.server.StubServer;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

/** The profile: the Mine tab's header, the profile screen, the nickname and the avatar. */
@RunWith(RobolectricTestRunner.class)
public class MineProfileTest {

    private IndexActivity index;

    /** Logs the seeded parent in with the stored area and opens the Mine tab (shared by the Mine tests). */
    static IndexActivity logInToMine() throws Exception {
        // Every test class here calls this from its setup, so the server is started before any
        // login request.
        AppDriver.startServer();
        IndexActivity index = AppDriver.logIn();
        ((RadioGroup) index.findViewById(R.id.rg_index)).getChildAt(3).performClick();
        // Tab 3 is Mine, and the parent's nickname appearing shows it has loaded. The wait's
        // result is not asserted, so a slow load surfaces only in a later check.
        idleUntil(() -> visibleTexts(index).contains("王妈妈"), 10000);
        return index;
    }

    /** Types a seeded account (password 123456) into the login screen and returns the home screen. */
    static IndexActivity logInAs(LoginActivity login, String mobile) {
        ((EditText) login.findViewById(R.id.et_phone)).setText(mobile);
        ((EditText) login.findViewById(R.id.et_pwd)).setText("123456");
        login.findViewById(R.id.btn_login).performClick();
        // Returns the home screen once started, or whatever waitFor yields if it never appears.
        return waitFor(IndexActivity.class, 10000);
    }

    private static JsonObject me() {
        // The seeded parent is the first entry of users, so profile changes are read there.
        return StubServer.state("users").getAsJsonArray().get(0).getAsJsonObject();
    }

    @Before
    public void logIn() throws Exception {
        index = logInToMine();
    }

    private MySelfMsgActivity openProfile() {
        index.findViewById(R.id.mine_user_img).performClick();
        return waitFor(MySelfMsgActivity.class, 5000);
    }

    private SetUserNameActivity typeNickname(String name) {
        openProfile().findViewById(R.id.my_self_msg_change_user_name_rl).performClick();
        SetUserNameActivity edit = waitFor(SetUserNameActivity.class, 5000);
        // The edit field is prefilled with the current nickname before the new one is typed.
        assertEquals("the current name is offered", "王妈妈",
                ((EditText) edit.findViewById(R.id.set_user_name_et)).getText().toString());
        ((EditText) edit.findViewById(R.id.set_user_name_et)).setText(name);
        // The confirm click validates the name first; a valid name returns to the profile screen.
        edit.findViewById(R.id.set_user_name_confirm_tv).performClick();
        return edit;
    }

    @Test
    public void theProfileScreenShowsTheProfile() {
        assertTrue(visibleTexts(openProfile()).containsAll(java.util.Arrays.asList("王妈妈", "13800000000")));
    }

    @Test
    public void editNicknameIsSavedAndShown() {
        typeNickname("小明妈妈");
        MySelfMsgActivity profile = waitFor(MySelfMsgActivity.class, 10000);
        assertTrue(visibleTexts(profile).contains("小明妈妈"));
        assertEquals("小明妈妈", me().get("nickname").getAsString());
    }

    @Test
    public void aBlankNicknameIsNotSent() {
        // Spaces alone count as blank. The toast is immediate, nothing opens, and the server keeps
        // the old name.
        SetUserNameActivity edit = typeNickname("   ");
        assertEquals(edit.getString(R.string.nick_name_is_not_null), ShadowToast.getTextOfLatestToast());
        assertNull(AppDriver.next());
        assertEquals("王妈妈", me().get("nickname").getAsString());
    }

    @Test
    public void aCameraPhotoBecomesTheAvatar() {
        MySelfMsgActivity profile = openProfile();
        String before = me().get("avatar").getAsString();
        profile.findViewById(R.id.my_self_msg_change_head_sculpture_rl).performClick();
        // The dialog's photo choice starts a camera capture intent, which Robolectric records
        // instead of launching.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_head_view_photo_tv).performClick();
        Intent capture = shadowOf(profile).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        // The camera's answer carries a bitmap in the data extra; an 8 by 8 ARGB bitmap is enough
        // to upload.
        Intent data = new Intent().putExtra("data", Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888));
        shadowOf(profile).receiveResult(capture, Activity.RESULT_OK, data);

        assertTrue(idleUntil(() -> profile.getString(R.string.up_head_success).equals(ShadowToast.getTextOfLatestToast()), 10000));
        // A successful upload replaces the avatar value stored on the server.
        assertNotEquals(before, me().get("avatar").getAsString());
    }

    /** The gallery's side: MediaStore answers the picked picture's path. */
    public static class Gallery extends ContentProvider {
        /**
         * Set by the test before the provider is registered; every query answers with this path.
         */
        static String path;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] columns, String selection, String[] args, String order) {
            // One row with one DATA column, whatever the query asks, so any picked image resolves
            // to path.
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
            cursor.addRow(new Object[]{path});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return "image/jpeg";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void aGalleryPictureBecomesTheAvatar() throws Exception {
        // A small file in the cache dir. The server's stored bytes must equal these exactly.
        File picture = new File(AppDriver.app().getCacheDir(), "beach.jpg");
        Files.write(picture.toPath(), new byte[]{(byte) 0xFF, (byte) 0xD8, 1, 2, 3, (byte) 0xFF, (byte) 0xD9});
        Gallery.path = picture.getPath();
        // Registering under MediaStore.AUTHORITY routes the app's queries for the picked uri to
        // Gallery.
        Robolectric.setupContentProvider(Gallery.class, MediaStore.AUTHORITY);
        MySelfMsgActivity profile = openProfile();
        profile.findViewById(R.id.my_self_msg_change_head_sculpture_rl).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_head_view_picture_tv).performClick();
        Intent pick = shadowOf(profile).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // Any id works, because Gallery answers the same path for every uri.
        Uri picked = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "7");
        shadowOf(profile).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));

        assertTrue(idleUntil(() -> profile.getString(R.string.up_head_success).equals(ShadowToast.getTextOfLatestToast()), 10000));
        String saved = me().get("avatar").getAsString();
        // The stored name keeps a .jpg ending, and StubServer.file returns the uploaded bytes for
        // it.
        assertTrue(saved.endsWith(".jpg"));
        assertArrayEquals(Files.readAllBytes(picture.toPath()), StubServer.file(saved));
    }

    @Test
    public void aRefusedCameraShowsWhy() {
        MySelfMsgActivity profile = openProfile();
        // With CAMERA denied, choosing the camera must ask for permission rather than start a
        // capture.
        shadowOf(AppDriver.app()).denyPermissions(Manifest.permission.CAMERA);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3)); // earlier toasts have gone
        profile.findViewById(R.id.my_self_msg_change_head_sculpture_rl).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_head_view_photo_tv).performClick();
        ShadowActivity.PermissionsRequest asked = shadowOf(profile).getLastRequestedPermission();
        // The permission request is made with code 20, and the same code is sent back in the
        // answer below.
        assertEquals(20, asked.requestCode);
        // the person answers "deny" at the prompt
        profile.onRequestPermissionsResult(20, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});

        assertEquals("没有获取到相机权限", ShadowToast.getTextOfLatestToast());
        // Every recorded started activity is drained, and none may be a camera capture.
        for (Intent started = shadowOf(profile).getNextStartedActivity(); started != null;
                started = shadowOf(profile).getNextStartedActivity()) {
            assertNotEquals("no camera is opened", MediaStore.ACTION_IMAGE_CAPTURE, started.getAction());
        }
    }
}
