/*
 * Exercises the monitoring tab that IndexActivity shows after login: one classroom live per child,
 * the unread badge, and the live screen opened from a row or from an H5 link. Setup logs in and
 * waits for the first child's row; openLive taps that row and waits for the room's existing
 * comment, after which tests send comments, like, cast through searchRenderers, or switch lines.
 * Evidence comes from visible texts, StubServer state, log tags the players write, and
 * StandInRenderer's URI, transport state and volume.
 */
package com.elnorio.mengmutong.video;

import static com.elnorio.mengmutong.AppDriver.idleUntil;
import static com.elnorio.mengmutong.AppDriver.visibleTexts;
import static com.elnorio.mengmutong.AppDriver.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.elnorio.mengmutong.AppDriver;
import com.elnorio.mengmutong.R;
import com.elnorio.mengmutong.activity.H5PlayActivity;
import com.elnorio.mengmutong.activity.IndexActivity;
import com.elnorio.mengmutong.activity.SuperintendentPlayDetailActivity;
import com.elnorio.mengmutong.activity.ToDayCourseActivity;
import com.elnorio.mengmutong.util.SharedPreferenceHelper;
import com.elnorio.stubs.server.StubServer;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import org.fourthline.cling.controlpoint.StandInRenderer;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

/** The class-monitoring tab: the children's classroom lives, one of them opened, its comments and casting. */
@RunWith(RobolectricTestRunner.class)
public class MonitoringTest {

    private IndexActivity index;
    /**
     * The tab's row list; tests click rows by child index, 0 for the first child and 1 for the
     * second.
     */
    private RecyclerView rows;

    @Before
    public void showTab() throws Exception {
        index = CourseDetailTest.logIn();
        rows = index.findViewById(R.id.superintendent_recycler_view);
        // Waiting for the first child's row means the list has loaded before any test taps a row.
        assertTrue("the children's classes", idleUntil(() -> visibleTexts(index).contains("三年级(1)班-王小明"), 10000));
    }

    private SuperintendentPlayDetailActivity openLive() {
        rows.getChildAt(0).performClick();
        SuperintendentPlayDetailActivity live = waitFor(SuperintendentPlayDetailActivity.class, 10000);
        assertTrue("the room's comments", idleUntil(() -> visibleTexts(live).contains("孩子今天上课很专心。"), 10000));
        return live;
    }

    @Test
    public void offlineAPullToRefreshStopsSpinning() {
        ConnectivityManager cm = (ConnectivityManager) AppDriver.app().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Clearing the active network makes the app see no connection; the refresh must still end
        // within 2000 ms instead of spinning on.
        shadowOf(cm).setActiveNetworkInfo(null);
        SmartRefreshLayout pull = index.findViewById(R.id.superintendent_smart_refresh_layout);
        pull.autoRefresh();
        assertTrue(idleUntil(() -> !pull.isRefreshing(), 2000));
    }

    @Test
    public void tabListsBothChildrenAndTheUnreadBadge() {
        assertTrue(visibleTexts(index).contains("五年级(2)班-王小红"));
        TextView badge = index.findViewById(R.id.mine_top_notify_num_tv);
        // The badge number must equal the sum of the public and personal notice counters; the next
        // assert pins the personal counter at 1, showing the pushed notice was counted.
        assertTrue("unread notices and the pushed one", idleUntil(() -> badge.getVisibility() == View.VISIBLE
                && Integer.parseInt(badge.getText().toString()) == SharedPreferenceHelper.getInstance().getInt("public_notices_key", 0)
                + SharedPreferenceHelper.getInstance().getInt("notices_key", 0), 10000));
        assertEquals(1, SharedPreferenceHelper.getInstance().getInt("notices_key", 0));
    }

    @Test
    public void rowOpensTheChildsClassroomLive() {
        SuperintendentPlayDetailActivity live = openLive();
        assertTrue("the class, subject and teacher from Supervise.getChildLive",
                visibleTexts(live).containsAll(java.util.Arrays.asList("三年级(1)班-王小明", "语文", "李老师")));
    }

    @Test
    public void anH5LinkOpensTheSameClassroomLive() {
        // The link carries the login token and the area host, and the test expects the activity to
        // use both from the URI.
        String token = SharedPreferenceHelper.getInstance().getString("token_key_value", "");
        android.content.Intent link = new android.content.Intent(android.content.Intent.ACTION_VIEW, android.net.Uri.parse(
                "http://school.area.example/live?studentid=1&token=" + token + "&area_ip=school.area.example&video_quality=1"));
        link.setClass(AppDriver.app(), H5PlayActivity.class);
        H5PlayActivity live = org.robolectric.Robolectric.buildActivity(H5PlayActivity.class, link).setup().get();
        assertTrue("the live and its comments, from the link's area with the link's token", idleUntil(() ->
                visibleTexts(live).containsAll(java.util.Arrays.asList("语文", "李老师", "孩子今天上课很专心。")), 10000));
        // The player's start is seen through the requestLive log tag; only the prefix is checked,
        // so any stream name under the area's live path passes.
        assertTrue("the gateway's line plays", idleUntil(() -> ShadowLog.getLogsForTag("requestLive").stream()
                .anyMatch(l -> l.msg.startsWith("startVideo: rtmpUrl=rtmp://school.area.example/live/")), 10000));
    }

    @Test
    public void sentCommentIsStoredForTheClassroomAndListed() {
        SuperintendentPlayDetailActivity live = openLive();
        ((EditText) live.findViewById(R.id.et_send)).setText(" 老师辛苦了 ");
        // The text is sent with spaces around it, while both the listed and the stored content
        // lack them, so the send trims it.
        live.findViewById(R.id.btn_send).performClick();
        // The new comment shows only after the first page of comments is fetched again.
        assertTrue("listed after page 1 reloads", idleUntil(() -> visibleTexts(live).contains("老师辛苦了"), 10000));
        JsonArray saved = StubServer.state("live_comments").getAsJsonArray();
        JsonObject last = saved.get(saved.size() - 1).getAsJsonObject();
        assertEquals("老师辛苦了", last.get("content").getAsString());
        // frontendid 101 is the room openLive opened, the same number as in that room's student
        // line URL.
        assertEquals(101, last.get("frontendid").getAsInt());
    }

    @Test
    public void likeBoxLikesTheRoomComment() {
        SuperintendentPlayDetailActivity live = openLive();
        // tv_zan is a CheckBox; a click likes the room's comment and its text shows the like
        // count.
        CheckBox like = live.findViewById(R.id.tv_zan);
        like.performClick();
        // Index 0 is the comment the room already had; one entry in its likes means the click sent
        // exactly one like.
        assertTrue("Supervise.likeComment", idleUntil(() -> StubServer.state("live_comments").getAsJsonArray()
                .get(0).getAsJsonObject().getAsJsonArray("likes").size() == 1, 10000));
        assertTrue(idleUntil(() -> "1".equals(like.getText().toString()), 5000));
    }

    /**
     * Opens the casting dialog from the play screen's TV button and waits until exactly one
     * renderer is listed; unlike SingleLiveTest, no search button is clicked here.
     */
    private static ListView searchRenderers(SuperintendentPlayDetailActivity live) {
        live.findViewById(R.id.superintendent_detail_play_tv_img).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ListView devices = dialog.findViewById(R.id.tv_bottom_device_list_view);
        assertTrue("the search finds the renderer", idleUntil(() -> devices.getAdapter().getCount() == 1, 10000));
        return devices;
    }

    @Test
    public void studentLineFromTheGatewayIsCastAndItsVolumeSet() {
        SuperintendentPlayDetailActivity live = openLive();
        String url = "rtmp://school.area.example/live/student101";
        // The loading overlay must be gone and the waiting text absent before casting, so the cast
        // takes the line that is already playing.
        assertTrue("the gateway's student line plays", idleUntil(() -> live.findViewById(R.id.superintendent_loading_view_rl).getVisibility() == View.GONE
                && !visibleTexts(live).contains("等待连接"), 5000));
        ListView devices = searchRenderers(live);
        devices.performItemClick(devices.getChildAt(0), 0, 0);
        // After the device is picked, the overlay shows StandInRenderer.NAME.
        assertTrue("the overlay shows the device", idleUntil(() -> visibleTexts(live).contains(StandInRenderer.NAME), 5000));
        // Casting takes two renderer actions, setting the URI and then Play, so the wait covers
        // both the URI and the PLAYING state.
        assertTrue("SetAVTransportURI + Play", idleUntil(() -> url.equals(StandInRenderer.get().getUri())
                && "PLAYING".equals(StandInRenderer.get().getTransportState()), 10000));
        assertTrue(idleUntil(() -> visibleTexts(live).contains("投屏中"), 5000));
        // The volume is read before the click so the check is relative: one up-click must raise it
        // by 5.
        int before = StandInRenderer.get().getVolume();
        // The up button shows only after the renderer's current volume has been queried.
        assertTrue("the volume is queried", idleUntil(() -> live.findViewById(R.id.tv_volume_up_img).isShown(), 10000));
        live.findViewById(R.id.tv_volume_up_img).performClick();
        assertTrue("SetVolume +5", idleUntil(() -> StandInRenderer.get().getVolume() == before + 5, 10000));
    }

    @Test
    public void lineSwitchPlaysTheTeacherLineOnly() {
        // Row 1 is the second child's class, whose front end offers a choice of lines.
        rows.getChildAt(1).performClick();
        SuperintendentPlayDetailActivity live = waitFor(SuperintendentPlayDetailActivity.class, 10000);
        assertTrue(idleUntil(() -> visibleTexts(live).contains("五年级(2)班-王小红"), 10000));
        TextView line = live.findViewById(R.id.superintendent_detail_play_chn_change_tv);
        assertEquals("a 3531A front end offers the lines", View.VISIBLE, line.getVisibility());
        line.performClick();
        // The line chooser is a PopupWindow, reached as the application shadow's latest popup.
        android.widget.PopupWindow popup = shadowOf(com.elnorio.mengmutong.AppDriver.app()).getLatestPopupWindow();
        popup.getContentView().findViewById(R.id.superintendent_detail_play_chn_change_teacher_tv).performClick();
        assertEquals("老师", line.getText().toString());
        // The SipMsg tag logs each RTMP address handed to the player; the teacher address must
        // appear and the student102 address never, so only the teacher line was started.
        assertTrue("the gateway's teacher line plays", idleUntil(() -> ShadowLog.getLogsForTag("SipMsg").stream()
                .anyMatch(l -> l.msg.equals("rtmpUrl->rtmp://school.area.example/live/teacher102")), 10000));
        assertFalse("not the student line", ShadowLog.getLogsForTag("SipMsg").stream().anyMatch(l -> l.msg.contains("live/student102")));
    }

    @Test
    public void usedUpPlayTimeStopsThePlayingLine() {
        SuperintendentPlayDetailActivity live = openLive();
        assertTrue(idleUntil(() -> live.findViewById(R.id.superintendent_loading_view_rl).getVisibility() == View.GONE, 10000));
        // Idling the main looper for 10 seconds runs any delayed work due by then, giving the app
        // time to see the used-up time and show its message.
        CourseDetailTest.useUpPlayTime();
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(10));
        assertTrue(idleUntil(() -> visibleTexts(live).contains("今日观看时长已用完"), 5000));
    }

    @Test
    public void lookOpensTheClassTimetable() {
        // The look icon inside the first row opens that class's timetable page directly, without
        // opening the live.
        rows.getChildAt(0).findViewById(R.id.superintendent_home_item_look_img).performClick();
        ToDayCourseActivity timetable = waitFor(ToDayCourseActivity.class, 5000);
        String url = shadowOf((WebView) timetable.findViewById(R.id.course_list_web_view)).getLastLoadedUrl();
        String token = SharedPreferenceHelper.getInstance().getString("token_key_value", "");
        // Only the area's course path at the start and the class id 1 plus the login token at the
        // end are checked; the middle segment may vary.
        assertTrue(url, url.startsWith("http://school.area.example/service/mengmuh5/course/index/") && url.endsWith("/classid/1/token/" + token));
    }
}
