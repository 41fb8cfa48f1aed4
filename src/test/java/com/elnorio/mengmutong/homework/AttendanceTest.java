/*
 * Robolectric tests that log in as the seeded parent, switch to the Mine tab, tap its bell and
 * check the attendance notice list that opens. The @Before method leaves `notices` with the
 * server's notice already on screen, so each test can read row 0 straight away. The tests check
 * three things: the screen, the shared-preference unread count and the local message database.
 */
package com.elnorio.mengmutong.homework;

import static com.elnorio.mengmutong.AppDriver.idleUntil;
import static com.elnorio.mengmutong.AppDriver.visibleTexts;
import static com.elnorio.mengmutong.AppDriver.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RadioGroup;

import com.elnorio.mengmutong.R;
import com.elnorio.mengmutong.activity.AttendanceNotifyActivity;
import com.elnorio.mengmutong.activity.AttendanceNotifyDetailActivity;
import com.elnorio.mengmutong.activity.IndexActivity;
import com.elnorio.mengmutong.database.MessageDbHelper;
import com.elnorio.mengmutong.util.SharedPreferenceHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Attendance notices, opened from the Mine tab's bell: the list, deleting one, and its detail. */
@RunWith(RobolectricTestRunner.class)
public class AttendanceTest {

    /**
     * The notice text the stub server sends. Setup waits for it to appear, and the delete test
     * waits for it to disappear.
     */
    private static final String ARRIVED = "王小明已于07:45到校。";

    private AttendanceNotifyActivity notices;

    @Before
    public void openFromMineTab() throws Exception {
        IndexActivity index = HomeworkTest.logInAsParent();
        // Seeds a nonzero count under "notices_key" so the first test can show that opening the
        // list resets it to 0.
        SharedPreferenceHelper.getInstance().putInt("notices_key", 3);
        ((RadioGroup) index.findViewById(R.id.rg_index)).getChildAt(3).performClick();
        // The result of this wait is not asserted. If the bell never appears, the test fails at
        // the next line's click with a null view rather than here.
        idleUntil(() -> index.findViewById(R.id.mine_top_notify_img) != null, 5000);
        index.findViewById(R.id.mine_top_notify_img).performClick();
        notices = waitFor(AttendanceNotifyActivity.class, 5000);
        // Setup asserts that the list has loaded, which is what lets firstRow() and the tests
        // below skip any wait of their own.
        assertTrue(idleUntil(() -> visibleTexts(notices).contains(ARRIVED), 10000));
    }

    private View firstRow() {
        RecyclerView list = notices.findViewById(R.id.system_message_recycler_view);
        // The view holder exists only once row 0 is bound. Setup's wait for ARRIVED is what keeps
        // this from being null.
        return list.findViewHolderForAdapterPosition(0).itemView;
    }

    @Test
    public void listsTheServersNoticesAndClearsTheCount() {
        assertEquals(0, SharedPreferenceHelper.getInstance().getInt("notices_key", -1));
        // Exactly one message stored locally under "1" shows that loading the list wrote the
        // server's notice into the database.
        assertEquals(1, new MessageDbHelper(notices).getMessages("1").size());
    }

    @Test
    public void deletesANotice() {
        firstRow().findViewById(R.id.item_notify_delete_btn).performClick();
        assertTrue(idleUntil(() -> !visibleTexts(notices).contains(ARRIVED), 5000));
        // The delete must clear the row from the screen and also from the local database.
        assertEquals(0, new MessageDbHelper(notices).getMessages("1").size());
    }

    @Test
    public void opensAnAttendanceDetail() {
        firstRow().findViewById(R.id.item_notify_main_rl).performClick();
        AttendanceNotifyDetailActivity detail = waitFor(AttendanceNotifyDetailActivity.class, 5000);
        assertTrue(visibleTexts(detail).contains("王小明"));
        assertTrue(visibleTexts(detail).contains(ARRIVED));
        // The detail receives the picture address only through its launching intent's "pic_url"
        // extra, so the test reads it from there.
        assertEquals("http://school.area.example/files/child1.png", detail.getIntent().getStringExtra("pic_url"));
        assertFalse(detail.isFinishing());
    }
}
