/*
 * Tests the favourite-courses list against the stub server. Setup logs in, opens the list from the
 * Mine tab, waits for the single seeded favourite and lays the list out so rows exist. One test
 * opens the course and un-favourites it there, then relays the course screen's result back by hand
 * so the list reloads. Another swipes a row open with synthetic touch events and taps the
 * uncovered delete button. Both end with the server's favorites array empty and the adapter empty.
 */
package com.elnorio.mengmutong.mine;

import static com.elnorio.mengmutong.AppDriver.idleUntil;
import static com.elnorio.mengmutong.AppDriver.visibleTexts;
import static com.elnorio.mengmutong.AppDriver.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;

import com.elnorio.mengmutong.AppDriver;
import com.elnorio.mengmutong.R;
import com.elnorio.mengmutong.activity.GuidanceDetailsActivity;
import com.elnorio.mengmutong.activity.IndexActivity;
import com.elnorio.mengmutong.activity.MyLoveActivity;
import com.elnorio.stubs.server.StubServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** My favourite courses: the list, opening one and cancelling one. */
@RunWith(RobolectricTestRunner.class)
public class FavouritesTest {

    private MyLoveActivity love;
    private RecyclerView list;

    @Before
    public void openFavourites() throws Exception {
        IndexActivity index = MineProfileTest.logInToMine();
        index.findViewById(R.id.mine_my_love_rl).performClick();
        love = waitFor(MyLoveActivity.class, 5000);
        list = love.findViewById(R.id.mine_love_recycler_view);
        // One row: the seeded favourite course.
        assertTrue(idleUntil(() -> list.getAdapter().getItemCount() == 1, 10000));
        list.measure(1080, 1920);
        list.layout(0, 0, 1080, 1920);
    }

    private void touch(int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Builds a single-pointer event with down time and event time both now, and sends it
        // straight to the list rather than through the window.
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    @Test
    public void theListShowsTheFavouriteCourse() {
        assertTrue(visibleTexts(love).contains("五年级数学思维训练"));
    }

    @Test
    public void offlineTheListSaysSo() {
        ConnectivityManager cm = (ConnectivityManager) AppDriver.app().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the app sees itself offline. A new MyLoveActivity is built so its
        // first load runs under that condition.
        shadowOf(cm).setActiveNetworkInfo(null);
        MyLoveActivity offline = Robolectric.buildActivity(MyLoveActivity.class).setup().get();
        assertTrue(visibleTexts(offline).contains(offline.getString(R.string.net_error)));
        // A delta of zero makes this an exact check that the empty view is fully opaque.
        assertEquals(1f, offline.findViewById(R.id.my_love_empty_view).getAlpha(), 0f);
    }

    @Test
    public void aRowOpensItsCourse() {
        list.getChildAt(0).findViewById(R.id.main).performClick();
        GuidanceDetailsActivity course = waitFor(GuidanceDetailsActivity.class, 5000);
        assertNotNull(course);
        // The course id and title reach the detail screen as string extras.
        assertEquals("2", course.getIntent().getStringExtra("courseid"));
        assertEquals("五年级数学思维训练", course.getIntent().getStringExtra("coursetitle"));

        // un-favouriting it there empties the list once the course closes
        CheckBox heart = course.findViewById(R.id.love_img);
        // The heart becomes checked once the course's favourite state has loaded; clicking earlier
        // would act on the wrong state.
        assertTrue(idleUntil(heart::isChecked, 10000));
        heart.performClick();
        assertTrue(idleUntil(() -> StubServer.state("favorites").getAsJsonArray().size() == 0, 10000));
        // Un-favouriting sets RESULT_OK on the course screen. Robolectric does not hand results
        // between activities by itself, so the test finishes the course and passes its result to
        // the list, which then reloads.
        assertTrue("the app has the answer", idleUntil(() -> shadowOf(course).getResultCode() == android.app.Activity.RESULT_OK, 5000));
        course.finish();
        shadowOf(love).receiveResult(course.getIntent(), shadowOf(course).getResultCode(), shadowOf(course).getResultIntent());
        assertTrue(idleUntil(() -> list.getAdapter().getItemCount() == 0, 10000));
    }

    @Test
    public void cancelAFavourite() {
        // a finger drags the row to the left, then taps the delete button it uncovers
        View row = list.getChildAt(0);
        // The vertical centre of the first row, in list coordinates, used for every touch.
        float y = row.getTop() + row.getHeight() / 2f;
        // The drag starts near the right edge and moves 100 px and then 700 px left before
        // release. That is far enough for the row's scroll to end at the delete button's width.
        touch(MotionEvent.ACTION_DOWN, 1000, y);
        touch(MotionEvent.ACTION_MOVE, 900, y);
        touch(MotionEvent.ACTION_MOVE, 300, y);
        touch(MotionEvent.ACTION_UP, 300, y);
        int menu = row.findViewById(R.id.delete).getWidth();
        assertTrue(menu > 0);
        assertEquals("the delete button is uncovered", menu, row.getScrollX());
        // The delete button sits flush right, so its centre is the list width minus half its
        // width. A down and up pair there counts as a tap.
        touch(MotionEvent.ACTION_DOWN, list.getWidth() - menu / 2f, y);
        touch(MotionEvent.ACTION_UP, list.getWidth() - menu / 2f, y);

        assertTrue(idleUntil(() -> list.getAdapter().getItemCount() == 0, 10000));
        assertEquals(0, StubServer.state("favorites").getAsJsonArray().size());
        // The empty view is shown at full alpha once the last favourite is gone.
        assertEquals("the empty view shows", 1f, love.findViewById(R.id.my_love_empty_view).getAlpha(), 0f);
    }
}
