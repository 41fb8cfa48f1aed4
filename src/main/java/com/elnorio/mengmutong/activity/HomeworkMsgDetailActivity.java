/*
 * Shows one student's homework submission by id and lets the user like it, comment on it, reply to
 * comments, and play its attached video or audio. onCreate reads the id and builds the views and
 * adapters, then loadDetail asks ApiService for the record. Every reply arrives in handler, and
 * bindDetail fills the views from the returned StuHomeworkInfo, which later like and comment taps
 * read. Like and comment requests go out from click handlers and dialogs whose results post back
 * into the same handler, which updates the shared comment list or the like state. Audio plays
 * through PlayerManager; this activity is registered as AudioPlayer's static callback, so player
 * events switch the play icon and stop playback.
 */
package com.elnorio.mengmutong.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.elnorio.mengmutong.R;
import com.elnorio.mengmutong.adapter.StudentCommentAdapter;
import com.elnorio.mengmutong.adapter.StudentPictureAdapter;
import com.elnorio.mengmutong.listener.MediaPlayerListener;
import com.elnorio.mengmutong.bean.CommentOrAnswerResult;
import com.elnorio.mengmutong.bean.HomeworkMsgDetailResult;
import com.elnorio.mengmutong.bean.StuHomeworkInfo;
import com.elnorio.mengmutong.bean.StudentCommentInfo;
import com.elnorio.mengmutong.bean.StudentUpDownInfo;
import com.elnorio.mengmutong.bean.StudentUpDownResult;
import com.elnorio.mengmutong.util.UiHelper;
import com.elnorio.mengmutong.net.ApiService;
import com.elnorio.mengmutong.nicevideoplayer.base.CompatHomeKeyActivity;
import com.elnorio.mengmutong.player.AudioPlayer;
import com.elnorio.mengmutong.player.PlayerManager;
import com.elnorio.mengmutong.widgets.CircleImageView;
import com.elnorio.mengmutong.widgets.CommentDialog;
import com.elnorio.mengmutong.widgets.CustomGridView;
import com.elnorio.mengmutong.widgets.CustomListView;
import com.elnorio.mengmutong.widgets.PlayerDialog;

import java.util.ArrayList;
import java.util.List;

import tv.danmaku.ijk.media.player.IMediaPlayer;

/**
 * Implements MediaPlayerListener so it can be set as AudioPlayer.stateCallback and receive
 * playback events.
 */
public class HomeworkMsgDetailActivity extends CompatHomeKeyActivity
        implements View.OnClickListener, MediaPlayerListener {
    // UI
    private CircleImageView avatarView;
    private TextView usernameView, contentView, timeView;
    private CheckBox loveCheckBox;
    private ImageView commentIcon; // 评论图标
    private TextView likesView; // 点赞的人
    private LinearLayout flowerLayout; // 老师分数（花花）
    private CustomListView commentListView; // 评论列表
    private CustomGridView pictureGridView;
    private RelativeLayout likesLayout, commentModeLayout;
    // 视频
    private RelativeLayout videoLayout;
    private ImageView videoThumb;
    // 音频
    private RelativeLayout audioLayout;
    private ImageView audioPlayIcon;
    private TextView audioTimeView;
    // 学生端图片
    private StudentPictureAdapter pictureAdapter;
    private List<String> pictureList = new ArrayList<>();
    // 学生端评论
    private StudentCommentAdapter commentAdapter;
    private List<StudentCommentInfo> commentList = new ArrayList<>();
    // Data
    private StuHomeworkInfo stuInfo;
    // 图片
    private RequestOptions requestOptions;
    // 视频
    private PlayerDialog playerDialog;
    /**
     * Filled by bindDetail from the loaded record and read when the video area is tapped.
     */
    private String videoPath;
    // 音频
    private String audioPath;
    /**
     * True from startAudio until stopAudio; a tap on the audio area uses it to choose between
     * playing and stopping.
     */
    private boolean audioPlaying = false;
    // Dialog
    private CommentDialog commentDialog;
    // Data
    private int id;
    private int targetUcenterUid; // 评论目标学生Id
    /**
     * Set together with targetUcenterUid just before a comment dialog opens, and sent along with
     * the text once the dialog posts back.
     */
    private int targetStudentId;
    private String commentText;
    /**
     * Set in initMetrics before initViews runs, because the picture adapter and the video height
     * both use it.
     */
    private int screenWidth;

    /**
     * Handles all API replies and both comment dialog messages on the main thread; the type of
     * msg.obj depends on msg.what.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 150) {
                dismissLoadDialog();
                HomeworkMsgDetailResult result = (HomeworkMsgDetailResult) msg.obj;
                if (result != null && result.getErrorCode() == 0) {
                    // Kept for the later like and comment taps, which do nothing (or show a toast)
                    // while it is null.
                    stuInfo = result.getResult();
                    if (stuInfo != null) {
                        bindDetail(stuInfo);
                    }
                }
            } else if (msg.what == 151) {// 请求失败
                dismissLoadDialog();
                String message = (String) msg.obj;
                showToast(message);
            } else if (msg.what == 128) { // 评价作业
                dismissCommentDialog();
                // The dialog posts the entered text; it is sent with the target that was chosen
                // before the dialog opened.
                commentText = (String) msg.obj;
                showLoadDialog("评论中...");
                // The first argument is 0 here and 1 for message 100. Here this is the Handler
                // itself, so the reply comes back into this handleMessage.
                ApiService.getInstance().sendHomeworkComment(0,
                        targetUcenterUid, targetStudentId, commentText, this);
            } else if (msg.what == 100) { // 回复作业
                dismissCommentDialog();
                commentText = (String) msg.obj;
                showLoadDialog("回复中...");
                ApiService.getInstance().sendHomeworkComment(1,
                        targetUcenterUid, targetStudentId, commentText, this);
            } else if (msg.what == 144) { // 请求成功
                dismissLoadDialog();
                CommentOrAnswerResult result = (CommentOrAnswerResult) msg.obj;
                if (result != null && result.getErrorCode() == 0) {
                    List<StudentCommentInfo> list = result.getResult();
                    // The reply's list replaces the local comments entirely; an empty or missing
                    // list leaves them as they were.
                    if (list != null && list.size() > 0) {
                        commentList.clear();
                        commentList.addAll(list);
                        commentAdapter.notifyDataSetChanged();
                        // Shows the interaction area even if bindDetail hid it because there were
                        // no likes, score or comments.
                        commentModeLayout.setVisibility(View.VISIBLE);
                    }
                } else {
                    UiHelper.showToastOnce(HomeworkMsgDetailActivity.this, "操作失败");
                }
            } else if (msg.what == 145) { // 请求失败
                dismissLoadDialog();
                String message = (String) msg.obj;
                showToast(message);
            } else if (msg.what == 148) { // 点赞
                dismissLoadDialog();
                StudentUpDownResult result = (StudentUpDownResult) msg.obj;

                if (result != null && result.getErrorCode() == 0) {
                    StudentUpDownInfo info = result.getResult();
                    if (info == null) {
                        UiHelper.showToastOnce(HomeworkMsgDetailActivity.this, "操作失败");
                        return;
                    }
                    // is_like above 0 means the homework is now liked. is_like is stored as 1 or 0
                    // to match the == 1 test in bindDetail.
                    int checkValue = info.getIs_like();
                    if (checkValue > 0) {
                        UiHelper.showToastOnce(HomeworkMsgDetailActivity.this, "点赞成功!");
                    } else { // 取消点赞
                        UiHelper.showToastOnce(HomeworkMsgDetailActivity.this, "取消点赞成功!");
                    }
                    stuInfo.setIs_like(checkValue > 0 ? 1 : 0);
                    // The reply's name string replaces the likers text; when it is empty the likes
                    // row hides, and the interaction area keeps its current visibility.
                    stuInfo.setLike(info.getName());
                    if (!TextUtils.isEmpty(stuInfo.getLike())) { // 显示赞同的人
                        likesView.setText(stuInfo.getLike());
                        likesLayout.setVisibility(View.VISIBLE);
                        commentModeLayout.setVisibility(View.VISIBLE);
                    } else {
                        likesLayout.setVisibility(View.GONE);
                    }
                } else {
                    UiHelper.showToastOnce(HomeworkMsgDetailActivity.this, "操作失败");
                }
            } else if (msg.what == 149) { // 请求失败
                dismissLoadDialog();
                String message = (String) msg.obj;
                showToast(message);
            }
        }
    };

    /**
     * Tapping a comment makes that comment's user and homework record the target of a reply.
     */
    private AdapterView.OnItemClickListener commentItemClickListener =
            new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    targetUcenterUid = commentList.get(position).getUcenter_uid();
                    targetStudentId = commentList.get(position).getZuoye_student_id();
                    // 显示回复评论的输入框
                    showCommentDialog(0);
                }
            };
    private AdapterView.OnItemClickListener pictureItemClickListener =
            new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                }
            };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_homework_msg_detail);
        // Registers as the single static player callback; onDestroy unregisters it only if no
        // other screen has replaced it.
        AudioPlayer.stateCallback = this;
        // Must run before initViews so screenWidth is set when the picture adapter is built.
        initMetrics();
        readArguments();
        initViews();
        bindListeners();
        // Built before loadDetail so it is ready when bindDetail uses it; a failed image load
        // shows the default avatar.
        requestOptions = new RequestOptions()
                .centerInside()
                .error(R.drawable.user_default);
        showLoadDialog("加载中...");
        loadDetail();
    }

    private void initMetrics() {
        DisplayMetrics outMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
        screenWidth = outMetrics.widthPixels;
    }

    private void readArguments() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // A missing id falls back to 0, and with no extras at all the field keeps its default
            // of 0; that id is still requested.
            id = bundle.getInt("id", 0);
        }
    }

    private void bindListeners() {
        findViewById(R.id.ibtn_back).setOnClickListener(this);
        commentIcon.setOnClickListener(this);
        // 点赞
        loveCheckBox.setOnClickListener(this);
        audioLayout.setOnClickListener(this);
        videoLayout.setOnClickListener(this);
    }

    private void initViews() {
        ((TextView) findViewById(R.id.tv_title)).setText("详情");
        avatarView = findViewById(R.id.homework_msg_detail_user_iv);
        usernameView = findViewById(R.id.homework_msg_detail_username_tv);
        contentView = findViewById(R.id.homework_msg_detail_user_content_tv);
        timeView = findViewById(R.id.homework_msg_detail_time_tv);
        loveCheckBox = findViewById(R.id.homework_msg_detail_love_cb);
        commentIcon = findViewById(R.id.homework_msg_detail_comment_iv);
        likesView = findViewById(R.id.homework_msg_detail_loves_tv);
        flowerLayout = findViewById(R.id.teacher_flower_num_ll);
        commentListView = findViewById(R.id.comment_lv);
        likesLayout = findViewById(R.id.likes_rl);
        commentModeLayout = findViewById(R.id.comment_mode_rl);
        pictureGridView = findViewById(R.id.picture_gv);
        // 视频
        videoLayout = findViewById(R.id.video_rl);
        videoThumb = findViewById(R.id.video_thumb_iv);
        // 音频
        audioLayout = findViewById(R.id.audio_rl);
        audioPlayIcon = findViewById(R.id.audio_play_iv);
        audioTimeView = findViewById(R.id.audio_time_tv);
        // 学生端评论
        commentAdapter = new StudentCommentAdapter(commentList, this);
        commentListView.setAdapter(commentAdapter);
        commentListView.setOnItemClickListener(commentItemClickListener);
        // 学生端图片
        pictureAdapter = new StudentPictureAdapter(pictureList, this, screenWidth);
        pictureGridView.setAdapter(pictureAdapter);
        pictureGridView.setOnItemClickListener(pictureItemClickListener);
    }

    private void showVideoPlayer(String videoPath) {
        // Any open player is dismissed and replaced, so at most one PlayerDialog is held.
        if (playerDialog != null) {
            playerDialog.dismiss();
            playerDialog = null;
        }
        playerDialog = new PlayerDialog(this, videoPath);
        playerDialog.show();
    }

    private void startAudio(String audioPath) {
        // The flag is set before playback starts, so a second tap stops playback even before
        // onPrepared fires.
        audioPlaying = true;
        PlayerManager.getInstance().play(this, audioPath);
    }

    private void stopAudio() {
        audioPlaying = false;
        // Re-enables the icon that onPrepared disabled.
        enableView(audioPlayIcon);
        PlayerManager.getInstance().stop();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Playback stops whenever the screen leaves the foreground.
        stopAudio();
    }

    @Override
    protected void onDestroy() {
        // This check keeps a newer instance that has since registered from being unregistered.
        if (AudioPlayer.stateCallback == this) {
            AudioPlayer.stateCallback = null;
        }
        super.onDestroy();
    }


    private void loadDetail() {
        // The reply arrives in handler, where a successful result is stored in stuInfo and passed
        // to bindDetail.
        ApiService.getInstance().getHomeworkMessageDetail(id, handler);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ibtn_back:
                finish();
                break;
            // 点击视频
            case R.id.video_rl:
                // Audio stops first so it does not play over the video.
                stopAudio();
                showVideoPlayer(videoPath);
                break;
            // 点击音频
            case R.id.audio_rl:
                if (audioPlaying) {
                    stopAudio();
                } else {
                    startAudio(audioPath);
                }
                break;
            case R.id.homework_msg_detail_love_cb: // 点赞
                // The CheckBox has already toggled by the time onClick runs, so checked is the
                // state the user just asked for.
                boolean checked = loveCheckBox.isChecked();
                if (stuInfo == null) {
                    // With no record loaded yet, the toggle is undone and nothing is sent.
                    loveCheckBox.setChecked(checked ? false : true);
                    return;
                }
                showLoadDialog("请稍后...");
                // A checked box sends a like and an unchecked one sends a cancel; both use the
                // record's id, and the result returns to handler.
                if (checked) { // 点赞
                    ApiService.getInstance().postStudentUpDown("Zuoye.like",
                            stuInfo.getId(), handler);
                } else { // 取消点赞
                    ApiService.getInstance().postStudentUpDown("Zuoye.cancelLike",
                            stuInfo.getId(), handler);
                }
                break;
            case R.id.homework_msg_detail_comment_iv: // 评论
                if (stuInfo == null) {
                    UiHelper.showToastOnce(this, "作业信息丢失");
                    return;
                }
                // A new comment targets the homework's owner and record, while a reply targets the
                // tapped comment's user.
                targetUcenterUid = stuInfo.getStudent_ucenter_uid();
                targetStudentId = stuInfo.getId();
                showCommentDialog(1);
                break;
        }
    }

    private void showCommentDialog(int type) {
        // Created lazily; dismissCommentDialog sets it to null, so each comment opens a fresh
        // dialog.
        if (commentDialog == null) {
            commentDialog = new CommentDialog(this, handler);
        }
        // Type 1 is used for a new comment and type 0 for a reply, and the hint text is chosen by
        // that same type.
        commentDialog.setType(type);
        commentDialog.show();
        if (type == 1) {
            commentDialog.setHint("评论");
        } else {
            commentDialog.setHint("回复");
        }
    }

    private void dismissCommentDialog() {
        if (commentDialog != null) {
            commentDialog.dismiss();
            commentDialog = null;
        }
    }

    private void bindDetail(StuHomeworkInfo detail) {
        // Becomes true when there are likers, a positive score or comments; when it stays false
        // the whole interaction area is hidden.
        boolean hasInteraction = false; // 是否有互动消息
        // 用户昵称
        String realName = detail.getStudent_real_name();
        // An empty value leaves whatever text the view already had.
        if (!TextUtils.isEmpty(realName)) {
            usernameView.setText(realName);
        }
        // 用户内容
        String conetent = detail.getContent();
        if (!TextUtils.isEmpty(conetent)) {
            contentView.setText(conetent);
        }
        // 时间
        String createTime = detail.getCreate_time_text();
        if (!TextUtils.isEmpty(createTime)) {
            timeView.setText(createTime);
        }
        // 显示赞同的人
        String likeName = detail.getLike();
        if (!TextUtils.isEmpty(likeName)) { // 可能值为空
            likesLayout.setVisibility(View.VISIBLE);
            likesView.setText(likeName);
            hasInteraction = true;
        } else {
            likesLayout.setVisibility(View.GONE);
        }
        // 是否被赞过
        if (detail.getIs_like() == 1) {
            loveCheckBox.setChecked(true);
        } else {
            loveCheckBox.setChecked(false);
        }
        // 老师给的分数
        int score = detail.getScore();
        if (score > 0) {
            flowerLayout.setVisibility(View.VISIBLE);
            // The number of flowers is capped at five; e.g. a score of 8 draws 5 flowers and a
            // score of 3 draws 3.
            addScoreFlowers(score > 5 ? 5 : score);
            hasInteraction = true;
        } else {
            flowerLayout.setVisibility(View.GONE);
        }
        // 老师评论
        List<StudentCommentInfo> commentList = detail.getComment();
        // Comments are replaced only when the record has some; otherwise any earlier entries stay.
        if (commentList != null && commentList.size() > 0) {
            this.commentList.clear();
            this.commentList.addAll(commentList);
            commentAdapter.notifyDataSetChanged();
            hasInteraction = true;
        }
        if (hasInteraction) {
            commentModeLayout.setVisibility(View.VISIBLE);
        } else {
            commentModeLayout.setVisibility(View.GONE);
        }
        // 加载用户头像
        String studentPic = detail.getStudent_header_pic();
        // Reset to the default image first, so an empty URL still shows a placeholder.
        avatarView.setImageResource(R.drawable.user_default);
        if (!TextUtils.isEmpty(studentPic)) {
            Glide.with(this)
                    .load(studentPic)
                    .apply(requestOptions)
                    .into(avatarView);
        }
        // 图片
        List<String> picList = detail.getAttach();
        if (picList != null && picList.size() > 0) {
            pictureGridView.setVisibility(View.VISIBLE);
            pictureList.clear();
            pictureList.addAll(picList);
            pictureAdapter.notifyDataSetChanged();
        } else {
            pictureGridView.setVisibility(View.GONE);
        }
        // 视频
        videoPath = detail.getVideo_path();
        if (!TextUtils.isEmpty(videoPath)) {
            videoLayout.setVisibility(View.VISIBLE);
            // 动态计算视频容器高度
            ViewGroup.LayoutParams params = videoLayout.getLayoutParams();
            // -1 is MATCH_PARENT, so the video area spans the full width.
            params.width = -1;
            // The height is a 16:9 box of the screen width minus 120 px, with a 100 px floor; e.g.
            // a width of 1080 gives 607 - 120 = 487, while a width of 320 gives 60, which is
            // raised to 100.
            params.height = screenWidth * 9 / 16 - 120;
            params.height = params.height < 100 ? 100 : params.height;
            videoLayout.setLayoutParams(params);
            // Glide loads the video URL itself as the thumbnail; a failed load shows the default
            // image.
            Glide.with(this)
                    .load(videoPath)
                    .apply(requestOptions)
                    .into(videoThumb);
        } else {
            videoLayout.setVisibility(View.GONE);
        }
        // 音频
        audioPath = detail.getAudio_path();
        if (!TextUtils.isEmpty(audioPath)) {
            audioLayout.setVisibility(View.VISIBLE);
            long duration = detail.getAudio_size();
            // The raw audio_size value is shown as plain text, with no formatting.
            audioTimeView.setText(String.valueOf(duration));
        } else {
            audioLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Appends one flower image per point to flowerLayout, each with an 8 px left margin; views
     * already in the layout are kept.
     */
    private void addScoreFlowers(int num) {
        for (int i = 0; i < num; i++) {
            ImageView imageView = new ImageView(this);
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            // -2 is WRAP_CONTENT for both width and height.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-2, -2);
            params.leftMargin = 8;
            params.gravity = Gravity.CENTER_VERTICAL;
            imageView.setLayoutParams(params);
            imageView.setImageResource(R.drawable.icon_flower);
            flowerLayout.addView(imageView);
        }
    }

    private void showToast(String message) {
        // A null or empty failure message shows nothing.
        if (!TextUtils.isEmpty(message)) {
            UiHelper.showToastOnce(this, message);
        }
    }

    @Override
    public void onPrepared(IMediaPlayer mp) {
        // Once playback is ready, the icon is disabled until stopAudio re-enables it.
        disableView(audioPlayIcon);
    }

    @Override
    public void onCompletion(IMediaPlayer mp) {
        // Resets the flag and the icon so the next tap plays the audio again.
        stopAudio();
    }

    /**
     * Buffering, seek, info and size events are not used by this screen.
     */
    @Override
    public void onBufferingUpdate(IMediaPlayer iMediaPlayer, int i) {
    }

    @Override
    public void onSeekComplete(IMediaPlayer iMediaPlayer) {
    }

    @Override
    public void onError(IMediaPlayer mp, int what, int extra) {
        UiHelper.showToastOnce(this, "播放出错了");
        // Does the same reset as on completion, after telling the user that playback failed.
        stopAudio();
    }

    @Override
    public void onInfo(IMediaPlayer iMediaPlayer, int i, int i1) {
    }

    @Override
    public void onVideoSizeChanged(IMediaPlayer iMediaPlayer, int i, int i1, int i2, int i3) {
    }
}
