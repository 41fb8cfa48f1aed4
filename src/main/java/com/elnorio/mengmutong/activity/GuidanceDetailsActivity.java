/*
 * Shows one course: an inline video player above four tabbed pages (details, lesson catalogue,
 * comments and a fourth page whose success callback switches to comments), with favouriting,
 * sharing, screen casting to a remote device and a per-user cap on play time. onCreate reads the
 * course id from the intent and requests the course info. When the reply reaches detailHandler, it
 * fills the detail page and starts the first lesson; lessons picked later in the catalogue or
 * period dialog also go through playLesson. A message subscriber feeds status changes into the
 * same handler, which reloads the course when they concern it. Play time is counted in a local
 * database row keyed by mobile and area domain, ten seconds per tick while playback runs, and
 * playLesson refuses to start once the count passes freeLimit.
 */
package com.elnorio.mengmutong.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.IdRes;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.elnorio.mengmutong.MengMuApp;
import com.elnorio.mengmutong.R;
import com.elnorio.mengmutong.adapter.GuidanceDetailsPagerAdapter;
import com.elnorio.mengmutong.bean.BaseBean;
import com.elnorio.mengmutong.bean.BeanCourseDetailListResult;
import com.elnorio.mengmutong.bean.BeanResult;
import com.elnorio.mengmutong.bean.CourseidBean;
import com.elnorio.mengmutong.bean.FavoriteBean;
import com.elnorio.mengmutong.bean.LessonBean;
import com.elnorio.mengmutong.bean.MySelfMsgInfo;
import com.elnorio.mengmutong.bean.ResultCourseDetailListBean;
import com.elnorio.mengmutong.database.ExternalDbContext;
import com.elnorio.mengmutong.database.LiveLimitDbHelper;
import com.elnorio.mengmutong.fragment.GuidanceCatalogueFragment;
import com.elnorio.mengmutong.fragment.GuidanceCommentsFragment;
import com.elnorio.mengmutong.fragment.GuidanceDetailFragment;
import com.elnorio.mengmutong.fragment.GuidanceScanedFragment;
import com.elnorio.mengmutong.listener.ChapterListener;
import com.elnorio.mengmutong.listener.CommentSuccessListener;
import com.elnorio.mengmutong.listener.LessonSelectListener;
import com.elnorio.mengmutong.mqtt.MqttSubscriber;
import com.elnorio.mengmutong.net.ApiService;
import com.elnorio.mengmutong.nicevideoplayer.GuidancePlayerController;
import com.elnorio.mengmutong.nicevideoplayer.NiceVideoPlayer;
import com.elnorio.mengmutong.nicevideoplayer.PlayerManager;
import com.elnorio.mengmutong.ui.GuidanceViewHolder;
import com.elnorio.mengmutong.util.AppConstants;
import com.elnorio.mengmutong.util.JsonUtils;
import com.elnorio.mengmutong.util.SharedPreferenceHelper;
import com.elnorio.mengmutong.util.UiHelper;
import com.elnorio.mengmutong.widgets.PeriodDialog;
import com.elnorio.mengmutong.widgets.TvBottomDialog;
import com.elnorio.mengmutong.widgets.TvRightDialog;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.fourthline.cling.model.meta.RemoteDevice;

public class GuidanceDetailsActivity extends AbstractPlayerActivity implements ViewPager.OnPageChangeListener,
        RadioGroup.OnCheckedChangeListener, LessonSelectListener, GuidancePlayerController.ControllerListener {

    /**
     * Index of the selected tab, 0 to 3; it matches both the fragments array order and the radio
     * buttons' child order.
     */
    private int currentTab = 0;

    /**
     * Parsed from the "courseid" string extra. It is sent in course-info and favourite requests
     * and compared against course ids arriving in message 187.
     */
    private int courseId;

    /**
     * Taken from the last lesson passed to playLesson; shareCourse uses it as the shared web link.
     */
    private String shareUrl;

    private GuidanceViewHolder layoutHolder;

    private NiceVideoPlayer videoPlayer;

    private GuidancePlayerController controller;

    /**
     * Device picked in a cast dialog (uiHandler message 111); startPlayback refuses to cast while
     * it is still null.
     */
    private RemoteDevice castDevice;

    private ViewPager viewPager;

    private RadioGroup tabGroup;

    private GuidanceDetailsPagerAdapter pagerAdapter;

    private Fragment[] fragments;

    private GuidanceScanedFragment scanedFragment;

    private GuidanceCatalogueFragment catalogueFragment;

    private GuidanceCommentsFragment commentsFragment;

    private String token;


    /**
     * Null until the first successful course-info reply; tab switches and shareCourse check it
     * before use.
     */
    private ResultCourseDetailListBean courseDetail;

    /**
     * Lessons of the current course, handed to the period dialog each time it opens.
     */
    private List<LessonBean> lessons;

    /**
     * Last period passed to onLessonSelected; given to the period dialog when it is built and each
     * time it opens.
     */
    private int period;

    private PeriodDialog periodDialog;

    private TvBottomDialog bottomDialog;

    private TvRightDialog rightDialog;

    /**
     * True while the current lesson is a live stream. It decides whether leaving stops and
     * restarts the stream or suspends and resumes the player, and whether cast playback counts
     * play time.
     */
    private boolean liveMode = false;

    /**
     * Latest device list from discovery, reused when a cast dialog opens before the next list
     * change.
     */
    private List<RemoteDevice> remoteDevices = new ArrayList<>();

    /**
     * True between a share's start and its result, error or cancel, so that onRestart does not
     * resume playback when the share screen returns.
     */
    private boolean sharing = false;

    /**
     * Once a status message for this course has reloaded the detail, case 0 must not restart the
     * first lesson over the one playing; true makes it skip auto-play.
     */
    private boolean chapterLoaded = false;
    /**
     * Value of the "is_live" extra, default 0, sent with every course-info request.
     */
    private int isLive;

    /**
     * URL of the current lesson after playLesson picks the live or recorded source; reused for
     * casting, onRestart and onTvExit.
     */
    private String playUrl;


    /**
     * Created on the main thread, so its messages run there. The cast dialogs send it 111 with the
     * chosen RemoteDevice in obj, and 117 to start a new device search.
     */
    @SuppressLint("HandlerLeak")
    private Handler uiHandler = new Handler() {
        public void handleMessage(Message message) {
            super.handleMessage(message);
            switch (message.what) {
                case 111:
                    castDevice = (RemoteDevice) message.obj;
                    // Casting needs a lesson URL; with none chosen yet, the user only sees a
                    // failure toast.
                    if (!TextUtils.isEmpty(playUrl)) {
                        controller.setTvPlayFinish(false);
                        startPlayback(playUrl, castDevice);
                    } else {
                        UiHelper.showToastOnce(GuidanceDetailsActivity.this,getResources().getString(R.string.screen_project_failed));
                    }
                    break;
                case 117:
                    searchDevices();
                    break;
            }
        }

        ;
    };

    /**
     * Receives course-info replies (0 with a BeanCourseDetailListResult, 1 with error text),
     * subscriber status updates (187), the play-time tick (1177) and a message that closes the
     * activity (1111).
     */
    @SuppressLint("HandlerLeak")
    private Handler detailHandler = new Handler() {
        public void handleMessage(Message message) {
            super.handleMessage(message);
            switch (message.what) {
                case 0:
                    BeanCourseDetailListResult beanResult = (BeanCourseDetailListResult) message.obj;
                    // A null result, a non-zero error code, a null result body or an empty lesson
                    // list all end in controller status "8" with nothing played.
                    if (beanResult != null && beanResult.getErrorCode() == 0) {
                        courseDetail = beanResult.getResult();
                        if (courseDetail == null) {
                            controller.setVideoStatus("8");
                            break;
                        }
                        // Favourite state comes from the server flag; only 1 counts as favourited.
                        controller.setLove(courseDetail.getInfo().getIs_favorite() == 1);
                        ((GuidanceDetailFragment) fragments[0]).setCourseDetail(courseDetail);

                        lessons = courseDetail.getLessons();
                        // On the first load, the first lesson starts and its chapter is pushed to
                        // the comments and fourth pages. An empty chapterid becomes "0" because
                        // the listener parses it with Integer.valueOf, which rejects an empty
                        // string.
                        if (!chapterLoaded) {
                            LessonBean lessonBean;
                            if (lessons != null && lessons.size() > 0 && (lessonBean = lessons.get(0)) != null) {
                                playLesson(lessonBean);
                                if (catalogueFragment.getChapterListener() != null) {
                                    String cid = lessonBean.getChapterid();
                                    catalogueFragment.getChapterListener().onChapterSelected(TextUtils.isEmpty(cid) ? "0" : cid);
                                }
                            } else {
                                controller.setVideoStatus("8");
                            }
                        }
                    } else {
                        controller.setVideoStatus("8");
                    }
                    break;
                case 1:
                    UiHelper.showToastOnce(GuidanceDetailsActivity.this, (String) message.obj);
                    break;
                // obj holds the course id, arg1 the chapter id and arg2 the new status. Messages
                // for other courses are ignored, and the controller status changes only when the
                // chapter is the one playing.
                case 187:
                    final int courseid2 = (Integer) message.obj;
                    final int chapterId2 = message.arg1;
                    final int status = message.arg2;
                    if (courseId == courseid2) {
                        ((GuidanceCatalogueFragment) fragments[1]).loadCourseInfo();
                        if (chapterId == chapterId2) {
                            controller.setVideoStatus(String.valueOf(status));
                        }
                        // Set before reloading, so the reply refreshes data without restarting
                        // playback.
                        chapterLoaded = true;
                        loadCourseDetail(isLive);
                    }
                    break;

                // Play-time tick: it checks the limit first, then adds 10 to the stored seconds
                // and schedules itself again in 10 seconds. Once the limit is passed, it stops
                // rescheduling and shows status "100". For example, with freeLimit 1800 and 1800
                // stored, a tick writes 1810, and the next tick finds 1810 > 1800 and stops.
                case 1177:
                    int dbTime = liveLimitDbHelper.querySecond(mobile, areaDomain);
                    if (isPlayTimeExceeded()) {
                        controller.setVideoStatus("100");
                    } else {
                        liveLimitDbHelper.updateSecond(mobile, areaDomain, dbTime = dbTime + 10);
                        detailHandler.sendEmptyMessageDelayed(1177, 10 * 1000);
                    }
                    break;

                case 1111:
                    GuidanceDetailsActivity.this.finish();
                    break;
            }
        }

        ;
    };

    /**
     * Dropping all pending messages also halts the 1177 tick chain, so play time is not counted
     * while the activity is paused; unprocessed replies and status updates are dropped too.
     */
    @Override
    protected void onPause() {
        super.onPause();
        cancelFavoriteHandler.removeCallbacksAndMessages(null);
        addFavoriteHandler.removeCallbacksAndMessages(null);
        detailHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Handles the Favorite.cancel reply: obj is a BeanResult on 0 and error text on 1.
     */
    @SuppressLint("HandlerLeak")
    private Handler cancelFavoriteHandler = new Handler() {
        public void handleMessage(Message message) {
            super.handleMessage(message);
            switch (message.what) {
                case 0:
                    BeanResult result = (BeanResult) message.obj;
                    if (result.getErrorCode() != 0) {
                        UiHelper.showToastOnce(GuidanceDetailsActivity.this, result.getErrorMessage());
                    } else {
                        // the favourites list that opened this course reloads on this result
                        setResult(RESULT_OK, new Intent());
                    }
                    break;
                case 1:
                    String error = (String) message.obj;
                    UiHelper.showToastOnce(GuidanceDetailsActivity.this, error);
                    break;
                default:
                    break;
            }
        }

        ;
    };

    /**
     * For Favorite.add, only what arrives as 1 is acted on; its obj is shown as a toast.
     */
    @SuppressLint("HandlerLeak")
    private Handler addFavoriteHandler = new Handler() {
        public void handleMessage(Message message) {
            super.handleMessage(message);
            switch (message.what) {
                case 1:
                    String error = (String) message.obj;
                    UiHelper.showToastOnce(GuidanceDetailsActivity.this, error);
                    break;
                default:
                    break;
            }
        }

        ;
    };

    /**
     * Order matters: user info gives the keys initPlayRecord needs, the video height must exist
     * before setupPlayer sizes the player, and the course id must be read from the intent before
     * the request. The reply is handled on the main thread only after onCreate returns, so the
     * fragments built by initPager already exist when detailHandler touches them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_guidance_details);
        MengMuApp.getInstance().registerActivity(this);
        setStatusBar(getResources().getColor(R.color.black2), true);

        token = SharedPreferenceHelper.getInstance().getString("token_key_value", "");

        computeVideoHeight();
        loadUserInfo();
        initPlayRecord();
        loadIntentAndLayout();
        chapterLoaded = false;
        loadCourseDetail(isLive);
        initPager();
        placeholderSetup();
        binds();

        // Both are static slots, so the newest activity takes them; onDestroy clears them only if
        // they still point here.
        GuidanceCatalogueFragment.lessonSelectListener = this;
        PeriodDialog.callback = this;

        startConnector();
    }

    /**
     * Makes sure a play-time row exists for this user and area. The loop treats -1 as no row, so
     * it adds one, sets its seconds to 1 and reads again.
     */
    private void initPlayRecord() {
        ExternalDbContext context = new ExternalDbContext(this);
        liveLimitDbHelper = new LiveLimitDbHelper(context);
        int dbTime = liveLimitDbHelper.querySecond(mobile, areaDomain);
        while (dbTime == -1) {
            liveLimitDbHelper.addLimit(mobile, areaDomain, 1);
            liveLimitDbHelper.updateSecond(mobile, areaDomain, 1);
            dbTime = liveLimitDbHelper.querySecond(mobile, areaDomain);
        }

    }

    private int videoHeight;

    /**
     * Allowed play time in seconds, compared with the stored count by isPlayTimeExceeded.
     */
    private int freeLimit;

    private String mobile;

    private String areaDomain;

    /**
     * Sizes the player 16:9 to the screen width with a floor of 300 px. A 1080 px wide screen
     * gives 1080 * 9 / 16 = 607; a 480 px one gives 270, which is raised to 300.
     */
    private void computeVideoHeight() {
        DisplayMetrics outMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
        int videoWidth = outMetrics.widthPixels;
        if (videoWidth <= 0) {
            videoHeight = 300;
        } else {
            videoHeight = videoWidth * 9 / 16;
            videoHeight = videoHeight < 300 ? 300 : videoHeight;
        }
    }

    /**
     * Casting has begun on the named device, so local playback is stopped for a live stream or
     * suspended for a recorded one. The TV volume and control panels start hidden.
     */
    @Override
    public void onDeviceNameChanged(String deviceName) {
        controller.setRemoteDeviceName(deviceName);
        controller.setRemoteDeviceStatus(getResources().getString(R.string.launchering));
        controller.setTvVolumeVisible(false);
        controller.setTvControlVisible(false);
        controller.setTvConnected();
        if (liveMode) {
            controller.resetPlayer();
        } else {
            PlayerManager.getInstance().suspend();
        }
    }

    /**
     * Cast playback counts toward the play-time limit only for live lessons. The tick is removed
     * before being sent, so two chains never run at once.
     */
    @Override
    public void onPlaybackStarted() {
        controller.setRemoteDeviceStatus(getResources().getString(R.string.screen_project_ing));
        controller.setTvPlay(true);
        if (liveMode) {
            detailHandler.removeMessages(1177);
            detailHandler.sendEmptyMessage(1177);
        }
    }

    /**
     * Stopping the cast also stops the live tick; for recorded lessons no tick was started here.
     */
    @Override
    public void onPlaybackStopped() {
        controller.setRemoteDeviceStatus(getResources().getString(R.string.screen_project_failed));
        controller.setTvPlay(false);
        if (liveMode) {
            detailHandler.removeMessages(1177);
        }
    }

    @Override
    public void onVolumeChanged() {
        controller.setTvVolumeVisible(true);
    }

    /**
     * Live lessons ignore remote progress; recorded ones update the controller's progress display.
     */
    @Override
    public void onPositionChanged(int current, int total) {
        if (!liveMode) {
            controller.updateTvProgress(current, total);
        }
    }

    /**
     * Stores the list for later dialogs and refreshes whichever cast dialog exists through
     * uiHandler, so the dialog updates run on the main thread.
     */
    @Override
    public void onDeviceListChanged(List<RemoteDevice> remoteDevices) {
        this.remoteDevices = remoteDevices;
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                if (bottomDialog != null) {
                    bottomDialog.reflushData(GuidanceDetailsActivity.this.remoteDevices);
                }
                if (rightDialog != null) {
                    rightDialog.reflushData(GuidanceDetailsActivity.this.remoteDevices);
                }
            }
        });
    }

    /**
     * 加载用户信息
     */
    private void loadUserInfo() {
        MySelfMsgInfo info = MengMuApp.getInstance().getMySelfInfo();
        if (info != null) {
            // usable_play_time is in minutes and is turned into seconds, e.g. 30 gives 1800.
            freeLimit = info.getUsable_play_time() * 60;
            mobile = info.getMobile();
            areaDomain = SharedPreferenceHelper.getInstance().getString("area_domain_key", "");
        }
        // A zero limit, from missing user info or a server value of 0, becomes 6000 seconds.
        if (freeLimit == 0) {
            freeLimit = 6000;
        }
        // Empty strings replace missing keys, so the database lookups always get non-null
        // arguments.
        if (mobile == null) {
            mobile = "";
        }
        if (areaDomain == null) {
            areaDomain = "";
        }
    }

    private void placeholderSetup() {

    }

    /**
     * 获取课程详情
     */
    private void loadCourseDetail(int isLive) {
        // Without network the request is skipped, so courseDetail stays null and the player keeps
        // its previous status.
        boolean isNetworkAvailable = UiHelper.isNetworkAvailable(this);
        if (isNetworkAvailable) {
            String json = JsonUtils.getInstance().toJson(new BaseBean("Course.info", token, new CourseidBean(courseId, isLive)));
            ApiService.getInstance().getCourseDetailList(json, detailHandler);
        } else {
            UiHelper.showToast(this, R.string.no_net);
        }
    }

    private void loadIntentAndLayout() {
        Intent intent = getIntent();
        if (intent != null) {
            String courseid = intent.getStringExtra("courseid");
            // The "courseid" extra must be a numeric string, since it is parsed with
            // Integer.valueOf.
            courseId = Integer.valueOf(courseid);
            isLive = intent.getIntExtra("is_live", 0);
        }

        layoutHolder = new GuidanceViewHolder(this);
        viewPager = layoutHolder.getViewPager();
        tabGroup = layoutHolder.getRadioGroup();
        setupPlayer();
    }

    /**
     * Builds the player with the IJK engine and this activity as the controller's listener, then
     * fits its container to full width and the computed height.
     */
    private void setupPlayer() {
        videoPlayer = new NiceVideoPlayer(this);
        videoPlayer.setPlayerType(NiceVideoPlayer.TYPE_IJK);
        controller = new GuidancePlayerController(this, this);
        videoPlayer.setController(controller);
        ViewGroup.LayoutParams params = layoutHolder.getVideoPlayGroup().getLayoutParams();
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = videoHeight;
        layoutHolder.getVideoPlayGroup().setLayoutParams(params);
        layoutHolder.getVideoPlayGroup().addView(videoPlayer);
    }

    /**
     * Chapter id of the lesson last passed to playLesson, or -1 when its chapterid is not a
     * number; compared with arg1 of message 187.
     */
    private int chapterId;

    /**
     * Logs the view, then chooses what to play from the lesson status. "2" plays liveurl in live
     * mode, and any other non-empty status plays playurl. An empty status or a missing playurl is
     * only passed to the controller as a status. The limit check comes after the log and the share
     * URL update, so an over-limit user still records the visit.
     */
    private void playLesson(LessonBean bean) {
        int cid = -1;
        try {
            cid = Integer.valueOf(bean.getChapterid());
        } catch (Exception e) {
            cid = -1;
        }
        ApiService.getInstance().addCourseLog(courseId, cid);
        chapterId = cid;
        shareUrl = bean.getShare_url();
        if (isPlayTimeExceeded()) {
            controller.setVideoStatus("100");
            return;
        }
        String playurl = bean.getPlayurl();
        String liveurl = bean.getLiveurl();
        String status = bean.getLesson_live_status();
        controller.setTitle(bean.getLesson_title());
        if (TextUtils.isEmpty(status)) {
            controller.setVideoStatus(status);
            return;
        }
        if (status.equals("2")) {//直播中

            liveMode = true;
            controller.setLived(true);
            playUrl = liveurl;
            controller.setVideoStatus("2");
            startPlayback();
            return;
        }
        liveMode = false;
        controller.setLived(false);
        if (!TextUtils.isEmpty(playurl)) {
            // Relative paths are joined to the area domain: "video/a.mp4" becomes areaDomain +
            // "/video/a.mp4", while absolute http or https URLs are kept.
            if (!playurl.startsWith("http://") && !playurl.startsWith("https://")) {
                playurl = AppConstants.areaDomain + "/" + playurl;
            }
            playUrl = playurl;
            controller.setVideoStatus("9");
            startPlayback();
        } else {
            // With a TV connected the user gets a toast; otherwise the controller shows the
            // lesson's status.
            if (controller.isTvConnected()) {
                UiHelper.showToastOnce(GuidanceDetailsActivity.this, "该课程无法播放");
            } else {
                controller.setVideoStatus(status);
            }
        }
    }

    /**
     * Sends playUrl to the cast device after resetting the local player, or else to the local
     * player. With a TV connected but no device chosen, it only toasts a failure.
     */
    private void startPlayback() {
        if (controller.isTvConnected()) {
            if (castDevice == null) {
                UiHelper.showToastOnce(GuidanceDetailsActivity.this, "投屏失败");
            } else {
                controller.resetPlayer();
                controller.setmVideoUrl(playUrl);
                controller.setTvPlayFinish(false);
                startPlayback(playUrl, castDevice);
            }
        } else {
            controller.startPlay(playUrl);
        }
    }

    /**
     * The titles array follows the fragments order: detail, lessons, comment, then the fourth tab.
     */
    private void initPager() {
        viewPager.setCurrentItem(currentTab, false);
        initFragments();
        pagerAdapter = new GuidanceDetailsPagerAdapter(getSupportFragmentManager(),fragments, new String[]{getString(R.string.detail), getString(R.string.lessons), getString(R.string.comment), getString(R.string.saw)});
        viewPager.setAdapter(pagerAdapter);
    }

    /**
     * Built before any reply, so the detail and catalogue fragments start with a null courseDetail
     * and receive it later through setCourseDetail. A catalogue chapter choice passes its id to
     * the comments and fourth pages, so cid must be a numeric string.
     */
    private void initFragments() {
        fragments = new Fragment[4];
        scanedFragment = new GuidanceScanedFragment();
        catalogueFragment = GuidanceCatalogueFragment.newInstance(courseDetail, courseId);
        commentsFragment = new GuidanceCommentsFragment();
        fragments[0] = GuidanceDetailFragment.newInstance(courseDetail);
        fragments[1] = catalogueFragment;
        fragments[2] = commentsFragment;
        fragments[3] = scanedFragment;
        scanedFragment.setSuccessListener(new CommentSuccessListener() {
            @Override
            public void onCommentSuccess() {
                viewPager.setCurrentItem(2, false);
                commentsFragment.reload();
            }
        });
        catalogueFragment.setChapterListener(new ChapterListener() {
            @Override
            public void onChapterSelected(String cid) {
                scanedFragment.setChapterId(Integer.valueOf(cid));
                commentsFragment.setLessonId(Integer.valueOf(cid));
            }
        });
    }

    private void binds() {
        viewPager.addOnPageChangeListener(this);
        layoutHolder.getRadioGroup().setOnCheckedChangeListener(this);
    }

    /**
     * Each tab pushes its latest data to its page before switching. Detail and catalogue get
     * courseDetail once it is loaded, and comments reload every time.
     */
    @Override
    public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {
        switch (checkedId) {
            case R.id.rb_detail:
                currentTab = 0;
                if (courseDetail != null) {
                    ((GuidanceDetailFragment) fragments[0]).setCourseDetail(courseDetail);
                }
                break;
            case R.id.rb_catalogue:
                currentTab = 1;
                if (courseDetail != null) {
                    catalogueFragment.setCourseDetail(courseDetail);
                }
                break;
            case R.id.rb_review:
                currentTab = 2;
                if (commentsFragment != null)
                    commentsFragment.reload();
                break;
            case R.id.rb_readed:
                currentTab = 3;
                break;
        }
        viewPager.setCurrentItem(currentTab, false);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    /**
     * Keeps the radio buttons in step with swipes; child i of the tab group must be the button for
     * page i.
     */
    @Override
    public void onPageSelected(int position) {
        ((RadioButton) tabGroup.getChildAt(position)).setChecked(true);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    /**
     * Goes through postAction with cancelFavoriteHandler, whereas adding uses postOperation with
     * its own handler.
     */
    private void cancelFavorite() {
        String json = JsonUtils.getInstance().toJson(new BaseBean("Favorite.cancel", token, new FavoriteBean(courseId)));
        ApiService.getInstance().postAction(json, cancelFavoriteHandler);
    }

    private void addFavorite() {
        String json = JsonUtils.getInstance().toJson(new BaseBean("Favorite.add", token, new FavoriteBean(courseId)));
        ApiService.getInstance().postOperation(json, addFavoriteHandler);
    }

    private LiveLimitDbHelper liveLimitDbHelper;

    /**
     * True once the stored seconds strictly exceed freeLimit; an equal value still allows play.
     */
    private boolean isPlayTimeExceeded() {
        int dbTime = liveLimitDbHelper.querySecond(mobile, areaDomain);
        return dbTime > freeLimit;
    }

    /**
     * Leaving the app during local playback stops a live stream or suspends a recorded video;
     * while casting, the device keeps playing.
     */
    @Override
    protected void onUserLeaveHint() {
        if (!controller.isTvConnected()) {
            if (liveMode) {
                Log.e("vvv", "onUserLeaveHint: stopPlayer");
                controller.resetPlayer();
            } else {
                Log.e("vvv", "onUserLeaveHint: suspendNiceVideoPlayer");
                PlayerManager.getInstance().suspend();
            }
        } else {
            Log.e("vvv", "onUserLeaveHint: tv mode");
        }
        super.onUserLeaveHint();
    }

    /**
     * Restarts what onUserLeaveHint halted, unless casting or sharing is in progress. A live
     * stream starts again from playUrl instead of resuming.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        if (!controller.isTvConnected() && !sharing) {
            if (liveMode) {
                controller.startPlay(playUrl);
            } else {
                PlayerManager.getInstance().resume();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // The player manager handles back first, and the activity closes only when it returns
        // false.
        if (PlayerManager.getInstance().handleBackPressed()) {
            return;
        }
        super.onBackPressed();
    }

    /**
     * Stops the tick, releases the player and the cast, and shuts down the subscriber thread.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (GuidanceCatalogueFragment.lessonSelectListener == this) {
            GuidanceCatalogueFragment.lessonSelectListener = null;
        }
        if (PeriodDialog.callback == this) {
            PeriodDialog.callback = null;
        }
        onPlayStopped();
        PlayerManager.getInstance().release();
        stopPlayback();
        stopConnector();
    }

    /**
     * Broadcasts a media-scanner request for the given path, so media apps can list what was saved
     * there.
     */
    private void scanMediaFile(String path) {
        Intent scan = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        Uri uri = Uri.fromFile(new File(path));
        if (uri != null) {
            scan.setData(uri);
            this.sendBroadcast(scan);
        }
    }

    /**
     * 显示投屏的BottomDialog
     */
    private void showTvBottomDialog() {
        // Built once and refilled with the latest device list each time it opens; it reports the
        // chosen device through uiHandler.
        if (bottomDialog == null) {
            bottomDialog = new TvBottomDialog(this, uiHandler);
        }
        bottomDialog.reflushData(remoteDevices);
        bottomDialog.show();
    }

    /**
     * 显示投屏的RightDialog
     */
    private void showTvRightDialog() {

        if (rightDialog == null) {
            rightDialog = new TvRightDialog(this, uiHandler);
        }

        rightDialog.reflushData(remoteDevices);
        rightDialog.show();
        rightDialog.setSize();
    }

    @Override
    public void onLessonSelected(LessonBean bean, int period) {
        if (bean != null) {
            this.period = period;
            playLesson(bean);
        }
    }

    /**
     * 显示PeriodDialog
     */
    private void showPeriodDialog() {
        if (periodDialog == null) {
            // Built once with detailHandler and the current period; later openings refresh lessons
            // and period through reflushData.
            periodDialog = new PeriodDialog(this, detailHandler, period);
        }
        periodDialog.reflushData(lessons, period);
        periodDialog.show();
        periodDialog.setSize();
    }

    /**
     * Tracks whether a share is running, for onRestart; every ending callback clears the flag.
     */
    private UMShareListener shareListener = new UMShareListener() {
        @Override
        public void onStart(SHARE_MEDIA share_media) {
            Log.e("vvv", "onStart: share");
            sharing = true;
        }

        @Override
        public void onResult(SHARE_MEDIA share_media) {
            Log.e("vvv", "onStart: share success");
            sharing = false;
        }

        @Override
        public void onError(SHARE_MEDIA share_media, Throwable throwable) {
            UiHelper.showToastOnce(GuidanceDetailsActivity.this, throwable.getMessage());
            Log.e("vvv", "onStart: share error");
            sharing = false;
        }

        @Override
        public void onCancel(SHARE_MEDIA share_media) {
            UiHelper.showToastOnce(GuidanceDetailsActivity.this, "取消了");
            Log.e("vvv", "onStart: share cancel");
            sharing = false;
        }
    };

    private void shareCourse() {
        // Sharing needs an absolute area domain, because the cover URL is built from it; otherwise
        // nothing opens. The link is the last played lesson's shareUrl. Without loaded course
        // info, the title falls back to a generic one with no image and an empty description.
        if (AppConstants.areaDomain.startsWith("http://") || AppConstants.areaDomain.startsWith("https://")) {
            String url = shareUrl;
            String cover = null;
            String title = "视频课程";
            String content = "";
            if (courseDetail != null && courseDetail.getInfo() != null) {
                cover = AppConstants.areaDomain + "/" + courseDetail.getInfo().getCoverpic();
                title = courseDetail.getInfo().getTitle();
                content = courseDetail.getInfo().getDescription();
            }
            UMWeb umWeb = new UMWeb(url);
            umWeb.setTitle(title);
            if (cover != null) {
                umWeb.setThumb(new UMImage(this, cover));
            }
            umWeb.setDescription(content);
            new ShareAction(this).withMedia(umWeb).setDisplayList(SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE)
                    .setCallback(shareListener)
                    .open();
        }
    }

    /**
     * Called when the favourite toggle changes: true adds, false cancels, and offline only shows a
     * toast.
     */
    @Override
    public void onLoveChanged(boolean isLove) {
        boolean isNetworkAvailable = UiHelper.isNetworkAvailable(this);
        if (isNetworkAvailable) {
            if (isLove) {
                addFavorite();
            } else {
                cancelFavorite();
            }
        } else {
            UiHelper.showToast(this, R.string.no_net);
        }
    }

    @Override
    public void onBottomPeriodClick() {
        showPeriodDialog();
    }

    @Override
    public void onTvClick() {
        if (videoPlayer.isFullScreen()) {
            showTvRightDialog();
        } else {
            showTvBottomDialog();
        }
    }

    @Override
    public void onShare() {
        shareCourse();
    }

    @Override
    public void onDeviceSelect() {
        if (videoPlayer.isFullScreen()) {
            showTvRightDialog();
        } else {
            showTvBottomDialog();
        }
    }

    /**
     * Ends casting by stopping the tick and the remote session. Only when live is true does it
     * resume local playback: it restarts a live stream from playUrl or resumes a recorded one.
     */
    @Override
    public void onTvExit(boolean live) {
        controller.setTvPlay(false);
        if (liveMode) {
            detailHandler.removeMessages(1177);
        }
        stopPlayback();
        controller.setTvDisconnected();
        if (live) {
            if (liveMode) {
                controller.startPlay(playUrl);
            } else {
                PlayerManager.getInstance().resume();
            }
        }
    }

    @Override
    public void onScreenshot() {
        final File CACHEDIR = new File(AppConstants.CAMERA_DIR);
        boolean flag = true;
        if (!CACHEDIR.exists()) {
            flag = CACHEDIR.mkdirs();
        }
        if (!flag) {
            UiHelper.showToastOnce(GuidanceDetailsActivity.this, "截图保存失败!");
            return;
        }
        final String dir = AppConstants.CAMERA_DIR + "mengmu/";
        controller.startPlayback(dir, 0, 0, this, true);
        detailHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                scanMediaFile(dir);
            }
        }, 1000);
    }

    /**
     * Remote seek goes to the inherited setPlayMode; onTvPlayToggle inverts tvPlaying into a
     * paused flag for setPaused.
     */
    @Override
    public void onTvSeekTo(int progress) {
        setPlayMode(progress);
    }

    @Override
    public void onTvPlayToggle(boolean tvPlaying) {
        setPaused(!tvPlaying);
    }

    @Override
    public void onBack() {
        finish();
    }

    /**
     * Local playback drives the play-time tick: starting restarts the 1177 chain, and stopping
     * removes it.
     */
    @Override
    public void onPlayStarted() {
        detailHandler.removeMessages(1177);
        detailHandler.sendEmptyMessage(1177);
    }

    @Override
    public void onPlayStopped() {
        detailHandler.removeMessages(1177);
    }

    @Override
    public void onPlayCompleted() {
        playing = false;
    }

    /**
     * Replays the current URL on the cast device after clearing the TV finished flag.
     */
    @Override
    public void onPlayToggle() {
        controller.setTvPlayFinish(false);
        startPlayback(playUrl, castDevice);
    }

    private Thread connectorThread = null;

    /**
     * Runs a subscriber on its own thread that posts to detailHandler. When the app has no broker
     * IP, a fixed default host is used.
     */
    private void startConnector() {
        String mqttIp = MengMuApp.getInstance().getMqttIp();
        int mqttPort = MengMuApp.getInstance().getMqttPort();
        if (mqttIp == null) {
            mqttIp = "192.168.7.230";

        }
        connector = new MqttSubscriber(mqttIp, mqttPort, detailHandler);
        connectorThread = new Thread(connector);
        connectorThread.start();
    }

    /**
     * Disconnects first, then interrupts the thread; both fields are nulled, so a second call does
     * nothing.
     */
    private void stopConnector() {
        if (connector != null) {
            connector.disconnect();
            connector = null;
        }
        if (connectorThread != null) {
            connectorThread.interrupt();
            connectorThread = null;
        }
    }
    /**
     * Created in startConnector and dropped in stopConnector; its messages reach detailHandler as
     * 187 and the others handled there.
     */
    private MqttSubscriber connector = null;
}
