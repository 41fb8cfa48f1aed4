/*
 * Builds GuidanceLiveActivity for course id "4" after logging in and checks that its TV button
 * casts the course's live stream to StandInRenderer. Setup waits for the course name from
 * Course.simpleInfo, so the course is loaded before the cast starts. The test opens the device
 * dialog, starts a search, picks the single renderer found, and waits for the renderer to receive
 * the stream address and play it.
 */
package com.elnorio.mengmutong.video;

import static com.elnorio.mengmutong.AppDriver.idleUntil;
import static com.elnorio.mengmutong.AppDriver.visibleTexts;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.widget.ListView;

import com.elnorio.mengmutong.AppDriver;
import com.elnorio.mengmutong.R;
import com.elnorio.mengmutong.activity.GuidanceLiveActivity;

import org.fourthline.cling.controlpoint.StandInRenderer;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** A single live (GuidanceLiveActivity), as the live list opens a "simple_lubo" course. */
@RunWith(RobolectricTestRunner.class)
public class SingleLiveTest {

    private GuidanceLiveActivity live;

    @Before
    public void openLive() throws Exception {
        CourseDetailTest.logIn();
        Intent intent = new Intent(AppDriver.app(), GuidanceLiveActivity.class).putExtra("id", "4");
        live = Robolectric.buildActivity(GuidanceLiveActivity.class, intent).setup().get();
        assertTrue("Course.simpleInfo", idleUntil(() -> visibleTexts(live).contains("五年级英语口语直播"), 10000));
    }

    @Test
    public void tvButtonCastsTheLiveUrl() {
        live.findViewById(R.id.player_tv).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ListView devices = dialog.findViewById(R.id.tv_bottom_device_list_view);
        // This dialog lists the renderer only after its search button is clicked.
        dialog.findViewById(R.id.tv_bottom_search_device_tv).performClick();
        assertTrue("the search finds the renderer", idleUntil(() -> devices.getAdapter().getCount() == 1, 10000));
        devices.performItemClick(devices.getChildAt(0), 0, 0);
        // The renderer must receive course 4's RTMP address and reach PLAYING; the screen then
        // shows its casting text.
        assertTrue("SetAVTransportURI + Play", idleUntil(() -> "rtmp://school.area.example/live/course4".equals(StandInRenderer.get().getUri())
                && "PLAYING".equals(StandInRenderer.get().getTransportState()), 10000));
        assertTrue(idleUntil(() -> visibleTexts(live).contains("投屏中"), 5000));
    }
}
