/*
 * Tests the audio and video recorders on Robolectric, moving the main looper's clock by hand so
 * recording lengths are exact. The audio tests start and stop with the same control, a set number
 * of seconds apart. The video tests first register a back camera and a recording profile with the
 * camera shadows, build the activity and report its preview surface. They then record, take or
 * discard a photo, and read the finished activity's result code and intent through result. Each
 * test starts the stub server first.
 */
package com.elnorio.mengmutong.communicate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.TextView;

import com.elnorio.mengmutong.AppDriver;
import com.elnorio.mengmutong.R;
import com.elnorio.mengmutong.activity.AudioRecorderActivity;
import com.elnorio.mengmutong.activity.VideoRecorderActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCamcorderProfile;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** The homework recorders: a voice clip, a video, a photo. */
@RunWith(RobolectricTestRunner.class)
public class RecorderTest {

    @Before
    public void install() throws Exception {
        AppDriver.startServer();
    }

    private static void seconds(int s) {
        // Moves the main looper's clock forward, running every task that falls due; the recorders'
        // timers see time pass only this way.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(s));
    }

    private static Intent result(Activity activity, int code) {
        // The result is read only once the activity is finishing; the code is checked before the
        // intent is returned.
        assertTrue(activity.isFinishing());
        assertEquals(code, shadowOf(activity).getResultCode());
        return shadowOf(activity).getResultIntent();
    }

    /** Opens a recorder the way the homework form does: for a result, with an empty bundle. */
    private static <T extends Activity> T open(Class<T> cls) {
        // The explicit intent carries no extras, and setup takes the activity through create,
        // start and resume.
        return Robolectric.buildActivity(cls, new Intent(AppDriver.app(), cls)).setup().get();
    }

    @Test
    public void voiceClipIsHandedBackWithItsLength() {
        AudioRecorderActivity rec = open(AudioRecorderActivity.class);
        rec.findViewById(R.id.audio_record_control_iv).performClick();
        assertEquals("录音中", ((TextView) rec.findViewById(R.id.audio_record_state_tv)).getText().toString());
        // Five seconds between start and stop give a clip whose length extra is 5.
        seconds(5);
        rec.findViewById(R.id.audio_record_control_iv).performClick();
        rec.findViewById(R.id.audio_record_finish_iv).performClick();
        // The audio recorder returns 1006; the path must end in .mp3 and the length is in whole
        // seconds.
        Intent clip = result(rec, 1006);
        assertTrue(clip.getStringExtra("media_path").endsWith(".mp3"));
        assertEquals(5, clip.getIntExtra("media_time", 0));
    }

    @Test
    public void tooShortVoiceClipKeepsRecording() {
        AudioRecorderActivity rec = open(AudioRecorderActivity.class);
        rec.findViewById(R.id.audio_record_control_iv).performClick();
        // After one second the stop is refused with a toast, and the state label still shows
        // recording.
        seconds(1);
        rec.findViewById(R.id.audio_record_control_iv).performClick();
        assertEquals("录制时间过短", ShadowToast.getTextOfLatestToast());
        assertEquals("录音中", ((TextView) rec.findViewById(R.id.audio_record_state_tv)).getText().toString());
    }

    private static VideoRecorderActivity openCamera() {
        // the phone has a back camera with a high-quality recording profile
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        // Camera 0 is registered as back-facing with a high-quality profile: MPEG-4 with H.264
        // video at 4,000,000 bit/s, 30 fps and 1280x720, plus AAC audio at 128,000 bit/s, 44,100
        // Hz and two channels.
        ShadowCamera.addCameraInfo(0, back);
        ShadowCamcorderProfile.addProfile(0, CamcorderProfile.QUALITY_HIGH, ShadowCamcorderProfile.createProfile(
                0, CamcorderProfile.QUALITY_HIGH, MediaRecorder.OutputFormat.MPEG_4, MediaRecorder.VideoEncoder.H264,
                4000000, 30, 1280, 720, MediaRecorder.AudioEncoder.AAC, 128000, 44100, 2));
        VideoRecorderActivity rec = open(VideoRecorderActivity.class);
        SurfaceView surface = rec.findViewById(R.id.video_recorder_surface_view);
        // the system reports the preview surface
        for (SurfaceHolder.Callback cb : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
            cb.surfaceCreated(surface.getHolder());
        }
        return rec;
    }

    /** Records for four seconds and stops; returns the dialog that asks whether to keep the video. */
    private android.app.Dialog recordFourSeconds(VideoRecorderActivity rec) {
        // recorder_tv switches to video before control_img starts recording; without it the
        // control takes a photo, as the photo tests show.
        rec.findViewById(R.id.recorder_tv).performClick();
        rec.findViewById(R.id.control_img).performClick();
        seconds(4);
        rec.findViewById(R.id.control_img).performClick();
        // Stopping opens the dialog that asks whether to keep the video.
        return org.robolectric.shadows.ShadowDialog.getLatestDialog();
    }

    @Test
    public void videoIsHandedBackAfterConfirmation() {
        VideoRecorderActivity rec = openCamera();
        android.app.Dialog ask = recordFourSeconds(rec);
        assertEquals("是否选取该段录像视频?", ((TextView) ask.findViewById(R.id.dialog_title)).getText().toString());
        ask.findViewById(R.id.dialog_yes_btn).performClick();
        // Runs the work the confirm click posted before the result is read.
        shadowOf(Looper.getMainLooper()).idle();
        // Video and photo both return 1005; the type extra tells them apart, 1 for video here and
        // 2 for the photo below.
        Intent video = result(rec, 1005);
        assertEquals(1, video.getIntExtra("type", 0));
        assertTrue(video.getStringExtra("media_path").endsWith(".mp4"));
    }

    @Test
    public void stoppedVideoTimerDoesNotRunOn() {
        VideoRecorderActivity rec = openCamera();
        android.app.Dialog ask = recordFourSeconds(rec);
        ask.findViewById(R.id.dialog_cancel_btn).performClick();
        TextView time = rec.findViewById(R.id.video_recorder_time_tv);
        String stoppedAt = time.getText().toString();
        // three minutes later nothing stops the finished recording a second time
        seconds(185);
        assertFalse(ask.isShowing());
        assertEquals(stoppedAt, time.getText().toString());
    }

    @Test
    public void leavingMidRecordingEndsTheRecording() {
        VideoRecorderActivity rec = openCamera();
        rec.findViewById(R.id.recorder_tv).performClick();
        rec.findViewById(R.id.control_img).performClick();
        seconds(4);
        // Back during recording asks first; confirming must finish the screen, and the timer is
        // checked like the stopped case above.
        rec.onBackPressed();
        org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.dialog_yes_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(rec.isFinishing());
        TextView time = rec.findViewById(R.id.video_recorder_time_tv);
        String leftAt = time.getText().toString();
        seconds(185);
        assertEquals(leftAt, time.getText().toString());
    }

    @Test
    public void backLeavesAfterADiscardedPhoto() {
        VideoRecorderActivity rec = openCamera();
        rec.findViewById(R.id.control_img).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Discarding the photo comes before the back button, which must then close the screen.
        rec.findViewById(R.id.take_photo_finish_back_img).performClick();
        rec.findViewById(R.id.back_img).performClick();
        assertTrue(rec.isFinishing());
    }

    @Test
    public void photoIsHandedBackAfterConfirmation() {
        VideoRecorderActivity rec = openCamera();
        rec.findViewById(R.id.control_img).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        rec.findViewById(R.id.take_photo_finish_confirm_img).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent photo = result(rec, 1005);
        assertEquals(2, photo.getIntExtra("type", 0));
        // The photo is checked by its folder in the path, not by its extension.
        assertTrue(photo.getStringExtra("media_path").contains("/MengmuTong/homework/picture/"));
    }
}
