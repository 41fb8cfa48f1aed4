/*
 * setPreviewSurface registers this object for surface events, and surfaceCreated opens the camera
 * and starts the preview. startRecording builds a MediaRecorder; in video mode it unlocks the
 * camera and hands it to the recorder. stopRecording and cancelRecording both go through
 * finishRecording, which stops the recorder, releases it and relocks the camera. The camera, the
 * recorder and the recording flag are shared by all of these. setOutputDir and setOutputFileName
 * must come before startRecording, and video mode also needs the preview to be up.
 */
package com.elnorio.mengmutong.camera;

import android.content.Context;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.File;

/**
 * Records sound (mode 0) or camera video with sound (mode 1) into outputDir/outputFileName, shows
 * the camera preview on a SurfaceView and takes pictures for the FrameCallback.
 */
public class AudioRecorder implements SurfaceHolder.Callback {
    private final FrameCallback frameCallback;
    /**
     * 1 records camera video with sound; any other value records sound from the mic alone.
     */
    private int mode;
    private File outputDir;
    private String outputFileName;
    /**
     * Set only after a successful stop; a failed stop or a cancel clears it, and startRecording
     * leaves it unchanged.
     */
    private String outputPath;
    private SurfaceHolder previewHolder;
    private Camera camera;
    private MediaRecorder mediaRecorder;
    /**
     * True from a successful start until finishRecording; setRecording can also change it.
     */
    private boolean recording;

    public AudioRecorder(Context context, FrameCallback frameCallback) {
        this.frameCallback = frameCallback;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public void setOutputDir(File outputDir) {
        this.outputDir = outputDir;
    }

    public void setOutputFileName(String outputFileName) {
        this.outputFileName = outputFileName;
    }

    /**
     * The path of the last finished recording, or null.
     */
    public String getOutputPath() {
        return outputPath;
    }

    public void setPreviewSurface(SurfaceView surfaceView) {
        previewHolder = surfaceView.getHolder();
        previewHolder.addCallback(this);
        // A callback added after the surface already exists gets no created event, so it is run by
        // hand here.
        if (previewHolder.getSurface() != null && previewHolder.getSurface().isValid()) {
            surfaceCreated(previewHolder);
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        try {
            // Failures are only printed; camera may stay null, or open without a preview, and then
            // takePicture returns false.
            camera = Camera.open();
            // Rotates the preview by 90 degrees, the same amount as the recording's orientation
            // hint.
            camera.setDisplayOrientation(90);
            camera.setPreviewDisplay(holder);
            camera.startPreview();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Stops the recording first, because in video mode the recorder is still using the camera
        // about to be released.
        if (recording) {
            stopRecording();
        }
        if (camera != null) {
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    public void stopPreview() {
        if (camera != null) {
            camera.stopPreview();
        }
    }

    public void restartPreview() {
        if (camera != null) {
            camera.startPreview();
        }
    }

    /**
     * True only means the capture request was accepted; the bytes arrive later in onPictureTaken.
     * The camera stops its preview after a capture, so restartPreview is what brings it back.
     */
    public boolean takePicture() {
        if (camera == null) {
            return false;
        }
        try {
            // Shutter and raw callbacks are null, so only the compressed picture is delivered.
            camera.takePicture(null, null, new Camera.PictureCallback() {
                @Override
                public void onPictureTaken(byte[] data, Camera camera) {
                    if (frameCallback != null) {
                        frameCallback.onFrame(data);
                    }
                }
            });
            return true;
        } catch (RuntimeException e) {
            e.printStackTrace();
            return false;
        }
    }

    public boolean startRecording() {
        // These lines run outside the try, so a null directory or file name throws instead of
        // returning false.
        outputDir.mkdirs();
        File file = new File(outputDir, outputFileName);
        mediaRecorder = new MediaRecorder();
        try {
            if (mode == 1) {
                // The unlock must come before setCamera so the recorder can use the camera; if
                // camera is null the exception is caught and false is returned.
                camera.unlock();
                mediaRecorder.setCamera(camera);
                mediaRecorder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);
                mediaRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
                // The profile sets the output format, encoders and size together, so this branch
                // needs no separate format calls; it must come after both sources are set.
                mediaRecorder.setProfile(CamcorderProfile.get(CamcorderProfile.QUALITY_HIGH));
                mediaRecorder.setOrientationHint(90);
                mediaRecorder.setPreviewDisplay(previewHolder.getSurface());
            } else {
                // MediaRecorder needs the source, then the format, then the encoder, in this
                // order.
                mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
                mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
                mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            }
            mediaRecorder.setOutputFile(file.getAbsolutePath());
            mediaRecorder.prepare();
            mediaRecorder.start();
            recording = true;
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            // Resets the recorder and, in video mode, relocks the camera so the preview keeps
            // working after a failed start.
            releaseRecorder();
            return false;
        }
    }

    public void stopRecording() {
        if (finishRecording()) {
            // The path is rebuilt from the current directory and name, so changing them between
            // start and stop points at a different file.
            outputPath = new File(outputDir, outputFileName).getAbsolutePath();
        }
    }

    /**
     * Stops and throws the recording away.
     */
    public void cancelRecording() {
        // Deletes only after a successful stop, because a failed stop already deletes the file
        // inside finishRecording; outputPath is cleared either way, even when nothing was
        // recording.
        if (finishRecording()) {
            new File(outputDir, outputFileName).delete();
        }
        outputPath = null;
    }

    private boolean finishRecording() {
        // Cleared first so the flag is false even when the stop fails.
        recording = false;
        // No recorder means it never started or has already finished; a second stopRecording then
        // leaves the earlier outputPath as it was.
        if (mediaRecorder == null) {
            return false;
        }
        try {
            // MediaRecorder.stop throws when no valid data was written, for example when stop
            // comes right after start; the partial file is then deleted.
            mediaRecorder.stop();
        } catch (RuntimeException e) {
            e.printStackTrace();
            releaseRecorder();
            new File(outputDir, outputFileName).delete();
            outputPath = null;
            return false;
        }
        releaseRecorder();
        return true;
    }

    private void releaseRecorder() {
        if (mediaRecorder != null) {
            // Reset before release, and the field set to null so later calls see that there is no
            // recorder.
            mediaRecorder.reset();
            mediaRecorder.release();
            mediaRecorder = null;
        }
        // Uses the current mode value, so changing mode during a recording changes whether the
        // camera gets relocked.
        if (mode == 1 && camera != null) {
            camera.lock();
        }
    }

    /**
     * Changes only the flag; surfaceDestroyed relies on this flag alone to decide whether to stop
     * the recorder.
     */
    public void setRecording(boolean recording) {
        this.recording = recording;
    }

    public boolean isRecording() {
        return recording;
    }
}
