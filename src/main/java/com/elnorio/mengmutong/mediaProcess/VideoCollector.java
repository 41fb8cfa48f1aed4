/*
 * Captures camera frames with the Camera2 API and sends them straight into the input surface of a
 * VideoEncoder, which passes encoded frames to the registered FrameListener. start() first tears
 * down any earlier camera, encoder and background thread, then starts a new HandlerThread. It then
 * calls openCamera(), which builds the encoder from a chosen size and opens the device
 * asynchronously. stateCallback's onOpened calls startPreview(), whose session callback runs
 * startRepeatingRequest() and sets previewing. A one-permit semaphore keeps opening and closing
 * apart: openCamera takes the permit, the device callback or an error path gives it back, and
 * closeCamera waits for it.
 */
package com.elnorio.mengmutong.mediaProcess;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.media.MediaCodec;
import android.os.Handler;
import android.os.HandlerThread;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.util.Log;
import android.util.Size;
import android.view.Surface;
import android.widget.Toast;

import com.elnorio.mengmutong.listener.FrameListener;

import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

@TargetApi(21)
public class VideoCollector {
    private HandlerThread backgroundThread = null;
    private Handler backgroundHandler;
    /**
     * Held from openCamera until the device callback or an error path returns it, so closeCamera
     * blocks until an open still in progress has finished.
     */
    private Semaphore cameraOpenLock = new Semaphore(1);
    private CameraDevice cameraDevice;
    private Context appContext;
    private VideoEncoder encoder = null;
    private int videoWidth = 1280;
    private int videoHeight = 720;
    private int frameRate = 25;
    /**
     * 1048576 bits/s is 1024 * 1024, i.e. 1024 in the kb/s units of setBitrate, where one kb is
     * 1024 bits.
     */
    private int bitrate = 1048576;
    private boolean previewing = false;
    /**
     * Starts as "0" although the defaults match the "2" mapping. setResolution("0") therefore
     * returns false and keeps 1280x720 at 1 Mbit/s.
     */
    private String resolution = "0";
    private CaptureRequest.Builder captureRequestBuilder;
    private CameraCaptureSession captureSession;
    /**
     * Index into CameraManager.getCameraIdList(). openCamera uses the first id when this index is
     * out of range, and switchCamera flips it between 0 and 1.
     */
    private int cameraIndex = 1;

    private FrameListener frameListener;

    /**
     * True only after a repeating request has been set, and cleared by every closeCamera.
     */
    public boolean isStarted() {
        return previewing;
    }

    public String getResolution() {
        return resolution;
    }

    public VideoCollector(Context context) {
        appContext = context;
    }

    /**
     * 修改分辨率
     *
     * @param newResoution
     */
    public boolean setResolution(String newResoution) {
        Log.e("VideoCollector", "setResolution: newResoution = " + newResoution
                + ", resolution = " + resolution);

        boolean changed = false;
        // An equal value returns false and changes nothing. Any different string, even one outside
        // "1" to "3", returns true.
        if (resolution.equals(newResoution))
            return changed;

        resolution = newResoution;
        if (resolution.equals("1")) {
            videoWidth = 1920;
            videoHeight = 1080;
            bitrate = 2097152;
        } else if (resolution.equals("2")) {
            videoWidth = 1280;
            videoHeight = 720;
            bitrate = 1048576;
        } else if (resolution.equals("3")){
            videoWidth = 640;
            videoHeight = 360;
            bitrate = 524288;
        }else {
            videoWidth = 640;
            videoHeight = 360;
            bitrate = 524288;
        }
        // Only the fields change here. They reach an encoder only when openCamera builds a new
        // one, which needs encoder to be null, as after restart() or start().
        changed = true;

        return changed;
    }

    /**
     * 释放编码器并重新打开摄像头
     */
    public void restart() {
        // Closing waits for any open that still holds the permit. Dropping the encoder makes
        // openCamera build a new one with the current width, height and bitrate.
        closeCamera();

        if (encoder != null) {
            encoder.stop();
            encoder = null;
        }

        openCamera();
    }

    /**
     * 设置码率
     *
     * @param bitRate 码率（kb/s）
     */
    public void setBitrate(int bitRate) {
        // With no encoder nothing is stored, so the next encoder still starts from the
        // resolution's bitrate. Otherwise 512 becomes 524288 bits/s here, the same product the
        // encoder computes.
        if (encoder != null) {
            bitrate = bitRate * 1024;
            encoder.setBitrate(bitRate);
        }
    }

    /**
     * 设置视频监听器
     */
    public void setListener(FrameListener listener) {
        frameListener = listener;
    }

    @SuppressLint("MissingPermission")
    private void openCamera() {
        Log.e("VideoCollector", "openCamera: enter");

        CameraManager cameraManager = (CameraManager) appContext.getSystemService(Context.CAMERA_SERVICE);

        try {
            // Waits at most 2.5 s. The permit is released by stateCallback, or right here on a
            // missing permission, a CameraAccessException or a NullPointerException.
            if (!cameraOpenLock.tryAcquire(2500, TimeUnit.MILLISECONDS)) {
                // The permit was not taken on timeout, so there is nothing to release.
                throw new RuntimeException("Time out waiting to lock camera opening.");
            }

            String[] cameraIdList = cameraManager.getCameraIdList();
            // With cameraIndex 1 on a device that lists a single camera, the index is out of
            // range, the id is null and the first camera is used instead.
            String cameraId = cameraIndex < cameraIdList.length ? cameraIdList[cameraIndex] : null;
            if (cameraId == null)
                cameraId = cameraIdList[0];

            if (ActivityCompat.checkSelfPermission(appContext, Manifest.permission.CAMERA)
                    != PackageManager.PERMISSION_GRANTED) {
                cameraOpenLock.release();
                return;
            }

            // An existing encoder is reused, as on switchCamera, so the capture size stays the one
            // the encoder was built with.
            if (encoder == null) {
                CameraCharacteristics characteristics = cameraManager.getCameraCharacteristics(cameraId);
                StreamConfigurationMap map = characteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);
                if (map == null) {
                    throw new RuntimeException("Cannot get available preview/video sizes");
                }
                // Candidates are the camera's MediaCodec-compatible output sizes, so the encoder
                // is configured with a size the camera can stream into its surface.
                Size mVideoSize = chooseVideoSize(map.getOutputSizes(MediaCodec.class), videoWidth, videoHeight);
                Log.e("VideoCollector", "openCamera: mVideoSize.getWidth() = " + mVideoSize.getWidth()
                        + ", mVideoSize.getHeight()= " + mVideoSize.getHeight());
                encoder = new VideoEncoder(mVideoSize.getWidth(),mVideoSize.getHeight(), frameRate, bitrate);
                encoder.setFrameListener(frameListener);
            }
            Log.e("VideoCollector", "openCamera: 1");
            // Opening is asynchronous and the permit stays taken until stateCallback reports back.
            // A null handler means the callbacks run on the calling thread's looper.
            cameraManager.openCamera(cameraId, stateCallback, null);
        } catch (CameraAccessException e) {
            Log.e("VideoCollector", "openCamera: 3");
            cameraOpenLock.release();
            Toast.makeText(appContext, "Cannot access the camera.", Toast.LENGTH_SHORT).show();
        } catch (NullPointerException e) {
            Log.e("VideoCollector", "openCamera: 4");
            cameraOpenLock.release();
        } catch (InterruptedException e) {
            Log.e("VideoCollector", "openCamera: 5");
            // The permit was not acquired when interrupted, so none is released.
            throw new RuntimeException("Interrupted while trying to lock camera opening.");
        }

        Log.e("VideoCollector", "openCamera: end");
    }

    /**
     * Chooses the video size with the expected width and height.
     *
     * @param choices  The list of sizes that the video encoder supports.
     * @param width    The video's desired width
     * @param height   The video's desired height
     * @return The video size
     */
    private static Size chooseVideoSize(Size[] choices, int width, int height) {
        // Keeps the option that fits within the target in both dimensions and has the smallest
        // width gap, with ties going to the taller option. Example: for target 1280x720 with
        // 1280x960, 1024x768 and 1280x720, the first two are too tall and 1280x720 wins with gap
        // 0.
        Size result = null;
        int minDist = -1;
        for (Size option : choices) {
            Log.e("VideoCollector", "chooseVideoSize: option : " + option.getWidth() + " * " + option.getHeight());
            int dist0 = width - option.getWidth();
            int dist1 = height - option.getHeight();
            if (dist0 >= 0 && dist1 >= 0) {
                if (minDist == -1 || minDist > dist0) {
                    minDist = dist0;
                    result = option;
                } else if (minDist == dist0) {
                    if (option.getHeight() > result.getHeight()) {
                        minDist = dist0;
                        result = option;
                    }
                }
            }
        }
        // 目标宽度为640时，优先选用宽640、高不超过480的最大尺寸
        if (width == 640 && result!= null &&  result.getWidth() != width){
            for (Size size:choices) {
                if (size.getWidth() == 640 &&
                    size.getHeight() > result.getHeight() &&
                    size.getHeight() <= 480){
                    result = size;
                }
            }
        }

        // When no option fits inside the target, the size with the smallest product of width and
        // height gaps is returned instead.
        return result == null ? Collections.min(Arrays.asList(choices),
                new SizeDistanceComparator(width, height)) : result;
    }

    /**
     * onOpened returns the permit after requesting the preview. onDisconnected and onError return
     * it only for a camera that was never stored, because an opened camera has already given its
     * permit back.
     */
    private CameraDevice.StateCallback stateCallback = new CameraDevice.StateCallback() {
        @Override
        public void onOpened(@NonNull CameraDevice camera) {
            Log.e("VideoCollector", "CameraDevice.StateCallback onOpened");
            cameraDevice = camera;
            startPreview();
            cameraOpenLock.release();
        }

        @Override
        public void onDisconnected(@NonNull CameraDevice camera) {
            Log.e("VideoCollector", "CameraDevice.StateCallback onDisconnected");
            // A camera that differs from cameraDevice failed before onOpened stored it, while
            // openCamera's permit is still held.
            if (cameraDevice != camera) {
                cameraOpenLock.release();
            }
            camera.close();
            cameraDevice = null;
        }

        @Override
        public void onError(@NonNull CameraDevice camera, int error) {
            Log.e("VideoCollector", "CameraDevice.StateCallback onError");
            if (cameraDevice != camera) {
                cameraOpenLock.release();
            }
            camera.close();
            cameraDevice = null;
        }

    };

    /**
     * Compares two {@code Size}s by the product of their width and height distances to the target.
     */
    static class SizeDistanceComparator implements Comparator<Size> {
        int targetWidth = 0;
        int targetHeight = 0;

        public SizeDistanceComparator(int width, int height) {
            targetWidth = width;
            targetHeight = height;
        }

        /**
         * Example for target 640x360: 800x600 scores 160*240 = 38400 and 1920x1080 scores 1280*720
         * = 921600, so 800x600 ranks lower. A size matching one dimension exactly scores 0,
         * whatever its other gap.
         */
        @Override
        public int compare(Size size1, Size size2) {
            // We cast here to ensure the multiplications won't overflow
            return Long.signum((long) Math.abs(size1.getWidth() - targetWidth) * Math.abs(size1.getHeight() - targetHeight) -
                    (long) Math.abs(size2.getWidth() - targetWidth) * Math.abs(size2.getHeight() - targetHeight));
        }

    }

    /**
     * Starts a background thread and its {@link Handler}.
     */
    private void startBackgroundThread() {
        backgroundThread = new HandlerThread("CameraBackground");
        backgroundThread.start();
        backgroundHandler = new Handler(backgroundThread.getLooper());
    }

    /**
     * Stops the background thread and its {@link Handler}.
     */
    private void stopBackgroundThread() {
        if (backgroundThread != null) {
            // quitSafely lets already queued messages run, and join waits for the thread to end.
            // If interrupted, the fields keep the old thread and handler.
            backgroundThread.quitSafely();
            try {
                backgroundThread.join();
                backgroundThread = null;
                backgroundHandler = null;
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Closes the current {@link CameraDevice}.
     */
    private void closeCamera() {
        try {
            // Blocks with no timeout until an open in progress returns the permit. The finally
            // block then returns it at once and clears previewing, even on interrupt.
            cameraOpenLock.acquire();
            if (null != cameraDevice) {
                cameraDevice.close();
                cameraDevice = null;
            }
        } catch (InterruptedException e) {
            throw new RuntimeException("Interrupted while trying to lock camera closing.");
        } finally {
            cameraOpenLock.release();
            previewing = false;
        }
    }

    /**
     * Start the camera preview.
     */
    private void startPreview() {
        Log.e("VideoCollector", "CameraDevice.StateCallback startPreview");
        // If either the device or the encoder is missing, no session is created and previewing
        // stays false.
        if (null == cameraDevice || null == encoder) {
            return;
        }

        try {
            captureRequestBuilder = cameraDevice.createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW);
            Surface encoderSurface = encoder.getInputSurface();
            if (null != encoderSurface) {
                captureRequestBuilder.addTarget(encoderSurface);
            }

            // The encoder surface is the only output, so frames go to the encoder alone, with no
            // on-screen preview. Session callbacks run on backgroundHandler, which start() creates
            // before openCamera.
            List<Surface> list = Collections.singletonList(encoderSurface);
            cameraDevice.createCaptureSession(list, new CameraCaptureSession.StateCallback() {
                @Override
                public void onConfigured(@NonNull CameraCaptureSession session) {
                    captureSession = session;
                    startRepeatingRequest();
                }

                @Override
                public void onConfigureFailed(@NonNull CameraCaptureSession session) {
                }
            }, backgroundHandler);
        } catch (CameraAccessException e) {
            e.printStackTrace();
        }
    }

    /**
     * Start preview
     */
    private void startRepeatingRequest() {
        if (cameraDevice == null) {
            return;
        }

        try {
            // CONTROL_MODE_AUTO lets the camera run its automatic exposure, focus and
            // white-balance routines on every repeated frame.
            applyControlMode(captureRequestBuilder);
            captureSession.
                    setRepeatingRequest(captureRequestBuilder.build(), null, backgroundHandler);
            previewing = true;
        } catch (CameraAccessException e) {
            e.printStackTrace();
        }
    }

    private void applyControlMode(CaptureRequest.Builder builder) {
        builder.set(CaptureRequest.CONTROL_MODE, CaptureRequest.CONTROL_MODE_AUTO);
    }

    /**
     * 当前设备是否多摄像头
     *
     * @return 布尔值
     * true：多摄像头
     * false：单摄像头
     */
    private boolean hasMultipleCameras() {
        CameraManager cameraManager = (CameraManager) appContext.getSystemService(Context.CAMERA_SERVICE);
        // Starting from an empty array means a CameraAccessException counts as fewer than two
        // cameras.
        String[] cameraIdList = new String[]{};
        try {
            cameraIdList = cameraManager.getCameraIdList();
        } catch (CameraAccessException e) {
            e.printStackTrace();
        }

        return cameraIdList.length >= 2;
    }

    /**
     * 结束视频采集
     */
    public void stop() {
        Log.e("VideoCollector", "endVideoCollector: ------");

        // The camera, and with it its capture session, is closed before the encoder is stopped, so
        // nothing keeps feeding the encoder's surface after its codec is released.
        closeCamera();

        if (encoder != null) {
            encoder.stop();
            encoder = null;
        }

        stopBackgroundThread();
    }

    /**
     * 开始视频采集
     */
    public void start() {
        Log.e("VideoCollector", "startVideoCollector: enter");

        // The full teardown runs first, so repeated start calls leave one camera, one encoder and
        // one background thread.
        closeCamera();

        if (encoder != null) {
            encoder.stop();
            encoder = null;
        }

        stopBackgroundThread();
        startBackgroundThread();

        openCamera();

        Log.e("VideoCollector", "startVideoCollector: end");
    }

    /**
     * 切换摄像头
     */
    public void switchCamera() {
        if (hasMultipleCameras()) {
            // 在摄像头0和1之间切换
            if (cameraIndex == 0) {
                cameraIndex = 1;
            } else {
                cameraIndex = 0;
            }

            // When not previewing, only the index changes and the next openCamera uses it.
            // Otherwise the encoder is kept, so the new camera streams at the old size.
            if (previewing) {
                closeCamera();
                openCamera();
            }
        } else {
            Toast.makeText(appContext, "无法切换摄像头！", Toast.LENGTH_SHORT).show();
        }
    }
}
