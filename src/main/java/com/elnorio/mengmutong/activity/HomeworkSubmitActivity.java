/*
 * Lets a user build a homework answer from text, images, at most one video and one audio
 * recording, then uploads the attached files one at a time and submits the answer with the
 * returned file ids. Media comes in through selector-dialog callbacks, the recorder activities,
 * the system picker and the writing activity, and each of these returns through onActivityResult.
 * A main-thread Handler receives the network results. Code 166 records a file id and starts either
 * the next upload or the final submit, while 160, 161 and 167 close the loading dialog. The
 * playback callbacks and isAudioPlaying drive the audio icon animation.
 */
package com.elnorio.mengmutong.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.elnorio.mengmutong.R;
import com.elnorio.mengmutong.adapter.PictureAdapter;
import com.elnorio.mengmutong.bean.FileUploadResult;
import com.elnorio.mengmutong.bean.SubmitFileInfo;
import com.elnorio.mengmutong.bean.SubmitHomeworkInfo;
import com.elnorio.mengmutong.bean.SubmitHomeworkResult;
import com.elnorio.mengmutong.callback.OnMediaSelectListener;
import com.elnorio.mengmutong.listener.MediaPlayerListener;
import com.elnorio.mengmutong.net.ApiService;
import com.elnorio.mengmutong.nicevideoplayer.base.CompatHomeKeyActivity;
import com.elnorio.mengmutong.player.AudioPlayer;
import com.elnorio.mengmutong.player.PlayerManager;
import com.elnorio.mengmutong.util.MediaFileUtils;
import com.elnorio.mengmutong.util.UiHelper;
import com.elnorio.mengmutong.widgets.CustomGridView;
import com.elnorio.mengmutong.widgets.MediaSelectorDialog;
import com.elnorio.mengmutong.widgets.PlayerDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import tv.danmaku.ijk.media.player.IMediaPlayer;

/**
 * Implements the click, media-selector and player callbacks itself, so other objects can reach it
 * through the static hooks set in onCreate.
 */
public class HomeworkSubmitActivity extends CompatHomeKeyActivity implements
        View.OnClickListener,
        OnMediaSelectListener,
        MediaPlayerListener {

    private LinearLayout mediaLayout;
    private CustomGridView picGridView;
    private ImageView videoThumb;
    private RelativeLayout videoLayout;
    private RelativeLayout audioLayout;
    private TextView audioTime;
    private ImageView audioPlayIcon;
    private EditText contentEdit;
    /**
     * The same list object is handed to PictureAdapter, and every add or remove is followed by
     * notifyDataSetChanged so the grid matches the list.
     */
    private List<String> imagePaths = new ArrayList<>();

    private PictureAdapter mediaAdapter;

    private int screenWidth;
    private RequestOptions glideOptions;

    /**
     * Kept in a field so that, once storage permission is granted, onRequestPermissionsResult can
     * still load the picked file after the onActivityResult call has returned.
     */
    private Uri selectedFileUri;


    private MediaSelectorDialog mediaSelector;

    private String videoPath;
    private String audioPath;

    /**
     * Set only by the audio recorder result, but uploadNextFile passes it with every file,
     * including images and video.
     */
    private int audioDuration;
    private PlayerDialog playerDialog;
    private boolean isAudioPlaying = false;

    /**
     * The upload queue for one submit attempt: submitFiles holds the files in order, uploadIndex
     * points at the file in flight, and fileIds collects the comma-joined ids returned so far.
     */
    private List<SubmitFileInfo> submitFiles = new ArrayList<>();
    private int uploadIndex = 0;
    private int homeworkId;
    private String fileIds;
    private String content;

    /**
     * The Handler is created on the main thread, so network callbacks posted here can touch views
     * directly.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if(msg.what == 155){
                // msg.obj is unboxed as an index into imagePaths, so it must be a valid position
                // in the current list or remove throws.
                int which = (int)msg.obj;
                imagePaths.remove(which);
                mediaAdapter.notifyDataSetChanged();
            }else if(msg.what == 160){
                // 作业提交成功
                dismissLoadDialog();
                SubmitHomeworkResult submitResult = (SubmitHomeworkResult) msg.obj;
                // Only errorCode 0 counts as success. With a result body, the activity returns
                // code 150 and the "number" extra to its caller and closes; without one, it only
                // shows a toast and stays open.
                if(submitResult != null && submitResult.getErrorCode() == 0){
                    SubmitHomeworkInfo info = submitResult.getResult();
                    if(info != null){
                        Intent intent = new Intent();
                        intent.putExtra("number", info.getNum());
                        setResult(150, intent);
                        finish();
                    }else {
                        UiHelper.showToastOnce(HomeworkSubmitActivity.this, "提交成功");
                    }
                }else {
                    UiHelper.showToastOnce(HomeworkSubmitActivity.this, "提交失败");
                }

            } else if(msg.what == 161){
                // 作业提交失败
                dismissLoadDialog();
                String failedContent = (String)msg.obj;
                if(!TextUtils.isEmpty(failedContent)){
                    UiHelper.showToastOnce(HomeworkSubmitActivity.this, failedContent);
                }

            }else if(msg.what == 166){
                FileUploadResult fileUploadResult = (FileUploadResult) msg.obj;
                String fileId = fileUploadResult.getResult().id;
                // Ids are joined in upload order. For example, ids 12 and 15 become "12" and then
                // "12,15".
                if(TextUtils.isEmpty(fileIds)){
                    fileIds = fileId;
                }else {
                    fileIds = fileIds + "," + fileId;
                }

                uploadIndex++;
                Log.e("HomeworkSubmit", "handleMessage: ctrlUpFileIndex = " + uploadIndex);
                // Each success advances the index, so with three queued files the third success
                // gives uploadIndex 3, which is at least the size 3, and the homework is submitted
                // instead of a fourth upload.
                if(uploadIndex >= submitFiles.size()){
                    // 开始提交
                    submitHomework();
                }else {
                    uploadNextFile();
                }

            }else if(msg.what == 167){
                // 失败
                dismissLoadDialog();
                String failedContent = (String) msg.obj;
                if(!TextUtils.isEmpty(failedContent)){
                    UiHelper.showToastOnce(HomeworkSubmitActivity.this, failedContent);
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_homework_submit);

        // Registers this activity as the target of the static selector and player hooks; onDestroy
        // clears them only if they still point here, so a newer instance is not unhooked.
        MediaSelectorDialog.selector = this;
        AudioPlayer.stateCallback = this;
        // Must run before initViews, because the adapter and the 16:9 video box are both sized
        // from screenWidth.
        initScreenSize();
        glideOptions = new RequestOptions().centerInside();
        loadIntentData();
        initViews();
        bindClickListeners();
    }


    private void loadIntentData(){
        Bundle bundle = getIntent().getExtras();
        if(bundle != null){
            // Missing extras leave homeworkId at 0, which is still sent to submitHomework.
            homeworkId = bundle.getInt("id", 0);
        }
    }

    /**
     * 初始化屏幕宽度
     */
    private void initScreenSize(){
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        screenWidth = metrics.widthPixels;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        dismissMediaSelector();
        if(MediaSelectorDialog.selector == this){
            MediaSelectorDialog.selector = null;
        }
        if(AudioPlayer.stateCallback == this){
            AudioPlayer.stateCallback = null;
        }
    }

    private void initViews(){
        mediaLayout = findViewById(R.id.media_layout);
        picGridView = findViewById(R.id.homework_pic_gv);
        videoThumb = findViewById(R.id.video_thumb_iv);
        videoLayout = findViewById(R.id.homework_video_rl);
        audioLayout = findViewById(R.id.homework_audio_rl);
        audioTime = findViewById(R.id.audio_time_tv);
        audioPlayIcon = findViewById(R.id.audio_play_iv);
        contentEdit = findViewById(R.id.homework_add_et);
        mediaAdapter = new PictureAdapter(imagePaths, this, handler, screenWidth);
        picGridView.setAdapter(mediaAdapter);
        initVideoLayout();
    }

    private void initVideoLayout(){
        ViewGroup.LayoutParams layoutParams = videoLayout.getLayoutParams();
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        // Keeps the video box at 16:9. For example, a 1080-pixel-wide screen gives 9*1080/16 =
        // 607, and any result under 100 is raised to 100.
        int height = 9*screenWidth/16;
        layoutParams.height = height >= 100 ? height : 100;
        videoLayout.setLayoutParams(layoutParams);
    }

    private void bindClickListeners(){
        findViewById(R.id.homework_add_media_img).setOnClickListener(this);
        findViewById(R.id.back_btn).setOnClickListener(this);
        findViewById(R.id.audio_rl).setOnClickListener(this);
        findViewById(R.id.video_rl).setOnClickListener(this);
        findViewById(R.id.audio_delete_img).setOnClickListener(this);
        findViewById(R.id.video_delete_img).setOnClickListener(this);
        findViewById(R.id.tv_submit).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.back_btn:
                finish();
                break;
            case R.id.video_rl:
                // 播放视频
                stopAudio();
                // Audio is stopped first, so a running recording does not play under the video
                // dialog.
                playVideo(videoPath);
                break;
            case R.id.audio_rl:
                // 播放语音
                if(isAudioPlaying){
                    stopAudio();
                }else {
                    playAudio(audioPath);
                }
                break;
            case R.id.tv_submit:
                // 提交作业
                content = contentEdit.getText().toString().trim();
                // Refuses to submit only when text, video, audio and images are all absent; any
                // one of them is enough.
                if(TextUtils.isEmpty(content) && TextUtils.isEmpty(videoPath) && TextUtils.isEmpty(audioPath) && (imagePaths == null || imagePaths.size() <= 0)){
                    UiHelper.showToastOnce(HomeworkSubmitActivity.this, "作业内容不能为空!");
                    break;
                }
                showLoadDialog("正在提交...");
                // 重新提交时不重复上传上一次的文件
                submitFiles.clear();
                // Files are queued in a fixed order: images, then the video, then the audio. Blank
                // image entries are skipped, and each image's MIME type is built from its file
                // extension.
                if(imagePaths != null && imagePaths.size() > 0){
                    for(int i = 0;i < imagePaths.size();i++){
                        String imagPath = imagePaths.get(i);
                        if(!TextUtils.isEmpty(imagPath)){
                            String ext = MediaFileUtils.getFileExtension(imagPath);
                            submitFiles.add(new SubmitFileInfo("image/" + ext, new File(imagPath)));
                        }
                    }
                }

                if(!TextUtils.isEmpty(videoPath)){
                    submitFiles.add(new SubmitFileInfo("video/mp4", new File(videoPath)));
                }

                if(!TextUtils.isEmpty(audioPath)){
                    submitFiles.add(new SubmitFileInfo("audio/mp3", new File(audioPath)));
                }

                if(submitFiles.size() > 0){
                    // 上传文件
                    uploadIndex = 0;
                    fileIds = null;
                    uploadNextFile();
                }else {
                    // 直接提交作业
                    fileIds = null;
                    // With no attachments, fileIds is passed as null and the text alone is
                    // submitted.
                    submitHomework();
                }
                break;
            case R.id.video_delete_img:
                // 删除视频数据
                videoThumb.setImageResource(0);
                videoLayout.setVisibility(View.GONE);
                videoPath = null;
                break;
            case R.id.audio_delete_img:
                // 删除语音数据
                audioLayout.setVisibility(View.GONE);
                audioPath = null;
                break;
            case R.id.homework_add_media_img:
                // 选择媒体文件
                showMediaSelector();
                break;
        }
    }

    private void uploadNextFile(){
        // Precondition: uploadIndex is below submitFiles.size(). Both the submit click and the 166
        // handler check this before calling.
        SubmitFileInfo fileInfo = submitFiles.get(uploadIndex);
        ApiService.getInstance().uploadFile(handler, fileInfo.getFile(), fileInfo.getType(), audioDuration);
    }

    private void submitHomework(){
        // Uses the content captured at click time rather than re-reading the EditText, so edits
        // made during the upload are not sent.
        ApiService.getInstance().submitHomework(homeworkId, content, fileIds, handler);
    }


    @Override
    protected void onPause() {
        super.onPause();

        // Playback stops whenever the activity leaves the foreground, which also resets the icon
        // animation.
        stopAudio();

    }

    /**
     * 播放视频
     */
    private void playVideo(String videoPath){

        // Any earlier player dialog is closed first, so only one is ever shown.
        if(playerDialog != null){
            playerDialog.dismiss();
            playerDialog = null;
        }
        playerDialog = new PlayerDialog(this, videoPath);
        playerDialog.show();

    }

    /**
     * 播放语音
     */
    private void playAudio(String audioPath){
        // The flag is set before playback starts, so a second tap on the audio row goes to
        // stopAudio even before onPrepared fires.
        isAudioPlaying = true;
        PlayerManager.getInstance().play(this, audioPath);
    }

    private void stopAudio(){
        // Shared by the tap toggle, onPause, onCompletion and onError, so the flag and the icon
        // animation are reset on every way playback can end.
        isAudioPlaying = false;
        stopFrameAnimation(audioPlayIcon);
        PlayerManager.getInstance().stop();
    }

    /**
     * 显示多媒体选择框
     */
    private void showMediaSelector(){
        if(mediaSelector == null){
            mediaSelector = new MediaSelectorDialog(this);
        }
        mediaSelector.show();
    }

    /**
     * 关闭媒体选择框
     */
    private void dismissMediaSelector(){
        if(mediaSelector != null){
            mediaSelector.dismiss();
            mediaSelector = null;
        }
    }

    /**
     * 录像上传
     */
    @Override
    public void onRecordVideo() {
        startVideoRecording();
    }

    /**
     * 录音语音
     */
    @Override
    public void onRecordAudio() {
        // The visibility of the audio row is the only record that a recording exists; deleting it
        // hides the row, which allows a new recording.
        if(audioLayout.getVisibility() == View.VISIBLE){
            UiHelper.showToastOnce(this, "最多选择一段录音");
        }else {
            startAudioRecording();
        }
    }

    /**
     * 系统图库
     */
    @Override
    public void onPickImage() {
        // The six-image limit is checked only before the picker or writing screen opens, not when
        // their results are added.
        if(imagePaths != null && imagePaths.size() >= 6){
            UiHelper.showToastOnce(HomeworkSubmitActivity.this, "最多选择6张图片!");
        }else {
            // 进入图库
            pickFile(MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        }
    }

    /**
     * 系统视频库
     */
    @Override
    public void onPickVideo() {
        if(videoLayout.getVisibility() == View.VISIBLE){
            UiHelper.showToastOnce(HomeworkSubmitActivity.this, "最多选择1个视频!");
        }else {
            pickFile(MediaStore.Video.Media.EXTERNAL_CONTENT_URI);
        }
    }

    /**
     * 添加作业图片
     */
    @Override
    public void onWriteImage() {
        if(imagePaths != null && imagePaths.size() >= 6){
            UiHelper.showToastOnce(HomeworkSubmitActivity.this, "最多选择6张图片!");
        }else {
            Bundle bundle = new Bundle();
            UiHelper.startActivityForResult(HomeworkSubmitActivity.this, HomeworkWriteActivity.class, bundle, 2020);
        }
    }



    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Returns with no data are ignored. For recorder and writing results, resultCode is not
        // checked; only the extras decide.
        if(data == null){
            return;
        }
        if(requestCode == 1005){
            // 视频录像返回
            int mediaType = data.getIntExtra("type", 0);
            String mediaPath = data.getStringExtra("media_path");
            if(TextUtils.isEmpty(mediaPath)){
                UiHelper.showToastOnce(HomeworkSubmitActivity.this, "媒体文件为空!");
            }else {
                if(mediaType == 1){
                    // 视频文件
                    if(videoLayout.getVisibility() == View.VISIBLE){
                        UiHelper.showToastOnce(HomeworkSubmitActivity.this, "最多选择1个视频!");
                    }else {
                        this.videoPath = mediaPath;
                        videoLayout.setVisibility(View.VISIBLE);
                        Glide.with(this).load("file://" + this.videoPath).apply(glideOptions).into(videoThumb);
                    }
                }else if(mediaType == 2){
                    if(imagePaths.size() >= 6){
                        UiHelper.showToastOnce(HomeworkSubmitActivity.this, "最多选择6张图片!");
                    }else {
                        imagePaths.add(mediaPath);
                        mediaAdapter.notifyDataSetChanged();
                    }
                }else {
                    UiHelper.showToastOnce(HomeworkSubmitActivity.this, "操作失败!");
                }
            }

        }else if(requestCode == 1006){
            // 语音录制返回
            // 录音上传
            this.audioPath = data.getStringExtra("media_path");
            this.audioDuration = data.getIntExtra("media_time", 0);
            // A zero duration counts as no recording, so the path is cleared and the audio row
            // stays hidden.
            if(TextUtils.isEmpty(audioPath) || this.audioDuration == 0){
                this.audioPath = null;
                UiHelper.showToastOnce(HomeworkSubmitActivity.this, "媒体文件为空!");
            }else {
                // 显示音频
                audioLayout.setVisibility(View.VISIBLE);
                // Shows the duration number exactly as returned, without unit or time formatting.
                audioTime.setText(String.valueOf(audioDuration));
            }
        }else if(requestCode == 1012){
            // 系统文件返回
            if(resultCode == RESULT_OK){
                // 返回多媒体文件
                selectedFileUri = data.getData();
                if(selectedFileUri != null){
                    handleFileUri(selectedFileUri);
                }
            }
        }else if(requestCode == 2020){

            // Adds the path returned by the writing screen, which was only opened while fewer than
            // six images were held.
            String imagerPath = data.getStringExtra("filePath");
            if(imagerPath != null){
                imagePaths.add(imagerPath);
                mediaAdapter.notifyDataSetChanged();
            }

        }
    }

    /**
     * 处理媒体文件
     */
    private void handleFileUri(Uri fileUri){
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) !=
                PackageManager.PERMISSION_GRANTED) {
            // Request code 1011 is handled in onRequestPermissionsResult, which loads
            // selectedFileUri once permission is granted.
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1011);
        }else {
            if(fileUri != null){
                loadSelectedFile(fileUri);
            }
        }
    }

    /**
     * 申请录音权限后进入录音页面
     */
    private void startAudioRecording(){
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) !=
                PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.RECORD_AUDIO}, 1010);
        }
        else {
            UiHelper.startActivityForResult(HomeworkSubmitActivity.this, AudioRecorderActivity.class, new Bundle(), 1006);
        }
    }

    private void startVideoRecording() {
        // Video recording needs both camera and microphone, so both are requested together if
        // either one is missing.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) !=
                PackageManager.PERMISSION_GRANTED || ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) !=
                PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO}, 1009);
        }
        else {
            UiHelper.startActivityForResult(HomeworkSubmitActivity.this, VideoRecorderActivity.class, new Bundle(), 1005);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Each request checks the grant result. If 1011 is granted, the pending picked URI is loaded.
        if(requestCode == 1011){
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                //用户同意外部存储权限申请的情况下
                if(selectedFileUri != null){
                    loadSelectedFile(selectedFileUri);
                }
            }else {
                UiHelper.showToast(this, R.string.not_cache_perm);//提示一下
            }
        }else {
            // 1010 and 1009 come from the recorder starters. They open the same recorders with
            // result codes 1006 and 1005 once granted.
            boolean granted = grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;
            if(requestCode == 1010 && granted){
                UiHelper.startActivityForResult(HomeworkSubmitActivity.this, AudioRecorderActivity.class, new Bundle(), 1006);
            }else if(requestCode == 1009 && granted && grantResults[grantResults.length - 1] == PackageManager.PERMISSION_GRANTED){
                UiHelper.startActivityForResult(HomeworkSubmitActivity.this, VideoRecorderActivity.class, new Bundle(), 1005);
            }
            // super is called only for the recorder codes; the 1011 branch handles its result
            // entirely here.
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }


    /**
     * 打开文件系统
     */
    private void pickFile(Uri contentUri){
        // startActivityForResult throws when no app handles ACTION_PICK for the URI, and the catch
        // turns that into a toast.
        try {
            Intent intent = new Intent(Intent.ACTION_PICK);
            intent.setData(contentUri);
            startActivityForResult(intent, 1012);
        } catch (Exception e){
            UiHelper.showToastOnce(HomeworkSubmitActivity.this, "文件无法访问");
        }

    }

    /**
     * 加载文件
     */
    private void loadSelectedFile(Uri selectedFileUri) {
        // Reads the file-system path from the DATA column of the picked media row, because the
        // rest of the class works with file paths rather than URIs.
        String[] projectionPix = {MediaStore.Images.Media.DATA};
        Cursor cursor = getContentResolver().query(selectedFileUri, projectionPix, null, null, null);
        if(cursor == null){
            UiHelper.showToastOnce(HomeworkSubmitActivity.this, "文件选择失败");
        }else{
            int columnIndex = cursor.getColumnIndex(projectionPix[0]);
            // An empty cursor or a missing column gives a null path, which then takes the failure
            // toast below.
            String filePath = cursor.moveToFirst() && columnIndex >= 0 ? cursor.getString(columnIndex) : null;
            cursor.close();
            Log.e("HomeworkSubmit", "selectFile: filePath = " + filePath);
            if(TextUtils.isEmpty(filePath)){
                UiHelper.showToastOnce(HomeworkSubmitActivity.this, "文件选择失败");
            }else {
                // MediaFileUtils uses the same codes as the recorder: 1 for video, 2 for image,
                // and anything else is rejected.
                int type = MediaFileUtils.getMediaType(filePath);
                if(type == 1){
                    // 视频文件
                    if(videoLayout.getVisibility() == View.VISIBLE){
                        UiHelper.showToastOnce(HomeworkSubmitActivity.this, "最多选择1个视频!");
                    }else {
                        File file = new File(filePath);
                        if(!file.exists()){
                            UiHelper.showToastOnce(HomeworkSubmitActivity.this, "文件不存在");
                        }else {
                            // The limit is 104857600 bytes, which is 100 * 1024 * 1024, so videos
                            // over 100 MB are refused before they are queued.
                            if(file.length() > 104857600){
                                // 大于100M，提醒上传失败
                                UiHelper.showToastOnce(HomeworkSubmitActivity.this, "文件超过100M,上传失败！");
                            }else {
                                this.videoPath = filePath;
                                videoLayout.setVisibility(View.VISIBLE);
                                Glide.with(this).load("file://" + this.videoPath).apply(glideOptions).into(videoThumb);
                            }
                        }

                    }
                }else if(type == 2){
                    // Picked images are checked only for duplicate paths here; the count limit was
                    // applied before the picker opened.
                    if(containsImage(filePath)){
                        UiHelper.showToastOnce(HomeworkSubmitActivity.this, "已选择该图片");
                    }else {
                        imagePaths.add(filePath);
                        mediaAdapter.notifyDataSetChanged();
                    }
                }else {
                    UiHelper.showToastOnce(HomeworkSubmitActivity.this, "不支持的文件格式");
                }
            }
        }

    }

    @Override
    public void onBufferingUpdate(IMediaPlayer iMediaPlayer, int i) {

    }

    @Override
    public void onPrepared(IMediaPlayer iMediaPlayer) {
        // The icon animation starts only once the player is prepared, so a file that fails to load
        // never shows as playing.
        startFrameAnimation(audioPlayIcon);
    }

    @Override
    public void onCompletion(IMediaPlayer iMediaPlayer) {
        stopAudio();
    }

    @Override
    public void onError(IMediaPlayer iMediaPlayer, int i, int i1) {
        UiHelper.showToastOnce(this, "播放出错了");
        stopAudio();
    }

    @Override
    public void onInfo(IMediaPlayer iMediaPlayer, int i, int i1) {

    }

    @Override
    public void onSeekComplete(IMediaPlayer iMediaPlayer) {

    }

    @Override
    public void onVideoSizeChanged(IMediaPlayer iMediaPlayer, int i, int i1, int i2, int i3) {

    }

    /**
     * Linear scan with exact string equality, so the same file reached through a differently
     * written path is not detected as a duplicate.
     */
    private boolean containsImage(String path){
        boolean containProduct = false;
        if(imagePaths != null && imagePaths.size() > 0){
            int size = imagePaths.size();
            for(int i = 0;i < size;i++){
                if(path.equals(imagePaths.get(i))){
                    containProduct = true;
                    break;
                }
            }
        }
        return containProduct;
    }
}
