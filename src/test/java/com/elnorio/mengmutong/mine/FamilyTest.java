/*
 * Tests the family-members screens against the stub server. Setup logs the seeded parent in and
 * waits for the children strip, since the family row needs a bound child. It opens the family
 * list, waits for its one seeded member, lets the refresh indicator close, and lays the
 * RecyclerView out so rows exist to tap. The invite helper drives the add form. Tests then check
 * toasts, started screens and the server's family rows, where status "0" follows an invitation and
 * "1" an acceptance. Two tests switch accounts by logging in again from a fresh LoginActivity,
 * acting as the invitee.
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

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;

import com.elnorio.mengmutong.AppDriver;
import com.elnorio.mengmutong.R;
import com.elnorio.mengmutong.activity.FamilyActivity;
import com.elnorio.mengmutong.activity.FamilyAddActivity;
import com.elnorio.mengmutong.activity.FamilyInviteActivity;
import com.elnorio.mengmutong.activity.FamilyShareActivity;
import com.elnorio.mengmutong.activity.LoginActivity;
import com.elnorio.mengmutong.activity.IndexActivity;
import com.elnorio.stubs.server.StubServer;
import com.google.gson.JsonArray;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** Family members: the list, deleting one, inviting one and the invitation's share screen. */
@RunWith(RobolectricTestRunner.class)
public class FamilyTest {

    private FamilyActivity family;
    private RecyclerView list;

    @Before
    public void openFamily() throws Exception {
        IndexActivity index = MineProfileTest.logInToMine();
        assertTrue("the children are loaded",
                idleUntil(() -> ((android.view.ViewGroup) index.findViewById(R.id.mine_horizontal_scroll_ll)).getChildCount() == 3, 10000));
        index.findViewById(R.id.mine_family_rl).performClick();
        family = waitFor(FamilyActivity.class, 5000);
        list = family.findViewById(R.id.family_recycler_view);
        // The adapter is attached asynchronously, so it is null-checked before counting. One row
        // is the seeded member.
        assertTrue(idleUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 1, 10000));
        // a person reads the list before tapping: the refresh indicator has closed (it stays 1.5 s)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1600));
        // Measuring and laying the list out at a phone-like 1080 by 1920 creates the row views
        // that getChildAt reads. Without this the list has no children to tap.
        list.measure(1080, 1920);
        list.layout(0, 0, 1080, 1920);
    }

    private FamilyAddActivity invite(String mobile) {
        family.findViewById(R.id.family_add_btn).performClick();
        FamilyAddActivity add = waitFor(FamilyAddActivity.class, 5000);
        ((EditText) add.findViewById(R.id.input_member_num_et)).setText(mobile);
        // The confirm click validates the number before any request. Callers then wait for the
        // share screen or read a toast.
        add.findViewById(R.id.family_confirm_btn).performClick();
        return add;
    }

    @Test
    public void theListShowsTheMembers() {
        // The seeded member's mobile and its accepted status text are both expected on screen.
        assertTrue(visibleTexts(family).containsAll(java.util.Arrays.asList("13900000001", "已接受")));
    }

    @Test
    public void deleteAMember() {
        // Row 0 is the only member. Its delete link raises a confirm dialog, which is waited for
        // because it may appear only after the looper runs.
        list.getChildAt(0).findViewById(R.id.item_family_member_delete_tv).performClick();
        assertTrue(idleUntil(() -> ShadowDialog.getLatestDialog().findViewById(R.id.dialog_yes_btn) != null, 5000));
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_yes_btn).performClick();

        assertTrue(idleUntil(() -> "删除成功".equals(ShadowToast.getTextOfLatestToast()), 10000));
        // The server's family array must now be empty, not just the list on screen.
        assertEquals(0, StubServer.state("family").getAsJsonArray().size());
        // The screen swaps its views by alpha, so the check reads alpha: the empty view fully
        // opaque and the list fully transparent.
        assertTrue("the empty list shows the empty view",
                idleUntil(() -> family.findViewById(R.id.empty_rl).getAlpha() == 1f && list.getAlpha() == 0f, 10000));
    }

    @Test
    public void inviteAMemberThenShowTheShareScreen() {
        invite("13911112222");
        FamilyShareActivity share = waitFor(FamilyShareActivity.class, 10000);
        assertNotNull("an invitation opens the share screen", share);
        JsonArray rows = StubServer.state("family").getAsJsonArray();
        // The new row is appended after the seeded one, at index 1, with status "0".
        assertEquals(2, rows.size());
        assertEquals("13911112222", rows.get(1).getAsJsonObject().get("mobile").getAsString());
        assertEquals("0", rows.get(1).getAsJsonObject().get("status").getAsString());
        // The share screen loads the children on its own, so it is waited for separately from the
        // screen opening.
        assertTrue("the share screen shows the children", idleUntil(() -> visibleTexts(share).contains("王小红"), 10000));
        assertTrue(visibleTexts(share).contains("13911112222"));
    }

    @Test
    public void sharingTheInvitationReachesTheShareService() {
        invite("13911112222");
        FamilyShareActivity share = waitFor(FamilyShareActivity.class, 10000);
        assertTrue(idleUntil(() -> visibleTexts(share).contains("王小红"), 10000));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3)); // the toasts of the invite have gone
        share.findViewById(R.id.family_share_btn).performClick();

        // the WeChat share stand-in answers onError; without the server's link the screen says "分享失败"
        assertTrue(idleUntil(() -> "分享服务不可用".equals(ShadowToast.getTextOfLatestToast()), 5000));
    }

    @Test
    public void theInviteeAcceptsTheInvitation() {
        // This is the seeded teacher account, so the invitee can later log in with the shared
        // password.
        invite("13700000011");
        assertNotNull(waitFor(FamilyShareActivity.class, 10000));
        // The invitation's id is read from the server. The accept screen is then opened with it as
        // relate_id, the way a message would open it.
        String id = StubServer.state("family").getAsJsonArray().get(1).getAsJsonObject().get("id").getAsString();
        // Logging in from a fresh LoginActivity switches the session to the invitee; the inviter's
        // screens stay behind.
        MineProfileTest.logInAs(Robolectric.buildActivity(LoginActivity.class).setup().get(), "13700000011");
        Intent message = new Intent(AppDriver.app(), FamilyInviteActivity.class).putExtra("relate_id", id);
        FamilyInviteActivity accept = Robolectric.buildActivity(FamilyInviteActivity.class, message).setup().get();
        // The accept screen shows the inviter's number, the seeded parent's mobile.
        assertTrue("the inviter's mobile is shown", idleUntil(() -> visibleTexts(accept).contains("13800000000"), 10000));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3)); // the toasts of the invite have gone
        accept.findViewById(R.id.family_argue_btn).performClick();

        assertTrue(idleUntil(() -> "操作成功".equals(ShadowToast.getTextOfLatestToast()), 10000));
        // On success the accept screen finishes itself.
        assertTrue(accept.isFinishing());
        assertEquals("1", StubServer.state("family").getAsJsonArray().get(1).getAsJsonObject().get("status").getAsString());
    }

    @Test
    public void anAcceptedInvitationCannotBeAcceptedAgain() {
        // 13900000001 is the seeded member, whose row, id 1, is already accepted.
        MineProfileTest.logInAs(Robolectric.buildActivity(LoginActivity.class).setup().get(), "13900000001");
        Intent message = new Intent(AppDriver.app(), FamilyInviteActivity.class).putExtra("relate_id", "1");
        FamilyInviteActivity accept = Robolectric.buildActivity(FamilyInviteActivity.class, message).setup().get();
        assertTrue(idleUntil(() -> visibleTexts(accept).contains("已同意"), 10000));
        // An accepted invitation leaves the accept button disabled rather than sending a second
        // request.
        assertFalse(accept.findViewById(R.id.family_argue_btn).isEnabled());
    }

    @Test
    public void aShortMobileIsNotSent() {
        // Ten digits, one short. The number is rejected locally, so no screen opens and the server
        // keeps its single row.
        invite("1391111222");
        assertEquals("请输入正确的手机号", ShadowToast.getTextOfLatestToast());
        assertNull(AppDriver.next());
        assertEquals(1, StubServer.state("family").getAsJsonArray().size());
    }

    @Test
    public void aMemberAddedTwiceShowsTheServersMessage() {
        // Inviting the seeded member's own number again is refused by the server, and its message
        // becomes the toast.
        invite("13900000001");
        assertTrue(idleUntil(() -> "该家长成员已添加".equals(ShadowToast.getTextOfLatestToast()), 10000));
        assertEquals(1, StubServer.state("family").getAsJsonArray().size());
    }
}
