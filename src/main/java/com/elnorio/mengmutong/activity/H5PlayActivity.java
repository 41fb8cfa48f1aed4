/*
 * Plays a student's live classroom stream, taking its parameters from the launch URI. Startup is a
 * chain of replies on mainHandler: live info, then the viewer's own info, then a SIP start request
 * whose reply carries the RTMP URL that startVideo opens. mainHandler runs network replies, timers
 * and player events on the main thread. Below the player is a paged comment list with like and
 * unlike; each of these requests replies on its own Handler. A bound Cling UPnP service finds
 * renderers that the same URL can be projected to, and local playback is stopped while projecting.
 */
package com.elnorio.mengmutong.activity;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.elnorio.mengmutong.MengMuApp;
import com.elnorio.mengmutong.PlayerNative;
import com.elnorio.mengmutong.R;
import com.elnorio.mengmutong.SipControl;
import com.elnorio.mengmutong.adapter.BaseRecyclerAdapter;
import com.elnorio.mengmutong.adapter.SmartViewHolder;
import com.elnorio.mengmutong.bean.AddLikeResult;
import com.elnorio.mengmutong.bean.BaseBean;
import com.elnorio.mengmutong.bean.BeanAddLiveCommentResult;
import com.elnorio.mengmutong.bean.BeanSuperintendentCommentsListResult;
import com.elnorio.mengmutong.bean.ChildLiveMsgInfo;
import com.elnorio.mengmutong.bean.ChildLiveResultInfo;
import com.elnorio.mengmutong.bean.CommentLiveAdd;
import com.elnorio.mengmutong.bean.HisiMsgInfo;
import com.elnorio.mengmutong.bean.LikeCommentLive;
import com.elnorio.mengmutong.bean.LiveSipInfo;
import com.elnorio.mengmutong.bean.MySelfMsgInfo;
import com.elnorio.mengmutong.bean.MySelfResultInfo;
import com.elnorio.mengmutong.bean.ResultSuperintendentComments;
import com.elnorio.mengmutong.bean.SuperintendentCommentBean;
import com.elnorio.mengmutong.bean.SuperintendentCommentReq;
import com.elnorio.mengmutong.dlna.DlnaController;
import com.elnorio.mengmutong.listener.CheckListener;
import com.elnorio.mengmutong.listener.DataCallbackListener;
import com.elnorio.mengmutong.listener.MediaPlayerListener;
import com.elnorio.mengmutong.listener.PlayerCallbackListener;
import com.elnorio.mengmutong.net.ApiService;
import com.elnorio.mengmutong.player.IjkPlayer;
import com.elnorio.mengmutong.util.AppConstants;
import com.elnorio.mengmutong.util.JsonUtils;
import com.elnorio.mengmutong.util.SharedPreferenceHelper;
import com.elnorio.mengmutong.util.SipXmlUtils;
import com.elnorio.mengmutong.util.StringUtils;
import com.elnorio.mengmutong.util.UiHelper;
import com.elnorio.mengmutong.widgets.TvBottomDialog;
import com.elnorio.mengmutong.widgets.TvRightDialog;
import com.elnorio.mengmutong.widgets.VideoView;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadmoreListener;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.fourthline.cling.android.AndroidUpnpService;
import org.fourthline.cling.android.AndroidUpnpServiceImpl;
import org.fourthline.cling.model.meta.LocalDevice;
import org.fourthline.cling.model.meta.RemoteDevice;
import org.fourthline.cling.registry.Registry;
import org.fourthline.cling.registry.RegistryListener;

import tv.danmaku.ijk.media.player.IMediaPlayer;

/**
 * Implements the player, SIP, text, click and refresh listener interfaces itself. onCreate also
 * installs the instance as the static callback of VideoView, IjkPlayer and PlayerNative, so all
 * player and SIP events reach the methods below.
 */
public class H5PlayActivity extends BaseActivity implements TextWatcher, View.OnClickListener
        , DataCallbackListener, MediaPlayerListener, PlayerCallbackListener, OnRefreshListener, OnRefreshLoadmoreListener {

    /**
     * frontendId keys both the comment requests and the SIP start/stop XML, and studentId names
     * the thumbnail file. Both stay 0 until onInfoLoaded copies them from the live info.
     */
    private int frontendId, studentId;
    private ImageView tvTitleBackImg, tvPlayImg, volumeUpImg, volumeDownImg, bottomFullImg;
    private SeekBar seekBar;
    private FrameLayout tvLayout;
    private LinearLayout volumeLayout;
    private RemoteDevice selectedDevice;
    /**
     * Last known renderer volume. It is filled by VOLUME_GET and stepped by 5 within 0..100 by the
     * volume buttons.
     */
    private int volume;

    private TextView tvTitleTv, tvDeviceNameTv, tvDeviceStateTv, deviceSelectTv, deviceExitTv;

    private Drawable defImgDrawable, netErrorDrawable;

    private String studentName, subject, teacherName, className, grade;

    /**
     * True only between onCreate and the first onStart. It lets onStart skip the channel request
     * on first launch, because the startup chain sends that request once selfInfo arrives.
     */
    private boolean justCreated = false;
    private Handler mainHandler;
    /**
     * Message codes for mainHandler. They must stay distinct from one another and from the codes
     * 4, 5, 6 and 7 that ApiService replies are checked against on this same Handler.
     */
    private static final int HIDE_CONTROLS = 2016;
    private static final int GET_LIVE_RTMP_URL = 2017;
    private static final int SAVE_THUMBNAIL = 2018;
    private static final int CHECK_PLAYING_STATE = 2019;
    private static final int RETRY_VIDEO = 2020;
    /**
     * On receipt the activity finishes.
     */
    private static final int SERVER_CONNECTION_TIMEOUT = 1111;
    private TextView titleTv;
    private TextView subjectTv;
    private TextView classTeacherTv;
    private VideoView videoView;
    private ImageView backImg;
    private RelativeLayout titleLayout;
    private RelativeLayout bottomLayout;
    private ImageView controlImg;
    private ImageView fullScreenBtn;
    private TextView channelChangeTv;
    private PopupWindow channelPopup;
    private ImageView tvImg;
    private TextView teacherTv;
    private TextView computerTv;
    private TextView mainTv;
    /**
     * controlsVisible tracks the overlay and videoStopped lets onStop skip a second stopVideo.
     * playing picks play or stop icons and gates thumbnail capture in onPrepared.
     */
    private boolean controlsVisible = false;
    private boolean videoStopped = false;
    private boolean playing = false;
    private boolean fullscreen = false;
    /**
     * portraitHeight is taken from topLayout on the first fullscreen toggle, while the screen is
     * still portrait, and exitFullscreen restores it. heightMeasured keeps later toggles from
     * overwriting it with a landscape height.
     */
    private boolean heightMeasured = false;
    private ImageView lockIv;
    /**
     * While locked, taps on the video only show or hide the lock icon; the rest of the overlay
     * stays hidden.
     */
    private boolean locked = false;
    private ImageView screenShotIv;
    private boolean lockIconVisible = false;
    /**
     * True between SET_DEVICE and STOP_DEVICE. While it is set the screenshot button does nothing,
     * because local video is stopped.
     */
    private boolean projecting = false;
    private RelativeLayout loadingLayout;
    private ProgressBar loadingBar;
    private TextView loadingStateTv;
    private int portraitHeight;
    private RelativeLayout topLayout;
    private TextView liveTimeEndTv;

    private TvBottomDialog tvBottomDialog;
    private TvRightDialog tvRightDialog;
    private DlnaController upnpController;
    private AndroidUpnpService upnpService;
    private TextView emptyTv;
    /**
     * Message codes for tvHandler. Codes not posted in this class can only reach tvHandler through
     * the two dialogs and DlnaController, which are the objects given the handler.
     */
    private static final int SHOW_TV_DEVICES = 110;
    private static final int REFRESH_DEVICE = 117;
    private static final int SET_DEVICE = 111;
    private static final int MEDIA_SEEK = 112;
    private static final int PARSE_ERROR = 113;
    private static final int STOP_DEVICE = 114;
    private static final int DEVICE_LAUNCHER = 115;
    private static final int VOLUME_GET = 116;
    /**
     * Passed to every new adapter along with likeListener. This class only creates it.
     */
    private SparseArray<Integer> likedMap;
    private CheckListener likeListener;

    /**
     * liveInfo supplies the titles and the channel list. selfInfo supplies the SIP manager
     * settings and the cpsip target used by requestChannel and stopChannel.
     */
    private ChildLiveMsgInfo liveInfo;
    private List<HisiMsgInfo> channels;
    private MySelfMsgInfo selfInfo;
    /**
     * SIP control singleton, set up in initPlayerCallbacks. requestChannel and stopChannel reach
     * it only after checking selfInfo, which is assigned just before cpManager is created.
     */
    private SipControl cpManager;
    /**
     * SIP id of the channel last requested. switchChannel clears it, so requestChannel shows the
     * failure text when no channel of the new type exists.
     */
    private String sipUid;
    private String deviceType;
    private int screenWidth, screenHeight;
    private String channelQuality;
    private String areaIp;

    /**
     * Set from a successful SIP reply. startVideo opens it locally and SET_DEVICE sends it to the
     * chosen renderer.
     */
    public String rtmpUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_superintendent_play_detail);
        setStatusBar(getResources().getColor(R.color.black2), true);
        // Consumed and reset by the first onStart.
        justCreated = true;
        MengMuApp.getInstance().registerActivity(this);
        // Created without a Looper argument, so it binds to the main looper. Every reply, timer
        // and player event it receives is handled on the UI thread.
        mainHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (msg.what == HIDE_CONTROLS) {
                    hideControls();
                } else if (msg.what == GET_LIVE_RTMP_URL) {
                    LiveSipInfo info = (LiveSipInfo) msg.obj;
                    String method = info.getMethod();
                    String result_code = info.getResultCode();
                    String ret_url = info.getUrl();
                    if (method != null && method.equals("lubo_live_start")) {
                        if (result_code.equals("200")) {
                            if (ret_url != null) {
                                rtmpUrl = ret_url;
                                startVideo();
                            }
                        }
                    }
                } else if (msg.what == SAVE_THUMBNAIL) {
                    saveThumbnail();
                    mainHandler.sendEmptyMessageDelayed(SAVE_THUMBNAIL, 60 * 1000);
                } else if (msg.what == SERVER_CONNECTION_TIMEOUT) {
                    finish();
                } else if (msg.what == RETRY_VIDEO) {
                    startVideo();
                } else if (msg.what == 6) {
                    ChildLiveResultInfo result = (ChildLiveResultInfo) msg.obj;
                    if (result != null) {
                        if (result.getErrorCode() != 0) {
                            String error = result.getErrorMessage();
                            if (error != null) {
                                UiHelper.showToastOnce(H5PlayActivity.this, error);
                            }
                        } else {
                            liveInfo = result.getResult();
                            onInfoLoaded();
                        }
                    }
                } else if (msg.what == 7) {
                    String errorInfo = (String) msg.obj;
                    if (errorInfo != null) {
                        UiHelper.showToastOnce(H5PlayActivity.this, errorInfo);
                    }
                } else if (msg.what == 4) {
                    MySelfResultInfo result = (MySelfResultInfo) msg.obj;
                    if (result != null) {
                        if (result.getErrorCode() != 0) {
                            String error = result.getErrorMessage();
                            if (error != null) {
                                UiHelper.showToastOnce(H5PlayActivity.this, error);
                            }
                        } else {
                            selfInfo = result.getResult();
                            initPlayerCallbacks();
                            requestChannel("Student");
                        }
                    }
                } else if (msg.what == 5) {
                    String errorInfo = (String) msg.obj;
                    if (errorInfo != null) {
                        UiHelper.showToastOnce(H5PlayActivity.this, errorInfo);
                    }
                }
            }
        };
        // These static fields hold a single receiver each, so this instance replaces any earlier
        // one. onDestroy clears each field only if it still points here, which keeps a newer
        // instance's registration intact.
        VideoView.finishCallback = this;
        IjkPlayer.stateCallback = this;
        PlayerNative.callback = this;
        // Loads the screen size and the empty-state drawables before bindViews, ahead of any
        // comment request that reaches showEmptyState.
        initScreenSize();
        bindViews();
        // Binding starts the Cling UPnP service. upnpService and upnpController stay null until
        // onServiceConnected, and until then searchDevices does nothing.
        Intent bindIntent = new Intent(this, AndroidUpnpServiceImpl.class);
        bindService(bindIntent, serviceConnection, Context.BIND_AUTO_CREATE);

        // Reads the query parameters studentid, token, area_ip and video_quality from the launch
        // URI. Without a URI only a toast appears and no request is made.
        Uri uri = getIntent().getData();
        if (uri != null) {
            String stu_id = uri.getQueryParameter("studentid");
            token = uri.getQueryParameter("token");
            areaIp = uri.getQueryParameter("area_ip");
            channelQuality = uri.getQueryParameter("video_quality");
            if (!TextUtils.isEmpty(areaIp)) {
                if (!areaIp.startsWith("http://") && !areaIp.startsWith("https://")) {
                    areaIp = "http://" + areaIp;
                }
            }
            Log.e("h5_play", "onCreate: stuId=" + stu_id + " ,area_ip=" + areaIp);
            requestLive(stu_id);
        } else {
            UiHelper.showToastOnce(H5PlayActivity.this, "参数获取失败");
        }
    }

    /**
     * setBounds is needed because setCompoundDrawables, used by showEmptyState, draws nothing for
     * a drawable without bounds.
     */
    private void initDrawables() {
        defImgDrawable = getResources().getDrawable(R.mipmap.ic_def_img);
        netErrorDrawable = getResources().getDrawable(R.drawable.net_error);
        netErrorDrawable.setBounds(0, 0, netErrorDrawable.getIntrinsicWidth(), netErrorDrawable.getIntrinsicHeight());
        defImgDrawable.setBounds(0, 0, defImgDrawable.getIntrinsicWidth(), defImgDrawable.getIntrinsicHeight());
    }

    /**
     * First step of the startup chain; its reply arrives on mainHandler as what 6 or 7.
     * Integer.valueOf throws on a missing or non-numeric studentid, and the catch only logs it, so
     * no request is sent.
     */
    private void requestLive(String stu_id) {
        try {
            ApiService.getInstance().getChildLiveInfoH5(mainHandler, Integer.valueOf(stu_id), token, areaIp);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Second step of the startup chain, issued from onInfoLoaded. Its reply arrives on mainHandler
     * as what 4 or 5.
     */
    private void requestLiveInfo() {
        ApiService.getInstance().getMySelfInfoH5(mainHandler, token, areaIp);
    }

    /**
     * Sends a UPnP search and schedules DEVICE_LAUNCHER, whose handler calls this method again.
     * The search therefore repeats every 10 s while the service is bound, until onDestroy removes
     * the message.
     */
    private void searchDevices() {
        if (upnpService != null) {
            upnpService.getControlPoint().search();
            tvHandler.sendEmptyMessageDelayed(DEVICE_LAUNCHER, 10000);
        }
    }

    /**
     * Captured once, in the orientation current at creation. enterFullscreen uses screenHeight as
     * the landscape width, which is the long side only when the values were read in portrait.
     */
    private void initScreenSize() {
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
        initDrawables();
    }

    /**
     * Landscape hides the status bar with FLAG_FULLSCREEN. Portrait clears that flag and resets
     * the decor view's system UI flags to 0.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        View decorView = getWindow().getDecorView();
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            decorView.setSystemUiVisibility(0);
        }
    }

    /**
     * Copies the live fields once. If liveInfo is null, the views and requests below still run
     * with the previous values, such as a frontendId of 0. Comments load alongside the self-info
     * request.
     */
    private void onInfoLoaded() {
        if (liveInfo != null) {
            studentName = liveInfo.getStudentname();
            studentId = liveInfo.getStudentid();
            subject = liveInfo.getSubject();
            teacherName = liveInfo.getTeachername();
            frontendId = liveInfo.getFrontendid();
            className = liveInfo.getClassname();
            grade = liveInfo.getGrade();
            channels = liveInfo.getChannel();
        }
        setTitles();
        updateChannelButton();
        loadComments(1);
        requestLiveInfo();
    }

    /**
     * Must run before initComments and before any handler callback, since every view field used
     * later is assigned here.
     */
    private void bindViews() {
        topLayout = (RelativeLayout) findViewById(R.id.superintendent_detail_play_rl_top);
        subjectTv = (TextView) findViewById(R.id.subject_tv);
        titleTv = (TextView) findViewById(R.id.superintendent_detail_play_title_tv);
        videoView = (VideoView) findViewById(R.id.superintendent_detail_play_surface);
        backImg = (ImageView) findViewById(R.id.superintendent_detail_play_back_img);
        titleLayout = (RelativeLayout) findViewById(R.id.superintendent_detail_play_title_rl);
        bottomLayout = (RelativeLayout) findViewById(R.id.superintendent_detail_play_title_bot_rl);
        controlImg = (ImageView) findViewById(R.id.superintendent_detail_play_control_img);
        channelChangeTv = (TextView) findViewById(R.id.superintendent_detail_play_chn_change_tv);
        fullScreenBtn = (ImageView) findViewById(R.id.superintendent_detail_full_screen_img_btn);
        tvImg = (ImageView) findViewById(R.id.superintendent_detail_play_tv_img);
        emptyTv = (TextView) findViewById(R.id.iv_null);
        classTeacherTv = (TextView) findViewById(R.id.class_teacher_tv);

        loadingLayout = (RelativeLayout) findViewById(R.id.superintendent_loading_view_rl);
        loadingBar = (ProgressBar) findViewById(R.id.superintendent_loading_view_p_bar);
        loadingStateTv = (TextView) findViewById(R.id.superintendent_loading_view_state_tv);

        lockIv = (ImageView) findViewById(R.id.superintendent_lock_iv);
        screenShotIv = (ImageView) findViewById(R.id.superintendent_screen_shot_iv);

        tvLayout = (FrameLayout) findViewById(R.id.tv_rl);
        tvTitleBackImg = (ImageView) findViewById(R.id.tv_title_back_img);
        tvTitleTv = (TextView) findViewById(R.id.tv_title_tv);
        tvDeviceNameTv = (TextView) findViewById(R.id.tv_device_name_tv);
        tvDeviceStateTv = (TextView) findViewById(R.id.tv_device_state_tv);
        deviceSelectTv = (TextView) findViewById(R.id.tv_device_select_tv);
        deviceExitTv = (TextView) findViewById(R.id.tv_device_exit_tv);
        tvPlayImg = (ImageView) findViewById(R.id.tv_bottom_control_play_img);
        seekBar = (SeekBar) findViewById(R.id.tv_bottom_control_seek_bar);
        volumeUpImg = (ImageView) findViewById(R.id.tv_volume_up_img);
        volumeDownImg = (ImageView) findViewById(R.id.tv_volume_down_img);
        volumeLayout = (LinearLayout) findViewById(R.id.tv_volume_linear_layout);
        bottomFullImg = (ImageView) findViewById(R.id.tv_bottom_screen_full_img);

        liveTimeEndTv = (TextView) findViewById(R.id.live_time_end_tv);

    /* 评论 */
        recyclerView = (RecyclerView) findViewById(R.id.rv);
        refreshLayout = (RefreshLayout) findViewById(R.id.refreshLayout);
        sendEdit = (EditText) findViewById(R.id.et_send);
        sendBtn = (Button) findViewById(R.id.btn_send);
        // Disables the send button for the initially empty input before the text watcher is
        // attached.
        updateSendButton(sendEdit.getText().toString());
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        /* 为RecyclerView设置分割线 */
        DividerItemDecoration decoration = new DividerItemDecoration(this, DividerItemDecoration.VERTICAL);
        recyclerView.addItemDecoration(decoration);
        // Needs recyclerView, which is assigned above, to set the adapter.
        initComments();
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setOnRefreshLoadmoreListener(this);
        /* 评论 */

        bottomFullImg.setOnClickListener(this);
        tvTitleBackImg.setOnClickListener(this);
        deviceSelectTv.setOnClickListener(this);
        deviceExitTv.setOnClickListener(this);
        volumeDownImg.setOnClickListener(this);
        volumeUpImg.setOnClickListener(this);
        videoView.setOnClickListener(this);
        backImg.setOnClickListener(this);
        controlImg.setOnClickListener(this);
        channelChangeTv.setOnClickListener(this);
        fullScreenBtn.setOnClickListener(this);
        tvImg.setOnClickListener(this);
        sendBtn.setOnClickListener(this);

        lockIv.setOnClickListener(this);
        screenShotIv.setOnClickListener(this);

        sendEdit.addTextChangedListener(this);
        // The loading overlay and the projection panel with its controls start hidden. startVideo,
        // SET_DEVICE and VOLUME_GET reveal them later.
        loadingLayout.setVisibility(View.GONE);
        tvLayout.setVisibility(View.GONE);
        volumeLayout.setVisibility(View.GONE);
        seekBar.setVisibility(View.GONE);
        tvPlayImg.setVisibility(View.GONE);
    }

    /**
     * The combined "class-student" text set last replaces the plain student name written above.
     * Null class or student names become "" permanently, so with className null and studentName
     * "X" both titles read "-X".
     */
    private void setTitles() {
        if (studentName != null) {
            titleTv.setText(studentName);
            tvTitleTv.setText(studentName);
        }
        if (studentName != null) {
            titleTv.setText(studentName);
            tvTitleTv.setText(studentName);
        }
        if (subject != null) {
            subjectTv.setText(subject);
        }
        if (teacherName != null && !TextUtils.isEmpty(teacherName)) {
            classTeacherTv.setText(teacherName);
        }
        if (className == null) {
            className = "";
        }
        if (studentName == null) {
            studentName = "";
        }
        titleTv.setText(className + "-" + studentName);
        tvTitleTv.setText(className + "-" + studentName);
    }

    /**
     * Acts only for unset or "sd" quality. The prefix of the provider alias decides the switch
     * button: "3531A" shows it, and "3531", a null prefix or a null alias hides it. Any other
     * prefix leaves the layout default. deviceType set here is later read by requestChannel, which
     * runs after this in the startup chain.
     */
    private void updateChannelButton() {
        if ((TextUtils.isEmpty(channelQuality) || channelQuality.equals("sd")) && liveInfo != null) {
            String alias = liveInfo.getFrontend_provider();
            if (alias != null) {
                Log.e("deviceType", "deviceType: " + alias);
                deviceType = StringUtils.extractPrefix(alias);
                if (deviceType != null) {
                    if (deviceType.equals("3531A")) {
                        channelChangeTv.setVisibility(View.VISIBLE);
                    } else if (deviceType.equals("3531")) {
                        channelChangeTv.setVisibility(View.GONE);
                    }
                } else {
                    channelChangeTv.setVisibility(View.GONE);
                }
            } else {
                channelChangeTv.setVisibility(View.GONE);
            }
        }
    }

    /* 评论 */
    private RecyclerView recyclerView;
    private RefreshLayout refreshLayout;
    private EditText sendEdit;
    private Button sendBtn;
    private BaseRecyclerAdapter<SuperintendentCommentBean> commentAdapter;
    private CheckBox likeCheckBox;
    /**
     * page is 1-based. onLoadmore advances it and clamps it to totalPage, the count from the last
     * list reply.
     */
    private int page = 1;
    private int totalPage;
    /**
     * commentId, selectedPosition and likeCheckBox record the most recent like tap. The like and
     * unlike handlers read these fields rather than the request, so a reply is applied to whatever
     * row was tapped last.
     */
    private int commentId;
    private boolean loadingMore = false;
    private List<SuperintendentCommentBean> comments = new ArrayList<>();
    private String addCommentRequest, getCommentsRequest, likeRequest, dislikeRequest;
    /**
     * Session token from the launch URI, sent with every API call.
     */
    private String token;
    private int selectedPosition;

    /**
     * Creates a new adapter over the shared comments list and a new likedMap on every call. The
     * list reply handler calls this again after appending, so every row is rebound instead of
     * notifying the old adapter.
     */
    private void initComments() {
        likedMap = new SparseArray<>();
        likeListener = new CheckListener() {
            @Override
            public void onItemClick(View view, int position, boolean isChecked) {
                likeCheckBox = (CheckBox) view;
                // Guards against a tap arriving while the list is empty; the position is otherwise
                // trusted to be within comments.
                if (comments.size() > 0) {
                    commentId = comments.get(position).getId();
                    if (isChecked) {
                        likeComment();
                    } else {
                        dislikeComment();
                    }
                }
            }
        };

        commentAdapter = new BaseRecyclerAdapter<SuperintendentCommentBean>(comments, R.layout.item_comment_superintendent, likeListener, likedMap) {
            @Override
            protected void onBindViewHolder(final SmartViewHolder holder, final SuperintendentCommentBean model, final int position) {
                if (model != null) {
                    final CheckBox likeBox = (CheckBox) holder.findChild(R.id.tv_zan);
                    bindComment(holder, model, likeBox);
                    likeBox.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            selectedPosition = position;
                            if (likeListener != null) {
                                likeListener.onItemClick(v, position, likeBox.isChecked());
                            }
                        }
                    });
                }
            }
        };
        recyclerView.setAdapter(commentAdapter);
    }

    /**
     * 发表评论
     */
    private void sendComment(String content) {
        CommentLiveAdd comment = new CommentLiveAdd(frontendId, content);
        Log.e("btn_send", "addComments: content=" + content);
        addCommentRequest = JsonUtils.getInstance().toJson(new BaseBean("Supervise.addLiveComment", token, comment));
        if (UiHelper.isNetworkAvailable(this)) {
            ApiService.getInstance().postAddLiveCommentH5(addCommentRequest, commentHandler, areaIp);
        } else {
            UiHelper.showToast(this, R.string.no_net);
        }
    }

    /**
     * what 0 carries the add-comment result and what 1 a transport error text. A successful add
     * clears the list and reloads page 1.
     */
    private Handler commentHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    BeanAddLiveCommentResult commentResult = (BeanAddLiveCommentResult) msg.obj;
                    if (commentResult.getErrorCode() == 0) {
                        comments.clear();
                        page = 1;
                        loadComments(page);
                    } else {
                        UiHelper.showToastOnce(H5PlayActivity.this, commentResult.getErrorMessage());
                    }
                    break;
                case 1:
                    String error = (String) msg.obj;
                    UiHelper.showToastOnce(H5PlayActivity.this, error);
                    break;
            }
        }
    };

    /**
     * 获取评论列表
     */
    private void loadComments(int index) {
        SuperintendentCommentReq req = new SuperintendentCommentReq(frontendId, index, 5);
        getCommentsRequest = JsonUtils.getInstance().toJson(new BaseBean("Supervise.getLiveComments", token, req));
        if (UiHelper.isNetworkAvailable(this)) {
            showEmptyState(true, "");
            ApiService.getInstance().postSuperintendentCommentsH5(getCommentsRequest, commentsHandler, areaIp);
        } else {
            showEmptyState(false, "无网络");
        }
    }

    /**
     * Appends each page to comments. Callers clear the list before requesting page 1, so it grows
     * by at most 5 entries per page.
     */
    private Handler commentsHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    BeanSuperintendentCommentsListResult listResult = (BeanSuperintendentCommentsListResult) msg.obj;
                    if (listResult != null) {
                        if (listResult.getErrorCode() == 0) {
                            ResultSuperintendentComments result = listResult.getResult();
                            if (result != null) {
                                totalPage = result.getTotal_page();
                                List<SuperintendentCommentBean> list = result.getList();
                                if (list != null && list.size() > 0) {
                                    int oldSize = comments.size();
                                    comments.addAll(list);
                                    // When paging, it scrolls to the last item of the previous
                                    // pages. For example, with 5 comments loaded and 5 more
                                    // arriving, it scrolls to index 4.
                                    if (loadingMore && oldSize > 0) {
                                        recyclerView.scrollToPosition(oldSize - 1);
                                    }
                                }
                                /* 有评论的时候 */
                                if (comments != null && comments.size() > 0) {
                                    showEmptyState(true, "");
                                    // Rebuilds the adapter so the appended rows are displayed.
                                    initComments();
                                } else {
                                    /* 没有课程 */
                                    showEmptyState(false, getResources().getString(R.string.no_course));
                                }
                            } else {
                                /* 没有课程 */
                                showEmptyState(false, getResources().getString(R.string.no_course));
                            }
                        } else {
                            // A server error text is shown in the empty hint, replacing the list.
                            showEmptyState(false, listResult.getErrorMessage());
                        }
                    } else {
                        /* 没有课程 */
                        showEmptyState(false, getResources().getString(R.string.no_course));
                    }
                    break;
                case 1:
                    String error = (String) msg.obj;
                    UiHelper.showToastOnce(H5PlayActivity.this, error);
                    break;
            }
        }
    };

    /**
     * 清空输入框
     */
    private void clearInput() {
        sendEdit.setText("");
    }

    /**
     * 显示空状态提示
     */
    private void showEmptyState(boolean have, String state) {
        emptyTv.setVisibility(have ? View.GONE : View.VISIBLE);
        if (have) {
            recyclerView.setAlpha(1);
        } else {
            recyclerView.setAlpha(0);
        }
        if (!have) {
            emptyTv.setText(state);
            if (state.equals("无网络")) {
                emptyTv.setCompoundDrawables(null, netErrorDrawable, null, null);
            } else {
                emptyTv.setCompoundDrawables(null, defImgDrawable, null, null);
            }
        }
    }

    /**
     * 将服务器返回过来的resultList对应值，赋值给adapter需要的值
     */
    private void bindComment(SmartViewHolder holder, SuperintendentCommentBean model, CheckBox likeBox) {
        if (model.getIs_like().equals("1")) {
            likeBox.setChecked(true);
        } else {
            likeBox.setChecked(false);
        }
        holder.setText(R.id.tv_name, model.getNickname());
        holder.setText(R.id.tv_date, model.getCreate_time());
        holder.setText(R.id.tv_zan, "" + model.getLike_count());
        holder.setText(R.id.tv_content, model.getContent());
        holder.setImageUrl(R.id.iv, model.getAvatar());
    }

    /**
     * 取消点赞
     */
    private void dislikeComment() {
        dislikeRequest = JsonUtils.getInstance().toJson(new BaseBean("Supervise.dislikeComment", token, new LikeCommentLive(commentId)));
        if (UiHelper.isNetworkAvailable(this)) {
            ApiService.getInstance().postLikeLiveCommentH5(dislikeRequest, unlikeHandler, areaIp);
        } else {
            UiHelper.showToast(this, R.string.no_net);
        }
    }

    /**
     * On success the box is set unchecked, and its count and the model are updated so a later
     * rebind shows the same state. A transport failure re-checks the box, undoing the tap. A
     * server error only shows the message and leaves the box as tapped.
     */
    private Handler unlikeHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    AddLikeResult result = (AddLikeResult) msg.obj;
                    if (result.getErrorCode() == 0) {
                        likeCheckBox.setChecked(false);
                        if (result.getResult() != null) {
                            likeCheckBox.setText("" + result.getResult().getLike_num());
                            comments.get(selectedPosition).setIs_like("0");
                            comments.get(selectedPosition).setLike_count(result.getResult().getLike_num());
                        }
                    } else {
                        UiHelper.showToastOnce(H5PlayActivity.this, result.getErrorMessage());
                    }
                    break;
                case 1:
                    likeCheckBox.setChecked(true);
                    String error = (String) msg.obj;
                    UiHelper.showToastOnce(H5PlayActivity.this, error);
                    break;
            }
        }
    };

    /**
     * 点赞
     */
    private void likeComment() {
        // Builds the "Supervise.likeComment" request for the commentId recorded by the last tap.
        // The reply goes to likeHandler.
        likeRequest = JsonUtils.getInstance().toJson(new BaseBean("Supervise.likeComment", token, new LikeCommentLive(commentId)));
        if (UiHelper.isNetworkAvailable(this)) {
            ApiService.getInstance().postLikeLiveCommentH5(likeRequest, likeHandler, areaIp);
        } else {
            UiHelper.showToast(this, R.string.no_net);
        }
    }

    /**
     * Mirror of unlikeHandler. Success marks the row liked with the server's count, and a
     * transport failure unchecks the box again.
     */
    private Handler likeHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    AddLikeResult result = (AddLikeResult) msg.obj;
                    if (result.getErrorCode() == 0) {
                        likeCheckBox.setChecked(true);
                        if (result.getResult() != null) {
                            likeCheckBox.setText("" + result.getResult().getLike_num());
                            comments.get(selectedPosition).setIs_like("1");
                            comments.get(selectedPosition).setLike_count(result.getResult().getLike_num());
                        }
                    } else {
                        UiHelper.showToastOnce(H5PlayActivity.this, "" + result.getErrorMessage());
                    }
                    break;
                case 1:
                    likeCheckBox.setChecked(false);
                    String error = (String) msg.obj;
                    UiHelper.showToastOnce(H5PlayActivity.this, error);
                    break;
            }
        }
    };
    /* 评论 */

    private void initPlayerCallbacks() {
        PlayerNative.callback = this;
        if (selfInfo != null) {
            cpManager = SipControl.getInstance();
            cpManager.init(selfInfo.getCpip(), selfInfo.getCpport(), selfInfo.getDomain(), selfInfo.getCpsip());
        }
    }

    /**
     * Takes the SIP id of the first channel whose type name equals type. Unless the stored
     * "VideoIsHeight" flag is true, the id is passed through adjustSipAddress, with the flag
     * argument true only for device type "3531A". The start XML goes to cpsip, and its reply comes
     * back through onMessage. A missing selfInfo, cpsip, channel list or matching channel shows
     * the failure text instead.
     */
    private void requestChannel(String type) {
        if (selfInfo != null && selfInfo.getCpsip() != null) {
            if (channels != null) {
                for (HisiMsgInfo model : channels) {
                    String typeName = model.getType_name();
                    if (typeName != null && typeName.equals(type)) {
                        sipUid = model.getSip_uid();
                        boolean videoIsHeight = SharedPreferenceHelper.getInstance().getBoolean("VideoIsHeight", false);
                        if (!videoIsHeight) {
                            if (deviceType != null && deviceType.equals("3531A")) {
                                sipUid = StringUtils.adjustSipAddress(sipUid, true);
                            } else {
                                sipUid = StringUtils.adjustSipAddress(sipUid, false);
                            }
                        }
                        break;
                    }
                }
                if (sipUid != null) {
                    cpManager.sendExchangeInfo(selfInfo.getCpsip(), SipXmlUtils.createStartLiveXml(frontendId, "test", sipUid, "lubo_live_start"));
                } else {
                    loadingStateTv.setText(getResources().getString(R.string.channel_request_fail));
                }
            } else {
                loadingStateTv.setText(getResources().getString(R.string.channel_request_fail));
            }
        } else {
            loadingStateTv.setText(getResources().getString(R.string.channel_request_fail));
        }
    }

    private void releaseResources() {
    }

    /**
     * Sends the same XML as requestChannel but with method "lubo_live_stop", for the current
     * sipUid.
     */
    private void stopChannel() {
        if (selfInfo != null && selfInfo.getCpsip() != null) {
            cpManager.sendExchangeInfo(selfInfo.getCpsip(), SipXmlUtils.createStartLiveXml(frontendId, "test", sipUid, "lubo_live_stop"));
        }
    }

    /**
     * Needs rtmpUrl from a SIP reply; without it only a toast appears. The loading overlay stays
     * until onPrepared or the buffering end hides it. The control icon becomes stop, sized for the
     * current mode.
     */
    private void startVideo() {
        liveTimeEndTv.setVisibility(View.GONE);
        if (rtmpUrl == null) {
            UiHelper.showToast(this, R.string.live_video_failed_loading);
        } else {
            loadingLayout.setVisibility(View.VISIBLE);
            loadingStateTv.setText(getResources().getString(R.string.video_hard_loading));
            if (fullscreen) {
                controlImg.setImageResource(R.drawable.stop_big);
            } else {
                controlImg.setImageResource(R.drawable.stop);
            }
            Log.e("requestLive", "startVideo: rtmpUrl=" + rtmpUrl);
            videoView.setArguements(false, true, true);
            videoView.openVideo(this, Uri.parse(rtmpUrl));
            videoStopped = false;
            playing = true;
        }
    }

    /**
     * Removes SAVE_THUMBNAIL and CHECK_PLAYING_STATE so neither fires after the player is closed.
     * It also sets the flags that let onStop and the play button know playback has ended.
     */
    private void stopVideo() {
        mainHandler.removeMessages(SAVE_THUMBNAIL);
        videoView.setBackgroundColor(Color.BLACK);
        if (fullscreen) {
            controlImg.setImageResource(R.drawable.play_big);
        } else {
            controlImg.setImageResource(R.drawable.play);
        }
        loadingLayout.setVisibility(View.GONE);
        videoView.closeVideo();
        videoStopped = true;
        playing = false;
        mainHandler.removeMessages(CHECK_PLAYING_STATE);
    }

    /**
     * On a return from the background the channel is requested again, because onStop sent the stop
     * request. The first start skips this since the startup chain issues the request.
     */
    @Override
    protected void onStart() {
        super.onStart();
        if (!justCreated) {
            requestChannel("Student");
        }
        showControls();
        justCreated = false;
    }

    /**
     * Discards pending replies on these three handlers, so a response that arrives while paused is
     * never applied. This also cancels a screenshot scan posted on commentsHandler.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (commentsHandler != null) {
            commentsHandler.removeCallbacksAndMessages(null);
        }
        if (commentHandler != null) {
            commentHandler.removeCallbacksAndMessages(null);
        }
        if (likeHandler != null) {
            likeHandler.removeCallbacksAndMessages(null);
        }
        mainHandler.removeMessages(CHECK_PLAYING_STATE);
    }

    /**
     * Stops local playback and any pending retry, then tells the server to stop the stream.
     * onStart requests it again.
     */
    @Override
    protected void onStop() {
        if (!videoStopped) {
            stopVideo();
        }
        mainHandler.removeMessages(RETRY_VIDEO);
        stopChannel();
        super.onStop();
    }

    /**
     * Unregisters the static callbacks and the registry listener, ends the repeating device search
     * and unbinds the service bound in onCreate.
     */
    @Override
    protected void onDestroy() {
        releaseResources();
        super.onDestroy();
        mainHandler.removeCallbacksAndMessages(null);
        if (VideoView.finishCallback == this) {
            VideoView.finishCallback = null;
        }
        if (IjkPlayer.stateCallback == this) {
            IjkPlayer.stateCallback = null;
        }
        if (PlayerNative.callback == this) {
            PlayerNative.callback = null;
        }
        tvHandler.removeMessages(DEVICE_LAUNCHER);
        if (upnpService != null && registryListener != null) {
            upnpService.getRegistry().removeListener(registryListener);
        }
        unbindService(serviceConnection);
    }

    /**
     * Each call restarts the 5 s auto-hide timer, so controls disappear 5 s after the last call.
     */
    private void showControls() {
        titleLayout.setVisibility(View.VISIBLE);
        bottomLayout.setVisibility(View.VISIBLE);
        lockIv.setVisibility(View.VISIBLE);
        screenShotIv.setVisibility(View.VISIBLE);
        controlsVisible = true;
        mainHandler.removeMessages(HIDE_CONTROLS);
        mainHandler.sendEmptyMessageDelayed(HIDE_CONTROLS, 5000);
    }

    /**
     * The channel popup is dismissed along with the controls.
     */
    private void hideControls() {
        titleLayout.setVisibility(View.GONE);
        bottomLayout.setVisibility(View.GONE);
        lockIv.setVisibility(View.GONE);
        screenShotIv.setVisibility(View.GONE);
        controlsVisible = false;
        if (channelPopup != null) {
            channelPopup.dismiss();
        }
    }

    /**
     * Created once and reused. Both dialogs get tvHandler, so a device picked in either arrives
     * there.
     */
    private void showTvDialog() {
        if (tvBottomDialog == null) {
            tvBottomDialog = new TvBottomDialog(this, tvHandler);
        }
        tvBottomDialog.show();
    }

    /**
     * The right-hand dialog is used in fullscreen; setSize is called after show.
     */
    private void showRightDialog() {
        if (tvRightDialog == null) {
            tvRightDialog = new TvRightDialog(this, tvHandler);
        }
        tvRightDialog.show();
        tvRightDialog.setSize();
    }

    /**
     * The y offset places the popup directly above the button. For a 40 px button the popup is 120
     * px tall and starts 160 px above the button's bottom, so its bottom meets the button's top. A
     * second call while it is showing closes it.
     */
    private void showChannelPopup(int width, int height) {
        if (channelPopup != null) {
            if (channelPopup.isShowing()) {
                channelPopup.dismiss();
            } else {
                channelPopup.showAsDropDown(channelChangeTv, 0, -(height * 4));//以某个控件的x和y的偏移量位置开始显示窗口
            }
        } else {
            // createChannelPopup already shows the popup; the second showAsDropDown after it
            // reaches a window that is already showing.
            createChannelPopup(width, height);
            channelPopup.showAsDropDown(channelChangeTv, 0, -(height * 4));//以某个控件的x和y的偏移量位置开始显示窗口
        }
    }

    /**
     * Inflates the three channel rows, which route clicks to onClick. The window is as wide as the
     * button and three button heights tall.
     */
    private void createChannelPopup(int width, int height) {
        View contentView = LayoutInflater.from(this).inflate(R.layout.popup_window_chn_change_view, null);
        teacherTv = (TextView) contentView.findViewById(R.id.superintendent_detail_play_chn_change_teacher_tv);
        computerTv = (TextView) contentView.findViewById(R.id.superintendent_detail_play_chn_change_computer_tv);
        mainTv = (TextView) contentView.findViewById(R.id.superintendent_detail_play_chn_change_main_tv);
        teacherTv.setOnClickListener(this);
        computerTv.setOnClickListener(this);
        mainTv.setOnClickListener(this);
        channelPopup = new PopupWindow(contentView, width, height * 3);
        channelPopup.showAsDropDown(channelChangeTv, 0, -(height * 4));//以某个控件的x和y的偏移量位置开始显示窗口
    }

    /**
     * Locks landscape and sizes both the player area and the projection panel to the swapped
     * screen dimensions, so they fill the rotated screen.
     */
    private void enterFullscreen() {
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(topLayout.getLayoutParams());
        params.width = screenHeight;
        params.height = screenWidth;
        topLayout.setLayoutParams(params);

        RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(tvLayout.getLayoutParams());
        params2.width = screenHeight;
        params2.height = screenWidth;
        tvLayout.setLayoutParams(params2);

        applyFullscreenIcons();

        fullscreen = true;
    }

    /**
     * Restores the portrait width and the height measured in toggleFullscreen. Every path here
     * requires fullscreen to be true, which only toggleFullscreen sets after measuring.
     */
    private void exitFullscreen() {
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(topLayout.getLayoutParams());
        params.width = screenWidth;
        params.height = portraitHeight;
        topLayout.setLayoutParams(params);

        RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(tvLayout.getLayoutParams());
        params2.width = screenWidth;
        params2.height = portraitHeight;
        tvLayout.setLayoutParams(params2);

        applyNormalIcons();

        fullscreen = false;
    }

    /**
     * Swaps in the large icon set and an 18 sp text size. The control and lock icons follow the
     * current playing and locked state.
     */
    private void applyFullscreenIcons() {
        backImg.setImageResource(R.drawable.back_white_big);
        tvTitleBackImg.setImageResource(R.drawable.back_white_big);

        tvImg.setImageResource(R.drawable.tv_big);
        if (playing) {
            controlImg.setImageResource(R.drawable.stop_big);
        } else {
            controlImg.setImageResource(R.drawable.play_big);
        }
        fullScreenBtn.setImageResource(R.drawable.screen_exit_big);
        bottomFullImg.setImageResource(R.drawable.screen_exit_big);
        if (locked) {
            lockIv.setImageResource(R.drawable.lock_screen_big);
        } else {
            lockIv.setImageResource(R.drawable.unlock_screen_big);
        }
        screenShotIv.setImageResource(R.drawable.screenshot_big);
        titleTv.setTextSize(18);
        tvTitleTv.setTextSize(18);
        tvDeviceNameTv.setTextSize(18);
        tvDeviceStateTv.setTextSize(18);
        deviceSelectTv.setTextSize(18);
        deviceExitTv.setTextSize(18);
    }

    /**
     * The portrait counterpart of applyFullscreenIcons, using the normal icons and a 16 sp text
     * size.
     */
    private void applyNormalIcons() {
        backImg.setImageResource(R.drawable.back_white);
        tvTitleBackImg.setImageResource(R.drawable.back_white);

        tvImg.setImageResource(R.drawable.tv);
        if (playing) {
            controlImg.setImageResource(R.drawable.stop);
        } else {
            controlImg.setImageResource(R.drawable.play);
        }
        fullScreenBtn.setImageResource(R.drawable.full_screen);
        bottomFullImg.setImageResource(R.drawable.full_screen);
        if (locked) {
            lockIv.setImageResource(R.drawable.lock_screen);
        } else {
            lockIv.setImageResource(R.drawable.unlock_screen);
        }
        screenShotIv.setImageResource(R.drawable.screenshot);
        titleTv.setTextSize(16);
        tvTitleTv.setTextSize(16);
        tvDeviceNameTv.setTextSize(16);
        tvDeviceStateTv.setTextSize(16);
        deviceSelectTv.setTextSize(16);
        deviceExitTv.setTextSize(16);
    }

    /**
     * In fullscreen, Back returns to portrait instead of closing the activity.
     */
    @Override
    public void onBackPressed() {
        if (fullscreen) {
            exitFullscreen();
        } else {
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Starts a device search and opens the picker that fits the mode. Controls hide after
            // 3 s here instead of the usual 5 s.
            case R.id.superintendent_detail_play_tv_img:
                mainHandler.removeMessages(HIDE_CONTROLS);
                mainHandler.sendEmptyMessageDelayed(HIDE_CONTROLS, 3000);
                searchDevices();
                if (fullscreen) {
                    showRightDialog();
                } else {
                    showTvDialog();
                }
                break;
            case R.id.tv_title_back_img:
                if (fullscreen) {
                    exitFullscreen();
                } else {
                    finish();
                }
                break;
            case R.id.tv_bottom_screen_full_img:
                toggleFullscreen();
                break;
            case R.id.tv_device_select_tv:
                if (fullscreen) {
                    showRightDialog();
                } else {
                    showTvDialog();
                }
                break;
            case R.id.tv_device_exit_tv:
                // Ends projection; STOP_DEVICE then brings back local playback.
                stopProjection();
                break;
            case R.id.superintendent_detail_play_control_img:
                mainHandler.removeMessages(HIDE_CONTROLS);
                mainHandler.sendEmptyMessageDelayed(HIDE_CONTROLS, 5000);
                // Toggles local playback based on playing.
                if (playing) {
                    stopVideo();
                } else {
                    startVideo();
                }
                break;
            // Steps of 5 clamped to 0..100; at 97 a press sends 100. These buttons sit in
            // volumeLayout, which is shown only after VOLUME_GET for a selected device.
            case R.id.tv_volume_up_img:
                volume = volume + 5;
                if (volume > 100) {
                    volume = 100;
                }
                upnpController.setVolume(volume, 1, selectedDevice);
                break;
            case R.id.tv_volume_down_img:
                volume = volume - 5;
                if (volume < 0) {
                    volume = 0;
                }
                upnpController.setVolume(volume, 1, selectedDevice);
                break;
            case R.id.superintendent_detail_play_back_img:
                if (fullscreen) {
                    exitFullscreen();
                } else {
                    finish();
                }
                break;
            case R.id.superintendent_detail_full_screen_img_btn:
                toggleFullscreen();
                break;
            // The tapped popup row and the button swap labels, so the button names the active
            // channel and the popup lists the others. The new label then selects the channel.
            case R.id.superintendent_detail_play_chn_change_main_tv:
                String chn = mainTv.getText().toString();
                String current2 = channelChangeTv.getText().toString();
                mainTv.setText(current2);
                channelChangeTv.setText(chn);
                switchChannel(chn);
                break;
            case R.id.superintendent_detail_play_chn_change_computer_tv:
                String chn2 = computerTv.getText().toString();
                String current = channelChangeTv.getText().toString();
                computerTv.setText(current);
                channelChangeTv.setText(chn2);
                switchChannel(chn2);
                break;
            case R.id.superintendent_detail_play_chn_change_teacher_tv:
                String chn3 = teacherTv.getText().toString();
                String current3 = channelChangeTv.getText().toString();
                teacherTv.setText(current3);
                channelChangeTv.setText(chn3);
                switchChannel(chn3);
                break;
            case R.id.superintendent_detail_play_chn_change_tv:
                mainHandler.removeMessages(HIDE_CONTROLS);
                mainHandler.sendEmptyMessageDelayed(HIDE_CONTROLS, 5000);
                showChannelPopup(channelChangeTv.getWidth(), channelChangeTv.getHeight());
                break;
            // Restarts the 5 s hide timer. When locked the tap only toggles the lock icon;
            // otherwise it toggles the whole overlay.
            case R.id.superintendent_detail_play_surface:
                mainHandler.removeMessages(HIDE_CONTROLS);
                mainHandler.sendEmptyMessageDelayed(HIDE_CONTROLS, 5000);
                if (locked) {
                    if (lockIconVisible) {
                        lockIv.setVisibility(View.GONE);
                        lockIconVisible = false;
                    } else {
                        lockIv.setVisibility(View.VISIBLE);
                        lockIconVisible = true;
                    }
                } else {
                    if (controlsVisible) {
                        hideControls();
                    } else {
                        showControls();
                    }
                }
                break;
            // Unlocking brings the controls back. Locking hides them but leaves the lock icon
            // visible so the screen can be unlocked.
            case R.id.superintendent_lock_iv:
                if (locked) {
                    showControls();
                    if (fullscreen) {
                        lockIv.setImageResource(R.drawable.unlock_screen_big);
                    } else {
                        lockIv.setImageResource(R.drawable.unlock_screen);
                    }
                    screenShotIv.setVisibility(View.VISIBLE);
                    locked = false;
                } else {
                    hideControls();
                    if (fullscreen) {
                        lockIv.setImageResource(R.drawable.lock_screen_big);
                    } else {
                        lockIv.setImageResource(R.drawable.lock_screen);
                    }
                    lockIv.setVisibility(View.VISIBLE);
                    screenShotIv.setVisibility(View.GONE);
                    locked = true;
                }
                break;
            // The file name carries the current millisecond time, so each shot gets its own file.
            // The media scan is posted on commentsHandler one second later, so onPause cancels a
            // scan that is still pending.
            case R.id.superintendent_screen_shot_iv:
                if (!projecting) {
                    mainHandler.removeMessages(HIDE_CONTROLS);
                    mainHandler.sendEmptyMessageDelayed(HIDE_CONTROLS, 5000);
                    File tempDirFile = new File(AppConstants.CAMERA_DIR);
                    if (!tempDirFile.exists()) {
                        tempDirFile.mkdirs();
                    }
                    long currentTimestamp = System.currentTimeMillis();
                    final String imageShot = AppConstants.CAMERA_DIR + "mengmu" + currentTimestamp + ".png";
                    Log.e("screenShot", "onClick: imageShot=" + imageShot);
                    videoView.screenShot(imageShot, 0, 0, this, true);
                    commentsHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            scanMediaFile(imageShot);
                        }
                    }, 1000);
                }
                break;
            // updateSendButton runs on the trimmed text, so whitespace-only input such as "   "
            // disables the button and nothing is sent. clearInput then fires afterTextChanged,
            // which disables the button again.
            case R.id.btn_send:
                String comment = sendEdit.getText().toString().trim();
                updateSendButton(comment);
                hideKeyboard();
                if (sendBtn.isEnabled()) {
                    clearInput();
                    sendComment(comment);
                }
                break;
        }
    }

    /**
     * 保存视频截图
     */
    private void saveThumbnail() {
        File tempDirFile = new File(AppConstants.THUMBNAIL_DIR);
        if (!tempDirFile.exists()) {
            tempDirFile.mkdirs();
        }
        String imageShot = AppConstants.THUMBNAIL_DIR + "student" + studentId + ".png";
        videoView.screenShot(imageShot, 0, 0, this, false);
        Log.e("thumbnail", "screen_shot: imageShot=" + imageShot);
    }

    /**
     * Broadcasts a media-scanner request so the saved image can appear in media apps.
     */
    private void scanMediaFile(String pathName) {
        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        Uri uri = Uri.fromFile(new File(pathName));
        if (uri != null) {
            intent.setData(uri);
            sendBroadcast(intent);
        }
    }

    /**
     * toggleSoftInput toggles the keyboard rather than only hiding it. isActive limits the call to
     * when an input method is in use.
     */
    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        if (imm.isActive()) {
            imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * Posts STOP_DEVICE before sending the stop. Its handler runs later on the main thread, hides
     * the panel and restarts local playback.
     */
    private void stopProjection() {
        if (upnpController != null && selectedDevice != null) {
            tvHandler.sendEmptyMessage(STOP_DEVICE);
            upnpController.stop(selectedDevice);
        }
    }

    /**
     * Once connected it listens for registry changes and creates the controller that reports to
     * tvHandler. A disconnect only drops upnpService, which stops further searches.
     */
    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            upnpService = (AndroidUpnpService) service;
            upnpService.getRegistry().addListener(registryListener);
            upnpController = new DlnaController(upnpService, H5PlayActivity.this, tvHandler, 1);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            upnpService = null;
        }
    };

    /**
     * Cling calls these off the main thread. devices is a CopyOnWriteArrayList, and UI refreshes
     * are posted to tvHandler rather than done here.
     */
    private RegistryListener registryListener = new RegistryListener() {

        @Override
        public void remoteDeviceDiscoveryStarted(Registry registry, RemoteDevice device) {
        }

        @Override
        public void remoteDeviceDiscoveryFailed(Registry registry, RemoteDevice device, Exception ex) {
        }

        @Override
        public void remoteDeviceAdded(Registry registry, RemoteDevice device) {
            Log.e("dlna_devices", "remoteDeviceAdded: " + device.getDetails().getFriendlyName());
            addDevice(device);
        }

        @Override
        public void remoteDeviceUpdated(Registry registry, RemoteDevice device) {
            addDevice(device);
        }

        @Override
        public void remoteDeviceRemoved(Registry registry, RemoteDevice device) {
            // Refreshes the dialogs only when the device was actually listed.
            if (devices.contains(device)) {
                devices.remove(device);
                tvHandler.sendEmptyMessage(SHOW_TV_DEVICES);
            }
        }

        @Override
        public void localDeviceAdded(Registry registry, LocalDevice device) {
        }

        @Override
        public void localDeviceRemoved(Registry registry, LocalDevice device) {
        }

        @Override
        public void beforeShutdown(Registry registry) {
        }

        @Override
        public void afterShutdown() {
        }
    };
    /**
     * Renderers shown in the dialogs. It is kept free of duplicates by addDevice and cleared by
     * REFRESH_DEVICE.
     */
    private List<RemoteDevice> devices = new CopyOnWriteArrayList<>();

    /**
     * Parses the SIP XML text and posts the result to mainHandler. Whatever thread this runs on,
     * GET_LIVE_RTMP_URL handling touches views only on the main thread.
     */
    @Override
    public void onMessage(String s) {
        if (s != null) {
            LiveSipInfo info = SipXmlUtils.parseLiveInfo(StringUtils.toInputStream(s));
            Message msg = new Message();
            msg.what = GET_LIVE_RTMP_URL;
            msg.obj = info;
            mainHandler.sendMessage(msg);
        }
    }

    /**
     * Drives device listing and projection state. It runs on the main thread because it was
     * created there.
     */
    private Handler tvHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case SHOW_TV_DEVICES:
                    if (tvBottomDialog != null) {
                        tvBottomDialog.reflushData(devices);
                    }
                    if (tvRightDialog != null) {
                        tvRightDialog.reflushData(devices);
                    }
                    break;
                // Clears the list and runs a search at once. Removing DEVICE_LAUNCHER first keeps
                // only one repeating search cycle scheduled.
                case REFRESH_DEVICE:
                    if (devices != null) {
                        devices.clear();
                    }
                    tvHandler.removeMessages(DEVICE_LAUNCHER);
                    tvHandler.sendEmptyMessage(DEVICE_LAUNCHER);
                    break;
                // Projects rtmpUrl to the chosen renderer and asks for its volume, then stops
                // local playback. The panel opens even without rtmpUrl, showing the failure text.
                case SET_DEVICE:
                    selectedDevice = (RemoteDevice) msg.obj;
                    if (rtmpUrl != null) {
                        upnpController.setMediaUri(rtmpUrl, "NOT_IMPLEMENTED");
                        upnpController.play(selectedDevice);
                        tvDeviceStateTv.setText(getResources().getString(R.string.launchering));
                    } else {
                        tvDeviceStateTv.setText(getResources().getString(R.string.screen_project_failed));
                    }
                    tvLayout.setVisibility(View.VISIBLE);
                    String deviceName = selectedDevice.getDetails().getFriendlyName();
                    if (deviceName != null) {
                        tvDeviceNameTv.setText(deviceName);
                    }
                    upnpController.queryVolume(1, selectedDevice);
                    stopVideo();
                    projecting = true;
                    break;
                // Reported during projection; it restarts CHECK_PLAYING_STATE and shows the
                // projecting text.
                case MEDIA_SEEK:
                    mainHandler.removeMessages(CHECK_PLAYING_STATE);
                    mainHandler.sendEmptyMessage(CHECK_PLAYING_STATE);
                    tvDeviceStateTv.setText(getResources().getString(R.string.screen_project_ing));
                    break;
                // Hides the panel, restores the player area and restarts local playback.
                case STOP_DEVICE:
                    tvLayout.setVisibility(View.GONE);
                    topLayout.setVisibility(View.VISIBLE);
                    mainHandler.removeMessages(CHECK_PLAYING_STATE);
                    startVideo();
                    projecting = false;
                    break;
                case PARSE_ERROR:
                    mainHandler.removeMessages(CHECK_PLAYING_STATE);
                    tvDeviceStateTv.setText(getResources().getString(R.string.screen_project_failed));
                    break;
                // Stores the renderer volume that the volume buttons step from, and reveals those
                // buttons.
                case VOLUME_GET:
                    volume = (Integer) msg.obj;
                    volumeLayout.setVisibility(View.VISIBLE);
                    break;
                case DEVICE_LAUNCHER:
                    // Continues the repeating search started by searchDevices.
                    searchDevices();
                    break;
            }
        }
    };

    /**
     * Measures the portrait height only on the first toggle, which enters fullscreen from
     * portrait. The channel popup is closed before the layout changes.
     */
    private void toggleFullscreen() {
        if (!heightMeasured) {
            portraitHeight = topLayout.getHeight();
            heightMeasured = true;
        }
        if (channelPopup != null) {
            channelPopup.dismiss();
        }
        if (fullscreen) {
            exitFullscreen();
        } else {
            enterFullscreen();
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    /**
     * Keeps the send button in step with the input on every edit, including clearInput.
     */
    @Override
    public void afterTextChanged(Editable s) {
        updateSendButton(s.toString());
    }

    /**
     * 设置发送按钮可用状态
     */
    private void updateSendButton(String content) {
        if (TextUtils.isEmpty(content)) {
            sendBtn.setEnabled(false);
            sendBtn.setTextColor(getResources().getColor(R.color.grayDark));
        } else {
            sendBtn.setEnabled(true);
            sendBtn.setTextColor(getResources().getColor(R.color.colorTheme));
        }
    }

    /**
     * Closes the popup, stops local video and the current stream, and clears sipUid before
     * requesting the type for the label. The labels map to Teacher, VGA, Mixed and Student; any
     * other label leaves nothing requested.
     */
    private void switchChannel(String name) {
        if (channelPopup != null) {
            if (channelPopup.isShowing()) {
                channelPopup.dismiss();
            }
        }
        stopVideo();
        stopChannel();
        sipUid = null;
        switch (name) {
            case "老师":
                requestChannel("Teacher");
                break;
            case "电脑":
                requestChannel("VGA");
                break;
            case "合成":
                requestChannel("Mixed");
                break;
            case "学生":
                requestChannel("Student");
                break;
        }
    }

    // 下拉刷新
    @Override
    public void onRefresh(RefreshLayout refreshlayout) {
        refreshlayout.finishRefresh(1000);
        loadingMore = false;
        comments.clear();
        page = 1;
        loadComments(page);
    }

    // 上拉加载
    @Override
    public void onLoadmore(RefreshLayout refreshlayout) {
        page++;
        if (page > totalPage) {
            loadingMore = false;
            page = totalPage;
            refreshlayout.finishLoadmore(1000);
        } else {
            loadingMore = true;
            loadComments(page);
            refreshlayout.finishLoadmore(1000);
        }
    }

    @Override
    public void onSurfaceCreated() {

    }

    /**
     * Hides the loading overlay once the stream is ready. Five seconds later, if still playing,
     * the first thumbnail is scheduled 1 s out, and SAVE_THUMBNAIL then repeats every minute.
     */
    @Override
    public void onPrepared(IMediaPlayer iMediaPlayer) {
        videoView.setBackgroundResource(0);
        loadingLayout.setVisibility(View.GONE);
        mainHandler.removeMessages(CHECK_PLAYING_STATE);
        mainHandler.sendEmptyMessage(CHECK_PLAYING_STATE);
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!playing) {
                    return;
                }
                mainHandler.removeMessages(SAVE_THUMBNAIL);
                mainHandler.sendEmptyMessageDelayed(SAVE_THUMBNAIL, 1000);
            }
        }, 5 * 1000);
    }

    /**
     * End of stream stops playback without a retry.
     */
    @Override
    public void onCompletion(IMediaPlayer iMediaPlayer) {
        videoView.setBackgroundColor(Color.BLACK);
        stopVideo();
    }

    /**
     * Stops playback and retries after 10 s. Each new error schedules the retry again, so retries
     * continue every 10 s until playback succeeds or onStop removes RETRY_VIDEO.
     */
    @Override
    public void onError(IMediaPlayer iMediaPlayer, int what, int extra) {
        videoView.setBackgroundColor(Color.BLACK);
        stopVideo();
        loadingLayout.setVisibility(View.VISIBLE);
        loadingStateTv.setText("正在尝试重连视频...");
        mainHandler.removeMessages(RETRY_VIDEO);
        mainHandler.sendEmptyMessageDelayed(RETRY_VIDEO, 10 * 1000);
    }

    @Override
    public void onBufferingUpdate(IMediaPlayer iMediaPlayer, int percent) {

    }

    /**
     * Shows the loading overlay while the player buffers and hides it when buffering ends.
     */
    @Override
    public void onInfo(IMediaPlayer iMediaPlayer, int arg1, int arg2) {
        if (arg1 == IMediaPlayer.MEDIA_INFO_BUFFERING_START) {
            loadingLayout.setVisibility(View.VISIBLE);
        } else if (arg1 == IMediaPlayer.MEDIA_INFO_BUFFERING_END) {
            loadingLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onVideoSizeChanged(IMediaPlayer iMediaPlayer, int width, int height, int sarNum, int sarDen) {

    }

    @Override
    public void onSeekComplete(IMediaPlayer iMediaPlayer) {

    }

    /**
     * Skips a device already listed, one with the same UDN, or one with the same friendly name. A
     * second renderer reporting an existing name is therefore left out. Only an actual addition
     * refreshes the dialogs.
     */
    private void addDevice(RemoteDevice device) {
        if (!devices.contains(device)) {
            boolean found = false;
            String udn = device.getIdentity().getUdn().getIdentifierString();
            for (RemoteDevice dev : devices) {
                String des = dev.getIdentity().getUdn().getIdentifierString();
                if (udn.equals(des)) {
                    found = true;
                    break;
                }
            }
            if (!found) {
                String deviceName = device.getDetails().getFriendlyName();
                for (RemoteDevice dev : devices) {
                    String des = dev.getDetails().getFriendlyName();
                    if (deviceName.equals(des)) {
                        found = true;
                        break;
                    }
                }
                if (!found) {
                    devices.add(device);
                    tvHandler.sendEmptyMessage(SHOW_TV_DEVICES);
                }
            }
        }
    }

}
