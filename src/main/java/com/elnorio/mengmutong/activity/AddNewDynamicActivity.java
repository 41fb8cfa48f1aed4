/*
 * Builds a post from text plus either up to six images or a single video, uploads each file one at
 * a time, and then publishes the post. selectedPaths is the grid adapter's data and mixes real
 * file paths with an "addBtn" placeholder entry. Media comes from the recorder screen (request
 * 1005) or the system picker (request 1012), and each route first asks for runtime permissions
 * (1009 or 1011). messageHandler drives submission: each upload-success message advances
 * uploadIndex and starts the next upload, and after the last file publishDynamic sends the post
 * with the collected upload results.
 */
package com.elnorio.mengmutong.activity;

import android.Manifest;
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
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.elnorio.mengmutong.R;
import com.elnorio.mengmutong.adapter.PicSelectAdapter;
import com.elnorio.mengmutong.bean.FileUploadResult;
import com.elnorio.mengmutong.bean.SubmitFileInfo;
import com.elnorio.mengmutong.callback.OnMediaSelectListener;
import com.elnorio.mengmutong.net.ApiService;
import com.elnorio.mengmutong.util.MediaFileUtils;
import com.elnorio.mengmutong.util.UiHelper;
import com.elnorio.mengmutong.widgets.CustomGridView;
import com.elnorio.mengmutong.widgets.MediaSelectorDialog;
import com.elnorio.mengmutong.widgets.PlayerDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class AddNewDynamicActivity extends BaseActivity implements View.OnClickListener, OnMediaSelectListener {

    private CustomGridView picGrid;
    private TextView cancelView, confirmView;
    private EditText contentEdit;
    private PicSelectAdapter adapter;
    /**
     * The same list object is passed to PicSelectAdapter, so every change here must be followed by
     * adapter.notifyDataSetChanged(). The "addBtn" entry sits last and is appended again only
     * while fewer than six entries remain. A lone path without the placeholder means a video was
     * chosen.
     */
    private List<String> selectedPaths = new ArrayList<>();
    private MediaSelectorDialog mediaDialog;
    private PlayerDialog playerDialog;
    //待上传的文件
    private ArrayList<SubmitFileInfo> submitFiles = new ArrayList<>();
    private Uri pickedUri;//选取的文件Uri
    private int uploadIndex = 0;//当前上传的文件
    /**
     * Filled in upload order by the success message; publishDynamic takes type and save path from
     * entry 0 and a save name from every entry.
     */
    private ArrayList<FileUploadResult.Result> uploadResults = new ArrayList<>();
    /**
     * Read once from the launching intent and passed unchanged to sendDynamic.
     */
    private String token;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_new_dynamic);
        token = getIntent().getStringExtra("token");
        initViews();
        initGrid();
    }


    private void initGrid() {
        picGrid = (CustomGridView) findViewById(R.id.space_pic_gv);
        // On a fresh screen the list is empty, so this adds the placeholder as the only grid cell.
        if (selectedPaths.size() < 6 && !selectedPaths.contains("addBtn")) {
            selectedPaths.add("addBtn");
        }
        // The adapter gets messageHandler so that it can post delete requests (what 170, row index
        // in arg1) back to this activity.
        adapter = new PicSelectAdapter(this, selectedPaths, messageHandler);
        picGrid.setAdapter(adapter);
        picGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The placeholder cell opens the selector. A single non-placeholder entry can only
                // be a video, so tapping it plays that video. Tapping an image cell does nothing
                // here.
                if (selectedPaths.get(position).equals("addBtn")) {
                    showMediaSelector();
                } else if (selectedPaths.size() == 1) {//只有一个视频,点击播放
                    playVideo(position);
                }
            }
        });

        // Puts this activity in a static field of the dialog class; onDestroy clears it only while
        // it still points at this instance.
        MediaSelectorDialog.selector = this;
    }

    // 播放已选的视频
    private void playVideo(int position) {
        String path = selectedPaths.get(position);
        showPlayer(path);
    }

    private void showPlayer(String url) {
        // Dismisses any previous player first, so at most one player dialog is open.
        if (playerDialog != null) {
            playerDialog.dismiss();
            playerDialog = null;
        }
        playerDialog = new PlayerDialog(this, url);
        playerDialog.show();
    }

    private void showMediaSelector() {
        // Creates the selector lazily once and reuses it afterwards, with its audio entry hidden.
        if (mediaDialog == null) {
            mediaDialog = new MediaSelectorDialog(this);
            mediaDialog.hideAudioItem();
        }
        mediaDialog.show();
    }

    private void initViews() {
        cancelView = (TextView) findViewById(R.id.tv_cancel);
        confirmView = (TextView) findViewById(R.id.tv_confirm);
        cancelView.setOnClickListener(this);
        confirmView.setOnClickListener(this);
        contentEdit = (EditText) findViewById(R.id.share_content_et);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_cancel:
                // Result 0 tells the caller nothing was posted; a successful publish sets 1
                // instead.
                setResult(0);
                finish();
                break;
            case R.id.tv_confirm:
                submit();
                break;
        }
    }


    private void submit() {
        // The list is only empty after onDestroy has cleared it, because the placeholder is always
        // present before that.
        if (selectedPaths == null || selectedPaths.size() == 0) {
            Log.e(AddNewDynamicActivity.class.getSimpleName(), "sendDynamic: pictrues没有初始化");
            return;
        }

        // Rebuilt on every submit, so files from a failed earlier attempt are not uploaded twice.
        submitFiles.clear();
        //是否有视频上传:视频和图片不能同时存在
        if (!selectedPaths.contains("addBtn") && selectedPaths.size() == 1) {
            submitFiles.add(new SubmitFileInfo("video/mp4", new File(selectedPaths.get(0))));
        }
        // 图片
        else if (selectedPaths.size() > 1) {
            for (int i = 0; i < selectedPaths.size(); i++) {
                String imagePath = selectedPaths.get(i);
                if (!TextUtils.isEmpty(imagePath) && !imagePath.equals("addBtn")) {
                    // 取图片类型
                    String fileExtension = MediaFileUtils.getFileExtension(imagePath);
                    // The MIME type is built from the file's extension; for example, an extension
                    // of png gives "image/png".
                    submitFiles.add(new SubmitFileInfo("image/" + fileExtension, new File(imagePath)));
                }
            }
        } else {
            // 没有媒体文件时内容不能为空
            if (TextUtils.isEmpty(contentEdit.getText().toString())) {
                UiHelper.showToastOnce(this, "内容不能为空！");
                return;
            }
        }

        showLoadDialog("正在提交...");
        // Resetting the index and results here lets a retry after a failed upload start over from
        // the first file.
        if (submitFiles.size() > 0) {
            uploadIndex = 0;
            uploadResults.clear();
            uploadCurrentFile();
        } else {
            publishDynamic();
        }
    }

    // 上传当前文件
    private void uploadCurrentFile() {
        // uploadIndex must be below submitFiles.size(); submit and the success handler both check
        // this before calling.
        SubmitFileInfo info = submitFiles.get(uploadIndex);
        ApiService.getInstance().uploadFile(messageHandler, info.getFile(), info.getType(), 0);
    }

    // 发送空间动态
    private void publishDynamic() {
        String filePath = null;
        String type = null;
        ArrayList<String> savenames = null;
        // 带有视频或图片
        if (uploadResults != null && uploadResults.size() > 0) {
            FileUploadResult.Result result = uploadResults.get(0);
            // The post type comes only from the first result: "mp4" gives "2", and anything else
            // gives "1". For example, two uploaded images give type "1", filePath set to the first
            // image's save path, and two save names.
            type = result.type.equals("mp4") ? "2" : "1";
            filePath = result.savepath;

            savenames = new ArrayList<>();
            for(FileUploadResult.Result res : uploadResults){
                savenames.add(res.savename);
            }
        }
        ApiService.getInstance().sendDynamic(messageHandler, token, type, filePath, savenames, contentEdit.getText().toString());
    }

    /**
     * 录像
     **/
    private void openRecorder() {
        // 检查权限
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
                != PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO)
                != PackageManager.PERMISSION_GRANTED) {
            // Asks for audio together with camera when audio is missing. The recorder opens at
            // once only when both are already granted.
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO)
                    != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA}, 1009);
            } else
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, 1009);
        } else {
            UiHelper.startActivityForResult(this, VideoRecorderActivity.class, new Bundle(), 1005);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Request 1011 is the storage permission asked for in requestPickedUri; once it is
        // granted, the Uri saved in pickedUri is processed.
        if (requestCode == 1011) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                if (pickedUri != null) {
                    handlePickedUri(pickedUri);
                }
            } else {
                UiHelper.showToast(this, R.string.not_cache_perm);
            }
        } else {
            if (requestCode == 1009) {
                // Starts as false when the result array is empty (an interrupted request), and
                // becomes false if any single permission was denied.
                boolean granted = grantResults.length > 0;
                for (int result : grantResults) {
                    if (result != PackageManager.PERMISSION_GRANTED) granted = false;
                }
                if (granted) {
                    // This is the same recorder launch that openRecorder uses once both
                    // permissions are already held.
                    UiHelper.startActivityForResult(this, VideoRecorderActivity.class, new Bundle(), 1005);
                }
            }
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled recorder or picker usually returns no Intent, so nothing changes.
        if (data == null) return;

        if (requestCode == 1005) {
            int type = data.getIntExtra("type", 0);
            String selectPath = data.getStringExtra("media_path");
            if (TextUtils.isEmpty(selectPath)) {
                UiHelper.showToastOnce(this, "媒体文件为空!");
                return;
            }
            //只能选取一个视频
            if (type == 1) {
                if (selectedPaths.size() > 1) {
                    UiHelper.showToastOnce(this, "图片和视频不能同时选择!");
                    return;
                }
                selectedPaths.remove("addBtn");
                selectedPaths.add(selectPath);
                adapter.notifyDataSetChanged();
            } else if (type == 2) {
                selectedPaths.remove("addBtn");
                selectedPaths.add(selectPath);
                if (selectedPaths.size() < 6) {
                    selectedPaths.add("addBtn");
                }
                adapter.notifyDataSetChanged();
            } else {
                UiHelper.showToastOnce(this, "操作失败!");
            }
        } else if (requestCode == 1012) {
            if (resultCode == RESULT_OK) {
                // The Uri is kept in a field so that onRequestPermissionsResult can still process
                // it if a permission prompt interrupts.
                pickedUri = data.getData();
                if (pickedUri != null) {
                    requestPickedUri(pickedUri);
                }
            }
        }
    }

    private void requestPickedUri(Uri uri) {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1011);
        } else {
            if (uri != null) handlePickedUri(uri);
        }
    }

    private void handlePickedUri(Uri uri) {
        String[] filePathColumn = {MediaStore.Images.Media.DATA};
        // Converts the content Uri into a file path by reading its DATA column.
        Cursor cursor = getContentResolver().query(uri, filePathColumn, null, null, null);
        if (cursor == null) {
            UiHelper.showToastOnce(this, "文件选择失败");
            return;
        }
        String filePath = null;
        int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
        // A result with no rows or without the column leaves filePath null, which the check below
        // turns into a failure toast.
        if (cursor.moveToFirst() && columnIndex >= 0) {
            filePath = cursor.getString(columnIndex);
        }
        // The cursor is closed before any early return below, so every path releases it.
        cursor.close();
        Log.e(AddNewDynamicActivity.class.getSimpleName(), "selectFile: filePath = " + filePath);
        if (TextUtils.isEmpty(filePath)) {
            UiHelper.showToastOnce(this, "文件选择失败");
            return;
        }

        int type = MediaFileUtils.getMediaType(filePath);
        if (type == 1) {
            if (selectedPaths.size() > 1) {
                UiHelper.showToastOnce(this, "图片和视频不能同时选择!");
                return;
            }
            File file = new File(filePath);
            if (!file.exists()) {
                UiHelper.showToastOnce(this, "文件不存在");
                return;
            }
            // The limit is 100 × 1024 × 1024 = 104,857,600 bytes; it applies only to picked
            // videos, not to recorded ones.
            if (file.length() > 100 * 1024 * 1024) {//100M
                UiHelper.showToastOnce(this, "文件超过100M,上传失败！");
                return;
            }
            selectedPaths.remove("addBtn");
            selectedPaths.add(filePath);
            adapter.notifyDataSetChanged();
        } else if (type == 2) {
            selectedPaths.remove("addBtn");
            selectedPaths.add(filePath);
            if (selectedPaths.size() < 6) {
                selectedPaths.add("addBtn");
            }
            adapter.notifyDataSetChanged();
        } else {
            UiHelper.showToastOnce(this, "不支持的文件格式");
        }
    }

    //调用系统选择器
    private void launchPicker(Uri data) {
        try {
            Intent intent = new Intent(Intent.ACTION_PICK, data);
            startActivityForResult(intent, 1012);
        } catch (Exception e) {
            UiHelper.showToastOnce(this, "文件无法访问");
        }
    }

    @Override
    public void onRecordVideo() {
        openRecorder();
    }

    @Override
    public void onRecordAudio() {

    }

    @Override
    public void onPickImage() {
        launchPicker(MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
    }

    @Override
    public void onPickVideo() {
        // Any selected image blocks picking a video, because the two media kinds cannot be mixed.
        if (selectedPaths.size() > 1) {
            UiHelper.showToastOnce(this, "图片和视频不能同时选择!");
            return;
        }
        launchPicker(MediaStore.Video.Media.EXTERNAL_CONTENT_URI);
    }

    @Override
    public void onWriteImage() {

    }

    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 166://文件上传成功
                    FileUploadResult result = (FileUploadResult) msg.obj;
                    // The handler stores the result and then either chains the next upload or
                    // publishes. The uploads therefore run strictly in sequence, each one starting
                    // only after the previous one succeeds.
                    uploadResults.add(result.getResult());
                    uploadIndex++;
                    if (uploadIndex < submitFiles.size()) {
                        uploadCurrentFile();
                    } else {
                        publishDynamic();
                    }
                    break;
                case 167://文件上传失败
                    // A failed upload ends the chain. The results gathered so far stay in the list
                    // until the next submit clears them.
                    UiHelper.showToastOnce(AddNewDynamicActivity.this, (String) msg.obj);
                    dismissLoadDialog();
                    break;
                case 173://发布动态成功
                    UiHelper.showToastOnce(AddNewDynamicActivity.this, "发送成功");
                    dismissLoadDialog();
                    setResult(1);
                    finish();
                    break;
                case 174://发布动态失败
                    UiHelper.showToastOnce(AddNewDynamicActivity.this, (String) msg.obj);
                    dismissLoadDialog();
                    break;
                case 170://删除已选图片
                    int deleteIndex = msg.arg1;
                    // remove(int) removes by position. For example, deleting index 2 from six
                    // images leaves five, and the placeholder is then appended at the end.
                    selectedPaths.remove(deleteIndex);
                    if (!selectedPaths.contains("addBtn")) {
                        selectedPaths.add("addBtn");
                    }
                    adapter.notifyDataSetChanged();
                    break;
            }
        }
    };


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the shared lists so that a late handler message finds no stale paths or results.
        uploadResults.clear();
        selectedPaths.clear();
        if (MediaSelectorDialog.selector == this) {
            MediaSelectorDialog.selector = null;
        }
    }
}
