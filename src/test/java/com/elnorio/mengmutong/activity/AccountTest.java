/*
 * Drives registration and password reset from the login screen against the stub backend. Each test
 * starts from a fresh login screen. A link leads through the area picker to the account screen.
 * Mobile, SMS code and password are then typed, with the code either read back from the server or
 * replaced by a wrong one. Results are checked through the next activity the app asks for, the
 * stored token and toasts.
 */
package com.elnorio.mengmutong.activity;

import static com.elnorio.mengmutong.AppDriver.idleUntil;
import static com.elnorio.mengmutong.AppDriver.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;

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

/** Registering and resetting a password: the login screen's links, the area picker, the SMS code. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    private LoginActivity login;

    @Before
    public void setUp() throws Exception {
        // This must run before the launcher is built, since it resets the stub server, the
        // preferences singleton and the services left by the previous test.
        AppDriver.startServer();
        Robolectric.buildActivity(LauncherActivity.class).setup();
        login = waitFor(LoginActivity.class, 15000);
    }

    /** Taps the login screen's link, picks the first area and returns the screen it leads to. */
    private <T extends Activity> T throughAreaPicker(int link, Class<T> next) {
        // The link opens the area picker, so the account screen only comes after an area is saved.
        login.findViewById(link).performClick();
        AreasActivity areas = waitFor(AreasActivity.class, 5000);
        AppDriver.pickFirstArea(areas);
        return waitFor(next, 5000);
    }

    /** Types the mobile, asks for the code and types what the server sent, or the given wrong code. */
    private void fill(Activity screen, String mobile, String wrongCode, String password) {
        ((EditText) screen.findViewById(R.id.et_phone)).setText(mobile);
        screen.findViewById(R.id.btn_get).performClick();
        // The server answers on another thread, so the main looper is polled until the stub
        // records a code for this mobile, for up to 10 seconds.
        assertTrue("the server keeps a code", idleUntil(() -> StubServer.lastSmsCode(mobile) != null, 10000));
        // A null wrongCode means the real code the server sent, so the same helper covers both the
        // good and the bad path.
        String code = wrongCode != null ? wrongCode : StubServer.lastSmsCode(mobile);
        ((EditText) screen.findViewById(R.id.et_code)).setText(code);
        ((EditText) screen.findViewById(R.id.et_pwd)).setText(password);
    }

    @Test
    public void registerLogsTheNewAccountIn() {
        RegisterActivity register = throughAreaPicker(R.id.tv_register, RegisterActivity.class);
        fill(register, "13811112222", null, "abc123");
        register.findViewById(R.id.btn_next).performClick();

        assertNotNull("registering logs in and opens the home screen", waitFor(IndexActivity.class, 10000));
        // The token stored under token_key_value must be one the stub server counts as logged in,
        // not just any non-empty string.
        assertTrue(StubServer.isLoggedIn(SharedPreferenceHelper.getInstance().getString("token_key_value", "")));
    }

    @Test
    public void aWrongCodeShowsTheServersMessage() {
        RegisterActivity register = throughAreaPicker(R.id.tv_register, RegisterActivity.class);
        fill(register, "13811112222", "000000", "abc123");
        register.findViewById(R.id.btn_next).performClick();

        assertTrue(idleUntil(() -> ShadowToast.getTextOfLatestToast() != null, 10000));
        assertEquals("注册失败:验证码错误", ShadowToast.getTextOfLatestToast());
        // The empty default means no token was stored at all.
        assertEquals("", SharedPreferenceHelper.getInstance().getString("token_key_value", ""));
        // next returns null only when no activity was requested, so a failed registration opens
        // nothing.
        assertNull(AppDriver.next());
    }

    @Test
    public void resetPasswordThenLogInWithTheNewOne() {
        ResetPwdActivity reset = throughAreaPicker(R.id.tv_forgetpwd, ResetPwdActivity.class);
        fill(reset, "13800000000", null, "newpass1");
        reset.findViewById(R.id.btn_resetpwd).performClick();

        // The reset screen is expected to hand back to a new login screen, which is then used with
        // the new password.
        LoginActivity again = waitFor(LoginActivity.class, 10000);
        assertNotNull("a reset leads back to the login screen", again);
        ((EditText) again.findViewById(R.id.et_phone)).setText("13800000000");
        ((EditText) again.findViewById(R.id.et_pwd)).setText("newpass1");
        again.findViewById(R.id.btn_login).performClick();
        assertNotNull("the new password logs in", waitFor(IndexActivity.class, 10000));
    }
}
