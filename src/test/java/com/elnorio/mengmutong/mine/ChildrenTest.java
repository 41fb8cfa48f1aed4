/*
 * Drives the Mine tab's strip of children against the stub server. Each test logs the seeded
 * parent in through MineProfileTest.logInToMine and waits for the strip to fill. It then taps or
 * long-presses tiles and checks both the screen that opens and the server state. The add tile is
 * the strip's last child, so openSearch clicks it and fills the search form. Binds and unbinds are
 * confirmed by reading the server's students list through boundToMe. Rejected searches are
 * confirmed by the toast and by AppDriver.next yielding nothing.
 */
package com.elnorio.mengmutong.mine;

import static com.elnorio.mengmutong.AppDriver.idleUntil;
import static com.elnorio.mengmutong.AppDriver.visibleTexts;
import static com.elnorio.mengmutong.AppDriver.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.elnorio.mengmutong.AppDriver;
import com.elnorio.mengmutong.R;
import com.elnorio.mengmutong.activity.ChildClassBindActivity;
import com.elnorio.mengmutong.activity.ChildMsgSearchActivity;
import com.elnorio.mengmutong.activity.IndexActivity;
import com.elnorio.stubs.server.StubServer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The Mine tab's strip of bound children: search and bind, long press and unbind. */
@RunWith(RobolectricTestRunner.class)
public class ChildrenTest {

    private IndexActivity index;
    private LinearLayout strip;

    @Before
    public void logIn() throws Exception {
        index = MineProfileTest.logInToMine();
        strip = index.findViewById(R.id.mine_horizontal_scroll_ll);
        // Three tiles are expected: the two seeded children plus the add tile. Waiting for them
        // lets the children request finish before any test touches the strip.
        assertTrue("the strip shows the two children and the add tile", idleUntil(() -> strip.getChildCount() == 3, 10000));
    }

    /** Whether the server lists the seeded parent (uid 1) among the student's parents. */
    private static boolean boundToMe(int studentId) {
        // Only the student whose id matches has its parents scanned. The result is true as soon as
        // parent id 1 appears, and false if no student matches or none of its parents is 1.
        for (JsonElement e : StubServer.state("students").getAsJsonArray()) {
            JsonObject st = e.getAsJsonObject();
            if (st.get("id").getAsInt() == studentId) {
                for (JsonElement p : st.getAsJsonArray("parents")) {
                    if (p.getAsInt() == 1) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    private ChildMsgSearchActivity openSearch(String user, String pwd) {
        // The add tile always comes after the children, so its index is taken from the count
        // rather than fixed.
        strip.getChildAt(strip.getChildCount() - 1).performClick();
        ChildMsgSearchActivity search = waitFor(ChildMsgSearchActivity.class, 5000);
        ((EditText) search.findViewById(R.id.child_msg_search_user_et)).setText(user);
        ((EditText) search.findViewById(R.id.child_msg_search_pwd_et)).setText(pwd);
        // The search starts on this click. Each caller then waits for the outcome it expects: a
        // bind screen, a toast, or no screen at all.
        search.findViewById(R.id.child_msg_search_search_btn).performClick();
        return search;
    }

    @Test
    public void theStripShowsTheBoundChildren() {
        assertTrue(visibleTexts(index).contains("王小明"));
        assertTrue(visibleTexts(index).contains("王小红"));
    }

    @Test
    public void searchThenBindAChild() {
        // This account is a seeded student not yet bound to the parent. Student 3 is checked on
        // the server at the end.
        openSearch("zxg2018", "123456");
        ChildClassBindActivity bind = waitFor(ChildClassBindActivity.class, 10000);
        assertNotNull("the found child opens the bind screen", bind);
        assertTrue(visibleTexts(bind).contains("赵小刚"));
        bind.findViewById(R.id.child_class_bind_bind_btn).performClick();

        assertNotNull("a bind leads to the home screen", waitFor(IndexActivity.class, 10000));
        // The bind is judged by the server's data, not only by the home screen reappearing.
        assertTrue(boundToMe(3));
    }

    @Test
    public void aBlankAccountIsNotSearched() {
        // A whitespace-only account is rejected before any request. The toast can therefore be
        // read at once without waiting, and no screen follows.
        openSearch("  ", "123456");
        assertEquals(index.getString(R.string.user_or_pwd_can_not_null), ShadowToast.getTextOfLatestToast());
        assertNull(AppDriver.next());
    }

    @Test
    public void aWrongPasswordShowsTheServersMessage() {
        openSearch("zxg2018", "bad");
        // The server's own rejection text becomes the toast. That arrives after a network round
        // trip, so the test waits for it.
        assertTrue(idleUntil(() -> "学生账号或密码错误".equals(ShadowToast.getTextOfLatestToast()), 10000));
        assertNull(AppDriver.next());
    }

    @Test
    public void longPressThenUnbindAChild() {
        // Tile 1 is the second seeded child, student 2. A long press opens the same
        // ChildClassBindActivity, and its bind button then performs the unbind.
        strip.getChildAt(1).performLongClick();
        ChildClassBindActivity unbind = waitFor(ChildClassBindActivity.class, 10000);
        assertNotNull("a long press opens the unbind screen", unbind);
        assertTrue(visibleTexts(unbind).contains("王小红"));
        unbind.findViewById(R.id.child_class_bind_bind_btn).performClick();
        // The unbind asks for confirmation. The latest dialog is read straight after the click, so
        // it must be shown synchronously.
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.dialog_yes_btn).performClick();

        assertNotNull("an unbind leads to the home screen", waitFor(IndexActivity.class, 10000));
        assertFalse(boundToMe(2));
        // Only the long-pressed child loses the parent; student 1 stays bound.
        assertTrue(boundToMe(1));
    }
}
