/*
 * Plays a live classroom video for one student record, and surrounds it with a comment feed, DLNA
 * casting and a viewing-time limit. Stream addresses come from a gateway: requestChannel sends a
 * start request over SIP for the current channel type, replies arrive in onMessage and are cached
 * in sipUrlList as sip id and URL pairs, and eventHandler picks the pair to open in the VideoView.
 * Player events drive retries, buffering timeouts, a ten-second play-time counter kept in a local
 * database, and periodic thumbnails, all as delayed messages on eventHandler. While the page is
 * started, a timer sends heartbeats for every cached line, and onDestroy asks the gateway to stop
 * each one. Casting runs through a bound Cling UPnP service that reports back as numbered messages
 * on uiHandler, and comments are paged, liked and posted through ApiService with one Handler per
 * request kind.
 */
package com.elnorio.mengmutong.activity;

import android.annotation.SuppressLint;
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
import com.elnorio.mengmutong.bean.CommentLiveAdd;
import com.elnorio.mengmutong.bean.HisiMsgInfo;
import com.elnorio.mengmutong.bean.LikeCommentLive;
import com.elnorio.mengmutong.bean.LiveSipInfo;
import com.elnorio.mengmutong.bean.MySelfMsgInfo;
import com.elnorio.mengmutong.bean.ResultSuperintendentComments;
import com.elnorio.mengmutong.bean.SuperintendentCommentBean;
import com.elnorio.mengmutong.bean.SuperintendentCommentReq;
import com.elnorio.mengmutong.database.ExternalDbContext;
import com.elnorio.mengmutong.database.LiveLimitDbHelper;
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
import com.elnorio.mengmutong.widgets.FullHintDialog;
import com.elnorio.mengmutong.widgets.TvBottomDialog;
import com.elnorio.mengmutong.widgets.TvRightDialog;
import com.elnorio.mengmutong.widgets.VideoView;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadmoreListener;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.fourthline.cling.android.AndroidUpnpService;
import org.fourthline.cling.android.AndroidUpnpServiceImpl;
import org.fourthline.cling.model.meta.LocalDevice;
import org.fourthline.cling.model.meta.RemoteDevice;
import org.fourthline.cling.registry.Registry;
import org.fourthline.cling.registry.RegistryListener;

import tv.danmaku.ijk.media.player.IMediaPlayer;

/**
 * Takes callbacks from several sources: the comment box text watcher, view clicks, gateway text
 * through onMessage, player and surface events through the listener slots set in onCreate, and
 * pull-to-refresh and load-more from the refresh layout.
 */
public class SuperintendentPlayDetailActivity extends BaseActivity implements TextWatcher,
        View.OnClickListener, DataCallbackListener,
        MediaPlayerListener, PlayerCallbackListener, OnRefreshListener, OnRefreshLoadmoreListener {
    /**
     * Message codes for eventHandler, except CHECK_HEART, which heartHandler uses; uiHandler keeps
     * its own codes from 110 to 117, so no code is shared between handlers.
     */
    private static final int HIDE_CONTROLS = 2016;
    private static final int UPDATE_SIP_LIST = 2017;
    private static final int SCREEN_SHOT = 2018;
    private static final int EXTRA_PROGRESS = 2019;
    private static final int RECEIVE_WRONG = 2020;
    private static final int CHECK_HEART = 2021;
    private static final int NEED_RETRY = 3020;
    private static final int CLOSE_PAGE = 1111;
    private static final int RETURN_PRE = 169;
    /**
     * playUrl writes this into wrongCount when the URL is unusable; the next RECEIVE_WRONG raises
     * it to 6, which passes the "greater than 4" test and goes straight to requestChannel instead
     * of replaying the URL.
     */
    private static final int NEED_COUNT = 5;

    //播放Url
    public String mPlayUrl;
    /**
     * Used only to name the thumbnail file, so each student has one file that saveThumbnail
     * overwrites.
     */
    private int mStudentId;
    private String studentName;
    /**
     * Read from preferences in onCreate and put into every comment and like request body.
     */
    private String token;

    /**
     * Limit in the same unit as the database counter: initIntent sets it to the profile's usable
     * play time times 60, e.g. 30 becomes 1800, or to 6000 when that product is zero.
     */
    private int MAX_PLAY_TIME;

    private BaseRecyclerAdapter<SuperintendentCommentBean> mCommentsAdapter;
    private EditText etSend;
    private TextView mNullTv;
    private Button btnSend;
    private RefreshLayout mRefreshLayout;
    private RecyclerView mRecyclerView;
    /**
     * Current comment page, starting at 1; onLoadmore advances it and never lets it stay above
     * total_page, which the last successful comment reply set.
     */
    private int page = 1;
    private int total_page;

    private TextView tv_device_name_tv;
    private TextView tv_device_state_tv;
    private TextView tv_device_select_tv;
    private TextView tv_device_exit_tv;
    private ImageView iv_tv_change;
    private ImageView tv_bottom_control_play_img;
    private ImageView tv_volume_down_img;
    private ImageView tv_volume_up_img;
    private ImageView tv_title_back_img;
    private ImageView bottomFullImg;
    private SeekBar tvSeekBar;
    private TextView tv_title_tv;

    /**
     * 课程主题
     */
    private String zhuti;

    /**
     * 教师名称
     */
    private String teacherName;
    private String className;
    private String schoolName;
    private String grade;
    /**
     * Counter of elapsed play time per mobile and areaDomain; playUrl reads it before opening a
     * stream and each EXTRA_PROGRESS tick raises it by 10.
     */
    private LiveLimitDbHelper playDb;

    /**
     * 内容提供商 标识
     */
    private String deviceType;
    /**
     * Student record from the intent extras; it holds the gateway values, the channel list and the
     * display names. When it is null, no SIP control is created and requestChannel only shows a
     * failure text.
     */
    private ChildLiveMsgInfo mlist;

    //子直播间信息列表
    private List<HisiMsgInfo> list;
    private MySelfMsgInfo mSdMessage;

    /**
     * Together with mobile it keys the play-time row; initIntent turns both into empty strings
     * when they are missing, so the database calls never get null.
     */
    private String areaDomain;
    /**
     * Set by requestChannel only while mCurLiveType is "Student", so it holds the Student
     * channel's sip id; before any manual channel switch, only a gateway reply for this id starts
     * playback.
     */
    private String teacherSipUrl;

    private String mobile;
    /**
     * 保存播放的直播类型，供停止直播使用
     */
    private String mCurLiveType = "Student";
    /**
     * Cache of gateway replies as {sip id without "sip:", playable URL}. Each sip id appears at
     * most once, because a newer reply removes the older entry before appending. Heartbeats and
     * the stop requests in onDestroy walk this list, so it also records which lines are open.
     */
    private List<String[]> sipUrlList = new ArrayList<String[]>();
    /**
     * Stays false until the user picks a channel from the popup; it switches reply handling from
     * "play the student line" to "play whatever currentSip names".
     */
    private boolean changeChannelFlag = false;
    /**
     * Guards sipUrlList, which the reply handler, the channel switch, the heartbeat code and
     * onDestroy all read or change.
     */
    private Lock lock = new ReentrantLock();

    /**
     * Sip id of the type in mCurLiveType after resolveSipUid, without the "sip:" prefix;
     * changeChannel nulls it first, so a type missing from the channel list leaves it null there.
     */
    private String currentSip;

    private RelativeLayout detailVideoTitleLayout;
    //播放区域视图
    private VideoView videoView;
    //播放区域 标题 返回
    private ImageView detailVideoBackImg;
    //播放区域 标题
    private TextView detailVideoTitleView;
    //播放区域 底部布局
    private RelativeLayout detailVideoBottomLayout;
    //播放/暂停按钮
    private ImageView detailVideoPlayImg;
    //直播间名称 (科目)
    private TextView detailLiveNameTv;
    //全屏按钮
    private ImageView detailFullScreenImgBtn;
    private FrameLayout mTvRl;
    /**
     * 进行选线路
     */
    private TextView mTvChangeTv;
    /**
     * Created by createPop on the first click of the channel button and reused after that;
     * hideControls, updateScreenLayout and changeChannel dismiss it.
     */
    private PopupWindow popupWindow;
    private TextView tvTeacher;
    private TextView tvWord;
    private TextView tvHe;
    private TextView mLiveEnd;

    /**
     * Rebuilt by every initCommentList and handed to the adapter; it turns a checkbox click into
     * likeComment or dislikeComment.
     */
    private CheckListener commentClickListener;
    /**
     * The checkbox last clicked; the like handlers set its checked state and count from the reply,
     * or put the state back when the request fails.
     */
    private CheckBox likeCheck;
    private String likeJson;
    private String unlikeJson;

    /**
     * 直播间评论相关
     */
    private String commentsJson;
    /**
     * Backing list shared with the adapter: comment replies append to it, and refresh or a
     * successful post clear it before page 1 is reloaded.
     */
    private List<SuperintendentCommentBean> comments = new ArrayList<>();

    /**
     * Id of the clicked comment, read when likeComment or dislikeComment builds its request.
     */
    private int commentId;

    private String addCommentJson;

    /**
     * Set by onLoadmore when a further page is requested; the reply then scrolls back to the last
     * item that was already shown.
     */
    private boolean isLoadMore = false;
    /**
     * Empty-state icons for showListState: div for the no-network text, defaultDrawable for all
     * others.
     */
    private Drawable div;
    private Drawable defaultDrawable;

    //是否进入横屏界面
    private boolean is_full_screen = false;

    /**
     * Screen size measured once in onCreate; the landscape layout uses the two values swapped.
     */
    private int mScreenHeight;

    //竖屏时播放区域的高度
    private int mSurfaceHeight;
    private int mScreenWidth;
    /**
     * Volume sent to the cast target; message 116 seeds it from the device and the volume buttons
     * move it in steps of 5 within 0 to 100.
     */
    private int mCurrentVolume;
    private ImageView superintendent_lock_iv;
    private ImageView superintendent_screen_shot_iv;
    private TextView class_teacher_tv;
    private int mTeacherId;
    private LinearLayout llTvVolume;
    private RelativeLayout superintendent_loading_view_rl;
    private ProgressBar superintendent_loading_view_p_bar;
    private TextView superintendent_loading_view_state_tv;
    private RelativeLayout detailSuperIntendentTop;

    /**
     * Cast target chosen through uiHandler message 111; stopProjection and the volume buttons send
     * their commands to it.
     */
    private RemoteDevice mSelectedDevice;
    private AndroidUpnpService upnpService;
    private DlnaController dlnaController;
    /**
     * Discovered renderers, changed only on the main thread through uiHandler; message 117 clears
     * it and addDevice keeps duplicates out.
     */
    private List<RemoteDevice> deviceList = new ArrayList<>();
    /**
     * A fresh SparseArray is made for each adapter build and handed to BaseRecyclerAdapter with
     * the click listener.
     */
    private SparseArray<Integer> mIsCollectStates;

    private TvRightDialog rightDialog;
    private TvBottomDialog mTvBottomDialog;
    private FullHintDialog hintDialog;

    /**
     * Gateway messenger, set up from mlist in initSipDllCore; requestChannel, stopPlayUrl and
     * sendHeartToGW send through it.
     */
    private SipControl sipControl;

    /**
     * Whether the title bar, bottom bar, lock and screenshot buttons are visible; a tap on the
     * video toggles them based on it.
     */
    private boolean isShowing = false;
    /**
     * Set when playUrl opens a stream and cleared by stopPlayback; it decides whether the play
     * button stops or starts and which play icon the layout updates choose.
     */
    private boolean isPlaying = false;
    /**
     * Becomes true once updateScreenLayout has recorded the portrait player height, so
     * exitFullScreen always has a height to restore.
     */
    private boolean isOk = false;
    /**
     * While locked, taps on the video only toggle the lock icon and the other controls stay
     * hidden.
     */
    private boolean isLock = false;
    /**
     * Visibility of the lock icon while locked, flipped on each tap of the video.
     */
    private boolean isFlag = false;
    /**
     * True from the start of a cast (message 111) until its exit (message 114); it blocks manual
     * screenshots and makes the time limit stop the cast as well.
     */
    private boolean isScreenShowing = false;
    /**
     * True until onRestart; while it is true, onSurfaceCreated leaves starting playback to the
     * replies that initUrl requested.
     */
    private boolean isFirstOpen = true;
    /**
     * Set in onPause and cleared by onStart, requestChannel and the retry paths; a RECEIVE_WRONG
     * handled while it is set does nothing.
     */
    private boolean isPause = false;
    /**
     * Consecutive error retries: RECEIVE_WRONG replays the URL until the count passes 4, then
     * resets it and asks the gateway again.
     */
    private int wrongCount = 0;
    /**
     * Becomes true on the first rendered frame after each playUrl; until then, a buffering start
     * arms the NEED_RETRY timeout.
     */
    private boolean bufferingOk = false;

    /**
     * Timer and task are made again on each startHeartTimer, because a cancelled Timer cannot
     * schedule again; heartIndex is the sipUrlList position of the next heartbeat.
     */
    private Timer heartTimer;
    private TimerTask heartTask;
    private int heartIndex = 0;

    /**
     * Starts the thumbnail chain after prepare; removed again whenever local video stops.
     */
    private final Runnable screenShotStarter = new Runnable() {
        @Override
        public void run() {
            // Removing a pending SCREEN_SHOT first keeps a single thumbnail chain when the stream
            // is prepared again; the first shot comes 1 second after this runs, 6 seconds after
            // onPrepared.
            eventHandler.removeMessages(SCREEN_SHOT);
            eventHandler.sendEmptyMessageDelayed(SCREEN_SHOT, 1000);
        }
    };

    /**
     * 用来记录被点赞的评论位置
     */
    private int selectedCommentPos;

    /**
     * Connection for the UPnP service bound in initServices; onDestroy removes the registry
     * listener and unbinds it.
     */
    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            upnpService = (AndroidUpnpService) service;
            upnpService.getRegistry().addListener(registryListener);
            // The controller gets uiHandler, so its results can come back as the numbered messages
            // handled there.
            dlnaController = new DlnaController(upnpService, SuperintendentPlayDetailActivity.this, uiHandler, 1);
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            // Only the service reference is cleared; searchDevices checks it before each search.
            upnpService = null;
        }
    };

    /**
     * Casting state machine. Each numbered message is handled on the main thread, so the dialogs,
     * cast panel and deviceList change in one place.
     */
    @SuppressLint("HandlerLeak")
    private Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 110://设备列表更新
                    if (mTvBottomDialog != null) {
                        // Either dialog may have been created, depending on orientation when it
                        // was opened, so each one that exists gets the same list.
                        mTvBottomDialog.reflushData(deviceList);
                    }
                    if (rightDialog != null) {
                        rightDialog.reflushData(deviceList);
                    }
                    break;
                case 111://选定了设备 开始投屏
                    mSelectedDevice = (RemoteDevice) msg.obj;
                    // A cast needs a known stream URL; without one the state text shows failure,
                    // but the cast panel still opens.
                    if (mPlayUrl != null) {
                        dlnaController.setMediaUri(mPlayUrl, "NOT_IMPLEMENTED");
                        dlnaController.play(mSelectedDevice);
                        tv_device_state_tv.setText(getResources().getString(R.string.launchering));
                    } else {
                        tv_device_state_tv.setText(getResources().getString(R.string.screen_project_failed));
                    }
                    mTvRl.setVisibility(View.VISIBLE);
                    String mFriendlyName = mSelectedDevice.getDetails().getFriendlyName();
                    if (mFriendlyName != null) {
                        tv_device_name_tv.setText(mFriendlyName);
                    }
                    // After the cast starts, the device volume is queried and local playback is
                    // closed, so the stream plays only on the target.
                    dlnaController.queryVolume(1, mSelectedDevice);
                    stopPlayback();
                    isScreenShowing = true;
                    break;
                case 112://正在投屏
                    eventHandler.removeMessages(EXTRA_PROGRESS);
                    // Restarting EXTRA_PROGRESS makes cast time count against the same limit as
                    // local viewing.
                    eventHandler.sendEmptyMessage(EXTRA_PROGRESS);
                    tv_device_state_tv.setText(getResources().getString(R.string.screen_project_ing));
                    break;
                case 113://投屏失败
                    eventHandler.removeMessages(EXTRA_PROGRESS);
                    tv_device_state_tv.setText(getResources().getString(R.string.screen_project_failed));
                    break;
                case 114://退出投屏
                    mTvRl.setVisibility(View.GONE);
                    detailSuperIntendentTop.setVisibility(View.VISIBLE);
                    eventHandler.removeMessages(EXTRA_PROGRESS);
                    // Local playback resumes with mPlayUrl; playUrl still applies the time limit
                    // first.
                    playUrl(mPlayUrl);
                    isScreenShowing = false;
                    break;
                case 115://查询设备
                    // searchDevices schedules this message again 10 s later, so searching repeats
                    // until onDestroy removes 115 or the service is gone.
                    searchDevices();
                    break;
                case 116://更新音量
                    mCurrentVolume = (Integer) msg.obj;
                    llTvVolume.setVisibility(View.VISIBLE);
                    break;
                case 117:
                    if (deviceList != null) {
                        deviceList.clear();
                    }
                    // Removing a pending 115 before sending one keeps a single search loop after
                    // the list is cleared.
                    uiHandler.removeMessages(115);
                    uiHandler.sendEmptyMessage(115);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Playback, gateway and timing events. Where removeMessages comes before a send, that kind of
     * message has at most one pending copy.
     */
    @SuppressLint("HandlerLeak")
    private Handler eventHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == HIDE_CONTROLS) {
                hideControls();
            } else if (msg.what == EXTRA_PROGRESS) {//需要检测播放时长
                // Every 10 s the stored count is compared with the limit and raised by 10. Example
                // with MAX_PLAY_TIME 1800 and a fresh row at 1: ticks read 1, 11, ..., 1791 and
                // write 1801, and the next tick finds 1801 > 1800 and ends playback.
                int second = playDb.querySecond(mobile, areaDomain);
                if (second > MAX_PLAY_TIME) {
                    stopPlayback();
                    mLiveEnd.setVisibility(View.VISIBLE);
                    mLiveEnd.setText(R.string.live_time_end);
                    superintendent_loading_view_rl.setVisibility(View.GONE);
                    // Time also counts while casting, so reaching the limit ends the cast too.
                    if (isScreenShowing) {
                        stopProjection();
                    }
                } else {
                    playDb.updateSecond(mobile, areaDomain, second + 10);
                    Log.e("SdSQLOpenHelper", "handleMessage: second =" + second);
                    eventHandler.sendEmptyMessageDelayed(EXTRA_PROGRESS, 10000);
                }
            } else if (msg.what == CLOSE_PAGE) {
                finish();
            } else if (msg.what == UPDATE_SIP_LIST) {
                LiveSipInfo liveSipInfo = (LiveSipInfo) msg.obj;
                String method = liveSipInfo.getMethod();
                String status = liveSipInfo.getResultCode();
                String playSipUrl = liveSipInfo.getUrl();
                // Only successful "lubo_live_start" replies that carry a URL are used; replies
                // with any other method or result are dropped.
                if (method != null && method.equals("lubo_live_start") && status.equals("200") && !TextUtils.isEmpty(playSipUrl)) {
                    String SipUrl = liveSipInfo.getSipUid();
                    // Ids shorter than 5 characters are ignored; the "sip:" prefix is removed so
                    // the id matches how resolveSipUid stores currentSip, e.g. "sip:1001" becomes
                    // "1001".
                    if (!TextUtils.isEmpty(SipUrl) && SipUrl.length() >= 5) {
                        Log.e("SipMsg", "sipUid->" + SipUrl);
                        if (SipUrl.startsWith("sip:")) {
                            SipUrl = SipUrl.substring(4, SipUrl.length());
                        }
                        lock.lock();
                        // The old pair for this id is removed and the new one appended. Example:
                        // [[A,u1],[B,u2]] plus a reply A,u3 gives [[B,u2],[A,u3]]. Both branches
                        // append the pair.
                        if (sipUrlList.size() > 0) {
                            for (int i = 0; i < sipUrlList.size(); i++) {
                                String[] sipItem = sipUrlList.get(i);
                                if (sipItem[0].equals(SipUrl)) {
                                    sipUrlList.remove(sipItem);
                                    break;
                                }
                            }
                            //添加提取好的sipUrl
                            String[] con = new String[]{SipUrl, playSipUrl};
                            sipUrlList.add(con);
                        } else {
                            String[] con = new String[]{SipUrl, playSipUrl};
                            sipUrlList.add(con);
                        }
                        lock.unlock();

                        //未切换过线路时，只播放学生画面
                        if (!changeChannelFlag) {
                            if (SipUrl.equals(teacherSipUrl)) {
                                mPlayUrl = playSipUrl;
                                Log.e("SipMsg", "stuUrl->" + mPlayUrl);
                                playUrl(mPlayUrl);
                            }
                        } else if (SipUrl.equals(currentSip)) {//获取到目标请求类型的sip url 则播放对应的直播
                            mPlayUrl = playSipUrl;
                            Log.e("SipMsg", "rtmpUrl->" + mPlayUrl);
                            playUrl(mPlayUrl);
                        } else {
                            Log.e("SipMsg", "playSipUrl is not equals sipUid >>>");
                        }
                    }
                }
            } else if (msg.what == SCREEN_SHOT) {
                //每60秒保存一帧 直播界面缩略图
                saveThumbnail();
                // Reschedules itself; stopPlayback removes this message and the starter, which
                // ends the chain.
                eventHandler.sendEmptyMessageDelayed(SCREEN_SHOT, 60000);
            } else if (msg.what == RECEIVE_WRONG) {
                // Example from wrongCount 0: the first four errors replay mPlayUrl (counts 1 to
                // 4), and the fifth resets the count and requests the channel from the gateway
                // again.
                if (!isPause) {
                    wrongCount++;
                    if (wrongCount > 4) {
                        wrongCount = 0;
                        requestChannel();
                    } else {
                        playUrl(mPlayUrl);
                    }
                }
            } else if (msg.what == NEED_RETRY) {
                // Reached 2 s after buffering started with no rendered frame; playback is closed
                // and the current channel is requested again.
                superintendent_loading_view_state_tv.setText("缓冲失败,重新连接服务器...");
                stopPlayback();
                requestChannel();
            } else if (msg.what == RETURN_PRE) {
                finish();
            }
        }
    };

    /**
     * Reply to a posted comment: on success the list is reloaded from page 1 so the new comment
     * shows in server order; what 1 carries an error text.
     */
    private Handler sendHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    BeanAddLiveCommentResult result = (BeanAddLiveCommentResult) msg.obj;
                    if (result.getErrorCode() == 0) {
                        // Clearing is needed before loadComments(1), because comment replies
                        // append to the list.
                        comments.clear();
                        page = 1;
                        loadComments(1);
                    } else {
                        UiHelper.showToastOnce(SuperintendentPlayDetailActivity.this, result.getErrorMessage());
                    }
                    break;
                case 1://失败
                    UiHelper.showToastOnce(SuperintendentPlayDetailActivity.this, (String) msg.obj);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Comment page replies; a null reply or missing body shows the empty-state text instead of the
     * list.
     */
    private Handler commentsHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    BeanSuperintendentCommentsListResult loadMsgResult = (BeanSuperintendentCommentsListResult) msg.obj;
                    if (loadMsgResult == null) {//异常
                        showListState(false, getResources().getString(R.string.no_course));
                        return;
                    }
                    if (loadMsgResult.getErrorCode() == 0) {
                        ResultSuperintendentComments result = loadMsgResult.getResult();
                        if (result == null) {
                            showListState(false, getResources().getString(R.string.no_course));
                            return;
                        }
                        // Taken from every reply so that onLoadmore can stop at the last page.
                        total_page = result.getTotal_page();
                        List<SuperintendentCommentBean> list = result.getList();
                        if (list != null && list.size() > 0) {
                            // temp is the count before appending; on load-more the view scrolls to
                            // index temp - 1, e.g. 5 shown plus 5 new scrolls to index 4.
                            int temp = comments.size();
                            comments.addAll(list);
                            if (isLoadMore && temp > 0) {
                                mRecyclerView.scrollToPosition(temp - 1);
                            }
                        }

                        if (comments != null && comments.size() > 0) {
                            showListState(true, "");
                            // The adapter is rebuilt over the same comments list after each
                            // successful load.
                            initCommentList();
                        } else {
                            showListState(false, getResources().getString(R.string.no_course));
                        }
                    } else {
                        showListState(false, loadMsgResult.getErrorMessage());
                    }
                    break;
                case 1://失败
                    UiHelper.showToastOnce(SuperintendentPlayDetailActivity.this, (String) msg.obj);
                    break;
                default:
                    break;
            }
        }
    };

    //取消赞结果
    private Handler unlikeHandler = new Handler() {
        // Unlike reply: success unchecks the box and copies the server's like count into the view
        // and into the entry at selectedCommentPos; a failure with what 1 checks the box again.
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    AddLikeResult msgResult = (AddLikeResult) msg.obj;
                    if (msgResult.getErrorCode() == 0) {
                        likeCheck.setChecked(false);
                        // 更新列表中的评论状态
                        if (msgResult.getResult() != null) {
                            likeCheck.setText(msgResult.getResult().getLike_num() + "");
                            comments.get(selectedCommentPos).setIs_like("0");
                            comments.get(selectedCommentPos).setLike_count(msgResult.getResult().getLike_num());
                        }
                    } else {
                        UiHelper.showToastOnce(SuperintendentPlayDetailActivity.this, msgResult.getErrorMessage());
                    }
                    break;
                case 1:
                    likeCheck.setChecked(true);
                    UiHelper.showToastOnce(SuperintendentPlayDetailActivity.this, (String) msg.obj);
                    break;
                default:
                    break;
            }
        }
    };

    //点赞结果
    private Handler likeHandler = new Handler() {
        // Like reply, mirroring the unlike case: success checks the box and stores the new count
        // with is_like "1"; a failure with what 1 clears the box again.
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    AddLikeResult msgResult = (AddLikeResult) msg.obj;
                    if (msgResult.getErrorCode() == 0) {
                        // 更新UI中的评论状态
                        likeCheck.setChecked(true);
                        if (msgResult.getResult() != null) {
                            likeCheck.setText(msgResult.getResult().getLike_num() + "");
                            comments.get(selectedCommentPos).setIs_like("1");
                            comments.get(selectedCommentPos).setLike_count(msgResult.getResult().getLike_num());
                        }
                    } else {
                        UiHelper.showToastOnce(SuperintendentPlayDetailActivity.this, msgResult.getErrorMessage() + "");
                    }
                    break;
                case 1:
                    likeCheck.setChecked(false);
                    UiHelper.showToastOnce(SuperintendentPlayDetailActivity.this, (String) msg.obj);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * These callbacks may come from Cling's own threads, so additions and removals are posted to
     * uiHandler and deviceList only changes on the main thread.
     */
    private RegistryListener registryListener = new RegistryListener() {
        @Override
        public void remoteDeviceDiscoveryStarted(Registry registry, RemoteDevice device) {
        }

        @Override
        public void remoteDeviceDiscoveryFailed(Registry registry, final RemoteDevice device,
                                                final Exception ex) {
        }

        @Override
        public void remoteDeviceAdded(Registry registry, final RemoteDevice device) {
            Log.e("dlna_devices", "remoteDeviceAdded: " + device.getDetails().getFriendlyName());
            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    addDevice(device);
                }
            });
        }

        @Override
        public void remoteDeviceUpdated(Registry registry, final RemoteDevice device) {
            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    addDevice(device);
                }
            });
        }

        @Override
        public void remoteDeviceRemoved(Registry registry, final RemoteDevice device) {
            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    // Dialogs are refreshed only when a known device was actually removed.
                    if (deviceList.contains(device)) {
                        deviceList.remove(device);
                        uiHandler.sendEmptyMessage(110);
                    }
                }
            });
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

    //心跳：依次向网关发送每个已打开线路的心跳
    @SuppressLint("HandlerLeak")
    private Handler heartHandler = new Handler() {
        // Walks one heartbeat round one line at a time. Example with three cached lines: the timer
        // sends index 0, then at 0.5 s, 1 s and 1.5 s this handler moves to 1, 2 and 3; at 3 the
        // round ends and the index resets to 0.
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == CHECK_HEART) {
                heartIndex++;
                lock.lock();
                int length = sipUrlList.size();
                lock.unlock();
                if (heartIndex >= length) {
                    heartIndex = 0;
                    removeMessages(CHECK_HEART);
                } else {
                    sendHeartToGW(heartIndex);
                }
            }
        }
    };

    /**
     * 打开数据库初始值
     */
    private void initSqlOpenHelper() {
        // Makes sure a play-time row exists for mobile and areaDomain, and so must run after
        // initIntent. A query result of -1 is treated as no row: a row is added and set to 1, and
        // the loop repeats until the query finds it.
        ExternalDbContext context = new ExternalDbContext(this);
        playDb = new LiveLimitDbHelper(context);
        int second = playDb.querySecond(mobile, areaDomain);
        Log.e("SdSQLOpenHelper", "initDatabase: second 1=" + second);

        while (second == -1) {
            playDb.addLimit(mobile, areaDomain, 1);
            playDb.updateSecond(mobile, areaDomain, 1);
            second = playDb.querySecond(mobile, areaDomain);
            Log.e("SdSQLOpenHelper", "initDatabase: second 2=" + second);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters in this method. initIntent fills mobile and areaDomain before
        // initSqlOpenHelper uses them. initView sets deviceType before initUrl resolves channels.
        // initSipDllCore creates sipControl before requestChannel sends through it. The player and
        // native callbacks are pointed here first so gateway replies reach onMessage.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_superintendent_play_detail);
        MengMuApp.getInstance().registerActivity(this);
        setStatusBar(getResources().getColor(R.color.black2), true);
        token = SharedPreferenceHelper.getInstance().getString("token_key_value", "");
        VideoView.finishCallback = this;
        IjkPlayer.stateCallback = this;
        PlayerNative.callback = this;
        get16_9_height();
        initIntent();
        initSqlOpenHelper();
        initView();
        showHintDialog();
        initSipDllCore();
        loadComments(1);
        initServices();
        // Set here so the first surface does not start playback itself; the Student reply
        // requested by initUrl does that.
        isFirstOpen = true;
        showBuffing();
        initUrl();
    }

    //依次请求各路直播，最后回到学生画面
    private void initUrl() {
        // Sends start requests for all four channel types so their URLs are cached for quick
        // switching. Only the Student request sets teacherSipUrl, and mCurLiveType ends on
        // "Student", so later retries ask for that line.
        mCurLiveType = "Student";
        requestChannel();
        mCurLiveType = "VGA";
        requestChannel();
        mCurLiveType = "Teacher";
        requestChannel();
        mCurLiveType = "Mixed";
        requestChannel();
        mCurLiveType = "Student";
    }

    /**
     * Bounds are set once, because showListState uses setCompoundDrawables, which draws a drawable
     * only at the bounds it has.
     */
    private void initDefaultDrawable() {
        defaultDrawable = getResources().getDrawable(R.mipmap.ic_def_img);
        div = getResources().getDrawable(R.drawable.net_error);
        div.setBounds(0, 0, div.getIntrinsicWidth(), div.getIntrinsicHeight());
        defaultDrawable.setBounds(0, 0, defaultDrawable.getIntrinsicWidth()
                , defaultDrawable.getIntrinsicHeight());
    }

    /**
     * Searches only once the service is bound; each search schedules message 115 in 10 s, which
     * calls this method again.
     */
    private void searchDevices() {
        if (upnpService != null) {
            upnpService.getControlPoint().search();
            uiHandler.sendEmptyMessageDelayed(115, 10 * 1000);
        }
    }

    /**
     * Only records the screen width and height for the full-screen layout and prepares the
     * empty-list drawables.
     */
    private void get16_9_height() {
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        mScreenWidth = dm.widthPixels;
        mScreenHeight = dm.heightPixels;
        initDefaultDrawable();
    }

    /**
     * Landscape hides the status bar with the full-screen flag; portrait clears the flag and
     * resets system UI visibility.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        View decorView = getWindow().getDecorView();
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
        }
    }

    /**
     * Reads the student record from the extra "child_live_clazz" and the parent profile from the
     * app. The intent must carry extras, because data is used without a null check.
     */
    private void initIntent() {
        Bundle data = getIntent().getExtras();
        mlist = (ChildLiveMsgInfo) data.getSerializable("child_live_clazz");
        if (mlist != null) {
            studentName = mlist.getStudentname();
            mStudentId = mlist.getStudentid();
            zhuti = mlist.getSubject();
            teacherName = mlist.getTeachername();
            mTeacherId = mlist.getFrontendid();
            className = mlist.getClassname();
            schoolName = mlist.getSchoolname();
            grade = mlist.getGrade();
            list = mlist.getChannel();
        }
        //家长信息 （用于播放时长限制）
        mSdMessage = MengMuApp.getInstance().getMySelfInfo();
        if (mSdMessage != null) {
            // Profile value times 60, e.g. 30 gives 1800, in the unit of the database counter.
            MAX_PLAY_TIME = mSdMessage.getUsable_play_time() * 60;
            mobile = mSdMessage.getMobile();
            areaDomain = SharedPreferenceHelper.getInstance().getString("area_domain_key", "");
        }
        // Also covers a missing profile, in which case the limit stays 0 until it is set here.
        if (MAX_PLAY_TIME == 0) {
            MAX_PLAY_TIME = 6000;
        }
        if (mobile == null) {
            mobile = "";
        }
        if (areaDomain == null) {
            areaDomain = "";
        }
    }

    /**
     * Binds the views, wires the listeners, sets the titles and decides whether the channel-switch
     * button shows. Must run before initUrl, because it sets deviceType.
     */
    private void initView() {
        detailSuperIntendentTop = (RelativeLayout) findViewById(R.id.superintendent_detail_play_rl_top);
        detailLiveNameTv = (TextView) findViewById(R.id.subject_tv);
        detailVideoTitleView = (TextView) findViewById(R.id.superintendent_detail_play_title_tv);
        videoView = (VideoView) findViewById(R.id.superintendent_detail_play_surface);
        detailVideoBackImg = (ImageView) findViewById(R.id.superintendent_detail_play_back_img);
        detailVideoTitleLayout = (RelativeLayout) findViewById(R.id.superintendent_detail_play_title_rl);
        detailVideoBottomLayout = (RelativeLayout) findViewById(R.id.superintendent_detail_play_title_bot_rl);
        //播放/暂停 按钮
        detailVideoPlayImg = (ImageView) findViewById(R.id.superintendent_detail_play_control_img);
        mTvChangeTv = (TextView) findViewById(R.id.superintendent_detail_play_chn_change_tv);
        //全屏按钮
        detailFullScreenImgBtn = (ImageView) findViewById(R.id.superintendent_detail_full_screen_img_btn);
        iv_tv_change = (ImageView) findViewById(R.id.superintendent_detail_play_tv_img);
        mNullTv = (TextView) findViewById(R.id.iv_null);
        class_teacher_tv = (TextView) findViewById(R.id.class_teacher_tv);
        superintendent_loading_view_rl = (RelativeLayout) findViewById(R.id.superintendent_loading_view_rl);
        superintendent_loading_view_p_bar = (ProgressBar) findViewById(R.id.superintendent_loading_view_p_bar);
        superintendent_loading_view_state_tv = (TextView) findViewById(R.id.superintendent_loading_view_state_tv);
        superintendent_lock_iv = (ImageView) findViewById(R.id.superintendent_lock_iv);
        superintendent_screen_shot_iv = (ImageView) findViewById(R.id.superintendent_screen_shot_iv);
        mTvRl = (FrameLayout) findViewById(R.id.tv_rl);
        tv_title_back_img = (ImageView) findViewById(R.id.tv_title_back_img);
        tv_title_tv = (TextView) findViewById(R.id.tv_title_tv);
        tv_device_name_tv = (TextView) findViewById(R.id.tv_device_name_tv);
        tv_device_state_tv = (TextView) findViewById(R.id.tv_device_state_tv);
        tv_device_select_tv = (TextView) findViewById(R.id.tv_device_select_tv);
        tv_device_exit_tv = (TextView) findViewById(R.id.tv_device_exit_tv);
        tv_bottom_control_play_img = (ImageView) findViewById(R.id.tv_bottom_control_play_img);
        tvSeekBar = (SeekBar) findViewById(R.id.tv_bottom_control_seek_bar);
        tv_volume_up_img = (ImageView) findViewById(R.id.tv_volume_up_img);
        tv_volume_down_img = (ImageView) findViewById(R.id.tv_volume_down_img);
        llTvVolume = (LinearLayout) findViewById(R.id.tv_volume_linear_layout);
        bottomFullImg = (ImageView) findViewById(R.id.tv_bottom_screen_full_img);
        mLiveEnd = (TextView) findViewById(R.id.live_time_end_tv);

        mRecyclerView = (RecyclerView) findViewById(R.id.rv);
        mRefreshLayout = (RefreshLayout) findViewById(R.id.refreshLayout);
        etSend = (EditText) findViewById(R.id.et_send);
        btnSend = (Button) findViewById(R.id.btn_send);
        // 初始化默认的按钮状态
        updateSendButton(etSend.getText().toString());
        //设置布局管理器
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));//竖向的LinearLayoutManager
        mRecyclerView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
        // Attaches an adapter over the comments list at once, before any reply has arrived.
        initCommentList();
        mRefreshLayout.setOnRefreshListener(this);//刷新操作的实现
        mRefreshLayout.setOnRefreshLoadmoreListener(this);

        bottomFullImg.setOnClickListener(this);
        tv_title_back_img.setOnClickListener(this);
        tv_device_select_tv.setOnClickListener(this);
        tv_device_exit_tv.setOnClickListener(this);
        tv_volume_down_img.setOnClickListener(this);
        tv_volume_up_img.setOnClickListener(this);
        videoView.setOnClickListener(this);
        detailVideoBackImg.setOnClickListener(this);
        detailVideoPlayImg.setOnClickListener(this);
        mTvChangeTv.setOnClickListener(this);
        detailFullScreenImgBtn.setOnClickListener(this);
        iv_tv_change.setOnClickListener(this);
        btnSend.setOnClickListener(this);
        superintendent_lock_iv.setOnClickListener(this);
        superintendent_screen_shot_iv.setOnClickListener(this);

        if (studentName != null) {
            detailVideoTitleView.setText(studentName);
            tv_title_tv.setText(studentName);
        }
        etSend.addTextChangedListener(this);
        if (studentName != null) {
            detailVideoTitleView.setText(studentName);
            tv_title_tv.setText(studentName);
        }
        if (zhuti != null) {
            detailLiveNameTv.setText(zhuti);
        }
        if (teacherName != null && !TextUtils.isEmpty(teacherName)) {
            class_teacher_tv.setText(teacherName);
        }
        if (className == null) {
            className = "";
        }
        if (studentName == null) {
            studentName = "";
        }
        // The final title is className and studentName joined by "-", with null parts as empty
        // strings, so a missing class gives "-" followed by the student name; this replaces the
        // student-only titles set above.
        detailVideoTitleView.setText(className + "-" + studentName);
        tv_title_tv.setText(className + "-" + studentName);
        // The cast panel, volume row, seek bar and cast play button start hidden; the loading view
        // is hidden here and shown again by showBuffing in onCreate.
        superintendent_loading_view_rl.setVisibility(View.GONE);
        mTvRl.setVisibility(View.GONE);
        llTvVolume.setVisibility(View.GONE);
        tvSeekBar.setVisibility(View.GONE);
        tv_bottom_control_play_img.setVisibility(View.GONE);
        // When "VideoIsHeight" is false, the provider prefix sets deviceType: "3531A" shows the
        // switch button, and "3531", a null prefix or a missing provider hide it, while other
        // prefixes keep the layout's default. deviceType also chooses the sip adjustment in
        // resolveSipUid.
        if (!SharedPreferenceHelper.getInstance().getBoolean("VideoIsHeight", false) && mlist != null) {
            String frontend_provider = mlist.getFrontend_provider();
            if (frontend_provider != null) {
                Log.e("deviceType", "deviceType: " + frontend_provider);
                deviceType = StringUtils.extractPrefix(frontend_provider);
                if (deviceType != null) {
                    if (deviceType.equals("3531A")) {
                        mTvChangeTv.setVisibility(View.VISIBLE);//线路切换
                    } else if (deviceType.equals("3531")) {
                        mTvChangeTv.setVisibility(View.GONE);
                    }
                } else {
                    mTvChangeTv.setVisibility(View.GONE);
                }
            } else {
                mTvChangeTv.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Builds a new adapter over comments on every call, with a new click listener and state array.
     */
    private void initCommentList() {
        mIsCollectStates = new SparseArray<>();
        commentClickListener = new CheckListener() {
            @Override
            public void onItemClick(View v, int position, boolean isChecked) {
                likeCheck = (CheckBox) v;
                // commentId is taken from the clicked row, and nothing is sent while the list is
                // empty.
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
        mCommentsAdapter = new BaseRecyclerAdapter<SuperintendentCommentBean>(comments, R.layout.item_comment_superintendent,
                commentClickListener, mIsCollectStates) {

            @Override
            protected void onBindViewHolder(SmartViewHolder holder, SuperintendentCommentBean model, final int position) {
                if (model != null) {
                    final CheckBox checkBox = (CheckBox) holder.findChild(R.id.tv_zan);
                    bindComment(holder, model, checkBox);

                    checkBox.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Saved before the request, so the like handlers know which list entry
                            // to update.
                            selectedCommentPos = position;
                            if (commentClickListener != null) {
                                commentClickListener.onItemClick(v, position, checkBox.isChecked());
                            }
                        }
                    });
                }
            }
        };
        mRecyclerView.setAdapter(mCommentsAdapter);
    }

    /**
     * Sends the text with mTeacherId as "Supervise.addLiveComment"; without network only a toast
     * is shown, and the reply goes to sendHandler.
     */
    private void addComment(String content) {
        CommentLiveAdd add = new CommentLiveAdd(mTeacherId, content);
        Log.e("btn_send", "addComments: content=" + content);

        addCommentJson = JsonUtils.getInstance().toJson(new BaseBean("Supervise.addLiveComment", token, add));
        if (UiHelper.isNetworkAvailable(this)) {
            ApiService.getInstance().addLiveComment(addCommentJson, sendHandler);
        } else {
            UiHelper.showToast(this, R.string.no_net);
        }
    }

    /**
     * Builds a "Supervise.getLiveComments" request for the given page of mTeacherId's comments,
     * with 5 as the last request field; the parameter hides the page field. Without network it
     * shows "无网络", which showListState pairs with the network-error icon.
     */
    private void loadComments(int page) {
        SuperintendentCommentReq getCommentsReq = new SuperintendentCommentReq(mTeacherId, page, 5);
        commentsJson = JsonUtils.getInstance().toJson(new BaseBean("Supervise.getLiveComments", token, getCommentsReq));
        if (UiHelper.isNetworkAvailable(this)) {
            showListState(true, "");
            ApiService.getInstance().getSuperintendentComments(commentsJson, commentsHandler);
        } else {
            showListState(false, "无网络");
        }
    }

    private void clearInput() {
        etSend.setText("");
    }

    /**
     * Alpha hides or shows the list without changing the layout, while mNullTv carries the
     * message; only the exact text "无网络" gets the network-error icon.
     */
    private void showListState(boolean isOk, String msg) {
        mNullTv.setVisibility(isOk ? View.GONE : View.VISIBLE);
        if (isOk) {
            mRecyclerView.setAlpha(1);
        } else {
            mRecyclerView.setAlpha(0);
        }
        //如果有消息提示，则设置
        if (!isOk) {
            mNullTv.setText(msg);
            if (msg.equals("无网络")) {
                mNullTv.setCompoundDrawables(null, div, null, null);
            } else {
                mNullTv.setCompoundDrawables(null, defaultDrawable, null, null);
            }
        }
    }

    /**
     * The checkbox is checked only for is_like "1", and its text shows the like count.
     */
    private void bindComment(SmartViewHolder holder, SuperintendentCommentBean model, CheckBox zanlayout) {
        if (model.getIs_like().equals("1")) {
            zanlayout.setChecked(true);
        } else {
            zanlayout.setChecked(false);
        }

        holder.setText(R.id.tv_name, model.getNickname());
        holder.setText(R.id.tv_date, model.getCreate_time());
        holder.setText(R.id.tv_zan, "" + model.getLike_count());
        holder.setText(R.id.tv_content, model.getContent());
        holder.setImageUrl(R.id.iv, model.getAvatar());
    }

    /**
     * Creates the SIP control from mlist's cpip, cpport, domain and cpsip values; with no record,
     * sipControl stays null and requestChannel never reaches it.
     */
    private void initSipDllCore() {
        PlayerNative.callback = this;
        if (mlist == null) {
            Log.e("SipMsg", "registerJni: liveMsgInfo == null");
        } else {
            sipControl = SipControl.getInstance();
            sipControl.init(mlist.getCpip(), mlist.getCpport(), mlist.getDomain(), mlist.getCpsip());
        }
    }

    /**
     * Resolves the sip id for mCurLiveType and sends a "lubo_live_start" request to the gateway;
     * the reply comes back through onMessage. Clearing isPause lets retries run again.
     */
    private void requestChannel() {
        isPause = false;
        if (mlist != null && mlist.getCpsip() != null && list != null) {
            resolveSipUid();
            if (currentSip == null) {
                superintendent_loading_view_state_tv.setText(getResources().getString(R.string.channel_request_fail));
            } else {
                if (mCurLiveType.equals("Student")) {
                    // Only the Student request updates teacherSipUrl, which UPDATE_SIP_LIST checks
                    // before any manual switch.
                    teacherSipUrl = currentSip;
                }
                sipControl.sendExchangeInfo(mlist.getCpsip(),
                        SipXmlUtils.createStartLiveXml(
                                mTeacherId,
                                "test",
                                currentSip,
                                "lubo_live_start"
                        ));
            }
        } else {
            superintendent_loading_view_state_tv.setText(getResources().getString(R.string.channel_request_fail));
        }
    }

    /**
     * Sends the same XML with "lubo_live_stop" for one cached id; onDestroy calls it for every
     * cached line.
     */
    private void stopPlayUrl(String sipUid) {
        if (mlist != null && mlist.getCpsip() != null) {
            sipControl.sendExchangeInfo(mlist.getCpsip(),
                    SipXmlUtils.createStartLiveXml(
                            mTeacherId,
                            "test",
                            sipUid,
                            "lubo_live_stop"
                    ));
        }
    }

    /*
     * 解析出当前直播类型的sip地址
     */
    private void resolveSipUid() {
        // Takes the first channel whose type name equals mCurLiveType; if none matches, currentSip
        // is left as it was.
        if (list == null) {
            return;
        }
        for (HisiMsgInfo hisiMsgInfo : list) {
            String sipName = hisiMsgInfo.getType_name();
            if (sipName == null || !sipName.equals(mCurLiveType)) {
                continue;
            }
            currentSip = hisiMsgInfo.getSip_uid();
            // With "VideoIsHeight" false, the address goes through adjustSipAddress, with true
            // only for deviceType "3531A"; the prefix strip below runs in both cases.
            if (!SharedPreferenceHelper.getInstance().getBoolean("VideoIsHeight", false)) {
                if (deviceType != null && deviceType.equals("3531A")) {
                    currentSip = StringUtils.adjustSipAddress(currentSip, true);
                } else {
                    currentSip = StringUtils.adjustSipAddress(currentSip, false);
                }
            }
            // Example: "sip:1001" becomes "1001"; values of 5 characters or fewer are kept as they
            // are.
            if (!TextUtils.isEmpty(currentSip) && currentSip.length() > 5 && currentSip.startsWith("sip:")) {
                currentSip = currentSip.substring(4, currentSip.length());
            }
            break;
        }
    }

    /**
     * Opens url in the VideoView unless the play-time limit is reached or the url is unusable.
     */
    private void playUrl(String url) {
        // Limit first: at the limit nothing opens, the end text shows and the loading view is
        // hidden.
        int second = playDb.querySecond(mobile, areaDomain);
        if (second > MAX_PLAY_TIME) {
            mLiveEnd.setVisibility(View.VISIBLE);
            mLiveEnd.setText(R.string.live_time_end);
            superintendent_loading_view_rl.setVisibility(View.GONE);
            return;
        }
        // For a null, empty or under-6-character url, setting wrongCount to NEED_COUNT makes the
        // RECEIVE_WRONG in 500 ms request the channel again instead of retrying this url.
        if (TextUtils.isEmpty(url) || url.length() < 6) {
            eventHandler.removeMessages(RECEIVE_WRONG);
            wrongCount = NEED_COUNT;
            isPause = false;
            eventHandler.sendEmptyMessageDelayed(RECEIVE_WRONG, 500);
            return;
        }
        mLiveEnd.setVisibility(View.GONE);
        superintendent_loading_view_rl.setVisibility(View.VISIBLE);
        superintendent_loading_view_state_tv.setText(getResources().getString(R.string.video_hard_loading));
        if (is_full_screen) {
            detailVideoPlayImg.setImageResource(R.drawable.stop_big);
        } else {
            detailVideoPlayImg.setImageResource(R.drawable.stop);
        }
        // Reset for each new stream, so a buffering start before its first frame arms NEED_RETRY.
        bufferingOk = false;
        Log.e("SipMsg", "startVideo: " + url);

        videoView.setArguements(false, false, true);
        videoView.openVideo(SuperintendentPlayDetailActivity.this, Uri.parse(url));

        isPlaying = true;
    }

    /**
     * Closes the stream and cancels all work tied to it: the thumbnail chain, its starter and the
     * play-time ticks. It also resets the play icon and hides the loading view, and can run when
     * nothing is playing.
     */
    private void stopPlayback() {
        eventHandler.removeMessages(SCREEN_SHOT);
        eventHandler.removeCallbacks(screenShotStarter);
        videoView.setBackgroundColor(Color.BLACK);
        if (is_full_screen) {
            detailVideoPlayImg.setImageResource(R.drawable.play_big);
        } else {
            detailVideoPlayImg.setImageResource(R.drawable.play);
        }
        superintendent_loading_view_rl.setVisibility(View.GONE);
        videoView.closeVideo();
        isPlaying = false;
        eventHandler.removeMessages(EXTRA_PROGRESS);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Clears pause, shows the controls with their 5 s auto-hide and starts the heartbeat
        // rounds.
        isPause = false;
        showControls();
        startHeartTimer();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // The stream was closed in onStop, so once this is false, onSurfaceCreated replays the
        // current channel.
        isFirstOpen = false;
    }

    private void showBuffing() {
        superintendent_loading_view_rl.setVisibility(View.VISIBLE);
        superintendent_loading_view_state_tv.setText("等待连接");
    }

    /**
     * Drops pending comment, post and like replies and stops play-time ticks, retries and
     * heartbeats; playback itself keeps running until onStop.
     */
    @Override
    protected void onPause() {
        super.onPause();
        isPause = true;
        if (commentsHandler != null) {
            commentsHandler.removeCallbacksAndMessages(null);
        }
        if (sendHandler != null) {
            sendHandler.removeCallbacksAndMessages(null);
        }
        if (likeHandler != null) {
            likeHandler.removeCallbacksAndMessages(null);
        }
        eventHandler.removeMessages(EXTRA_PROGRESS);
        eventHandler.removeMessages(RECEIVE_WRONG);
        stopHeartTimer();
    }

    @Override
    protected void onStop() {
        // stopPlayback also removes the SCREEN_SHOT and EXTRA_PROGRESS messages, so no time is
        // counted while the page is hidden.
        stopPlayback();
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        eventHandler.removeMessages(NEED_RETRY);
        uiHandler.removeMessages(115);
        // Static callbacks are cleared only while they still point here, so a newer instance that
        // replaced them keeps its own.
        if (VideoView.finishCallback == this) {
            VideoView.finishCallback = null;
        }
        if (IjkPlayer.stateCallback == this) {
            IjkPlayer.stateCallback = null;
        }
        if (PlayerNative.callback == this) {
            PlayerNative.callback = null;
        }
        if (upnpService != null && registryListener != null) {
            upnpService.getRegistry().removeListener(registryListener);
        }
        unbindService(serviceConnection);
        dismissDialog();
        //通知网关停止所有已打开的线路
        lock.lock();
        if (sipUrlList != null && sipUrlList.size() > 0) {
            for (int i = 0; i < sipUrlList.size(); i++) {
                stopPlayUrl(sipUrlList.get(i)[0]);
            }
        }
        lock.unlock();
    }

    /**
     * Shows the overlay controls and arms a 5 s auto-hide, replacing any earlier pending hide.
     */
    private void showControls() {
        detailVideoTitleLayout.setVisibility(View.VISIBLE);
        detailVideoBottomLayout.setVisibility(View.VISIBLE);
        superintendent_lock_iv.setVisibility(View.VISIBLE);
        superintendent_screen_shot_iv.setVisibility(View.VISIBLE);
        isShowing = true;
        eventHandler.removeMessages(HIDE_CONTROLS);
        eventHandler.sendEmptyMessageDelayed(HIDE_CONTROLS, 5000);
    }

    /**
     * Also dismisses the channel popup so it does not stay over hidden controls.
     */
    private void hideControls() {
        detailVideoTitleLayout.setVisibility(View.GONE);
        detailVideoBottomLayout.setVisibility(View.GONE);
        superintendent_lock_iv.setVisibility(View.GONE);
        superintendent_screen_shot_iv.setVisibility(View.GONE);
        isShowing = false;
        if (popupWindow != null) {
            popupWindow.dismiss();
        }
    }

    /**
     * Each dialog is created once with uiHandler, and later calls show the same instance, which
     * message 110 refreshes.
     */
    private void showTvBottomDialog() {
        if (mTvBottomDialog == null) {
            mTvBottomDialog = new TvBottomDialog(this, uiHandler);
        }
        mTvBottomDialog.show();
    }

    private void showTvRightDialog() {
        if (rightDialog == null) {
            rightDialog = new TvRightDialog(this, uiHandler);
        }
        rightDialog.show();
        rightDialog.setSize();
    }

    /**
     * Toggles the popup. It is 3h tall and shown -4h from the button's bottom, so its bottom edge
     * meets the button's top; with h = 40 it spans the 120 px directly above the button.
     */
    private void showChannelPopup(int width, int height) {
        if (popupWindow != null) {
            if (popupWindow.isShowing()) {
                popupWindow.dismiss();
            } else {
                popupWindow.showAsDropDown(mTvChangeTv, 0, -4 * height);
            }
        } else {
            createPop(width, height);
            popupWindow.showAsDropDown(mTvChangeTv, 0, -4 * height);
        }
    }

    //这里我们把这个视图放到PopupWindow 中显示。
    private void createPop(int width, int height) {
        // Inflates the three choices; a click on one swaps its text with the button text and calls
        // changeChannel with the chosen label.
        View mPopView = LayoutInflater.from(this).inflate(R.layout.popup_window_chn_change_view, null);
        tvTeacher = (TextView) mPopView.findViewById(R.id.superintendent_detail_play_chn_change_teacher_tv);
        tvWord = (TextView) mPopView.findViewById(R.id.superintendent_detail_play_chn_change_computer_tv);
        tvHe = (TextView) mPopView.findViewById(R.id.superintendent_detail_play_chn_change_main_tv);
        tvTeacher.setOnClickListener(this);
        tvWord.setOnClickListener(this);
        tvHe.setOnClickListener(this);
        popupWindow = new PopupWindow(mPopView, width, 3 * height);
        popupWindow.showAsDropDown(mTvChangeTv, 0, -4 * height);
    }

    /**
     * Forces landscape and sizes the player and cast panel to the swapped screen size, e.g. a
     * measured 1080 by 1920 becomes 1920 wide and 1080 high.
     */
    private void enterLabdscapeScreen() {
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);//强制为横屏
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(detailSuperIntendentTop.getLayoutParams());
        lp.width = mScreenHeight;
        lp.height = mScreenWidth;
        detailSuperIntendentTop.setLayoutParams(lp);

        RelativeLayout.LayoutParams lp2 = new RelativeLayout.LayoutParams(mTvRl.getLayoutParams());
        lp2.width = mScreenHeight;
        lp2.height = mScreenWidth;
        mTvRl.setLayoutParams(lp2);
        updateFullView();
        is_full_screen = true;
    }

    /**
     * Forces portrait and restores the width and the portrait height that updateScreenLayout
     * recorded, then switches back to the small icons.
     */
    private void exitFullScreen() {
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);//强制为竖屏
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(detailSuperIntendentTop.getLayoutParams());
        lp.width = mScreenWidth;
        lp.height = mSurfaceHeight;
        detailSuperIntendentTop.setLayoutParams(lp);

        RelativeLayout.LayoutParams lp2 = new RelativeLayout.LayoutParams(mTvRl.getLayoutParams());
        lp2.width = mScreenWidth;
        lp2.height = mSurfaceHeight;
        mTvRl.setLayoutParams(lp2);

        updateNormalView();

        is_full_screen = false;
    }

    /**
     * Big icons and 18sp text for landscape; the play and lock icons follow isPlaying and isLock.
     */
    private void updateFullView() {
        detailVideoBackImg.setImageResource(R.drawable.back_white_big);
        tv_title_back_img.setImageResource(R.drawable.back_white_big);
        iv_tv_change.setImageResource(R.drawable.tv_big);
        if (isPlaying) {
            detailVideoPlayImg.setImageResource(R.drawable.stop_big);
        } else {
            detailVideoPlayImg.setImageResource(R.drawable.play_big);
        }
        detailFullScreenImgBtn.setImageResource(R.drawable.screen_exit_big);
        bottomFullImg.setImageResource(R.drawable.screen_exit_big);
        if (isLock) {
            superintendent_lock_iv.setImageResource(R.drawable.lock_screen_big);
        } else {
            superintendent_lock_iv.setImageResource(R.drawable.unlock_screen_big);
        }
        superintendent_screen_shot_iv.setImageResource(R.drawable.screenshot_big);
        detailVideoTitleView.setTextSize(18f);
        tv_title_tv.setTextSize(18f);
        tv_device_name_tv.setTextSize(18f);
        tv_device_state_tv.setTextSize(18f);
        tv_device_select_tv.setTextSize(18f);
        tv_device_exit_tv.setTextSize(18f);
    }

    /**
     * Normal icons and 16sp text for portrait, with the same isPlaying and isLock choices.
     */
    private void updateNormalView() {
        detailVideoBackImg.setImageResource(R.drawable.back_white);
        tv_title_back_img.setImageResource(R.drawable.back_white);
        iv_tv_change.setImageResource(R.drawable.tv);
        if (isPlaying) {
            detailVideoPlayImg.setImageResource(R.drawable.stop);
        } else {
            detailVideoPlayImg.setImageResource(R.drawable.play);
        }
        detailFullScreenImgBtn.setImageResource(R.drawable.full_screen);
        bottomFullImg.setImageResource(R.drawable.full_screen);
        if (isLock) {
            superintendent_lock_iv.setImageResource(R.drawable.lock_screen);
        } else {
            superintendent_lock_iv.setImageResource(R.drawable.unlock_screen);
        }
        superintendent_screen_shot_iv.setImageResource(R.drawable.screenshot);
        detailVideoTitleView.setTextSize(16f);
        tv_title_tv.setTextSize(16f);
        tv_device_name_tv.setTextSize(16f);
        tv_device_state_tv.setTextSize(16f);
        tv_device_select_tv.setTextSize(16f);
        tv_device_exit_tv.setTextSize(16f);
    }

    /**
     * In landscape, the first back press returns to portrait; otherwise it closes the page.
     */
    @Override
    public void onBackPressed() {
        if (is_full_screen) {
            exitFullScreen();//如果是全屏就从横屏变为竖屏
            return;
        }
        finish();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_device_select_tv:
                if (is_full_screen) {
                    showTvRightDialog();
                } else {
                    showTvBottomDialog();
                }
                break;
            case R.id.tv_device_exit_tv:
                stopProjection();
                break;
            case R.id.tv_volume_up_img:
                // Steps of 5 kept within 0 to 100, e.g. 97 goes up to 100 and 3 goes down to 0.
                mCurrentVolume += 5;
                if (mCurrentVolume > 100) {
                    mCurrentVolume = 100;
                }
                dlnaController.setVolume(mCurrentVolume, 1, mSelectedDevice);
                break;
            case R.id.tv_volume_down_img:
                mCurrentVolume -= 5;
                if (mCurrentVolume < 0) {
                    mCurrentVolume = 0;
                }
                dlnaController.setVolume(mCurrentVolume, 1, mSelectedDevice);
                break;
            case R.id.btn_send:
                // The trimmed text is checked again, so "   " disables the button and nothing is
                // sent; the box is cleared before the request goes out.
                String content = etSend.getText().toString().trim();
                updateSendButton(content);
                hideKeyboard();
                if (btnSend.isEnabled()) {
                    clearInput();
                    addComment(content);
                }
                break;
            case R.id.superintendent_detail_play_surface:
                eventHandler.removeMessages(HIDE_CONTROLS);
                eventHandler.sendEmptyMessageDelayed(HIDE_CONTROLS, 5000);
                // While locked, taps only toggle the lock icon; otherwise they toggle the whole
                // overlay.
                if (isLock) {
                    if (isFlag) {
                        superintendent_lock_iv.setVisibility(View.GONE);
                        isFlag = false;
                    } else {
                        superintendent_lock_iv.setVisibility(View.VISIBLE);
                        isFlag = true;
                    }
                } else if (isShowing) {
                    hideControls();
                } else {
                    showControls();
                }
                break;
            case R.id.superintendent_detail_play_back_img:
                if (is_full_screen) {
                    exitFullScreen();
                } else {
                    finish();
                }
                break;
            case R.id.superintendent_detail_play_tv_img:
                eventHandler.removeMessages(HIDE_CONTROLS);
                eventHandler.sendEmptyMessageDelayed(HIDE_CONTROLS, 3000);
                // The search starts before the dialog opens, and the controls hide after 3 s
                // instead of 5.
                searchDevices();
                if (is_full_screen) {
                    showTvRightDialog();
                } else {
                    showTvBottomDialog();
                }
                break;
            case R.id.superintendent_detail_play_control_img:
                eventHandler.removeMessages(HIDE_CONTROLS);
                eventHandler.sendEmptyMessageDelayed(HIDE_CONTROLS, 5000);
                // Starting again reuses mPlayUrl, so the last line resumes, still under the time
                // limit.
                if (isPlaying) {
                    stopPlayback();
                } else {
                    playUrl(mPlayUrl);
                }
                break;
            case R.id.superintendent_detail_play_chn_change_tv:
                eventHandler.removeMessages(HIDE_CONTROLS);
                eventHandler.sendEmptyMessageDelayed(HIDE_CONTROLS, 5000);
                showChannelPopup(mTvChangeTv.getWidth(), mTvChangeTv.getHeight());
                break;
            case R.id.superintendent_detail_full_screen_img_btn:
                updateScreenLayout();
                break;
            case R.id.superintendent_lock_iv:
                // Unlocking shows the controls; locking hides them but keeps the lock icon visible
                // so it can be tapped again.
                if (isLock) {
                    showControls();
                    if (is_full_screen) {
                        superintendent_lock_iv.setImageResource(R.drawable.unlock_screen_big);
                    } else {
                        superintendent_lock_iv.setImageResource(R.drawable.unlock_screen);
                    }
                    superintendent_screen_shot_iv.setVisibility(View.VISIBLE);
                    isLock = false;
                } else {
                    hideControls();
                    if (is_full_screen) {
                        superintendent_lock_iv.setImageResource(R.drawable.lock_screen_big);
                    } else {
                        superintendent_lock_iv.setImageResource(R.drawable.lock_screen);
                    }
                    superintendent_lock_iv.setVisibility(View.VISIBLE);
                    superintendent_screen_shot_iv.setVisibility(View.GONE);
                    isLock = true;
                }
                break;
            case R.id.superintendent_screen_shot_iv:
                // Manual screenshots work only while not casting; the current millis make each
                // file name new. The media scan is posted 1 s later on commentsHandler, so onPause
                // drops it if it has not run yet.
                if (!isScreenShowing) {
                    eventHandler.removeMessages(HIDE_CONTROLS);
                    eventHandler.sendEmptyMessageDelayed(HIDE_CONTROLS, 5000);
                    File link_img_dir = new File(AppConstants.CAMERA_DIR);
                    if (!link_img_dir.exists()) {
                        link_img_dir.mkdirs();
                    }
                    long l = System.currentTimeMillis();
                    final String imgPath = AppConstants.CAMERA_DIR + "mengmu" + l + ".png";
                    Log.e("screenShot", "onClick: imageShot=" + imgPath);
                    videoView.screenShot(imgPath, 0, 0, this, true);
                    commentsHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            scanMediaFile(imgPath);
                        }
                    }, 1000);
                }
                break;
            case R.id.superintendent_detail_play_chn_change_main_tv:
                // Each choice swaps its text with the button's text, so the button names the
                // active line and the popup lists the others.
                String twoName = tvHe.getText().toString();
                String twoBg = mTvChangeTv.getText().toString();
                tvHe.setText(twoBg);
                mTvChangeTv.setText(twoName);
                changeChannel(twoName);
                break;
            case R.id.superintendent_detail_play_chn_change_computer_tv:
                String computerName = tvWord.getText().toString();
                String computerBg = mTvChangeTv.getText().toString();
                tvWord.setText(computerBg);
                mTvChangeTv.setText(computerName);
                changeChannel(computerName);
                break;
            case R.id.superintendent_detail_play_chn_change_teacher_tv:
                String name = tvTeacher.getText().toString();
                String nameBg = mTvChangeTv.getText().toString();
                tvTeacher.setText(nameBg);
                mTvChangeTv.setText(name);
                changeChannel(name);
                break;
            case R.id.tv_title_back_img:
                if (is_full_screen) {
                    exitFullScreen();
                } else {
                    finish();
                }
                break;
            case R.id.tv_bottom_screen_full_img:
                updateScreenLayout();
                break;
            default:
                break;
        }
    }

    /**
     * Writes to one fixed name per student, so each 60 s shot replaces the one before.
     */
    private void saveThumbnail() {
        File link_img_dir = new File(AppConstants.THUMBNAIL_DIR);
        if (!link_img_dir.exists()) {
            link_img_dir.mkdirs();
        }
        String imgPath = AppConstants.THUMBNAIL_DIR + "student" + mStudentId + ".png";
        videoView.screenShot(imgPath, 0, 0, this, false);
        Log.e("thumbnail", "screen_shot: imageShot=" + imgPath);
    }

    /**
     * Asks the media scanner to index the new screenshot file.
     */
    private void scanMediaFile(String filePath) {
        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        Uri contentUri = Uri.fromFile(new File(filePath));
        if (contentUri != null) {
            mediaScanIntent.setData(contentUri);
            sendBroadcast(mediaScanIntent);
        }
    }

    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm.isActive()) {
            imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * Runs only with a controller and a target; message 114 brings back local playback, and the
     * target is told to stop.
     */
    private void stopProjection() {
        if (dlnaController != null && mSelectedDevice != null) {
            uiHandler.sendEmptyMessage(114);
            dlnaController.stop(mSelectedDevice);
        }
    }

    /**
     * The first call records the portrait player height before any layout change alters it.
     */
    private void updateScreenLayout() {
        //首次切换时记录竖屏播放区域高度
        if (!isOk) {
            mSurfaceHeight = detailSuperIntendentTop.getHeight();
            isOk = true;
        }
        if (popupWindow != null) {
            popupWindow.dismiss();
        }
        if (is_full_screen) {
            //退出全屏
            exitFullScreen();
        } else {
            enterLabdscapeScreen();
        }
    }

    /**
     * 取消赞直播间评论
     */
    private void dislikeComment() {
        // Sends "Supervise.dislikeComment" for commentId; the reply goes to unlikeHandler.
        unlikeJson = JsonUtils.getInstance().toJson(new BaseBean("Supervise.dislikeComment", token, new LikeCommentLive(commentId)));
        if (UiHelper.isNetworkAvailable(this)) {
            ApiService.getInstance().toggleLike(unlikeJson, unlikeHandler);
        } else {
            UiHelper.showToast(this, R.string.no_net);
        }
    }

    /**
     * 给直播间评论点赞
     */
    private void likeComment() {
        // Sends "Supervise.likeComment" for commentId; the reply goes to likeHandler.
        likeJson = JsonUtils.getInstance().toJson(new BaseBean("Supervise.likeComment", token, new LikeCommentLive(commentId)));
        if (UiHelper.isNetworkAvailable(this)) {
            ApiService.getInstance().toggleLike(likeJson, likeHandler);
        } else {
            UiHelper.showToast(this, R.string.no_net);
        }
    }

    /**
     * Empty text disables and greys the button; it is called on every edit and again before
     * sending.
     */
    private void updateSendButton(String content) {
        if (TextUtils.isEmpty(content)) {
            btnSend.setEnabled(false);
            btnSend.setTextColor(getResources().getColor(R.color.grayDark));
        } else {
            btnSend.setEnabled(true);
            btnSend.setTextColor(getResources().getColor(R.color.colorTheme));
        }
    }

    /**
     * Maps the popup label to a type: "电脑" to VGA, "学生" to Student, "老师" to Teacher, "合成" to
     * Mixed. Playback stops and currentSip and mPlayUrl are cleared before the label is checked,
     * so an unknown label leaves nothing playing.
     */
    private void changeChannel(String name) {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
        stopPlayback();
        currentSip = null;
        mPlayUrl = null;
        // From now on, gateway replies play the requested line instead of only the student line.
        changeChannelFlag = true;

        switch (name) {
            case "电脑":
                mCurLiveType = "VGA";
                playCoreChannell();
                break;
            case "学生":
                mCurLiveType = "Student";
                playCoreChannell();
                break;
            case "老师":
                mCurLiveType = "Teacher";
                playCoreChannell();
                break;
            case "合成":
                mCurLiveType = "Mixed";
                playCoreChannell();
                break;
            default:
                break;
        }
    }

    //已有该线路的播放地址则直接播放，否则向网关请求
    private void playCoreChannell() {
        // Uses the cached URL for currentSip when there is one, and otherwise requests it, so the
        // reply plays through UPDATE_SIP_LIST. When mPlayUrl already holds a value and no cache
        // entry matches, that value is played.
        resolveSipUid();
        if (!TextUtils.isEmpty(currentSip)) {
            lock.lock();
            for (String[] sipMsg : sipUrlList) {
                if (sipMsg[0].equals(currentSip)) {
                    mPlayUrl = sipMsg[1];
                    break;
                }
            }
            lock.unlock();
            if (mPlayUrl == null) {
                requestChannel();
                return;
            }
            playUrl(mPlayUrl);
            return;
        }
        Log.e("SipMsg", "playCorrespondingChannel: playSipUrl -> null");
    }

    @Override
    public void onMessage(String test) {
        if (test != null) {
            LiveSipInfo liveSipInfo = SipXmlUtils.parseLiveInfo(StringUtils.toInputStream(test));
            Message message = new Message();
            message.what = UPDATE_SIP_LIST;
            message.obj = liveSipInfo;
            eventHandler.sendMessage(message);
        }
    }

    @Override
    public void onSurfaceCreated() {
        // Acts only after a return from the background, because the first surface is left to the
        // replies that initUrl requested.
        if (!isFirstOpen) {
            playCoreChannell();
        }
    }

    @Override
    public void onPrepared(IMediaPlayer mp) {
        videoView.setBackgroundResource(0);
        superintendent_loading_view_rl.setVisibility(View.GONE);

        eventHandler.removeMessages(EXTRA_PROGRESS);
        eventHandler.sendEmptyMessage(EXTRA_PROGRESS);
        eventHandler.removeCallbacks(screenShotStarter);
        eventHandler.postDelayed(screenShotStarter, 5000);
    }

    @Override
    public void onCompletion(IMediaPlayer mp) {
        videoView.setBackgroundColor(Color.BLACK);
        stopPlayback();
    }

    @Override
    public void onError(IMediaPlayer mp, int arg1, int arg2) {
        videoView.setBackgroundColor(Color.BLACK);
        stopPlayback();

        superintendent_loading_view_rl.setVisibility(View.VISIBLE);
        superintendent_loading_view_state_tv.setText("正在尝试重连视频...");
        eventHandler.removeMessages(RECEIVE_WRONG);
        isPause = false;
        eventHandler.sendEmptyMessageDelayed(RECEIVE_WRONG, 500);
    }

    @Override
    public void onBufferingUpdate(IMediaPlayer mp, int percent) {
        if (hintDialog != null && hintDialog.isShowing()) {
            Log.e("SipMsg", "onBufferingListener: fullHintDialog != null && fullHintDialog.isShowing()");
            hintDialog.setDumpVisible();
        }
    }

    @Override
    public void onInfo(IMediaPlayer mp, int what, int extra) {
        if (what == IMediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
            bufferingOk = true;
        }
        if (what == IMediaPlayer.MEDIA_INFO_BUFFERING_START) {
            if (!bufferingOk) {
                eventHandler.removeMessages(NEED_RETRY);
                eventHandler.sendEmptyMessageDelayed(NEED_RETRY, 2000);
            }
            superintendent_loading_view_rl.setVisibility(View.VISIBLE);
        } else if (what == IMediaPlayer.MEDIA_INFO_BUFFERING_END) {
            eventHandler.removeMessages(NEED_RETRY);
            superintendent_loading_view_rl.setVisibility(View.GONE);
        }
    }

    @Override
    public void onVideoSizeChanged(IMediaPlayer mp, int width, int height, int sar_num, int sar_den) {
    }

    @Override
    public void onSeekComplete(IMediaPlayer mp) {
    }

    /**
     * 设备查重
     */
    private void addDevice(RemoteDevice device) {
        // Drops a device that matches a known one by object, by UDN string or by friendly name;
        // only a new device is added, and message 110 refreshes the dialogs.
        if (deviceList.contains(device)) {
            return;
        }
        String deviceId = device.getIdentity().getUdn().getIdentifierString();
        for (RemoteDevice stored : deviceList) {
            String key = stored.getIdentity().getUdn().getIdentifierString();
            if (deviceId.equals(key)) {
                return;
            }
        }
        String deviceName = device.getDetails().getFriendlyName();
        for (RemoteDevice stored : deviceList) {
            String name = stored.getDetails().getFriendlyName();
            if (deviceName.equals(name)) {
                return;
            }
        }
        deviceList.add(device);
        uiHandler.sendEmptyMessage(110);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        updateSendButton(s.toString());
    }

    @Override
    public void onRefresh(RefreshLayout refreshLayout) {
        refreshLayout.finishRefresh(1000);
        //刷新清空
        isLoadMore = false;
        comments.clear();
        page = 1;
        loadComments(1);
    }

    @Override
    public void onLoadmore(RefreshLayout refreshLayout) {
        // Example with total_page 3 on page 3: page becomes 4, is set back to 3, and no request is
        // sent.
        page++;
        if (page > total_page) {
            isLoadMore = false;
            page = total_page;
            refreshLayout.finishLoadmore(1000);
        } else {
            isLoadMore = true;
            loadComments(page);
            refreshLayout.finishLoadmore(1000);
        }
    }

    //每60秒向网关发送一轮心跳
    private void startHeartTimer() {
        // The old timer is cancelled first, so repeated onStart calls never leave two timers
        // running.
        stopHeartTimer();
        if (heartTimer == null) {
            heartTimer = new Timer();
        }
        if (heartTask == null) {
            heartTask = new TimerTask() {
                @Override
                public void run() {
                    // Runs on the Timer thread and hands the round to the main thread. The
                    // follow-up CHECK_HEART messages are handled there through heartHandler.
                    heartHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            heartIndex = 0;
                            sendHeartToGW(heartIndex);
                        }
                    });
                }
            };
        }
        // The first round runs at once, then every 60 s; the Timer thread only posts, and the
        // sending happens on the main thread.
        heartTimer.schedule(heartTask, 0, 1000 * 60);
    }

    /**
     * Sends heartbeat XML for the entry at the given index and arms CHECK_HEART 500 ms later; with
     * no record or an empty list nothing is sent and the round ends.
     */
    private void sendHeartToGW(int heartIndex) {
        lock.lock();
        int length = sipUrlList.size();
        lock.unlock();
        if (mlist != null && length > 0) {
            lock.lock();
            String sipUid = sipUrlList.get(heartIndex)[0];
            lock.unlock();

            sipControl.sendExchangeInfo(mlist.getCpsip(),
                    SipXmlUtils.createHeartXml(
                            mTeacherId,
                            sipUid
                    ));
            heartHandler.sendEmptyMessageDelayed(CHECK_HEART, 500);
        } else {
            Log.e("SipMsg", "sendHeartToGW: liveMsgInfo == null or hearts.size() <= 0");
        }
    }

    /**
     * Cancels the timer and drops the task, as a TimerTask cannot be scheduled twice; pending
     * CHECK_HEART messages stay, so a round in progress finishes.
     */
    private void stopHeartTimer() {
        if (heartTimer != null) {
            heartTimer.cancel();
            heartTimer = null;
        }
        if (heartTask != null) {
            heartTask = null;
        }
    }

    /**
     * BIND_AUTO_CREATE starts the UPnP service when needed; serviceConnection receives it.
     */
    private void initServices() {
        bindService(new Intent(this, AndroidUpnpServiceImpl.class),
                serviceConnection,
                Context.BIND_AUTO_CREATE);
    }

    /**
     * Created once from the class details, with zhuti and teacherName joined by a space for its
     * title text.
     */
    private void showHintDialog() {
        if (hintDialog == null) {
            String hintName = zhuti + " " + teacherName;
            // The dialog gets eventHandler, on which CLOSE_PAGE and RETURN_PRE both finish the
            // page.
            hintDialog = new FullHintDialog(this, hintName, studentName, className, grade, schoolName, eventHandler);
        }
        hintDialog.show();
    }

    /**
     * Called from onDestroy; the reference is dropped so a later showHintDialog would build a new
     * dialog.
     */
    private void dismissDialog() {
        if (hintDialog != null) {
            hintDialog.dismiss();
            hintDialog = null;
        }
    }
}
