/*
 * Drives the courses tab of the logged-in index screen under Robolectric and checks what each of
 * its three sub-tabs lists and where a tap on a row leads. Before each test, showCoursesTab logs
 * in through CourseDetailTest.logIn, clicks the second child of the index radio group, and waits
 * until the live sub-tab button exists. Each test then picks a sub-tab, waits with shows for a
 * title to appear, and taps a row with tapRow. tapRow and find search the whole view tree from the
 * window's decor view, and SearchTest reuses them on its own activities.
 */
package com.elnorio.mengmutong.video;

import static com.elnorio.mengmutong.AppDriver.idleUntil;
import static com.elnorio.mengmutong.AppDriver.visibleTexts;
import static com.elnorio.mengmutong.AppDriver.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.elnorio.mengmutong.AppDriver;
import com.elnorio.mengmutong.R;
import com.elnorio.mengmutong.activity.GuidanceDetailsActivity;
import com.elnorio.mengmutong.activity.GuidanceLiveActivity;
import com.elnorio.mengmutong.activity.IndexActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The courses tab: quality, live and upcoming courses, each list as the server gives it, and where a tap leads. */
@RunWith(RobolectricTestRunner.class)
public class CoursesTest {

    /**
     * Set anew by showTab before every test; every test reads visible texts and finds views
     * through it.
     */
    private IndexActivity index;

    /** Logs in and opens the courses tab. */
    static IndexActivity showCoursesTab() throws Exception {
        IndexActivity index = CourseDetailTest.logIn();
        ((RadioGroup) index.findViewById(R.id.rg_index)).getChildAt(1).performClick();
        // The live sub-tab button exists only once the tab's content is inflated, so waiting up to
        // 5000 ms for it keeps callers from clicking sub-tab buttons that are not there yet.
        assertTrue(idleUntil(() -> index.findViewById(R.id.rb_guidance_live) != null, 5000));
        return index;
    }

    @Before
    public void showTab() throws Exception {
        index = showCoursesTab();
    }

    /**
     * Polls for up to 10000 ms because the list is filled from a network answer; it returns false
     * rather than failing, so callers wrap it in assertTrue.
     */
    private boolean shows(String text) {
        return idleUntil(() -> visibleTexts(index).contains(text), 10000);
    }

    /** Taps the list row that shows the text, as a finger does. */
    static void tapRow(Activity activity, String text) {
        // find returns the first visible TextView whose text matches exactly, searching depth
        // first; null means no such visible text, and the assert fails with the text as its
        // message.
        View view = find(activity.getWindow().getDecorView(), text);
        assertNotNull(text, view);
        // Climbs from the matching TextView to the RecyclerView's direct child, the row itself,
        // because the tap must land on a row item; the text must sit inside a RecyclerView, since
        // the loop stops only at one.
        while (!(view.getParent() instanceof RecyclerView)) {
            view = (View) view.getParent();
        }
        AppDriver.tap((RecyclerView) view.getParent(), view);
        // The predicate never holds, so this only idles the main looper for 100 ms, letting the
        // click the tap posted run before the caller waits for the next activity.
        idleUntil(() -> false, 100); // the click the touch posted
    }

    /**
     * A view that is not VISIBLE is skipped with its whole subtree, so texts on hidden tabs never
     * match; contentEquals compares with the CharSequence, so styled text matches too.
     */
    static View find(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * The quality list is the default sub-tab: the test checks titles and prices from the server,
     * checks that a live course is absent, then checks that tapping the second course opens the
     * detail screen with courseid "2" and loads that course's info.
     */
    @Test
    public void qualityCoursesListWithPriceAndOpenTheCourse() {
        assertTrue(shows("三年级阅读理解精讲"));
        assertTrue(visibleTexts(index).containsAll(java.util.Arrays.asList("五年级数学思维训练", "免费", "19.90")));
        assertTrue("no live course among them", !visibleTexts(index).contains("家庭教育公开课"));
        tapRow(index, "五年级数学思维训练");
        GuidanceDetailsActivity detail = waitFor(GuidanceDetailsActivity.class, 5000);
        assertEquals("2", detail.getIntent().getStringExtra("courseid"));
        assertTrue("Course.info for that course", idleUntil(() -> visibleTexts(detail).contains("巧算速算"), 10000));
    }

    @Test
    public void liveCoursesOpenByTheirLiveType() {
        // The sub-tab is switched first; shows then waits for the live list's first title.
        index.findViewById(R.id.rb_guidance_live).performClick();
        assertTrue(shows("家庭教育公开课"));
        assertTrue(visibleTexts(index).contains("五年级英语口语直播"));
        assertTrue("no quality course among them", !visibleTexts(index).contains("三年级阅读理解精讲"));
        tapRow(index, "家庭教育公开课");
        GuidanceDetailsActivity detail = waitFor(GuidanceDetailsActivity.class, 5000);
        assertNotNull("a lesson live opens the course player", detail);
        // getIntExtra defaults to 0 here, so reading 1 proves the flag was set on the intent, not
        // merely absent.
        assertEquals(1, detail.getIntent().getIntExtra("is_live", 0));
        assertEquals("3", detail.getIntent().getStringExtra("courseid"));
        assertTrue("its lesson is live", idleUntil(() -> visibleTexts(detail).contains("作业习惯"), 10000));
    }

    /**
     * A live course of the other kind opens GuidanceLiveActivity keyed by the "id" extra instead
     * of the detail screen.
     */
    @Test
    public void simpleLiveCourseOpensTheSingleLive() {
        index.findViewById(R.id.rb_guidance_live).performClick();
        assertTrue(shows("五年级英语口语直播"));
        tapRow(index, "五年级英语口语直播");
        GuidanceLiveActivity live = waitFor(GuidanceLiveActivity.class, 5000);
        assertEquals("4", live.getIntent().getStringExtra("id"));
        assertTrue("Course.simpleInfo's name", idleUntil(() -> visibleTexts(live).contains("五年级英语口语直播"), 10000));
    }

    @Test
    public void upcomingLivesListAndATapSaysNotStarted() {
        // The upcoming sub-tab lists lessons not yet started; each row combines the lesson number
        // with the course name and a start time.
        index.findViewById(R.id.rb_guidance_heart).performClick();
        assertTrue("lesson, course and start", shows("自我介绍"));
        assertTrue(visibleTexts(index).containsAll(java.util.Arrays.asList("第1讲  五年级英语口语直播", "2026-12-22 18:00")));
        assertTrue("the one already live is not upcoming", !visibleTexts(index).contains("作业习惯"));
        tapRow(index, "自我介绍");
        // This row's click answers with a toast instead of opening a screen, so the test waits for
        // any toast and then checks its text.
        assertTrue(idleUntil(() -> ShadowToast.getTextOfLatestToast() != null, 3000));
        assertEquals("直播未开始,敬请期待.", ShadowToast.getTextOfLatestToast());
    }
}
