/*
 * Opens GuidanceDetailsActivity for course 1 after a login, drives it through clicks and synthetic
 * touch events, then checks StubServer's stored state or the screen's text. Catalogue, favourite
 * and comment tests read server collections through has. Casting tests pick StandInRenderer from
 * the screen's device dialog and read back its transport state, URI and volume. The
 * package-visible static helpers logIn, has and useUpPlayTime work without an open screen.
 */
package com.elnorio.mengmutong.video;

import static com.elnorio.mengmutong.AppDriver.idleUntil;
import static com.elnorio.mengmutong.AppDriver.visibleTexts;
import static com.elnorio.mengmutong.AppDriver.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RatingBar;

import com.elnorio.mengmutong.AppDriver;
import com.elnorio.mengmutong.R;
import com.elnorio.mengmutong.activity.GuidanceDetailsActivity;
import com.elnorio.mengmutong.activity.IndexActivity;
import com.elnorio.mengmutong.database.ExternalDbContext;
import com.elnorio.mengmutong.database.LiveLimitDbHelper;
import com.elnorio.stubs.server.StubServer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.fourthline.cling.controlpoint.StandInRenderer;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/** The course player screen: favourite, course comments and their likes, a rated comment, casting. */
@RunWith(RobolectricTestRunner.class)
public class CourseDetailTest {

    private GuidanceDetailsActivity detail;

    @Before
    public void openCourse() throws Exception {
        logIn();
        // as GuidanceSmartFragment starts it for the quality course "三年级阅读理解精讲"
        Intent intent = new Intent(AppDriver.app(), GuidanceDetailsActivity.class)
                .putExtra("courseid", "1").putExtra("is_live", 0).putExtra("coursetitle", "三年级阅读理解精讲");
        // setup() runs the activity up to resumed. The wait for the first lesson's title means
        // every test starts with chapter 11 loaded.
        detail = Robolectric.buildActivity(GuidanceDetailsActivity.class, intent).setup().get();
        assertTrue("the first lesson is shown", idleUntil(() -> visibleTexts(detail).contains("找中心句"), 10000));
    }

    static IndexActivity logIn() throws Exception {
        AppDriver.startServer();
        return AppDriver.logIn();
    }

    /**
     * True when any element of the named StubServer collection has both integer fields equal to
     * the given values. For example, course_logs with course_id 1 and chapterid 12 shows the
     * second lesson was logged.
     */
    static boolean has(String collection, String key, int value, String key2, int value2) {
        for (JsonElement e : StubServer.state(collection).getAsJsonArray()) {
            JsonObject o = e.getAsJsonObject();
            if (o.get(key).getAsInt() == value && o.get(key2).getAsInt() == value2) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void firstLessonIsLoggedAndTheCatalogueSwitchesLesson() {
        assertTrue("Course.addCourseLog for the first lesson", idleUntil(() -> has("course_logs", "course_id", 1, "chapterid", 11), 5000));
        detail.findViewById(R.id.rb_catalogue).performClick();
        assertTrue(idleUntil(() -> visibleTexts(detail).contains("2.概括段意"), 10000));
        CoursesTest.tapRow(detail, "2.概括段意");
        assertTrue("the picked lesson is logged", idleUntil(() -> has("course_logs", "course_id", 1, "chapterid", 12), 5000));
    }

    /** Uses up the day's play time of the logged-in parent in this area (usable_play_time, in minutes, of the server's state). */
    static void useUpPlayTime() {
        // Reads the first user's limit and stores one second past it for this mobile and area. For
        // example, 30 minutes gives 30*60+1 = 1801 seconds, so the next lesson must be refused.
        int minutes = StubServer.state("users").getAsJsonArray().get(0).getAsJsonObject().get("usable_play_time").getAsInt();
        new LiveLimitDbHelper(new ExternalDbContext(AppDriver.app())).updateSecond("13800000000", "http://school.area.example", minutes * 60 + 1);
    }

    @Test
    public void usedUpPlayTimeStopsTheNextLesson() {
        detail.findViewById(R.id.rb_catalogue).performClick();
        assertTrue(idleUntil(() -> visibleTexts(detail).contains("2.概括段意"), 10000));
        useUpPlayTime();
        CoursesTest.tapRow(detail, "2.概括段意");
        // Checked without waiting, so the tap itself must put the refusal message on screen.
        assertTrue(visibleTexts(detail).contains("今日观看时长已用完"));
    }

    @Test
    public void tvButtonCastsTheLessonsRecording() {
        castToRenderer();
    }

    @Test
    public void tvPlayButtonPausesAndResumesTheRenderer() {
        castToRenderer();
        detail.findViewById(R.id.tv_play_img).performClick();
        assertTrue("Pause", idleUntil(() -> "PAUSED_PLAYBACK".equals(StandInRenderer.get().getTransportState()), 5000));
        detail.findViewById(R.id.tv_play_img).performClick();
        assertTrue("Play", idleUntil(() -> "PLAYING".equals(StandInRenderer.get().getTransportState()), 5000));
    }

    @Test
    public void castingShowsTheVolumeRowAndPlusStepsFromTheTvsLevel() {
        // The level is read before casting so the plus button's step can be measured: a level of
        // 20 must become 25.
        int level = StandInRenderer.get().getVolume();
        castToRenderer();
        View row = detail.findViewById(R.id.tv_volume_linear_layout);
        assertTrue("the renderer's level arrived", idleUntil(() -> row.getVisibility() == View.VISIBLE, 5000));
        detail.findViewById(R.id.tv_volume_up_img).performClick();
        assertTrue("SetVolume", idleUntil(() -> StandInRenderer.get().getVolume() == level + 5, 5000));
    }

    private void castToRenderer() {
        detail.findViewById(R.id.tv_img).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ListView devices = dialog.findViewById(R.id.tv_bottom_device_list_view);
        // Searches only when the dialog's list is empty, then waits for exactly one device and
        // clicks it. Casting counts as done once the renderer holds the first lesson's recording
        // and is playing, and the screen shows the casting label.
        if (devices.getAdapter().getCount() == 0) {
            dialog.findViewById(R.id.tv_bottom_search_device_tv).performClick();
        }
        assertTrue("the search finds the renderer", idleUntil(() -> devices.getAdapter().getCount() == 1, 10000));
        devices.performItemClick(devices.getChildAt(0), 0, 0);
        assertTrue("SetAVTransportURI + Play", idleUntil(() -> "http://school.area.example/files/lesson11.mp4"
                .equals(StandInRenderer.get().getUri()) && "PLAYING".equals(StandInRenderer.get().getTransportState()), 10000));
        assertTrue(idleUntil(() -> visibleTexts(detail).contains("投屏中"), 5000));
    }

    @Test
    public void loveFavouritesAndUnfavouritesTheCourse() {
        CheckBox love = detail.findViewById(R.id.love_img);
        love.performClick();
        // Each click toggles the favourite; the server's state must gain and then lose the pair of
        // user 1 and course 1.
        assertTrue("Favorite.add stored", idleUntil(() -> has("favorites", "uid", 1, "courseid", 1), 10000));
        love.performClick();
        assertTrue("Favorite.cancel removed it", idleUntil(() -> !has("favorites", "uid", 1, "courseid", 1), 10000));
    }

    @Test
    public void likeBoxOfACommentCancelsTheLike() {
        detail.findViewById(R.id.rb_review).performClick();
        assertTrue(idleUntil(() -> visibleTexts(detail).contains("讲得很清楚，孩子听懂了。"), 10000));
        CheckBox like = detail.findViewById(R.id.cb_num);
        // The seeded comment is already liked by this user. So the first click cancels the like
        // and drops the counter to 0; the second restores 1 and the checked state.
        assertTrue("liked by me in the seed", like.isChecked());
        like.performClick();
        assertTrue("LuboCourseComment.cancelLike", idleUntil(() -> StubServer.state("course_comments").getAsJsonArray()
                .get(0).getAsJsonObject().getAsJsonArray("likes").size() == 0, 10000));
        assertTrue(idleUntil(() -> "0".equals(like.getText().toString()), 5000));
        like.performClick();
        assertTrue("LuboCourseComment.like", idleUntil(() -> "1".equals(like.getText().toString()) && like.isChecked(), 10000));
    }

    private void writeComment(String text) {
        // Counts comments first, so completion means exactly one more. The form must be emptied
        // and the new text must be on screen.
        int before = StubServer.state("course_comments").getAsJsonArray().size();
        detail.findViewById(R.id.rb_readed).performClick();
        ((EditText) detail.findViewById(R.id.et_comment)).setText(text);
        detail.findViewById(R.id.btn_addcomment).performClick();
        EditText form = detail.findViewById(R.id.et_comment);
        assertTrue(idleUntil(() -> StubServer.state("course_comments").getAsJsonArray().size() == before + 1
                && form.getText().length() == 0 && visibleTexts(detail).contains(text), 10000));
    }

    /** A finger dragging the list's refresh layout upwards, past its bottom. */
    private static void pullUp(ViewGroup layout) {
        // Starts 10 px above the bottom centre and moves up 80 px every 10 ms for ten steps,
        // ending 800 px up at 120 ms. That is far enough to pass the bottom and trigger loading
        // more.
        float x = layout.getWidth() / 2f;
        float y = layout.getHeight() - 10f;
        long now = SystemClock.uptimeMillis();
        layout.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) {
            layout.dispatchTouchEvent(MotionEvent.obtain(now, now + i * 10, MotionEvent.ACTION_MOVE, x, y - i * 80, 0));
        }
        layout.dispatchTouchEvent(MotionEvent.obtain(now, now + 120, MotionEvent.ACTION_UP, x, y - 800, 0));
    }

    @Test
    public void newCommentAfterLoadingMoreShowsPageOneAgain() {
        // Five new comments plus the seeded one make 6, and page 1 holds 5 of them.
        for (int i = 1; i <= 5; i++) {
            writeComment("第" + i + "条");
        }
        View row = CoursesTest.find(detail.getWindow().getDecorView(), "第5条");
        // Walks up from the text view to the RecyclerView holding it; the list's parent is the
        // refresh layout that receives the drag.
        while (!(row instanceof RecyclerView)) {
            row = (View) row.getParent();
        }
        RecyclerView list = (RecyclerView) row;
        assertEquals("page 1 of 6 comments", 5, list.getAdapter().getItemCount());
        // Scrolling to the end first puts the list at its bottom, so the upward drag loads the
        // next page.
        list.scrollBy(0, 10000);
        pullUp((ViewGroup) list.getParent());
        assertTrue("page 2 appended", idleUntil(() -> list.getAdapter().getItemCount() == 6, 10000));
        writeComment("第6条");
        idleUntil(() -> false, 500);
        // A new comment reloads page 1 instead of appending, so the count falls back to 5 although
        // page 2 had been loaded.
        assertEquals("page 1 of 7, not appended", 5, list.getAdapter().getItemCount());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100)); // the footer of the first load closes
        list.scrollBy(0, 10000);
        pullUp((ViewGroup) list.getParent());
        // With 7 comments, page 2 adds the remaining 2, making 7 rows.
        assertTrue("then page 2 again", idleUntil(() -> list.getAdapter().getItemCount() == 7, 10000));
    }

    @Test
    public void ratedCommentIsSavedAndShownInTheCommentsTab() {
        detail.findViewById(R.id.rb_readed).performClick();
        idleUntil(() -> true, 0);
        ((RatingBar) detail.findViewById(R.id.rb_comment)).setRating(4);
        ((EditText) detail.findViewById(R.id.et_comment)).setText("  思路讲得很细  ");
        // The button must be enabled once rating and text are set. Four stars are stored as score
        // 8, and the padded text is saved trimmed.
        assertTrue(detail.findViewById(R.id.btn_addcomment).isEnabled());
        detail.findViewById(R.id.btn_addcomment).performClick();
        // The seed holds one comment, so a size of 2 means this one was added, at index 1.
        assertTrue("LuboCourseComment.add stored", idleUntil(() -> StubServer.state("course_comments").getAsJsonArray().size() == 2, 10000));
        JsonObject saved = StubServer.state("course_comments").getAsJsonArray().get(1).getAsJsonObject();
        assertEquals("思路讲得很细", saved.get("content").getAsString());
        assertEquals(11, saved.get("chapterid").getAsInt());
        assertEquals("four stars in half-star steps", 8, saved.get("score").getAsInt());
        assertTrue("back on the comments tab, reloaded", idleUntil(() -> visibleTexts(detail).contains("思路讲得很细"), 10000));
        assertEquals("", ((EditText) detail.findViewById(R.id.et_comment)).getText().toString());
    }
}
