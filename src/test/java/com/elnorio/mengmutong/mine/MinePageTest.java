/*
 * Tests the Mine page's remaining rows and the screens they open. Space screens are WebViews:
 * loaded reads the URL from the launching intent, and fromPage calls the page's JavaScript bridge
 * by reflection, as the page's script would. Other tests check the screens started, the toasts,
 * AppDriver.next for screens that must not open, and saved preferences such as the login token and
 * area code. Each test starts from MineProfileTest.logInToMine with the seeded parent.
 */
package com.elnorio.mengmutong.mine;

import static com.elnorio.mengmutong.AppDriver.idleUntil;
import static com.elnorio.mengmutong.AppDriver.visibleTexts;
import static com.elnorio.mengmutong.AppDriver.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.elnorio.mengmutong.AppDriver;
import com.elnorio.mengmutong.R;
import com.elnorio.mengmutong.activity.AddNewDynamicActivity;
import com.elnorio.mengmutong.activity.AreasActivity;
import com.elnorio.mengmutong.activity.AttendanceNotifyActivity;
import com.elnorio.mengmutong.activity.HelpActivity;
import com.elnorio.mengmutong.activity.IndexActivity;
import com.elnorio.mengmutong.activity.LoginActivity;
import com.elnorio.mengmutong.activity.MemberCenterActivity;
import com.elnorio.mengmutong.activity.MineSpaceActivity;
import com.elnorio.mengmutong.activity.SystemNoticeActivity;
import com.elnorio.mengmutong.util.SharedPreferenceHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;
import java.time.Duration;

/** The Mine page's other rows: the spaces, notifications, member center, help and changing the area. */
@RunWith(RobolectricTestRunner.class)
public class MinePageTest {

    /**
     * Base URL of the space pages. The tests append user/id/N or student/id/N for the space they
     * expect.
     */
    private static final String SPACES = "http://school.area.example/service/mengmuh5/space/";

    private IndexActivity index;

    @Before
    public void logIn() throws Exception {
        index = MineProfileTest.logInToMine();
    }

    private static String token() {
        // Reads the saved login token, or null if none was stored. After a logout the area test
        // expects the empty string.
        return SharedPreferenceHelper.getInstance().getString("token_key_value", null);
    }

    /** The space the screen was opened for (WebView.postUrl is not recorded by the host). */
    private static String loaded(MineSpaceActivity space) {
        return space.getIntent().getStringExtra("spaceUrl");
    }

    /** Calls the page's JavaScript bridge as the space page does. */
    private static void fromPage(MineSpaceActivity space, String name, Object... args) throws Exception {
        Object bridge = shadowOf((WebView) space.findViewById(R.id.spaceWebView)).getJavascriptInterface("AndroidSpaceControl");
        // Methods are matched by name only, so every method with that name is invoked with the
        // same arguments.
        for (Method m : bridge.getClass().getDeclaredMethods()) {
            if (m.getName().equals(name)) {
                // setAccessible lets the call reach a bridge method even if it is not public.
                m.setAccessible(true);
                m.invoke(bridge, args);
            }
        }
        // The condition is always true and the timeout zero, so this call is made only for the
        // idling it does before returning.
        idleUntil(() -> true, 0);
    }

    private MineSpaceActivity mySpace() {
        index.findViewById(R.id.mine_space_rl).performClick();
        return waitFor(MineSpaceActivity.class, 5000);
    }

    @Test
    public void mySpaceOpens() {
        // The seeded parent is user 1.
        assertEquals(SPACES + "user/id/1", loaded(mySpace()));
    }

    @Test
    public void aChildTileOpensTheChildsSpace() {
        LinearLayout strip = index.findViewById(R.id.mine_horizontal_scroll_ll);
        assertTrue(idleUntil(() -> strip.getChildCount() == 3, 10000));
        // Tile 0 is the first seeded child, which opens student 1's space.
        strip.getChildAt(0).performClick();
        assertEquals(SPACES + "student/id/1", loaded(waitFor(MineSpaceActivity.class, 5000)));
    }

    @Test
    public void thePageOpensANewDynamicAndClosesTheSpace() throws Exception {
        MineSpaceActivity space = mySpace();
        // The page passes the token itself, and the post screen must receive it unchanged.
        fromPage(space, "addNewDynamic", token());
        AddNewDynamicActivity post = waitFor(AddNewDynamicActivity.class, 5000);
        assertNotNull(post);
        assertEquals(token(), post.getIntent().getStringExtra("token"));

        // The page's backPressed call finishes the space screen.
        fromPage(space, "backPressed");
        assertTrue(space.isFinishing());
    }

    @Test
    public void notificationsGoBackToTheMinePage() {
        index.findViewById(R.id.mine_top_notify_img).performClick();
        AttendanceNotifyActivity notify = waitFor(AttendanceNotifyActivity.class, 5000);
        notify.onBackPressed();
        assertTrue(notify.isFinishing());
        // Going back must finish the notifications screen without starting another home screen.
        assertNull("no new home screen on top", AppDriver.next());
    }

    @Test
    public void theNoticesHubShowsTheUnreadCount() {
        ((RadioGroup) index.findViewById(R.id.rg_index)).getChildAt(0).performClick();
        index.findViewById(R.id.superintendent_system_notify_rl).performClick();
        SystemNoticeActivity hub = waitFor(SystemNoticeActivity.class, 5000);
        TextView unread = hub.findViewById(R.id.public_notice_num_tv);
        // Two unread school notices are seeded, and the count is also saved under
        // public_notices_key.
        assertTrue("two school notices are unread", idleUntil(() -> "2".equals(unread.getText().toString()), 10000));
        assertEquals(2, SharedPreferenceHelper.getInstance().getInt("public_notices_key", 0));
    }

    @Test
    public void familyNeedsABoundChild() {
        // an account with no child (the seeded teacher's) logs in after the parent
        IndexActivity other = MineProfileTest.logInAs(Robolectric.buildActivity(LoginActivity.class).setup().get(), "13700000011");
        ((RadioGroup) other.findViewById(R.id.rg_index)).getChildAt(3).performClick();
        // Tab 3 is Mine. Waiting for the account's name shows the page has loaded for the new
        // account.
        assertTrue(idleUntil(() -> visibleTexts(other).contains("李老师"), 10000));
        LinearLayout strip = other.findViewById(R.id.mine_horizontal_scroll_ll);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3)); // earlier toasts have gone
        // AppDriver.next is called until it yields null, so the final check sees only what the
        // family click causes.
        while (AppDriver.next() != null) {
            // nothing else asked for
        }
        other.findViewById(R.id.mine_family_rl).performClick();

        assertEquals("请先绑定孩子!", ShadowToast.getTextOfLatestToast());
        // With no child bound, the strip holds only the add tile.
        assertEquals("only the add tile", 1, strip.getChildCount());
        assertNull(AppDriver.next());
    }

    @Test
    public void memberCenterShowsTheAccount() {
        index.findViewById(R.id.mine_member_center_rl).performClick();
        MemberCenterActivity member = waitFor(MemberCenterActivity.class, 5000);
        // The expected line is formatted through the same member_mobile resource as the screen,
        // with the seeded parent's number.
        assertTrue(visibleTexts(member).contains(member.getString(R.string.member_mobile, "13800000000")));
    }

    @Test
    public void helpOpensTheHelpPage() {
        index.findViewById(R.id.mine_help_rl).performClick();
        HelpActivity help = waitFor(HelpActivity.class, 5000);
        assertNotNull(help);
        WebView web = help.findViewById(R.id.webview_regprotocol);
        // The help page's URL is built from the same host as the space pages.
        assertEquals("http://school.area.example/mengmu/index/help/index", shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void changingTheAreaLogsOut() {
        index.findViewById(R.id.mine_child_area_rl).performClick();
        AreasActivity areas = waitFor(AreasActivity.class, 5000);
        // Picking the first area is accepted and logs out: the login screen opens and the token is
        // cleared to the empty string.
        AppDriver.pickFirstArea(areas);

        assertNotNull(waitFor(LoginActivity.class, 5000));
        assertEquals("", token());
    }

    @Test
    public void aRefusedAreaKeepsTheSavedCode() {
        index.findViewById(R.id.mine_child_area_rl).performClick();
        AreasActivity areas = waitFor(AreasActivity.class, 5000);
        RecyclerView list = areas.findViewById(R.id.rv_area);
        // The list needs at least two areas, because the second one is the refused choice.
        assertTrue(idleUntil(() -> list.getAdapter().getItemCount() > 1, 10000));
        list.measure(1080, 1920);
        list.layout(0, 0, 1080, 1920);
        // Tapping the second area is refused with a toast. Confirming with btn_ok afterwards must
        // leave the saved area code at 110101.
        AppDriver.tap(list, list.getChildAt(1));
        assertEquals("当前应用版本不支持该服务器!", ShadowToast.getTextOfLatestToast());
        areas.findViewById(R.id.btn_ok).performClick();

        assertEquals("110101", SharedPreferenceHelper.getInstance().getString("area_code", ""));
    }
}
