/*
 * Test screen that shares text, a video path or a picked image through the Umeng ShareAction
 * panel, limited to WeChat chat and moments. The text and video buttons share at once. The two
 * picture buttons first record a share mode in pickTarget and open the system image picker. The
 * picked Uri then goes through onActivityResult, a storage-permission check and resolveImagePath,
 * which turns it into a file path and passes it to sharePicture or shareMultiPictures. selectedUri
 * is kept so the flow can resume after the permission prompt is answered.
 */
package com.elnorio.mengmutong.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.elnorio.mengmutong.R;
import com.elnorio.mengmutong.util.WeChatShare;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMVideo;

import java.io.File;
import java.util.ArrayList;

/**
 * 此类用于视频，图片，文字的分享测试。
 */

public class TestSharedActivity extends BaseActivity implements View.OnClickListener {

    private EditText videoPathEdit;
    /**
     * Last Uri returned by the picker; onRequestPermissionsResult reads it to resume resolving the
     * image once storage permission is granted.
     */
    private Uri selectedUri;
    /**
     * Chooses what resolveImagePath does with the picked image: 0 shares one picture, 1 shares it
     * as a multi-picture set, and any other value shares nothing.
     */
    int pickTarget = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_test_shared);
        findViewById(R.id.share_pic).setOnClickListener(this);
        findViewById(R.id.share_pic1).setOnClickListener(this);
        findViewById(R.id.share_video).setOnClickListener(this);
        findViewById(R.id.share_text).setOnClickListener(this);
        findViewById(R.id.share_text_pic).setOnClickListener(this);
        findViewById(R.id.share_text_video).setOnClickListener(this);
        videoPathEdit = (EditText) findViewById(R.id.share_video_path);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.share_text:
                shareText();
                break;
            case R.id.share_text_pic:
                break;
            case R.id.share_video:
                shareVideo();
                break;
            case R.id.share_text_video:
                shareTextAndVideo();
                break;
            case R.id.share_pic: {
                // Set before the picker launches because the result arrives later and
                // resolveImagePath reads this value only then.
                pickTarget = 0;
                pickImage(MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            }
            break;
            case R.id.share_pic1: {
                pickTarget = 1;
                pickImage(MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            }
            break;
        }
    }
    private void shareText() {
        new ShareAction(this)
                .withText("分享测试文字")
                .setCallback(shareListener)
                .setDisplayList(SHARE_MEDIA.WEIXIN,SHARE_MEDIA.WEIXIN_CIRCLE)
                .open();
    }
    private void sharePicture(String path) {
        Log.e("TestSharedActivity", "sharePicture: 1");
        File image = new File(path);
        UMImage imageMedia = new UMImage(this, image);
        imageMedia.compressStyle = UMImage.CompressStyle.SCALE;
        new ShareAction(this)
                .withMedia(imageMedia)
                .setCallback(shareListener)
                .setDisplayList(SHARE_MEDIA.WEIXIN,SHARE_MEDIA.WEIXIN_CIRCLE)
                .open();
    }
    private void shareMultiPictures(String path) {
        // The same file is added three times, so the WeChat helper gets a three-picture list built
        // from one picked image.
        File pic = new File(path);
        ArrayList<File> pictures = new ArrayList<>();
        pictures.add(pic);
        pictures.add(pic);
        pictures.add(pic);
        WeChatShare.shareToWeChat(this , pictures, "这是多图分享");
    }

    private void shareVideo() {
        // The video location is whatever was typed in the edit box, with surrounding whitespace
        // trimmed.
        String path = videoPathEdit.getText().toString().trim();
        UMVideo video = new UMVideo(path);
        video.setTitle("分享测试视频");
        // The launcher icon is used as the thumbnail of the shared video card.
        video.setThumb(new UMImage(this,R.mipmap.ic_launcher));
        video.setDescription("test video share");
        new ShareAction(this)
                .withMedia(video)
                .setCallback(shareListener)
                .setDisplayList(SHARE_MEDIA.WEIXIN,SHARE_MEDIA.WEIXIN_CIRCLE)
                .open();
    }

    /**
     * Builds the same video as shareVideo but also attaches the fixed test text, so one share
     * carries both.
     */
    private void shareTextAndVideo() {
        String path = videoPathEdit.getText().toString().trim();
        UMVideo video = new UMVideo(path);
        video.setTitle("分享测试视频");
        video.setThumb(new UMImage(this,R.mipmap.ic_launcher));
        video.setDescription("test video share");
        new ShareAction(this)
                .withText("分享测试文字")
                .withMedia(video)
                .setCallback(shareListener)
                .setDisplayList(SHARE_MEDIA.WEIXIN,SHARE_MEDIA.WEIXIN_CIRCLE)
                .open();
    }

    /**
     * Used as the callback by every ShareAction here; each event is logged and shown as a toast
     * with its name, and errors also show the throwable's message.
     */
    private UMShareListener shareListener = new UMShareListener() {
        @Override
        public void onStart(SHARE_MEDIA platform) {
            Log.e("TestSharedActivity", "onStart: " );
            Toast.makeText(TestSharedActivity.this , "onStart" , Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onResult(SHARE_MEDIA platform) {
            Log.e("TestSharedActivity", "onResult: " );
            Toast.makeText(TestSharedActivity.this , "onResult" , Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            Log.e("TestSharedActivity", "onError: " + t.getMessage());
            Toast.makeText(TestSharedActivity.this , "onError:" + t.getMessage() , Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {
            Log.e("TestSharedActivity", "onCancel: " );
            Toast.makeText(TestSharedActivity.this , "onCancel" , Toast.LENGTH_SHORT).show();
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // Request code 2 matches the one pickImage passes to startActivityForResult; other
            // codes are not handled here.
            case 2:
                if (resultCode == Activity.RESULT_OK && data != null) {
                    // Stored in the field rather than only passed on, so the permission callback
                    // can reuse it if onImagePicked has to ask for permission first.
                    selectedUri = data.getData();
                    if (selectedUri != null) {
                        onImagePicked(selectedUri);
                    }
                }
                break;
        }
    }
    /**
     * on picture selected
     */
    private void onImagePicked(Uri uri) {
        // Reading the picked image's path needs storage access. Without it, permission is
        // requested with code 10 and this call returns, leaving onRequestPermissionsResult to
        // continue with selectedUri.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    10);
            return;
        } else {
            if (null != uri) {
                resolveImagePath(uri);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Code 10 matches the request made in onImagePicked. Only a grant of the first (and only)
        // requested permission resumes resolving selectedUri; a denial ends the flow with no
        // message.
        if (requestCode == 10) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                //已经申请的权限被允许
                if (selectedUri != null) {
                    resolveImagePath(selectedUri);
                }
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * pick up an image
     */
    private void pickImage(Uri uri) {
        try {
            // ACTION_PICK on the external images content Uri opens a gallery picker. Any exception
            // from starting it is only printed, so the tap then has no visible effect.
            Intent intent = new Intent(Intent.ACTION_PICK);
            intent.setData(uri);
            startActivityForResult(intent, 2);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 根据图片Uri获取图片的真实路径
     */
    private void resolveImagePath(Uri uri) {
        // Queries the MediaStore DATA column for the Uri to get a file-system path. A null cursor,
        // an empty result or a missing column leaves no path, and the method returns without
        // sharing.
        String[] proj = {MediaStore.Images.Media.DATA};
        Cursor cursor = this.getContentResolver().query(uri, proj, null, null, null);
        if(null == cursor){
            return;
        }
        String filePath = null;
        int column_index = cursor.getColumnIndex(proj[0]);
        if (cursor.moveToFirst() && column_index >= 0) {
            filePath = cursor.getString(column_index);
        }
        // Closed before the path checks, so every path past the null-cursor check releases the
        // cursor.
        cursor.close();

        Log.e("TestSharedActivity", "selectFile: filePath = " + filePath);
        if (TextUtils.isEmpty(filePath)){
            return;
        }
        // Only paths ending in lowercase ".png" or ".jpg" continue; for example "/sdcard/a.JPG" or
        // "/sdcard/b.jpeg" are dropped without feedback.
        if (!filePath.endsWith(".png") && !filePath.endsWith(".jpg")){
            return;
        }
        Log.e("TestSharedActivity", "selectFile: flag = " + pickTarget);
        if (pickTarget == 0) {
            sharePicture(filePath);
        } else if (pickTarget == 1){
            shareMultiPictures(filePath);
        }



    }


}
