/*
 * Sends the push SDK's broadcasts to the app's own package and checks what its receiver does. A
 * received notice is relayed as an app broadcast carrying the notice type. An opened one starts
 * LauncherActivity, which forwards a logged-in parent to the notice screen.
 */
package com.elnorio.mengmutong.receiver;

import static com.elnorio.mengmutong.AppDriver.app;
import static com.elnorio.mengmutong.AppDriver.idleUntil;
import static com.elnorio.mengmutong.AppDriver.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.elnorio.mengmutong.AppDriver;
import com.elnorio.mengmutong.activity.LauncherActivity;
import com.elnorio.mengmutong.activity.PublicNoticeActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Push notifications: an arriving notice tells the monitoring tab, an opened one leads to its screen. */
@RunWith(RobolectricTestRunner.class)
public class PushMessageReceiverTest {

    @Before
    public void setUp() throws Exception {
        AppDriver.startServer();
    }

    private static void push(String action, String extraMap) {
        // setPackage limits the broadcast to this app. Title, summary and extraMap are the extras
        // sent to the receiver, with extraMap as a JSON string.
        app().sendBroadcast(new Intent(action).setPackage(app().getPackageName())
                .putExtra("title", "公告通知").putExtra("summary", "新公告").putExtra("extraMap", extraMap));
        // The condition is never true, so this serves only as a 200 ms pause that gives the
        // receiver's work time to run.
        idleUntil(() -> false, 200);
    }

    @Test
    public void anArrivingNoticeIsBroadcastToTheApp() {
        push("com.alibaba.sdk.android.push.RECEIVE", "{\"notice_type\":\"3\"}");
        Intent update = null;
        // Keeps the last broadcast with the notices action; notice_type 3 from extraMap must
        // arrive as the int extra notify.
        for (Intent sent : shadowOf(app()).getBroadcastIntents()) {
            if ("com.elnorio.update.notices.bc".equals(sent.getAction())) {
                update = sent;
            }
        }
        assertNotNull(update);
        assertEquals(3, update.getIntExtra("notify", 0));
    }

    @Test
    public void openingANoticeLeadsThroughTheLauncherToTheNotices() {
        AppDriver.logIn();
        push("com.alibaba.push2.action.NOTIFICATION_OPENED", "{\"notice_type\":\"3\"}");
        LauncherActivity launcher = waitFor(LauncherActivity.class, 5000);
        assertEquals(3, launcher.getIntent().getIntExtra("notify", 0));
        assertTrue(waitFor(PublicNoticeActivity.class, 10000) != null);
    }
}
