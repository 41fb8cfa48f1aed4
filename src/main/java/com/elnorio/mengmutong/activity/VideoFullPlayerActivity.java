/*
 * Shows one video full screen and keeps the screen on, taking the URL and a live flag from the
 * launching intent. The activity registers itself as the static callback on VideoView and
 * IjkPlayer, and playback starts automatically only when the surface is created. The int playState
 * tracks the player's state: 0 idle, 1 playing, 2 paused, 3 preparing, -1 error. The start, stop,
 * pause and resume helpers each check playState before acting, and the player callbacks move it
 * forward. Top and bottom bars slide in and out, message 0 on hideHandler hides them after 5 s,
 * and a lock mode limits what taps on the video can do.
 */
package com.elnorio.mengmutong.activity;

import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.elnorio.mengmutong.MengMuApp;
import com.elnorio.mengmutong.R;
import com.elnorio.mengmutong.anim.TranslateAnimUtils;
import com.elnorio.mengmutong.callback.PlayerStateCallback;
import com.elnorio.mengmutong.callback.VideoViewCallback;
import com.elnorio.mengmutong.player.IjkPlayer;
import com.elnorio.mengmutong.widgets.VideoView;

import tv.danmaku.ijk.media.player.IMediaPlayer;

/**
 * 视频横屏播放界面
 */
public class VideoFullPlayerActivity extends BaseActivity implements View.OnClickListener,
        VideoViewCallback, PlayerStateCallback {
    //视频源
    private String                 videoUrl;
    //视频控件
    private VideoView              videoView;
    //返回
    private ImageView              backImg;
    //电视
    private ImageView              tvImg;
    //分享
    private ImageView              shareImg;
    //顶部导航
    private RelativeLayout         topBar;
    //标题
    private TextView               titleTv;
    //中间控制栏
    private RelativeLayout         centerBar;
    //底部控制栏
    private RelativeLayout         bottomBar;
    //锁屏
    private ImageView              lockImg;
    //截图
    private ImageView              screenshotImg;
    //播放控制按钮
    private ImageView              playControlImg;
    //控制进度
    private TextView               ctrlTimeTv;
    //进度条
    private SeekBar                progressSeekBar;
    //总时长
    private TextView               totalTimeTv;
    //清晰度
    private TextView               definitionTv;
    //倍数
    private TextView               periodTv;
    //退出全屏
    private ImageView              screenExitImg;
    //播放flag: 0空闲 1播放中 2暂停 3准备中 -1出错
    private int                    playState       = 0;
    //是否是直播
    private boolean                isLive          = false;
    //控制栏是否显示
    private boolean                controlsVisible = true;
    //seek栏控制按钮
    private ImageView              seekControlImg;
    //loading动画
    private ProgressBar            loadingView;
    //是否锁屏
    private boolean                locked          = false;
    //centerBar是否显示
    private boolean                centerVisible   = true;
    /**
     * Message 0 is the auto-hide timer: showControls and hideSeekControls schedule it 5000 ms
     * ahead, and hideControls removes any pending copy before hiding. The same handler also runs
     * the delayed Runnables posted below.
     */
    private Handler hideHandler    = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 0) {
                // When the timer fires it hides both bars and the center bar, and clears
                // controlsVisible so the next tap on the video shows them again.
                hideControls();
                centerBar.setVisibility(View.GONE);
                controlsVisible = false;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //注册
        MengMuApp.getInstance().registerActivity(this);
        //去掉标题栏
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        //屏幕常亮
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // requestWindowFeature above has to come before setContentView, because window features
        // cannot be requested once content has been added.
        setContentView(R.layout.activity_video_full_screen_view);

        // These are static fields, so only the latest instance gets player events; onDestroy
        // clears them only while they still point at this instance.
        VideoView.finishCallback = this;
        IjkPlayer.stateCallback = this;

        // readIntentExtras must run before initViews, because initViews reads isLive to decide
        // whether to hide the seek controls.
        readIntentExtras();
        initViews();
    }

    /**
     * 初始化获取intent中的msg
     */
    private void readIntentExtras() {
        // Expects extras "is_live" and "url". getBoolean returns false when the key is absent, and
        // a missing URL leaves videoUrl null, which makes startPlayback do nothing.
        Bundle b = this.getIntent().getExtras();
        isLive = b.getBoolean("is_live");
        videoUrl = b.getString("url");
    }

    /**
     * 初始化controls
     */
    private void initViews() {
        topBar = (RelativeLayout) findViewById(R.id.screen_play_top_title);
        centerBar = (RelativeLayout) findViewById(R.id.screen_play_center_title);
        bottomBar = (RelativeLayout) findViewById(R.id.screen_play_bottom_title);
        videoView = (VideoView) findViewById(R.id.screen_play_video_view);
        backImg = (ImageView) findViewById(R.id.screen_play_back_img);
        tvImg = (ImageView) findViewById(R.id.screen_play_tv_img);
        shareImg = (ImageView) findViewById(R.id.screen_play_share_img);
        titleTv = (TextView) findViewById(R.id.screen_play_title_tv);
        lockImg = (ImageView) findViewById(R.id.screen_play_center_lock_img);
        screenshotImg = (ImageView) findViewById(R.id.screen_play_center_screenshot_img);
        playControlImg = (ImageView) findViewById(R.id.screen_play_bottom_play_control_img);
        seekControlImg = (ImageView) findViewById(R.id.screen_play_bottom_seek_control_img);
        ctrlTimeTv = (TextView) findViewById(R.id.screen_play_bottom_ctrl_time_tv);
        progressSeekBar = (SeekBar) findViewById(R.id.screen_play_progress_seek_bar);
        totalTimeTv = (TextView) findViewById(R.id.screen_play_bottom_total_time_tv);
        definitionTv = (TextView) findViewById(R.id.screen_play_bottom_definition_tv);
        periodTv = (TextView) findViewById(R.id.screen_play_bottom_period_tv);
        screenExitImg = (ImageView) findViewById(R.id.screen_play_bottom_screen_exit_img);
        loadingView = (ProgressBar) findViewById(R.id.loading_view);

        setClickListeners();

        // Only live streams arm the 5 s auto-hide here, through hideSeekControls; for on-demand
        // video the bars stay up until the first tap.
        if (isLive) {
            hideSeekControls();
        }
    }

    /**
     * 设置监听器
     */
    private void setClickListeners() {
        backImg.setOnClickListener(this);
        videoView.setOnClickListener(this);
        tvImg.setOnClickListener(this);
        shareImg.setOnClickListener(this);
        lockImg.setOnClickListener(this);
        screenshotImg.setOnClickListener(this);
        playControlImg.setOnClickListener(this);
        seekControlImg.setOnClickListener(this);
        definitionTv.setOnClickListener(this);
        periodTv.setOnClickListener(this);
        screenExitImg.setOnClickListener(this);
    }

    /**
     * 显示controls
     */
    private void showControls() {
        // Slides the top bar from -100 to 0 and the bottom bar from 100 to 0 over 500 ms, then
        // restarts the 5 s timer. The center bar and controlsVisible are set only after 500 ms, so
        // a tap inside that window still sees controlsVisible false.
        TranslateAnimUtils.animateTranslationY(topBar, -100, 0, 500);
        TranslateAnimUtils.animateTranslationY(bottomBar, 100, 0, 500);
        hideHandler.removeMessages(0);
        hideHandler.sendEmptyMessageDelayed(0, 5000);
        hideHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                centerBar.setVisibility(View.VISIBLE);
                controlsVisible = true;
            }
        }, 500);
    }

    /**
     * 隐藏controls
     */
    private void hideControls() {
        // Cancels the pending auto-hide before sliding out. Callers must clear controlsVisible and
        // hide centerBar themselves, as the handler and onClick do.
        hideHandler.removeMessages(0);
        TranslateAnimUtils.animateTranslationYAlt(topBar, 0, -100, 500);
        TranslateAnimUtils.animateTranslationYAlt(bottomBar, 0, 100, 500);
    }

    /**
     * 若为直播则隐藏影响控制的元素
     */
    private void hideSeekControls() {
        seekControlImg.setVisibility(View.GONE);
        ctrlTimeTv.setVisibility(View.GONE);
        progressSeekBar.setVisibility(View.GONE);
        totalTimeTv.setVisibility(View.GONE);
        definitionTv.setVisibility(View.GONE);

        // Arms the same 5 s auto-hide that showControls uses.
        hideHandler.sendEmptyMessageDelayed(0, 5000);
    }

    /**
     * 开始播放
     */
    private void startPlayback() {
        // Starts only from idle or error and only with a URL. The state becomes 3 (preparing)
        // until onPrepared sets 1, and the stop icon shows that the next tap will stop or pause.
        if (videoUrl != null && (playState == 0 || playState == -1)) {
            videoView.openVideo(this, Uri.parse(videoUrl));
            playState = 3;
            loadingView.setVisibility(View.VISIBLE);
            playControlImg.setImageResource(R.drawable.stop_big);
        }
    }

    /**
     * 停止播放
     */
    private void stopPlayback() {
        // Runs from any active state (playing, paused or preparing) and returns to idle. The black
        // background covers the last frame once the player is closed.
        if (playState == 1 || playState == 3 || playState == 2) {
            videoView.setBackgroundColor(Color.BLACK);
            playControlImg.setImageResource(R.drawable.play_big);
            loadingView.setVisibility(View.GONE);
            videoView.closeVideo();
            playState = 0;
        }
    }

    /**
     * resume
     */
    private void resumePlayback() {
        // Resumes only from paused (2).
        if (playState == 2) {
            videoView.start();
            playState = 1;
            playControlImg.setImageResource(R.drawable.stop_big);
        }
    }

    /**
     * pause
     */
    private void pausePlayback() {
        // Pauses only from playing (1). onClick also routes state 3 here, so a tap while the
        // player is preparing changes nothing.
        if (playState == 1) {
            videoView.pause();
            playState = 2;
            playControlImg.setImageResource(R.drawable.play_big);
            loadingView.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the static callbacks only if this instance still owns them, so a newer player
        // activity's registration survives this one being destroyed.
        if (VideoView.finishCallback == this) {
            VideoView.finishCallback = null;
        }
        if (IjkPlayer.stateCallback == this) {
            IjkPlayer.stateCallback = null;
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Closes the player whenever the activity stops and leaves playState at 0, which is the
        // state startPlayback accepts when it runs again.
        stopPlayback();
    }

    @Override
    public void onPrepared(IMediaPlayer mp) {
        // Removes the black background set on stop, error or completion so video frames show
        // through, and marks the state as playing so the control button pauses.
        videoView.setBackgroundResource(0);
        loadingView.setVisibility(View.GONE);
        playState = 1;
    }

    @Override
    public void onCompletion(IMediaPlayer mp) {
        videoView.setBackgroundColor(Color.BLACK);
        // Returns to idle, so the next tap on the play button goes through startPlayback and
        // reopens the URL.
        playState = 0;
        playControlImg.setImageResource(R.drawable.play_big);
    }

    @Override
    public void onBufferingUpdate(IMediaPlayer mp, int percent) {

    }

    @Override
    public void onError(IMediaPlayer mp, int what, int extra) {
        videoView.setBackgroundColor(Color.BLACK);
        // State -1 lets startPlayback retry, both from the play button and from a later
        // onSurfaceCreated.
        playState = -1;
        loadingView.setVisibility(View.GONE);
        playControlImg.setImageResource(R.drawable.play_big);
    }

    @Override
    public void onInfo(IMediaPlayer mp, int what, int extra) {

    }

    @Override
    public void onVideoSizeChanged(IMediaPlayer mp, int width, int height, int sar_num, int sar_den) {

    }

    @Override
    public void onSeekComplete(IMediaPlayer mp) {

    }

    @Override
    public void onSurfaceCreated() {
        // This is the only automatic start: playback waits until VideoView reports that its
        // surface exists.
        startPlayback();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.screen_play_video_view:
                // While locked, taps only toggle the center bar and show the screenshot button in
                // the opposite state. Revealing the center bar also posts a 1 s re-hide.
                if (locked) {
                    Log.e("eeeeee","onClick: 1");
                    if (centerVisible) {
                        Log.e("eeeeee","onClick: 2");
                        centerBar.setVisibility(View.GONE);
                        screenshotImg.setVisibility(View.VISIBLE);
                        centerVisible = false;
                    } else {
                        Log.e("eeeeee","onClick: 3");
                        centerBar.setVisibility(View.VISIBLE);
                        screenshotImg.setVisibility(View.GONE);
                        centerVisible = true;
                        hideHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                centerBar.setVisibility(View.GONE);
                                centerVisible = false;
                            }
                        }, 1000);
                    }
                } else {
                    Log.e("eeeeee", "onClick: --------------");
                    // While unlocked, taps toggle the top and bottom bars; showing them goes
                    // through the 500 ms delayed flag update in showControls.
                    if (controlsVisible) {
                        Log.e("eeeeee","onClick: 4");
                        centerBar.setVisibility(View.GONE);
                        controlsVisible = false;
                        hideControls();
                    } else {
                        Log.e("eeeeee","onClick: 5");
                        showControls();
                    }
                }
                break;
            case R.id.screen_play_back_img:
                finish();
                break;
            case R.id.screen_play_share_img:
                Toast.makeText(this, "分享", Toast.LENGTH_SHORT).show();
                break;
            case R.id.screen_play_center_lock_img:
                // Unlocking slides the bars back in, and only after 600 ms swaps the icon, shows
                // the screenshot button and clears locked. During that delay, taps on the video
                // still take the locked branch.
                if (locked) {
                    Log.e("eeeeee","onClick: 6");
                    showControls();
                    hideHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            lockImg.setImageResource(R.drawable.unlock_screen_big);
                            screenshotImg.setVisibility(View.VISIBLE);
                            locked = false;
                        }
                    }, 600);
                } else {
                    Log.e("eeeeee","onClick: 7");
                    // Locking hides the bars immediately and sets locked at once.
                    lockImg.setImageResource(R.drawable.lock_screen_big);
                    screenshotImg.setVisibility(View.GONE);
                    hideControls();
                    controlsVisible = false;
                    locked = true;
                }
                break;
            case R.id.screen_play_center_screenshot_img:
                Toast.makeText(this, "截图", Toast.LENGTH_SHORT).show();
                break;
            case R.id.screen_play_bottom_play_control_img:
                // A live stream has no pause, so the button toggles between start and stop.
                // On-demand video starts from idle or error, pauses from preparing or playing, and
                // resumes from paused.
                if (isLive) {
                    if (playState == -1 || playState == 0) {
                        startPlayback();
                    } else if (playState == 3 || playState == 1) {
                        stopPlayback();
                    }
                } else {
                    if (playState == 0 || playState == -1) {
                        startPlayback();
                    } else if (playState == 3 || playState == 1) {
                        pausePlayback();
                    } else if (playState == 2) {
                        resumePlayback();
                    }
                }
                break;
            case R.id.screen_play_bottom_screen_exit_img:
                finish();
                break;
        }
    }
}
