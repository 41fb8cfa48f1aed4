/*
 * Shows one homework's details and a paged list of students' submissions, and lets the user
 * comment, reply, like, delete, submit and play media from that list. Nearly all work funnels
 * through messageHandler. It is handed to ApiService, the adapter and the dialogs, and
 * handleMessage branches on msg.what to update fields, the list and the views. The homework id
 * read from the launching intent drives both the detail request and the paged list request. Fields
 * such as zuoyeId, commentItemIndex, likeItemIndex and deleteId are set by one message and read by
 * a later one, so the order of messages matters.
 */
package com.elnorio.mengmutong.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnorio.mengmutong.R;
import com.elnorio.mengmutong.adapter.HomeworkGroupAdapter;
import com.elnorio.mengmutong.bean.CommentOrAnswerResult;
import com.elnorio.mengmutong.bean.HomeworkDetailInfo;
import com.elnorio.mengmutong.bean.HomeworkDetailResult;
import com.elnorio.mengmutong.bean.ResponseInfo;
import com.elnorio.mengmutong.bean.StuHomeworkInfo;
import com.elnorio.mengmutong.bean.StuHomeworkListData;
import com.elnorio.mengmutong.bean.StuHomeworkListResult;
import com.elnorio.mengmutong.bean.StudentUpDownInfo;
import com.elnorio.mengmutong.bean.StudentUpDownResult;
import com.elnorio.mengmutong.listener.ItemClickListener;
import com.elnorio.mengmutong.listener.MediaPlayerListener;
import com.elnorio.mengmutong.net.ApiService;
import com.elnorio.mengmutong.nicevideoplayer.base.CompatHomeKeyActivity;
import com.elnorio.mengmutong.player.AudioPlayer;
import com.elnorio.mengmutong.player.PlayerManager;
import com.elnorio.mengmutong.util.UiHelper;
import com.elnorio.mengmutong.widgets.ClearCacheDialog;
import com.elnorio.mengmutong.widgets.CommentDialog;
import com.elnorio.mengmutong.widgets.PlayerDialog;
import com.elnorio.mengmutong.widgets.SubmitNumberDialog;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadmoreListener;

import java.util.ArrayList;
import java.util.List;

import tv.danmaku.ijk.media.player.IMediaPlayer;

/**
 * 作业详情页面
 */
public class HomeworkDetailActivity extends CompatHomeKeyActivity implements View.OnClickListener,
        MediaPlayerListener, OnRefreshListener, OnRefreshLoadmoreListener {

    /**
     * Drives the pull-to-refresh and load-more callbacks implemented below (onRefresh,
     * onLoadmore).
     */
    private SmartRefreshLayout refreshLayout;
    private RecyclerView recyclerView;

    /**
     * 完成作业的孩子信息列表数据
     */
    private List<StuHomeworkInfo> homeworkList = new ArrayList<>();
    /**
     * Built over homeworkList in initViews; every change to that list here is followed by
     * notifyDataSetChanged so the rows redraw.
     */
    private HomeworkGroupAdapter adapter;

    /**
     * Submit banner; once the user closes it, submitHidden keeps it from being shown again by
     * later detail results.
     */
    private RelativeLayout submitLayout;
    //作业id
    private int homeworkId = 0;
    private ImageView cancelImage;
    /**
     * 当前页数
     */
    private int currentPage = 1;
    /**
     * 最后一页的页号
     */
    private int lastPage;
    /**
     * 是否是加载更多操作
     */
    private boolean loadingMore = false;

    private CommentDialog commentDialog;
    /**
     * 评论对话框的输入框类型
     */
    private int commentType = 0;
    /**
     * 作业学生id
     */
    private int zuoyeId = 0;
    /**
     * 评论人id
     */
    private int studentId = 0;
    /**
     * 作业列表数据中，被评论的item的索引
     */
    private int commentItemIndex = 0;
    /**
     * Filled by initDisplayMetrics, which onCreate runs before initViews so the adapter receives
     * the real width instead of 0.
     */
    private int screenWidth = 0;
    /**
     * Fifth int of the array carried by message 143.
     */
    private int extraCount = 0;
    /**
     * Text of the most recent comment or reply request.
     */
    private String pendingComment;
    /**
     * Row index recorded when a like request is sent, read again when its result (148) arrives to
     * update that same row.
     */
    private int likeItemIndex = 0;
    /**
     * Null until the first successful detail result; the submit click checks it before reading the
     * student homework id.
     */
    private HomeworkDetailInfo homeworkDetail;
    /**
     * Set by message 165 and used only when the delete confirmation (ClearCacheDialog.YES_BTN)
     * arrives.
     */
    private int deleteId = 0;
    private ClearCacheDialog deleteDialog;
    private SubmitNumberDialog submitNumberDialog;
    /**
     * 提交作业标题
     */
    private TextView submitText;
    /**
     * 用户是否已关闭提交作业提示栏
     */
    private boolean submitHidden = false;
    /**
     * At most one player dialog is kept; showPlayerDialog dismisses the previous one first.
     */
    private PlayerDialog playerDialog;
    /**
     * Central dispatcher: network results, adapter row actions and dialog buttons all arrive here,
     * distinguished only by msg.what.
     */
    @SuppressLint("HandlerLeak")
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Detail result. The submit controls are shown only when status is 0 and is_expire is
            // not 1. For example, status 0, is_expire 0 and submitHidden true shows the title-bar
            // button but leaves the closed banner hidden.
            if (msg.what == 137) {
                dismissLoadDialog();
                HomeworkDetailResult result = (HomeworkDetailResult) msg.obj;
                if (result != null && result.getErrorCode() == 0) {
                    homeworkDetail = result.getResult();
                    if (homeworkDetail != null) {
                        if (homeworkDetail.getStatus() == 0) {
                            if (homeworkDetail.getIs_expire() != 1) {
                                if (!submitHidden) {
                                    submitLayout.setVisibility(View.VISIBLE);
                                }
                                submitText.setVisibility(View.VISIBLE);
                            } else {
                                submitLayout.setVisibility(View.GONE);
                                submitText.setVisibility(View.GONE);
                            }
                        } else {
                            submitLayout.setVisibility(View.GONE);
                            submitText.setVisibility(View.GONE);
                        }
                        adapter.bindHeader(homeworkDetail);
                    }
                }
            } else if (msg.what == 138) {
                // Detail request failed: only the loading dialog is closed, with no toast.
                dismissLoadDialog();
            } else if (msg.what == 141) {
                // List page result; loadingMore tells which gesture started this load, so the
                // matching finish call stops its spinner.
                if (loadingMore) {
                    refreshLayout.finishLoadmore();
                } else {
                    refreshLayout.finishRefresh();
                }
                StuHomeworkListResult homeworkListResult = (StuHomeworkListResult) msg.obj;
                if (homeworkListResult != null && homeworkListResult.getErrorCode() == 0) {
                    StuHomeworkListData listData = homeworkListResult.getResult();
                    if (listData != null) {
                        // Server page numbers overwrite the local counters, so onLoadmore compares
                        // against the server's last page (e.g. current 2, last 5 allows three more
                        // loads).
                        currentPage = listData.getCurrent_page();
                        lastPage = listData.getLast_page();
                        List<StuHomeworkInfo> list = listData.getData();
                        if (list != null && list.size() > 0) {
                            // Pages are appended; onRefresh clears the list first, so page 1
                            // replaces the old contents.
                            homeworkList.addAll(list);
                        }
                        adapter.notifyDataSetChanged();
                    }
                }
            } else if (msg.what == 142) {
                // A failed load-more rolls currentPage back, so the next pull asks for the same
                // page again (page 3 fails, counter returns to 2, next pull requests 3).
                if (loadingMore) {
                    currentPage--;
                    refreshLayout.finishLoadmore();
                } else {
                    refreshLayout.finishRefresh();
                }
                showToast((String) msg.obj);
            } else if (msg.what == 143) {
                // Array layout from the adapter: [0] comment type, [1] zuoyeId, [2] studentId, [3]
                // row index, [4] extraCount. The dialog type is commentType + 1, so 0 opens a
                // comment dialog and anything else a reply dialog.
                int[] intArr = (int[]) msg.obj;
                commentType = intArr[0];
                zuoyeId = intArr[1];
                studentId = intArr[2];
                commentItemIndex = intArr[3];
                extraCount = intArr[4];
                showCommentDialog(commentType + 1); //点击评论
            } else if (msg.what == 128) {
                // Comment text from the dialog; the ids sent are those stored by the latest
                // message 143. The dialog is dismissed and discarded, so the next one is built
                // fresh.
                dismissCommentDialog();
                pendingComment = (String) msg.obj;
                showLoadDialog("评论中...");
                ApiService.getInstance().sendHomeworkComment(0, zuoyeId,
                        studentId, pendingComment, messageHandler);
            } else if (msg.what == 100) {
                // Reply text; identical to the comment path except the first argument to
                // sendHomeworkComment is 1 instead of 0.
                dismissCommentDialog();
                pendingComment = (String) msg.obj;
                showLoadDialog("回复中...");
                ApiService.getInstance().sendHomeworkComment(1, zuoyeId, studentId,
                        pendingComment, messageHandler);
            } else if (msg.what == 144) {
                dismissLoadDialog();
                // The returned comment data replaces the comment field of the row remembered in
                // commentItemIndex.
                CommentOrAnswerResult commentResult = (CommentOrAnswerResult) msg.obj;
                if (commentResult != null && commentResult.getErrorCode() == 0) {
                    homeworkList.get(commentItemIndex).setComment(commentResult.getResult());
                    adapter.notifyDataSetChanged();
                } else {
                    UiHelper.showToastOnce(HomeworkDetailActivity.this, "操作失败");
                }
            } else if (msg.what == 145) {
                // Comment request error; shows the server text only if it is non-empty.
                dismissLoadDialog();
                showToast((String) msg.obj);
            } else if (msg.what == 101) {
                // Array layout: [0] row index, [1] 1 for like or 2 for cancel, mapped to the
                // "Zuoye.like" or "Zuoye.cancelLike" call.
                int[] likeArr = (int[]) msg.obj;
                if (likeArr != null && likeArr.length >= 2) {
                    int likeType = likeArr[1]; //点赞或者取消点赞
                    likeItemIndex = likeArr[0]; //点赞条目索引
                    StuHomeworkInfo student = homeworkList.get(likeItemIndex);
                    if (student != null) {
                        // Local variable shadowing the studentId field; this is the row's own id,
                        // and the field used for comments is left untouched.
                        int studentId = student.getId(); //孩子id
                        showLoadDialog("请稍后...");
                        if (likeType == 1) {
                            ApiService.getInstance().postStudentUpDown("Zuoye.like", studentId, messageHandler);
                        } else if (likeType == 2) {
                            ApiService.getInstance().postStudentUpDown("Zuoye.cancelLike", studentId, messageHandler);
                        }
                    } else {
                        UiHelper.showToastOnce(HomeworkDetailActivity.this, "操作失败");
                    }
                } else {
                    UiHelper.showToastOnce(HomeworkDetailActivity.this, "操作失败");
                }
            } else if (msg.what == 148) {
                dismissLoadDialog();
                // The server's is_like value, not the requested action, picks the toast and the
                // row's new state; the returned name becomes the row's like text.
                StudentUpDownResult upDownResult = (StudentUpDownResult) msg.obj;
                if (upDownResult != null && upDownResult.getErrorCode() == 0) {
                    StudentUpDownInfo upDownInfo = upDownResult.getResult();
                    if (upDownInfo == null) {
                        UiHelper.showToastOnce(HomeworkDetailActivity.this, "操作失败");
                    } else {
                        int likeType = upDownInfo.getIs_like();
                        if (likeType == 1) {
                            UiHelper.showToastOnce(HomeworkDetailActivity.this, "点赞成功!");
                        } else {
                            UiHelper.showToastOnce(HomeworkDetailActivity.this, "取消点赞成功!");
                        }
                        homeworkList.get(likeItemIndex).setIs_like(likeType);
                        homeworkList.get(likeItemIndex).setLike(upDownInfo.getName());
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    UiHelper.showToastOnce(HomeworkDetailActivity.this, "操作失败");
                }
            } else if (msg.what == 149) {
                // Like request error; shows the server text if non-empty.
                dismissLoadDialog();
                showToast((String) msg.obj);
            } else if (msg.what == 152) {
                // Online source: any local playback is stopped and the media opens in a player
                // dialog.
                onlineUrl = (String) msg.obj;
                if (TextUtils.isEmpty(onlineUrl)) {
                    UiHelper.showToastOnce(HomeworkDetailActivity.this, "播放源出错!");
                } else {
                    stopPlayback();
                    showPlayerDialog(onlineUrl);
                }
            } else if (msg.what == 153) {
                // Local source: played inline through PlayerManager, with the adapter told it is
                // playing.
                localUrl = (String) msg.obj;
                if (TextUtils.isEmpty(localUrl)) {
                    UiHelper.showToastOnce(HomeworkDetailActivity.this, "播放源出错!");
                } else {
                    playLocal(localUrl);
                }
            } else if (msg.what == 154) {
                stopPlayback();
            } else if (msg.what == 165) {
                // Delete request from a row; only the id is stored here and the actual call waits
                // for confirmation.
                deleteId = (int) msg.obj;
                showDeleteDialog();
            } else if (msg.what == ClearCacheDialog.YES_BTN) {
                showLoadDialog("删除中...");
                ApiService.getInstance().deleteHomework(deleteId, messageHandler);
            } else if (msg.what == 162) {
                // After a successful delete, both the header and the list are reloaded;
                // autoRefresh fires onRefresh, which restarts from page 1.
                dismissLoadDialog();
                ResponseInfo responseInfo = (ResponseInfo) msg.obj;
                if (responseInfo != null && responseInfo.getErrorCode() == 0) {
                    loadHomeworkDetail();
                    refreshLayout.autoRefresh();
                } else {
                    UiHelper.showToastOnce(HomeworkDetailActivity.this, "删除失败!");
                }
            } else if (msg.what == 163) {
                // Delete request error; shows the server text if non-empty.
                dismissLoadDialog();
                showToast((String) msg.obj);
            }
        }
    };

    /**
     * Skips empty or null text, so error messages without a body produce no toast.
     */
    private void showToast(String msg) {
        if (!TextUtils.isEmpty(msg)) {
            UiHelper.showToastOnce(HomeworkDetailActivity.this, msg);
        }
    }

    /**
     * The order matters: display width before initViews, the intent id before either load, and
     * initViews before bindClickListeners, which uses submitText. The loading dialog is closed
     * only by the detail result (137 or 138); the list load ends through the refresh layout's own
     * spinner.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_homework_detail);
        initDisplayMetrics();
        // Static callback slot; onDestroy clears it only if it still points at this activity.
        AudioPlayer.stateCallback = this;
        readIntentId();
        initViews();
        bindClickListeners();
        showLoadDialog("加载中");
        loadHomeworkDetail();
        loadHomeworkList();
    }

    private void initDisplayMetrics() {
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        screenWidth = metrics.widthPixels;
    }

    private void bindClickListeners() {
        findViewById(R.id.ibtn_back).setOnClickListener(this);
        submitText.setOnClickListener(this);
        submitLayout.setOnClickListener(this);
        cancelImage.setOnClickListener(this);
    }

    /**
     * submitText starts hidden and is shown only when a detail result allows submitting.
     */
    private void initViews() {
        submitText = (TextView) findViewById(R.id.tv_right);
        TextView tvTitle = (TextView) findViewById(R.id.tv_title);
        tvTitle.setText(R.string.homework_detail);
        submitText.setText("交作业");
        submitText.setTextColor(getResources().getColor(R.color.colorTheme));
        submitText.setVisibility(View.GONE);
        refreshLayout = (SmartRefreshLayout) findViewById(R.id.homework_detail_smart_refresh_layout);
        recyclerView = (RecyclerView) findViewById(R.id.homework_detail_recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new HomeworkGroupAdapter(this, homeworkList, messageHandler, screenWidth);
        adapter.setListener(itemClickListener);
        recyclerView.setAdapter(adapter);
        submitLayout = (RelativeLayout) findViewById(R.id.submit_homework_rl);
        cancelImage = (ImageView) findViewById(R.id.iv_cancel_submit_homework);
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setOnLoadmoreListener(this);
        // Blocks touches on the list while a refresh is running, since onRefresh empties the list
        // first.
        refreshLayout.setDisableContentWhenRefresh(true);
    }

    /**
     * Row clicks are ignored here; row actions reach the activity as handler messages instead.
     */
    private ItemClickListener itemClickListener = new ItemClickListener() {
        @Override
        public void onItemClick(View view, int position) {
        }
    };

    /**
     * Re-enables the submit controls that onClick disables before launching the submit screen.
     */
    @Override
    protected void onStart() {
        super.onStart();
        enableView(submitText);
        enableView(submitLayout);
    }

    private void loadHomeworkDetail() {
        ApiService.getInstance().getHomeworkDetail(homeworkId, messageHandler);
    }

    /**
     * Playback stops whenever the activity leaves the foreground.
     */
    @Override
    protected void onPause() {
        super.onPause();
        stopPlayback();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (AudioPlayer.stateCallback == this) {
            AudioPlayer.stateCallback = null;
        }
    }

    /**
     * Replaces any open player dialog so only one is showing.
     */
    private void showPlayerDialog(String onlineUrl) {
        if (playerDialog != null) {
            playerDialog.dismiss();
            playerDialog = null;
        }
        playerDialog = new PlayerDialog(HomeworkDetailActivity.this, onlineUrl);
        playerDialog.show();
    }

    private String onlineUrl;
    private String localUrl;

    /**
     * Stops any current playback first, so only one local source plays at a time.
     */
    private void playLocal(String localUrl) {
        stopPlayback();
        adapter.setPlayingState(true);
        PlayerManager.getInstance().play(HomeworkDetailActivity.this, localUrl);
    }

    /**
     * Clears the adapter's playing flag and redraws before stopping the player; used on pause,
     * completion, error and message 154.
     */
    private void stopPlayback() {
        adapter.setPlayingState(false);
        adapter.notifyDataSetChanged();
        PlayerManager.getInstance().stop();
    }

    /**
     * The dialog is reused while it exists; dismissCommentDialog nulls it, so a new one is built
     * after each send. Type 1 gets the comment hint, any other type the reply hint.
     */
    private void showCommentDialog(int type) {
        if (commentDialog == null) {
            commentDialog = new CommentDialog(this, messageHandler);
        }
        commentDialog.setType(type);
        commentDialog.show();
        if (type == 1) { //评论学生作业
            commentDialog.setHint("评论");
        } else { //回复学生评论
            commentDialog.setHint("回复");
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ibtn_back:
                finish();
                break;
            case R.id.submit_homework_rl:
            case R.id.tv_right:
                if (homeworkDetail == null) {
                    UiHelper.showToastOnce(this, "作业信息查询错误!");
                } else {
                    // Both submit controls are disabled to block a second launch, then re-enabled
                    // after 5000 ms, or earlier by onStart when the user returns.
                    disableView(submitText);
                    disableView(submitLayout);
                    Bundle bundle = new Bundle();
                    // Passes the student homework id from the detail, not homeworkId.
                    bundle.putInt("id", homeworkDetail.getZuoye_student_id());
                    UiHelper.startActivityForResult(this, HomeworkSubmitActivity.class, bundle, 150);
                    messageHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            enableView(submitText);
                            enableView(submitLayout);
                        }
                    }, 5000);
                }
                break;
            case R.id.iv_cancel_submit_homework:
                // Hides only the banner; the title-bar submit button stays available.
                submitHidden = true;
                submitLayout.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * For request 150 the header and list reload whether or not data came back; a "number" extra
     * of 0 or missing shows no dialog.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 150) {
            if (data != null) {
                int submitNumber = data.getIntExtra("number", 0);
                showSubmitResultDialog(submitNumber);
            }
            loadHomeworkDetail();
            refreshLayout.autoRefresh();
        }
    }

    /**
     * With no extras, homeworkId stays 0 and is still sent to both requests.
     */
    private void readIntentId() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            homeworkId = bundle.getInt("id", 0);
        }
    }

    private void loadHomeworkList() {
        ApiService.getInstance().getStudentHomeworkList(currentPage, homeworkId, messageHandler);
    }

    /**
     * Resets to page 1 and clears rows before the request; resetNoMoreData re-enables load-more
     * after an earlier no-more-data state.
     */
    @Override
    public void onRefresh(RefreshLayout refreshLayout) {
        loadingMore = false;
        homeworkList.clear();
        adapter.notifyDataSetChanged();
        currentPage = 1;
        refreshLayout.resetNoMoreData();
        loadHomeworkList();
    }

    /**
     * Increments before checking: with currentPage 3 and lastPage 3 the counter becomes 4, exceeds
     * 3, and the layout is marked as having no more data.
     */
    @Override
    public void onLoadmore(RefreshLayout refreshLayout) {
        loadingMore = true;
        ++currentPage;
        Log.e("s", "onLoadmore: page = " + currentPage + " ,totalPage = " + lastPage);
        if (currentPage <= lastPage) {
            loadHomeworkList();
        } else {
            refreshLayout.finishLoadmoreWithNoMoreData();
        }
    }

    /**
     * 隐藏评论或回复弹窗
     */
    public void dismissCommentDialog() {
        if (commentDialog != null) {
            commentDialog.dismiss();
            commentDialog = null;
        }
    }

    /**
     * 删除作业确认对话框
     */
    private void showDeleteDialog() {
        if (deleteDialog == null) {
            deleteDialog = new ClearCacheDialog(HomeworkDetailActivity.this, messageHandler);
        }
        deleteDialog.show();
        deleteDialog.setTitle("确定删除该作业吗?");
        deleteDialog.setSize();
    }


    /**
     * 显示提交作业结果弹出对话框
     *
     * @param submitNumber 提交作业序号
     */
    private void showSubmitResultDialog(int submitNumber) {
        if (submitNumber > 0) {
            if (submitNumberDialog == null) {
                submitNumberDialog = new SubmitNumberDialog(HomeworkDetailActivity.this, messageHandler);
            }
            String title = "";
            String number;
            int imageId;
            if (submitNumber >= 1 && submitNumber <= 10) {
                title = "非常优秀!";
                imageId = R.drawable.pic_very_excellent;
                submitNumberDialog.setImageResource(imageId);
            } else if (submitNumber > 10 && submitNumber <= 20) {
                title = "表现不错!";
                imageId = R.drawable.pic_good;
                submitNumberDialog.setImageResource(imageId);
            } else if (submitNumber > 20) {
                title = "继续加油!";
                imageId = R.drawable.pic_come_on;
                submitNumberDialog.setImageResource(imageId);
            }
            number = "您是第" + submitNumber + "个提交作业的!";
            submitNumberDialog.setTitle(title);
            submitNumberDialog.setContent(number);
            submitNumberDialog.setSize();
            submitNumberDialog.show();
        }
    }

    @Override
    public void onPrepared(IMediaPlayer iMediaPlayer) {

    }

    @Override
    public void onBufferingUpdate(IMediaPlayer iMediaPlayer, int i) {

    }

    /**
     * Completion resets the adapter's playing state through stopPlayback.
     */
    @Override
    public void onCompletion(IMediaPlayer iMediaPlayer) {
        stopPlayback();
    }

    @Override
    public void onSeekComplete(IMediaPlayer iMediaPlayer) {

    }

    /**
     * On a player error, a toast is shown and playback is reset the same way as on completion.
     */
    @Override
    public void onError(IMediaPlayer iMediaPlayer, int i, int i1) {
        UiHelper.showToastOnce(HomeworkDetailActivity.this, "播放出错");
        stopPlayback();
    }

    @Override
    public void onInfo(IMediaPlayer iMediaPlayer, int i, int i1) {

    }

    @Override
    public void onVideoSizeChanged(IMediaPlayer iMediaPlayer, int i, int i1, int i2, int i3) {

    }
}
