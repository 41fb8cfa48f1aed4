/*
 * Lets the signed-in user view their profile and replace the avatar with a camera shot or a
 * gallery image. Profile fields are read from the app-wide MySelfMsgInfo on every onStart.
 * HeadDialog reports the chosen source through choose, which starts a camera or picker activity.
 * onActivityResult turns the result into bytes, asking for camera or storage permission first
 * where needed. uploadHeadImage sends the bytes with a JSON description, and the upload callback
 * posts a message to handler, which updates the view and the shared profile on the main thread.
 */
package com.elnorio.mengmutong.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnorio.mengmutong.MengMuApp;
import com.elnorio.mengmutong.R;
import com.elnorio.mengmutong.listener.HeadChoiceCallback;
import com.elnorio.mengmutong.listener.UploadCallback;
import com.elnorio.mengmutong.bean.HeadResultInfo;
import com.elnorio.mengmutong.bean.MySelfMsgInfo;
import com.elnorio.mengmutong.bean.PictureInfo;
import com.elnorio.mengmutong.bean.UpHeadImageInfo;
import com.elnorio.mengmutong.bean.UpHeadImageResultInfo;
import com.elnorio.mengmutong.net.UploadClient;
import com.elnorio.mengmutong.util.AppConstants;
import com.elnorio.mengmutong.util.JsonUtils;
import com.elnorio.mengmutong.util.MediaFileUtils;
import com.elnorio.mengmutong.util.SharedPreferenceHelper;
import com.elnorio.mengmutong.util.UiHelper;
import com.elnorio.mengmutong.widgets.CircleImageView;
import com.elnorio.mengmutong.widgets.HeadDialog;
import com.elnorio.mengmutong.widgets.LoadDialog;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class MySelfMsgActivity extends BaseActivity implements View.OnClickListener, HeadChoiceCallback {
    private CircleImageView headImage;
    private TextView nameText;
    private HeadDialog headDialog;
    private TextView mobileText;
    private LoadDialog uploadDialog;

    private RelativeLayout headLayout;
    private RelativeLayout nameLayout;
    private ImageView backImage;

    /**
     * Copies of the shared profile values, refreshed by loadUserInfo; nickname is also handed to
     * the name screen.
     */
    private String imgUrl;
    private String nickname;
    private String mobile;

    /**
     * Gallery image waiting to be uploaded: choose clears it, the gallery result sets it, and the
     * storage-permission result reads it to resume the upload.
     */
    private Uri pendingUri;

    // what 3: upload result parsed, what 4: upload failed with a message
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // The Handler is built without a Looper argument while the activity is constructed on
            // the main thread, so messages are handled there; upload callbacks go through it
            // before touching views.
            if (msg.what == 3) {
                // Each outcome closes the progress dialog before anything else.
                dismissUploadDialog();
                UpHeadImageResultInfo resultInfo = (UpHeadImageResultInfo) msg.obj;
                if (resultInfo == null) {
                    return;
                }
                int errorCode = resultInfo.getErrorCode();
                // A non-zero errorCode shows the server's errorMessage, if any, and leaves the
                // current avatar in place.
                if (errorCode != 0) {
                    String errorMessage = resultInfo.getErrorMessage();
                    if (errorMessage != null) {
                        UiHelper.showToastOnce(MySelfMsgActivity.this, errorMessage);
                    }
                } else {
                    HeadResultInfo headInfo = resultInfo.getResult();
                    if (headInfo != null) {
                        String avatar = headInfo.getAvatar();
                        Log.e("picture", "handleMessage: 1");
                        if (avatar != null) {
                            Log.e("picture", "handleMessage: avatar="+avatar);
                            ImageLoader.getInstance().displayImage(avatar, headImage);
                            UiHelper.showToast(MySelfMsgActivity.this, R.string.up_head_success);
                            // Writing the new URL into the shared profile keeps the next
                            // loadUserInfo, run on each onStart, from putting the old avatar back.
                            if (MengMuApp.getInstance().getMySelfInfo() != null) {
                                MengMuApp.getInstance().getMySelfInfo().setAvatar(avatar);
                            }
                        }
                    }
                }
            } else if (msg.what == 4) {
                dismissUploadDialog();
                // The text is either the fixed failure string from onSuccess or the
                // operator_exception resource from onFailure.
                String message = (String) msg.obj;
                if (message != null) {
                    UiHelper.showToastOnce(MySelfMsgActivity.this, message);
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_myself_msg);
        MengMuApp.getInstance().registerActivity(this);
        // HeadDialog reports through a static callback, so this instance registers itself here and
        // onDestroy clears it.
        HeadDialog.callback = this;
        initViews();
    }

    @Override
    protected void onDestroy() {
        // Clears only while still registered, so a newer instance that has already registered is
        // not unhooked.
        if (HeadDialog.callback == this) {
            HeadDialog.callback = null;
        }
        super.onDestroy();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs each time the screen becomes visible, so values changed in the shared MySelfMsgInfo
        // while away show up on return.
        loadUserInfo();
    }

    private void loadUserInfo() {
        MySelfMsgInfo mySelfInfo = MengMuApp.getInstance().getMySelfInfo();
        // With no shared profile, the fields keep their old values and the views stay as they
        // were.
        if (mySelfInfo != null) {
            imgUrl = mySelfInfo.getAvatar();
            nickname = mySelfInfo.getNickname();
            mobile = mySelfInfo.getMobile();
            Log.e("picture", "initData: imgUrl="+imgUrl);
            if (nickname != null) {
                nameText.setText(nickname);
            }
            if (mobile != null) {
                mobileText.setText(mobile);
            }
            if (imgUrl != null) {
                ImageLoader.getInstance().displayImage(imgUrl, headImage);
            }
        }
    }

    private void initViews() {
        headImage = (CircleImageView) findViewById(R.id.my_self_msg_change_head_sculpture_img);
        nameText = (TextView) findViewById(R.id.my_self_msg_change_user_name_tv);
        mobileText = (TextView) findViewById(R.id.my_self_msg_change_mobile_tv);
        headLayout = (RelativeLayout) findViewById(R.id.my_self_msg_change_head_sculpture_rl);
        nameLayout = (RelativeLayout) findViewById(R.id.my_self_msg_change_user_name_rl);
        backImage = (ImageView) findViewById(R.id.my_self_msg_change_title_back_img);

        headLayout.setOnClickListener(this);
        nameLayout.setOnClickListener(this);
        backImage.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.my_self_msg_change_title_back_img:
                finish();
                break;
            case R.id.my_self_msg_change_head_sculpture_rl:
                showHeadDialog();
                break;
            case R.id.my_self_msg_change_user_name_rl:
                // The name screen gets the current nickname under user_name; with no nickname the
                // bundle is empty.
                Bundle bundle = new Bundle();
                if (nickname != null) {
                    bundle.putString("user_name", nickname);
                }
                UiHelper.startActivityWithBundle(this, SetUserNameActivity.class, bundle);
                break;
            default:
                break;
        }
    }

    private void showUploadDialog() {
        // Created lazily and reused until dismissUploadDialog drops it.
        if (uploadDialog == null) {
            uploadDialog = new LoadDialog(this, "正在上传");
        }
        uploadDialog.show();
    }

    /**
     * The dialog is nulled so the next showUploadDialog builds a fresh one. Calling this again is
     * harmless.
     */
    private void dismissUploadDialog() {
        if (uploadDialog != null) {
            uploadDialog.dismiss();
            uploadDialog = null;
        }
    }

    private void showHeadDialog() {
        // Built on first tap and reused afterwards.
        if (headDialog == null) {
            headDialog = new HeadDialog(this);
        }
        headDialog.show();
    }

    @Override
    public void choose(int option) {
        // Clearing pendingUri stops an earlier gallery pick from being uploaded by a later
        // permission grant or an empty camera result.
        pendingUri = null;
        // Option 0 is the camera and 1 the gallery; any other value only clears pendingUri.
        if (option == 0) {
            openCamera();
        } else if (option == 1) {
            openGallery();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 is the capture started by openCamera and 2 the picker from openGallery; a
        // result other than RESULT_OK does nothing.
        switch (requestCode) {
            case 1:
                if (resultCode == RESULT_OK) {
                    // With no result data, handlePickedUri gets pendingUri; for a null URI it can
                    // at most request storage permission and uploads nothing.
                    if (data == null) {
                        handlePickedUri(pendingUri);
                        return;
                    }
                    // the camera returns a thumbnail bitmap in the "data" extra
                    if (data.hasExtra("data")) {
                        ByteArrayOutputStream baos = null;
                        try {
                            Bitmap bmp = data.getParcelableExtra("data");
                            baos = new ByteArrayOutputStream();
                            // PNG is lossless and ignores the quality value 100, so the whole
                            // thumbnail is encoded into the stream.
                            bmp.compress(Bitmap.CompressFormat.PNG, 100, baos);
                            byte[] photoBytes = baos.toByteArray();
                            // The bitmap is recycled only after its bytes are copied out, because
                            // recycle frees its pixel memory.
                            bmp.recycle();
                            if (photoBytes != null) {
                                // Camera uploads are tagged png with length 0, while gallery
                                // uploads send the file's real size.
                                uploadHeadImage("png", 0, photoBytes);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }finally {
                            if (baos != null) {
                                try {
                                    baos.close();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                }
                break;
            case 2:
                if (resultCode == RESULT_OK) {
                    if (data != null) {
                        Uri uri = data.getData();
                        // The picked URI is kept in pendingUri so the upload can resume in
                        // onRequestPermissionsResult if storage permission must be asked first.
                        pendingUri = uri;
                        if (pendingUri != null) {
                            handlePickedUri(pendingUri);
                        }
                    }
                }
                break;
            default:
                break;
        }
    }

    private void handlePickedUri(Uri uri) {
        // Storage permission is checked before reading the picked file; when a request is made,
        // the upload continues in onRequestPermissionsResult under code 10.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 10);
        } else {
            if (uri != null) {
                uploadPickedImage(uri);
            }
        }
    }

    // request code 10: storage permission, 20: camera permission
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == 10) {
            // An empty grantResults array, which is delivered when the request is interrupted,
            // counts as a denial.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                if (pendingUri != null) {
                    uploadPickedImage(pendingUri);
                }
            } else {
                UiHelper.showToast(this, R.string.not_cache_perm);
            }
        } else {
            if (requestCode == 20) {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    openCamera();
                } else {
                    UiHelper.showToastOnce(this, "没有获取到相机权限");
                }
            }
            // Only non-storage results reach the superclass handler.
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    private void openCamera() {
        // Camera permission is asked before launching; a grant under code 20 calls openCamera
        // again, which then starts the capture.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, 20);
        } else {
            // No output URI is supplied, so the camera returns only the small bitmap read from the
            // data extra in onActivityResult.
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            startActivityForResult(intent, 1);
        }
    }

    private void openGallery() {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(intent, 2);
    }

    private void uploadPickedImage(Uri pictureUri) {
        // The MediaStore DATA column holds the image's file path, which the upload needs because
        // it reads the file directly.
        String[] filePathColumns = {MediaStore.Images.Media.DATA};
        Cursor cursor = getContentResolver().query(pictureUri, filePathColumns, null, null, null);
        Log.e("picture", "selectPicture: uri == "+pictureUri.toString());
        if (cursor != null) {
            Log.e("picture", "selectPicture: cursor != null");
            String picturePath = null;
            try {
                // An empty cursor or a missing column leaves picturePath null, and the upload ends
                // without a message.
                if (cursor.moveToFirst()) {
                    int filePathColumnIndex = cursor.getColumnIndex(filePathColumns[0]);
                    if (filePathColumnIndex >= 0) {
                        picturePath = cursor.getString(filePathColumnIndex);
                    }
                }
            } finally {
                cursor.close();
            }
            Log.e("picture", "selectPicture: cursor.close()");

            if (picturePath != null) {
                Log.e("picture", "selectPicture: picturePath="+picturePath);
                File picFile = new File(picturePath);
                // A recorded path that no longer exists on disk ends the upload silently.
                if (picFile.exists()) {
                    Log.e("picture", "selectPicture: file create fail");
                    // The type sent to the server is derived from the path by MediaFileUtils; a
                    // null result stops the upload.
                    String photoType = MediaFileUtils.getFileExtension(picturePath);
                    if (photoType != null) {
                        // A failed read is only logged; the dialog has not been opened yet, so
                        // nothing needs closing.
                        byte[] bytes = MediaFileUtils.readFileBytes(picFile);
                        if (bytes == null) {
                            Log.e("picture", "selectPicture: bytes == null");
                        } else {
                            // The long file size is narrowed to int for the JSON description.
                            uploadHeadImage(photoType, (int) picFile.length(), bytes);
                        }
                    } else {
                        Log.e("picture", "selectPicture: imageType == null");
                    }
                }
            }
        }
    }

    private void uploadHeadImage(String imageType, int length, byte[] bytes) {
        // Without a stored token nothing is sent and no dialog appears, so the choice has no
        // visible effect.
        String token_key_value = SharedPreferenceHelper.getInstance().getString("token_key_value", null);
        if (token_key_value != null) {
            PictureInfo pictureInfo = new PictureInfo(imageType, length);
            // The request JSON names the My.editAvatar method and carries the type, length and
            // token; the image bytes travel separately in the same upload.
            UpHeadImageInfo upHeadImageInfo = new UpHeadImageInfo("My.editAvatar", pictureInfo, token_key_value);
            String json = JsonUtils.getInstance().toJson(upHeadImageInfo);
            if (json != null) {
                // The dialog opens only once the request is ready; every callback outcome posts a
                // message whose handling dismisses it.
                showUploadDialog();
                Log.e("picture", "start loading url="+AppConstants.areaDomain+"/service/mengmu/api/json/");
                UploadClient.uploadImage(json, AppConstants.areaDomain+"/service/mengmu/api/json/", bytes, imageType, new UploadCallback() {
                    @Override
                    public void onSuccess(String result) {
                        Log.e("picture", "success: result="+result);
                        // onSuccess only means a response arrived; a body that parseUploadResult
                        // cannot read is reported as a failure under what 4.
                        UpHeadImageResultInfo resultInfo = parseUploadResult(result);
                        if (resultInfo == null) {
                            Message msg = new Message();
                            msg.obj = "头像修改失败";
                            msg.what = 4;
                            handler.sendMessage(msg);
                        } else {
                            Message msg = new Message();
                            msg.obj = resultInfo;
                            msg.what = 3;
                            handler.sendMessage(msg);
                        }
                    }

                    @Override
                    public void onFailure(String result) {
                        Message msg = new Message();
                        msg.what = 4;
                        // The failure text from UploadClient is ignored; the user sees the generic
                        // operator_exception message.
                        msg.obj = getResources().getString(R.string.operator_exception);
                        handler.sendMessage(msg);
                    }
                });
            }
        }
    }

    /**
     * errorCode and errorMessage must be present, and result.avatar too when errorCode is 0. If
     * any is missing, org.json throws, and null is returned.
     */
    private UpHeadImageResultInfo parseUploadResult(String result) {
        UpHeadImageResultInfo resultInfo = null;
        try {
            JSONObject jsonObject = new JSONObject(result);
            int errorCode = jsonObject.getInt("errorCode");
            String errorMessage = jsonObject.getString("errorMessage");
            HeadResultInfo headInfo = null;
            // Example: {"errorCode":0,"errorMessage":"ok","result":{"avatar":"a.png"}} yields
            // avatar a.png, while errorCode 7 with no result object still parses, with a null
            // HeadResultInfo.
            if (errorCode == 0) {
                JSONObject resultObj = jsonObject.getJSONObject("result");
                String avatarStr = resultObj.getString("avatar");
                headInfo = new HeadResultInfo(avatarStr);
            }
            resultInfo = new UpHeadImageResultInfo(errorMessage, headInfo, errorCode);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return resultInfo;
    }
}
