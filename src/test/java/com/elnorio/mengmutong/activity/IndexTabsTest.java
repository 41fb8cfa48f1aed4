/*
 * Logs in the seeded parent before each test and checks the home screen's tabs. A tab is clicked
 * through the radio group. Then the main looper runs until an expected text appears among the
 * visible views.
 */
package com.elnorio.mengmutong.activity;

import static com.elnorio.mengmutong.AppDriver.idleUntil;
import static com.elnorio.mengmutong.AppDriver.visibleTexts;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.RadioGroup;

import com.elnorio.mengmutong.AppDriver;
import com.elnorio.mengmutong.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The home screen's four tabs, each showing what its first call brings from the server. */
@RunWith(RobolectricTestRunner.class)
public class IndexTabsTest {

    private IndexActivity index;

    @Before
    public void logIn() throws Exception {
        AppDriver.startServer();
        index = AppDriver.logIn();
    }

    /**
     * The tab index is the radio button's position in the group. Because visible-text collection
     * stops at any view that is not VISIBLE, texts from hidden tab pages do not count. The result
     * is false if the text has not appeared after 10 seconds.
     */
    private boolean tabShows(int tab, String text) {
        ((RadioGroup) index.findViewById(R.id.rg_index)).getChildAt(tab).performClick();
        return idleUntil(() -> visibleTexts(index).contains(text), 10000);
    }

    @Test
    public void eachTabShowsTheServersData() {
        assertTrue("monitoring: the children's classes", tabShows(0, "三年级(1)班-王小明"));
        assertTrue("guidance: the quality courses", tabShows(1, "三年级阅读理解精讲"));
        assertTrue("communicate: its four entries", tabShows(2, "请假"));
        assertTrue("mine: the profile", tabShows(3, "王妈妈"));
    }

    @Test
    @Config(qualifiers = "w360dp-h760dp") // a phone's height: the default 470dp leaves the list no room under the entries
    public void theCommunicateTabListsTheHomeworkUnderItsEntries() {
        assertTrue(tabShows(2, "完成练习册第12页。"));
        // No wait is needed, since this text arrives with the same response as the one just
        // awaited.
        assertTrue(visibleTexts(index).contains("朗读课文《秋天的雨》三遍，并录音上传。"));
    }

    @Test
    public void twoBackPressesExitTheApp() {
        // The first press only warns, so the activity must still be open before the second press.
        index.onBackPressed();
        assertFalse("the first press only warns", index.isFinishing());
        index.onBackPressed();
        assertTrue(index.isFinishing());
    }
}
