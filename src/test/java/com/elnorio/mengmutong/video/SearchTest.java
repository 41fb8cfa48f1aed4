/*
 * Opens search from each courses sub-tab and checks the hot words, the hits, the stored keyword
 * and where a hit leads. openSearch selects the sub-tab, lets its click settle, taps the search
 * icon, and waits for the expected activity with hot words shown; submit types keywords and
 * presses the search button. The quality and live sub-tabs open SearchActivity and the upcoming
 * one opens SearchHeartActivity, and hits are tapped with CoursesTest.tapRow.
 */
package com.elnorio.mengmutong.video;

import static com.elnorio.mengmutong.AppDriver.idleUntil;
import static com.elnorio.mengmutong.AppDriver.visibleTexts;
import static com.elnorio.mengmutong.AppDriver.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;

import com.elnorio.mengmutong.R;
import com.elnorio.mengmutong.activity.GuidanceDetailsActivity;
import com.elnorio.mengmutong.activity.GuidanceLiveActivity;
import com.elnorio.mengmutong.activity.IndexActivity;
import com.elnorio.mengmutong.activity.SearchActivity;
import com.elnorio.mengmutong.activity.SearchHeartActivity;
import com.elnorio.stubs.server.StubServer;
import com.google.gson.JsonPrimitive;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Searching courses from the courses tab: quality, live and upcoming. */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {

    private IndexActivity index;

    @Before
    public void showTab() throws Exception {
        index = CoursesTest.showCoursesTab();
    }

    private <T extends Activity> T openSearch(int courseTab, Class<T> cls) {
        index.findViewById(courseTab).performClick();
        // The sub-tab click must settle first, because the search icon opens the search for
        // whichever sub-tab is selected.
        idleUntil(() -> false, 100);
        index.findViewById(R.id.iv_search_guidance).performClick();
        T search = waitFor(cls, 5000);
        assertTrue("hot words from HotKeywords.randomList",
                idleUntil(() -> visibleTexts(search).stream().anyMatch(t -> t.equals("阅读理解") || t.equals("巧算")), 10000));
        return search;
    }

    private static void submit(Activity search, String keywords) {
        ((EditText) search.findViewById(R.id.et_search)).setText(keywords);
        search.findViewById(R.id.iv_search).performClick();
    }

    @Test
    public void qualitySearchStoresTheWordAndOpensAHit() {
        SearchActivity search = openSearch(R.id.rb_guidance_quality, SearchActivity.class);
        // The spaces are trimmed before searching: the hot keyword stored below is the bare word.
        submit(search, " 思维 ");
        assertTrue(idleUntil(() -> visibleTexts(search).contains("五年级数学思维训练"), 10000));
        assertFalse(visibleTexts(search).contains("三年级阅读理解精讲"));
        // HotKeywords.add stores the searched word on the server; the check waits because that
        // request is asynchronous.
        assertTrue("HotKeywords.add", idleUntil(() -> StubServer.state("hotkeywords").getAsJsonArray().contains(new JsonPrimitive("思维")), 5000));
        CoursesTest.tapRow(search, "五年级数学思维训练");
        GuidanceDetailsActivity detail = waitFor(GuidanceDetailsActivity.class, 5000);
        assertEquals("2", detail.getIntent().getStringExtra("courseid"));
    }

    @Test
    public void liveSearchOpensTheSingleLive() {
        SearchActivity search = openSearch(R.id.rb_guidance_live, SearchActivity.class);
        submit(search, "口语");
        assertTrue(idleUntil(() -> visibleTexts(search).contains("五年级英语口语直播"), 10000));
        CoursesTest.tapRow(search, "五年级英语口语直播");
        GuidanceLiveActivity live = waitFor(GuidanceLiveActivity.class, 5000);
        assertEquals("4", live.getIntent().getStringExtra("id"));
    }

    @Test
    public void blankOrUnknownKeywordsShowTheirHints() {
        SearchActivity search = openSearch(R.id.rb_guidance_quality, SearchActivity.class);
        // A blank entry is refused with a toast before any request; an unknown word then shows the
        // empty-result image iv_null.
        submit(search, "   ");
        assertEquals("请输入关键字", ShadowToast.getTextOfLatestToast());
        submit(search, "物理");
        assertTrue("no hits", idleUntil(() -> search.findViewById(R.id.iv_null).getVisibility() == View.VISIBLE, 10000));
    }

    @Test
    public void upcomingSearchListsTheForecastAndSaysNotStarted() {
        SearchHeartActivity search = openSearch(R.id.rb_guidance_heart, SearchHeartActivity.class);
        submit(search, "口语");
        assertTrue(idleUntil(() -> visibleTexts(search).contains("自我介绍"), 10000));
        // The same search sent twice must replace the list, not append to it: after a 1000 ms idle
        // the hit still appears exactly once.
        submit(search, "口语");
        idleUntil(() -> false, 1000);
        assertEquals("a second search replaces the hits", 1, visibleTexts(search).stream().filter("自我介绍"::equals).count());
        CoursesTest.tapRow(search, "自我介绍");
        assertTrue(idleUntil(() -> "直播未开始,敬请期待.".equals(ShadowToast.getTextOfLatestToast()), 3000));
    }
}
