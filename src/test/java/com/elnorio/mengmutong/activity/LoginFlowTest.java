/*
 * Walks a first login from a fresh install against the stub backend. The launcher leads to the
 * login screen. With no area stored, tapping login opens the area picker, whose first entry is
 * saved. Credentials are then typed and submitted. A good password must open the four-tab home
 * screen and store the token and mobile. A wrong one must leave a server-supplied toast, no token
 * and the login screen open.
 */
package com.elnorio.mengmutong.activity;

import static com.elnorio.mengmutong.AppDriver.idleUntil;
import static com.elnorio.mengmutong.AppDriver.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.elnorio.mengmutong.AppDriver;
import com.elnorio.mengmutong.R;
import com.elnorio.mengmutong.util.SharedPreferenceHelper;
import com.elnorio.stubs.server.StubServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginFlowTest {

    @Before
    public void setUp() throws Exception {
        // Every test starts against a reset stub server and fresh preferences, so the area picker
        // always appears here.
        AppDriver.startServer();
    }

    /** From a fresh install the launcher leads to the login screen; the area is picked there. */
    private LoginActivity loginWithAreaPicked() {
        Robolectric.buildActivity(LauncherActivity.class).setup();
        LoginActivity login = waitFor(LoginActivity.class, 15000);
        assertNotNull("the launcher leads to the login screen", login);

        // No area is stored yet, so the login button opens the area picker instead of submitting.
        login.findViewById(R.id.btn_login).performClick();
        AreasActivity areas = waitFor(AreasActivity.class, 5000);
        AppDriver.pickFirstArea(areas);
        // The picker closes itself once the area is saved.
        assertTrue(areas.isFinishing());
        // The name stored is the first area the stub server lists.
        assertEquals("示范区", SharedPreferenceHelper.getInstance().getString("area_name_key", ""));
        return login;
    }

    private void typeAndLogIn(LoginActivity login, String mobile, String password) {
        ((EditText) login.findViewById(R.id.et_phone)).setText(mobile);
        ((EditText) login.findViewById(R.id.et_pwd)).setText(password);
        login.findViewById(R.id.btn_login).performClick();
    }

    @Test
    public void pickAreaAndLogIn() {
        LoginActivity login = loginWithAreaPicked();
        typeAndLogIn(login, "13800000000", "123456");

        IndexActivity index = waitFor(IndexActivity.class, 10000);
        assertNotNull("a good login opens the home screen", index);
        assertEquals(4, ((RadioGroup) index.findViewById(R.id.rg_index)).getChildCount());
        String token = SharedPreferenceHelper.getInstance().getString("token_key_value", "");
        // The stored token must be one the stub server actually issued and still holds as logged
        // in.
        assertTrue(StubServer.isLoggedIn(token));
        assertEquals("13800000000", SharedPreferenceHelper.getInstance().getString("mobile_key_value", ""));
    }

    @Test
    public void wrongPasswordShowsTheServersMessage() {
        LoginActivity login = loginWithAreaPicked();
        // This uses the seeded mobile with a password other than its own.
        typeAndLogIn(login, "13800000000", "654321");

        assertTrue(idleUntil(() -> ShadowToast.getTextOfLatestToast() != null, 10000));
        assertTrue(ShadowToast.getTextOfLatestToast().contains("账号或密码错误"));
        assertEquals("", SharedPreferenceHelper.getInstance().getString("token_key_value", ""));
        // The app stays on the login screen so the user can try again.
        assertFalse(login.isFinishing());
    }
}
