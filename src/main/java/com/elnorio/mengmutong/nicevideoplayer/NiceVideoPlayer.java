/*
 * Owns one ijkplayer instance, a NiceTextureView and a controller overlay inside an inner black
 * container. setState and setMode keep the state and mode in sync with the controller. Calls go in
 * order: setUp, optionally setController, then start. start registers the player with
 * PlayerManager, builds the media player and texture view once, and opens the source
 * asynchronously; onPrepared starts playback and may seek to a saved position. Full screen moves
 * the container into the activity's content view and back. release saves the position, tears
 * everything down and returns to STATE_IDLE so start can run again.
 */
package com.elnorio.mengmutong.nicevideoplayer;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.SurfaceTexture;
import android.net.Uri;
import android.view.Gravity;
import android.view.Surface;
import android.view.TextureView;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Map;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

/**
 * A TextureView player on ijkplayer. State and mode codes are the ones the controllers switch on.
 */
public class NiceVideoPlayer extends FrameLayout implements TextureView.SurfaceTextureListener,
        IMediaPlayer.OnPreparedListener, IMediaPlayer.OnVideoSizeChangedListener, IMediaPlayer.OnCompletionListener,
        IMediaPlayer.OnErrorListener, IMediaPlayer.OnInfoListener, IMediaPlayer.OnBufferingUpdateListener {
    /**
     * State codes run from -1 to 7 and mode codes from 10 to 12, so the two sets never overlap.
     */
    public static final int STATE_ERROR = -1;
    public static final int STATE_IDLE = 0;
    public static final int STATE_PREPARING = 1;
    public static final int STATE_PREPARED = 2;
    public static final int STATE_PLAYING = 3;
    public static final int STATE_PAUSED = 4;
    public static final int STATE_BUFFERING_PLAYING = 5;
    public static final int STATE_BUFFERING_PAUSED = 6;
    public static final int STATE_COMPLETED = 7;
    public static final int MODE_NORMAL = 10;
    public static final int MODE_FULL_SCREEN = 11;
    public static final int MODE_TINY_WINDOW = 12;
    public static final int TYPE_IJK = 111;

    private final Context context;
    /**
     * Holds the texture view and the controller, so moving this one view carries both into and out
     * of full screen.
     */
    private final FrameLayout container;
    private NiceVideoPlayerController controller;
    private NiceTextureView textureView;
    /**
     * Kept after the first onSurfaceTextureAvailable and handed to any later TextureView surface,
     * so the picture survives the view being detached and reattached, for example when the
     * container moves.
     */
    private SurfaceTexture surfaceTexture;
    private Surface surface;
    private IMediaPlayer mediaPlayer;
    private String url;
    private Map<String, String> headers;
    private int playerType = TYPE_IJK;
    /**
     * Assigned only in setState, so the controller hears of every change.
     */
    private int state = STATE_IDLE;
    private int mode = MODE_NORMAL;
    /**
     * The last percent from onBufferingUpdate; it is 0 before the first update.
     */
    private int bufferPercentage;
    /**
     * When false, seekTo does nothing, and that includes the resume seek in onPrepared.
     */
    private boolean seekEnabled = true;
    /**
     * Read in onPrepared to decide whether to seek to the position PlayerUtils saved for this url.
     */
    private boolean resumeFromLastPosition = true;

    /**
     * This is the only constructor, and it takes no AttributeSet, so layout inflation cannot
     * create the player.
     */
    public NiceVideoPlayer(Context context) {
        super(context);
        this.context = context;
        container = new FrameLayout(context);
        container.setBackgroundColor(Color.BLACK);
        addView(container, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /**
     * Only stores the url and headers; openMediaPlayer reads them, so call this before start or
     * restart.
     */
    public void setUp(String url, Map<String, String> headers) {
        this.url = url;
        this.headers = headers;
    }

    public void setPlayerType(int playerType) {
        this.playerType = playerType;
    }

    /**
     * Swapping controllers removes the old one and tells it that it is detached. The new one is
     * then attached and reset, so it starts from a clean UI; passing null throws at
     * setNiceVideoPlayer.
     */
    public void setController(NiceVideoPlayerController controller) {
        if (this.controller != null) {
            container.removeView(this.controller);
            this.controller.onPlayerDetached();
        }
        this.controller = controller;
        controller.setNiceVideoPlayer(this);
        controller.reset();
        container.addView(controller, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setResumeFromLastPosition(boolean resume) {
        resumeFromLastPosition = resume;
    }

    public void setSeekEnabled(boolean enabled) {
        seekEnabled = enabled;
    }

    /**
     * Writes the same flag as setSeekEnabled: notLive false marks a live stream, which cannot be
     * sought.
     */
    public void setNotLive(boolean notLive) {
        seekEnabled = notLive;
    }

    /**
     * Runs only from STATE_IDLE, so a call while preparing, playing, paused, completed or in error
     * does nothing; restart handles those states.
     */
    public void start() {
        if (state != STATE_IDLE) {
            return;
        }
        PlayerManager.getInstance().setCurrentNiceVideoPlayer(this);
        // The media player and texture view are created once and kept until release clears them.
        if (mediaPlayer == null) {
            mediaPlayer = new IjkMediaPlayer();
            mediaPlayer.setOnPreparedListener(this);
            mediaPlayer.setOnVideoSizeChangedListener(this);
            mediaPlayer.setOnCompletionListener(this);
            mediaPlayer.setOnErrorListener(this);
            mediaPlayer.setOnInfoListener(this);
            mediaPlayer.setOnBufferingUpdateListener(this);
        }
        if (textureView == null) {
            textureView = new NiceTextureView(context);
            textureView.setSurfaceTextureListener(this);
            // Index 0 puts the video beneath the controller, whichever of the two was added first.
            container.addView(textureView, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
        }
        openMediaPlayer();
    }

    /**
     * Prepares at once; the picture goes to the texture as soon as it is available.
     */
    private void openMediaPlayer() {
        // Keeps the screen on while the source loads and plays; onCompletion and release turn this
        // off.
        container.setKeepScreenOn(true);
        try {
            // A null url throws here, and the catch below turns it into STATE_ERROR.
            mediaPlayer.setDataSource(context.getApplicationContext(), Uri.parse(url), headers);
            // On a first start this is usually null, because the texture view was only just added;
            // onSurfaceTextureAvailable attaches the surface later.
            if (surface != null) {
                mediaPlayer.setSurface(surface);
            }
            mediaPlayer.prepareAsync();
            // Reached only when setDataSource and prepareAsync did not throw.
            setState(STATE_PREPARING);
        } catch (Exception e) {
            e.printStackTrace();
            setState(STATE_ERROR);
        }
    }

    /**
     * Forwards every call to the controller, even when the new state equals the current one.
     */
    private void setState(int newState) {
        state = newState;
        if (controller != null) {
            controller.onPlayStateChanged(state);
        }
    }

    private void setMode(int newMode) {
        mode = newMode;
        if (controller != null) {
            controller.onPlayModeChanged(mode);
        }
    }

    /**
     * Paused states resume into their playing counterparts, and completion or error reopens the
     * same url. Idle runs the full start. PREPARING, PREPARED, PLAYING and BUFFERING_PLAYING are
     * left unchanged.
     */
    public void restart() {
        if (state == STATE_PAUSED) {
            mediaPlayer.start();
            setState(STATE_PLAYING);
        } else if (state == STATE_BUFFERING_PAUSED) {
            mediaPlayer.start();
            setState(STATE_BUFFERING_PLAYING);
        } else if (state == STATE_COMPLETED || state == STATE_ERROR) {
            // reset returns the player to its idle state, so openMediaPlayer can set the data
            // source again.
            mediaPlayer.reset();
            openMediaPlayer();
        } else if (state == STATE_IDLE) {
            start();
        }
    }

    /**
     * Only the two playing states pause. Buffering is kept as BUFFERING_PAUSED, so BUFFERING_END
     * in onInfo can restore PAUSED instead of PLAYING.
     */
    public void pause() {
        if (state == STATE_PLAYING) {
            mediaPlayer.pause();
            setState(STATE_PAUSED);
        } else if (state == STATE_BUFFERING_PLAYING) {
            mediaPlayer.pause();
            setState(STATE_BUFFERING_PAUSED);
        }
    }

    /**
     * There is no state check: the position goes to the player unchanged whenever a player exists.
     */
    public void seekTo(long position) {
        if (mediaPlayer != null && seekEnabled) {
            mediaPlayer.seekTo(position);
        }
    }

    public boolean isIdle() {
        return state == STATE_IDLE;
    }

    public boolean isPlaying() {
        return state == STATE_PLAYING;
    }

    public boolean isPaused() {
        return state == STATE_PAUSED;
    }

    public boolean isBufferingPlaying() {
        return state == STATE_BUFFERING_PLAYING;
    }

    public boolean isBufferingPaused() {
        return state == STATE_BUFFERING_PAUSED;
    }

    public boolean isNormal() {
        return mode == MODE_NORMAL;
    }

    public boolean isFullScreen() {
        return mode == MODE_FULL_SCREEN;
    }

    public boolean isTinyWindow() {
        return mode == MODE_TINY_WINDOW;
    }

    /**
     * Returns 0 when there is no player, for example before start or after release.
     */
    public long getDuration() {
        return mediaPlayer != null ? mediaPlayer.getDuration() : 0;
    }

    public long getCurrentPosition() {
        return mediaPlayer != null ? mediaPlayer.getCurrentPosition() : 0;
    }

    public int getBufferPercentage() {
        return bufferPercentage;
    }

    /**
     * Nothing happens when the player is already full screen or no activity can be found from the
     * context. Otherwise the window goes fullscreen, the orientation is forced to landscape, and
     * the container moves into the content root.
     */
    public void enterFullScreen() {
        Activity activity = PlayerUtils.scanForActivity(context);
        if (mode == MODE_FULL_SCREEN || activity == null) {
            return;
        }
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        ViewGroup content = activity.findViewById(android.R.id.content);
        // The container is removed first because a view that has a parent cannot be added to
        // another one.
        removeView(container);
        content.addView(container, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        setMode(MODE_FULL_SCREEN);
    }

    /**
     * Returns false unless the player is in full screen; otherwise it clears the fullscreen flag,
     * forces portrait and puts the container back.
     */
    public boolean exitFullScreen() {
        if (mode != MODE_FULL_SCREEN) {
            return false;
        }
        Activity activity = PlayerUtils.scanForActivity(context);
        activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        return backToNormal(activity);
    }

    public boolean exitTinyWindow() {
        // Because && short-circuits, backToNormal runs only in tiny-window mode.
        return mode == MODE_TINY_WINDOW && backToNormal(PlayerUtils.scanForActivity(context));
    }

    /**
     * Removing a view that is not a child of the content root does nothing, so this also works
     * when the container has another parent; it always returns true.
     */
    private boolean backToNormal(Activity activity) {
        ((ViewGroup) activity.findViewById(android.R.id.content)).removeView(container);
        addView(container, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        setMode(MODE_NORMAL);
        return true;
    }

    /**
     * Saves where to resume: the current position while playing, paused or buffering, and 0 after
     * completion so the next start begins at the top. In other states the previously saved value
     * is kept.
     */
    public void release() {
        if (state == STATE_PLAYING || state == STATE_PAUSED || state == STATE_BUFFERING_PLAYING || state == STATE_BUFFERING_PAUSED) {
            PlayerUtils.savePlayPosition(context, url, getCurrentPosition());
        } else if (state == STATE_COMPLETED) {
            PlayerUtils.savePlayPosition(context, url, 0);
        }
        // Full screen and tiny window are left first, so the container is back in this view before
        // the texture view is removed.
        exitFullScreen();
        exitTinyWindow();
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        if (surface != null) {
            surface.release();
            surface = null;
        }
        // Clearing this makes onSurfaceTextureDestroyed return true, so the texture is freed when
        // its view goes away.
        surfaceTexture = null;
        if (textureView != null) {
            container.removeView(textureView);
            textureView = null;
        }
        container.setKeepScreenOn(false);
        // STATE_IDLE lets start run again, and it builds a new player and texture view.
        setState(STATE_IDLE);
        if (controller != null) {
            controller.reset();
        }
    }

    /**
     * Saves the frame on screen as a PNG in dir; a width and height above 0 scale it.
     */
    public void startPlayback(String dir, int width, int height, Context context, boolean isArc) {
        // Without a texture view, that is before start or after release, nothing is saved.
        if (textureView == null) {
            return;
        }
        Bitmap bitmap = width > 0 && height > 0 ? textureView.getBitmap(width, height) : textureView.getBitmap();
        if (bitmap == null) {
            return;
        }
        // When the folder cannot be made, opening the file throws and the error is only printed.
        File folder = new File(dir);
        folder.mkdirs();
        // The name uses the current time in milliseconds, so two captures in the same millisecond
        // write the same file.
        try (FileOutputStream out = new FileOutputStream(new File(folder, "mengmu" + System.currentTimeMillis() + ".png"))) {
            // PNG is lossless, so the quality value 100 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * On later calls the new view's texture is swapped for the kept one, so the player goes on
     * drawing to the same Surface without being told.
     */
    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture texture, int width, int height) {
        if (surfaceTexture == null) {
            surfaceTexture = texture;
            surface = new Surface(texture);
            if (mediaPlayer != null) {
                mediaPlayer.setSurface(surface);
            }
        } else {
            textureView.setSurfaceTexture(surfaceTexture);
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture texture, int width, int height) {
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture texture) {
        // Returning false while a texture is kept tells the TextureView not to release it; once
        // release has cleared the field, true lets it go.
        return surfaceTexture == null;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture texture) {
    }

    /**
     * PREPARED is reported, then playback starts; PLAYING comes later, from onInfo, when the first
     * frame renders.
     */
    @Override
    public void onPrepared(IMediaPlayer mp) {
        setState(STATE_PREPARED);
        mp.start();
        if (resumeFromLastPosition) {
            long position = PlayerUtils.getSavedPlayPosition(context, url);
            // A saved 0, as written after completion, means playback starts from the top with no
            // seek.
            if (position > 0) {
                seekTo(position);
            }
        }
    }

    @Override
    public void onVideoSizeChanged(IMediaPlayer mp, int width, int height, int sarNum, int sarDen) {
        // Passes the decoded size to the texture view before the controller is told.
        textureView.setVideoSize(width, height);
        if (controller != null) {
            controller.onVideoSizeChanged();
        }
    }

    @Override
    public void onCompletion(IMediaPlayer mp) {
        setState(STATE_COMPLETED);
        // Lets the screen turn off once playback has ended.
        container.setKeepScreenOn(false);
    }

    @Override
    public boolean onError(IMediaPlayer mp, int what, int extra) {
        setState(STATE_ERROR);
        if (controller != null) {
            controller.onPlayerError();
        }
        return true;
    }

    @Override
    public boolean onInfo(IMediaPlayer mp, int what, int extra) {
        // Example: pausing during buffering turns BUFFERING_PLAYING into BUFFERING_PAUSED, and
        // BUFFERING_END then maps it to PAUSED, not PLAYING, so the pause holds. A buffering start
        // while PAUSED also stays paused.
        if (what == IMediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
            setState(STATE_PLAYING);
        } else if (what == IMediaPlayer.MEDIA_INFO_BUFFERING_START) {
            setState(state == STATE_PAUSED || state == STATE_BUFFERING_PAUSED ? STATE_BUFFERING_PAUSED : STATE_BUFFERING_PLAYING);
        } else if (what == IMediaPlayer.MEDIA_INFO_BUFFERING_END) {
            setState(state == STATE_BUFFERING_PAUSED ? STATE_PAUSED : STATE_PLAYING);
        }
        return true;
    }

    @Override
    public void onBufferingUpdate(IMediaPlayer mp, int percent) {
        // Stored before the controller is told, so getBufferPercentage already returns the new
        // value when onBufferChanged runs.
        bufferPercentage = percent;
        if (controller != null) {
            controller.onBufferChanged(percent);
        }
    }
}
