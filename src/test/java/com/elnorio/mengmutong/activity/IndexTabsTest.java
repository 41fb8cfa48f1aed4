package com.elnorio.mengmutong.activity;

import static com.elnorio.mengmutong.AppDriver.idleUntil;
import static com.elnorio.mengmutong.AppDriver.visibleTexts;
import static com.elnorio.mengmutong.AppDriver.waitFor;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.RadioGroup;

import com.elnorio.mengmutong.AppDriver;
import com.elnorio.mengmutong.R;
import com.elnorio.mengmutong.util.SharedPreferenceHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The home screen's four tabs, each showing what its first call brings from the server. */
@RunWith(RobolectricTestRunner.class)
public class IndexTabsTest {

    private IndexActivity index;

    @Before
    public void logIn() throws Exception {
        AppDriver.startServer();
        // the area as the picker stores it; then a cold start of the application reads it
        SharedPreferenceHelper.getInstance().putString2("area_domain_key", "http://school.area.example");
        SharedPreferenceHelper.getInstance().putString2("area_name_key", "示范区");
        SharedPreferenceHelper.getInstance().putString2("area_code", "110101");
        AppDriver.app().onCreate();
        Robolectric.buildActivity(LauncherActivity.class).setup();
        LoginActivity login = waitFor(LoginActivity.class, 15000);
        ((EditText) login.findViewById(R.id.et_phone)).setText("13800000000");
        ((EditText) login.findViewById(R.id.et_pwd)).setText("123456");
        login.findViewById(R.id.btn_login).performClick();
        index = waitFor(IndexActivity.class, 10000);
    }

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
}
