/*
 * Shows details of a newer app version, passed in through Intent extras, and downloads the new APK
 * when the user taps update. The tap checks the network and URL, deletes any old APK in Downloads,
 * disables the button and hands the URL to ApiService with this activity as its DownloadCallback.
 * bindDownloadService binds DownloadService, and the connection registers this activity as its
 * listener so onProgress can drive the progress bar. On completion the service is unbound, a
 * result is set for the caller and the button is enabled again; onDestroy unbinds if the service
 * is still bound.
 */
package com.elnorio.mengmutong.activity;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Environment;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.elnorio.mengmutong.MengMuApp;
import com.elnorio.mengmutong.R;
import com.elnorio.mengmutong.listener.DownloadCallback;
import com.elnorio.mengmutong.util.AppInfo;
import com.elnorio.mengmutong.util.UiHelper;
import com.elnorio.mengmutong.net.ApiService;
import com.elnorio.mengmutong.net.DownloadService;
import com.elnorio.mengmutong.widgets.NumProgressBar;

import java.io.File;

/**
 * <ul>
 * <li>显示新版本的信息</li>
 * <li>点击安装包的下载显示进度条</li>
 * </ul>
 */

public class UpdateApkActivity extends BaseActivity implements View.OnClickListener, DownloadCallback , DownloadService.DownloadListener{

    private TextView descriptionText; // 显示更新描述的控件
    private TextView nameText; // 显示更新标题的控件
    private NumProgressBar downloadProgressBar; // 显示下载新版APK进度的进度条控件
    private View updateView; // 立即更新按钮的容器控件
    private String tag = "UpdateApkActivity";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_updateapk);
        MengMuApp.getInstance().registerActivity(this);
        // Falls back to "1.0.0" when the version name is empty or cannot be read.
        currentVersion = AppInfo.getVersionName(this);
        if (TextUtils.isEmpty(currentVersion)) {
            currentVersion = "1.0.0";
        }
        // Must run before initViews, which writes newVersion and appDescription into the text
        // views.
        readIntentExtras(); // 读取Intent中的信息

        initViews(); // 初始化界面的控件
        bindClickListeners(); // 绑定事件监听器
    }


    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onDestroy() {
        if (serviceBound) {
            unbindService(downloadConnection);
            serviceBound = false;
        }
        super.onDestroy();
    }

    /**
     * 删除旧的Apk安装包
     */
    private void deleteOldApk() {
        // Removes the APK left in the public Downloads folder under the fixed name before a new
        // download starts; a directory with that name is left alone.
        File file = new File(Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_DOWNLOADS),
                "mengmutong.apk");
        if (file.exists() && file.isFile()) {
            file.delete();
        }
    }

    /**
     * 读取Intent中携带的数据
     */
    private void readIntentExtras() {
        Intent intent = getIntent();
        if (null != intent) {
            downloadUrl = intent.getStringExtra("downLoadUrl");
            newVersion = intent.getStringExtra("newVersion");
            apkName = intent.getStringExtra("apkName");
            appDescription = intent.getStringExtra("appDescription");
        }
    }

    /**
     * 绑定事件监听器
     */
    private void bindClickListeners() {
        findViewById(R.id.ibtn_back).setOnClickListener(this);
        updateView.setOnClickListener(this);
    }

    /**
     * 初始化界面的控件
     */
    private void initViews() {
        updateView = findViewById(R.id.v_update);
        nameText = (TextView) findViewById(R.id.tv_name);
        descriptionText = (TextView) findViewById(R.id.tv_description);
        ((TextView) findViewById(R.id.tv_title)).setText(R.string.mine_update);
        downloadProgressBar = (NumProgressBar) findViewById(R.id.number_bar);
        // If the newVersion extra was absent, the field is null and the label ends in "null".
        nameText.setText("已有新版本:孟母通" + newVersion);
        descriptionText.setText(TextUtils.isEmpty(appDescription) ? "" : appDescription);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.v_update://点击了立即更新
                // Needs both a network and a non-empty URL; if either fails, the no-network toast
                // is shown, even when the missing URL is the cause.
                if (UiHelper.isNetworkAvailable(this) && !TextUtils.isEmpty(downloadUrl)) {
                    deleteOldApk();
                    // Disabled while downloading so further taps are blocked; onProgress enables
                    // it again when the download completes.
                    disableView(updateView);
                    ApiService.getInstance().startApkDownload(this, downloadUrl);
                } else {
                    UiHelper.showToast(this, R.string.no_net);
                }
                break;
            case R.id.ibtn_back:
                // There is no break here, so control falls through to default, which only breaks.
                finish();
            default:
                break;
        }
    }

    /**
     * 设置 Result，传回是否已完成
     *
     * @param result boolean
     */
    private void setFinishResult(boolean result) {
        // Result code 101 with the isFinish extra tells the calling activity whether the download
        // finished.
        Intent data = new Intent();
        data.putExtra("isFinish", result);
        setResult(101, data);
    }

    /**
     * Records whether bindService succeeded, so unbindService is called only on a live binding,
     * either at completion or in onDestroy.
     */
    private boolean serviceBound;

    private ServiceConnection downloadConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The binder is cast to DownloadService.LocalBinder, so this works only with the
            // in-process service; the activity then receives its progress and error callbacks.
            DownloadService downloadService =
                    ((DownloadService.LocalBinder) service).getService();
            downloadService.setDownloadListener(UpdateApkActivity.this);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
        }
    };

    @Override
    public void bindDownloadService(String downloadUrl) {
        Intent intent = new Intent(this, DownloadService.class);
        intent.putExtra("download_url", downloadUrl);
        // BIND_AUTO_CREATE creates the service if it is not running; the download URL travels in
        // the download_url extra.
        serviceBound = bindService(intent, downloadConnection, Context.BIND_AUTO_CREATE);
    }

    private String newVersion;
    private String apkName;
    private String appDescription;
    private String downloadUrl;
    private String currentVersion;

    @Override
    public void onProgress(float progress) {
        Log.i(tag, "onProgress：" + progress);
        // Progress is a fraction scaled to the bar: for example 0.42 shows 42.
        downloadProgressBar.setProgress((int) (100 * progress));
        // A progress value of exactly 2.0f ends the download here: the service is unbound,
        // isFinish true is reported and the update button is enabled again; the bar receives 200
        // at that moment.
        if (progress == 2.0f && serviceBound) {
            unbindService(downloadConnection);
            serviceBound = false;
            setFinishResult(true);
            enableView(updateView);
        }
    }

    @Override
    public void onError(String message) {
        // Download errors are only shown as a toast; the update button stays disabled.
        UiHelper.showToastOnce(this , message);
    }
}
