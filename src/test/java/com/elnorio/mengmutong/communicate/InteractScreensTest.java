/*
 * Tests two screens that share the seeded login and the app's SharedPreferenceHelper store. The
 * first test opens the class-interaction tile and checks that its web view loads a page whose URL
 * ends in the stored login token. The second opens the WebRTC configuration screen from the about
 * screen, checks the values a fresh store shows, changes two controls, confirms, and reads back
 * three stored integers.
 */
package com.elnorio.mengmutong.communicate;

import static com.elnorio.mengmutong.AppDriver.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;
import android.widget.EditText;
import android.widget.Switch;

import com.elnorio.mengmutong.AppDriver;
import com.elnorio.mengmutong.R;
import com.elnorio.mengmutong.activity.AboutActivity;
import com.elnorio.mengmutong.clazz_communicate.ClazzHomeActivity;
import com.elnorio.mengmutong.multiInteract.WebrtcConfigActivity;
import com.elnorio.mengmutong.util.SharedPreferenceHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Class interaction (the H5 page) and the WebRTC debug flags screen. */
@RunWith(RobolectricTestRunner.class)
public class InteractScreensTest {

    @Test
    public void classInteractionLoadsTheAreasPageWithTheToken() throws Exception {
        LeaveTest.openTile(R.id.communicate_clazz_tv);
        ClazzHomeActivity clazz = waitFor(ClazzHomeActivity.class, 5000);
        // The token comes from the store the login step filled in; the length check keeps the URL
        // assertion from passing with an empty suffix.
        String token = SharedPreferenceHelper.getInstance().getString("token_key_value", "");
        assertTrue(token.length() > 0);
        assertEquals("http://school.area.example/service/mengmuh5/hudong/index/token/" + token,
                shadowOf((WebView) clazz.findViewById(R.id.web_view)).getLastLoadedUrl());
    }

    @Test
    public void webrtcFlagsAreSavedFromTheScreen() throws Exception {
        AppDriver.startServer();
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        // A long click on the update entry, not a plain click, is what starts the configuration
        // screen; waitFor then picks up the started activity.
        about.findViewById(R.id.tv_update).performLongClick();
        WebrtcConfigActivity config = waitFor(WebrtcConfigActivity.class, 5000);
        // a fresh install shows what the call engine uses when nothing is stored
        EditText level = config.findViewById(R.id.loglevel);
        assertEquals("255", level.getText().toString());
        assertTrue(((Switch) config.findViewById(R.id.bIsEnableRtx)).isChecked());
        level.setText("3");
        ((Switch) config.findViewById(R.id.bIsEnableFec)).setChecked(false);
        config.findViewById(R.id.comfirm).performClick();
        assertTrue(config.isFinishing());
        // Each read uses -1 as its default, so a key that was never written fails instead of
        // matching 0 or 1; switches are stored as 1 for on and 0 for off, and RTX was left on.
        assertEquals(3, SharedPreferenceHelper.getInstance().getInt("webrtc_loglevel", -1));
        assertEquals(0, SharedPreferenceHelper.getInstance().getInt("webrtc_isEnableFec", -1));
        assertEquals(1, SharedPreferenceHelper.getInstance().getInt("webrtc_isEnableRtx", -1));
    }
}
