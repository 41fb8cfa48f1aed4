/*
 * Drives the settings screen of a logged-in parent through its UI, then checks where each effect
 * lands: shared preferences, files on disk, the message database, StubServer's state, toasts, or
 * the URL a WebView loaded. The @Before step logs in through MineProfileTest and opens the screen
 * from the index activity's row, so every test starts on a freshly opened MineSettingActivity.
 * open() can be called again to read labels after another screen saved a setting. In the update
 * test, systemDownloads plays the download manager's part: it fetches the enqueued request and
 * announces completion.
 */
package com.elnorio.mengmutong.mine;

import static com.elnorio.mengmutong.AppDriver.idleUntil;
import static com.elnorio.mengmutong.AppDriver.visibleTexts;
import static com.elnorio.mengmutong.AppDriver.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.Intent;
import android.os.Environment;
import android.os.IBinder;
import android.webkit.WebView;

import com.elnorio.mengmutong.AppDriver;

import com.elnorio.mengmutong.R;
import com.elnorio.mengmutong.activity.AboutActivity;
import com.elnorio.mengmutong.database.MessageDbHelper;
import com.elnorio.mengmutong.activity.CommonH5Activity;
import com.elnorio.mengmutong.activity.HelpActivity;
import com.elnorio.mengmutong.activity.IndexActivity;
import com.elnorio.mengmutong.activity.LoginActivity;
import com.elnorio.mengmutong.activity.MineSettingActivity;
import com.elnorio.mengmutong.activity.UpdateApkActivity;
import com.elnorio.mengmutong.activity.VideoQualitySetActivity;
import com.elnorio.mengmutong.net.DownloadService;
import com.elnorio.mengmutong.util.AppConstants;
import com.elnorio.mengmutong.util.SharedPreferenceHelper;
import com.elnorio.stubs.server.StubServer;
import com.google.gson.JsonElement;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;

/** The settings screen: video quality, clear cache, write-off, log out, help and about (with the update). */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /**
     * The activity reached after login; open() clicks its settings row whenever a test needs a
     * newly built settings screen.
     */
    private IndexActivity index;
    private MineSettingActivity settings;

    @Before
    public void openSettings() throws Exception {
        index = MineProfileTest.logInToMine();
        settings = open();
    }

    /**
     * Waits up to five seconds for the activity the click launched. Reopening is how a test sees
     * labels refreshed after another screen saved a choice.
     */
    private MineSettingActivity open() {
        index.findViewById(R.id.mine_setting_rl).performClick();
        return waitFor(MineSettingActivity.class, 5000);
    }

    /**
     * The login token as the app keeps it in preferences; null means the app holds no session any
     * more.
     */
    private static String token() {
        return SharedPreferenceHelper.getInstance().getString("token_key_value", null);
    }

    /**
     * Clicks a row, then presses the yes button of the most recent dialog, which must be the
     * confirmation that click opened.
     */
    private void confirm(int row) {
        settings.findViewById(row).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_yes_btn).performClick();
    }

    @Test
    public void highVideoQualityIsStoredAndShown() {
        // Before any choice the quality row shows the standard-quality label; after picking high
        // quality and reopening, it shows the high-quality label.
        assertTrue(visibleTexts(settings).contains("标清"));
        settings.findViewById(R.id.mine_setting_video_quality_rl).performClick();
        VideoQualitySetActivity quality = waitFor(VideoQualitySetActivity.class, 5000);
        quality.findViewById(R.id.video_quality_height_rl).performClick();

        // The choice is kept under the VideoIsHeight preference, read with false as the default.
        assertTrue(SharedPreferenceHelper.getInstance().getBoolean("VideoIsHeight", false));
        assertTrue(visibleTexts(open()).contains("高清"));
    }

    @Test
    public void clearCacheDeletesTheAppsFiles() throws Exception {
        // Seeds one cache file and one stored message, so the test can see that both the files
        // under ROOT_DIR and the database rows are removed.
        File cached = new File(AppConstants.CACHE_DIR, "old.jpg");
        cached.getParentFile().mkdirs();
        assertTrue(cached.createNewFile());
        MessageDbHelper messages = new MessageDbHelper(settings);
        messages.saveMessage("9", "1", "考勤提醒", "已到校", "", "", "2026-12-17 08:00:00", "1", "王小明", "", "", 1, "");
        assertFalse(messages.getMessages("1").isEmpty());
        confirm(R.id.mine_setting_clear_cache_rl);

        // Clearing finishes after the click returns, so the test idles up to ten seconds until the
        // whole ROOT_DIR tree is gone, not just the seeded file.
        assertTrue(idleUntil(() -> !new File(AppConstants.ROOT_DIR).exists(), 10000));
        assertTrue("the stored messages are cleared", messages.getMessages("1").isEmpty());
        assertTrue("the wait dialog closes", idleUntil(() -> !ShadowDialog.getLatestDialog().isShowing(), 5000));
    }

    @Test
    public void writeOffDeletesTheAccount() {
        // After confirming, the app must reach the login screen, show its success toast and drop
        // the token, and the server's users must no longer include the logged-in mobile number.
        confirm(R.id.mine_setting_unRegister_rl);

        assertNotNull(waitFor(LoginActivity.class, 10000));
        assertEquals(settings.getString(R.string.unRegister_accounter_ok), ShadowToast.getTextOfLatestToast());
        assertNull(token());
        for (JsonElement u : StubServer.state("users").getAsJsonArray()) {
            assertFalse(u.getAsJsonObject().get("mobile").getAsString().equals("13800000000"));
        }
    }

    @Test
    public void logOutEndsTheSession() {
        // The token is read before logging out because the preference is cleared afterwards, and
        // the server check needs the old value.
        String token = token();
        assertTrue(StubServer.isLoggedIn(token));
        settings.findViewById(R.id.mine_setting_exit_login_btn).performClick();

        assertNotNull(waitFor(LoginActivity.class, 5000));
        assertNull(token());
        assertTrue("the server drops the token", idleUntil(() -> !StubServer.isLoggedIn(token), 10000));
    }

    @Test
    public void helpLoadsTheAreasHelpPage() {
        settings.findViewById(R.id.mine_setting_help_rl).performClick();
        HelpActivity help = waitFor(HelpActivity.class, 5000);
        WebView web = help.findViewById(R.id.webview_regprotocol);
        // The help URL is built on the area server address used for this login.
        assertEquals("http://school.area.example/mengmu/index/help/index", shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void aboutShowsTheVersionAndChecksForUpdates() {
        settings.findViewById(R.id.mine_setting_about_rl).performClick();
        AboutActivity about = waitFor(AboutActivity.class, 5000);
        // With the app at version 1.0.0, the update check must end in the toast saying it is
        // already the latest version.
        assertTrue(visibleTexts(about).contains("1.0.0"));
        about.findViewById(R.id.mine_setting_update_r2).performClick();
        assertTrue(idleUntil(() -> "当前已是最新版本".equals(ShadowToast.getTextOfLatestToast()), 10000));
    }

    /** What the system's download manager does with the app's request: fetches the file and says it is done. */
    private static void systemDownloads(long id) throws Exception {
        // Looks up the request the app enqueued under this id and fetches its URI over HTTP. The
        // body is written to the request's destination, replacing any file there; a non-200 answer
        // writes nothing, but the completion broadcast is sent either way.
        DownloadManager manager = AppDriver.app().getSystemService(DownloadManager.class);
        ShadowDownloadManager.ShadowRequest request = shadowOf(shadowOf(manager).getRequest(id));
        HttpURLConnection http = (HttpURLConnection) new URL(request.getUri().toString()).openConnection();
        if (http.getResponseCode() == 200) {
            try (InputStream in = http.getInputStream()) {
                Files.copy(in, Paths.get(request.getDestination().getPath()), StandardCopyOption.REPLACE_EXISTING);
            }
        }
        AppDriver.app().sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
    }

    @Test
    public void anUpdateFromAboutDownloadsTheAnnouncedFile() throws Exception {
        // Lowering the installed versionName to 0.9.0 makes the announced version newer, so the
        // check opens UpdateApkActivity instead of showing the latest-version toast.
        shadowOf(settings.getPackageManager()).getInternalMutablePackageInfo(settings.getPackageName()).versionName = "0.9.0";
        settings.findViewById(R.id.mine_setting_about_rl).performClick();
        waitFor(AboutActivity.class, 5000).findViewById(R.id.mine_setting_update_r2).performClick();
        UpdateApkActivity update = waitFor(UpdateApkActivity.class, 10000);
        // the system binds DownloadService with the intent the screen binds with
        Intent bind = new Intent(update, DownloadService.class).putExtra("download_url", update.getIntent().getStringExtra("downLoadUrl"));
        // The test creates DownloadService with the screen's own intent, takes the binder from
        // onBind and registers it, so the screen's bindService call receives that binder.
        IBinder binder = Robolectric.buildService(DownloadService.class, bind).create().get().onBind(bind);
        shadowOf(AppDriver.app()).setComponentNameAndServiceForBindServiceForIntent(bind, bind.getComponent(), binder);
        update.findViewById(R.id.v_update).performClick();
        systemDownloads(0); // the first download of the test

        assertTrue("the app's check refuses an archive not signed like it",
                idleUntil(() -> "安装失败".equals(ShadowToast.getTextOfLatestToast()), 5000));
        // The file must sit at mengmutong.apk in the public Downloads directory with exactly the
        // bytes StubServer serves; a missing file yields null, which fails the comparison.
        File apk = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "mengmutong.apk");
        assertArrayEquals("the announced file arrived", StubServer.file("mengmutong.apk"),
                apk.isFile() ? Files.readAllBytes(apk.toPath()) : null);
        // the system's downloads table changes again after the download is done
        AppDriver.app().getContentResolver().notifyChange(android.net.Uri.parse("content://downloads/my_downloads"), null);
        // Idling the main looper lets any observer of that table run its callback before the test
        // ends.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    @Test
    public void aboutOpensTheUserAgreement() {
        settings.findViewById(R.id.mine_setting_about_rl).performClick();
        AboutActivity about = waitFor(AboutActivity.class, 5000);
        about.findViewById(R.id.rl_user_protocol).performClick();
        CommonH5Activity h5 = waitFor(CommonH5Activity.class, 5000);
        WebView web = h5.findViewById(R.id.web_view);
        assertEquals("http://school.area.example/service/Mengmuh5/help/agreement", shadowOf(web).getLastLoadedUrl());
        assertTrue(visibleTexts(h5).contains("用户协议"));
    }

    @Test
    public void anH5PageSetsItsOwnTitle() throws Exception {
        settings.findViewById(R.id.mine_setting_about_rl).performClick();
        waitFor(AboutActivity.class, 5000).findViewById(R.id.rl_privacy_protocol).performClick();
        CommonH5Activity h5 = waitFor(CommonH5Activity.class, 5000);
        assertTrue(visibleTexts(h5).contains("隐私政策"));
        // Fetches the page bridge the WebView registered as androidShare. getDeclaredMethod only
        // finds getTitle if that class declares it, and setAccessible allows the call when it is
        // not public. Invoking it acts as the page's script reporting a new title, which must then
        // appear on screen.
        Object bridge = shadowOf((WebView) h5.findViewById(R.id.web_view)).getJavascriptInterface("androidShare");
        java.lang.reflect.Method getTitle = bridge.getClass().getDeclaredMethod("getTitle", String.class);
        getTitle.setAccessible(true);
        getTitle.invoke(bridge, "第三章 信息的使用");
        assertTrue(idleUntil(() -> visibleTexts(h5).contains("第三章 信息的使用"), 5000));
    }
}
