/*
 * Runs the launch sequence: it initialises the native call engine, reads notification extras from
 * the intent, checks storage and phone-state permissions, and asks the server for an app update.
 * If no newer version exists, or the user cancels, the update handler gets message 55 three
 * seconds later and checkLogin picks the next screen, then finishes this activity. If the user
 * accepts an update, the install permission is checked on API 26 and up. The APK is then
 * downloaded through a bound DownloadService, whose progress fills the progress bar. The two
 * handlers receive the button results of the two dialogs, and their messages drive every step.
 */
package com.elnorio.mengmutong.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnorio.mengmutong.MengMuApp;
import com.elnorio.mengmutong.R;
import com.elnorio.mengmutong.listener.DownloadCallback;
import com.elnorio.mengmutong.bean.ApkResponseBean;
import com.elnorio.mengmutong.bean.BaseUserBean;
import com.elnorio.mengmutong.bean.MySelfMsgInfo;
import com.elnorio.mengmutong.bean.MySelfResultInfo;
import com.elnorio.mengmutong.bean.SoftcodeBean;
import com.elnorio.mengmutong.bean.UpdateApk;
import com.elnorio.mengmutong.util.AppInfo;
import com.elnorio.mengmutong.util.JsonUtils;
import com.elnorio.mengmutong.util.SharedPreferenceHelper;
import com.elnorio.mengmutong.util.UiHelper;
import com.elnorio.mengmutong.home_school_communicate.ask_for_leave.AskForLeaveActivity;
import com.elnorio.mengmutong.home_school_communicate.ask_for_leave.LeaveCertificateActivity;
import com.elnorio.mengmutong.multiInteract.CallConfig;
import com.elnorio.mengmutong.net.DownloadService;
import com.elnorio.mengmutong.net.ApiService;
import com.elnorio.mengmutong.service.CallListeningService;
import com.elnorio.mengmutong.webrtcInterface;
import com.elnorio.mengmutong.widgets.ClearCacheDialog;
import com.elnorio.mengmutong.widgets.NumProgressBar;

import java.io.File;

/**
 * Acts as the DownloadCallback that binds the download service and as the service's
 * DownloadListener for progress and errors.
 */
public class LauncherActivity extends BaseActivity implements DownloadCallback, DownloadService.DownloadListener {

    private NumProgressBar progressBar;
    private RelativeLayout normalGroup;
    private LinearLayout updateVersionLayout;
    private TextView versionText, contentText;
    private ClearCacheDialog updateDialog, permissionDialog;
    private UpdateApk updateInfo;
    private String downloadUrl;

    /**
     * The "notify" intent extra, defaulting to 0, which checkLogin uses to choose the screen after
     * login.
     */
    private int notifyFlag;
    /**
     * Set to true in onCreate and passed to LoginActivity under "reget_area_key" on every route to
     * the login screen.
     */
    private boolean regetArea;
    private String leaveId;
    private int dialogWidth = 512;
    private int bitrateLimit = 2048;
    private int screenWidth = 1080;
    private int screenHeight = 1920;
    private int frameRate = 25;

    private MengMuApp app;
    /**
     * Holds the result of bindService, so unbindService runs at most once, from either onProgress
     * or onDestroy.
     */
    private boolean serviceBound;

    /**
     * Once the service connects, this activity is registered as its listener, so onProgress and
     * onError start receiving calls.
     */
    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            DownloadService downloadService = ((DownloadService.LocalBinder) iBinder).getService();
            downloadService.setDownloadListener(LauncherActivity.this);
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
        }
    };

    @SuppressLint("HandlerLeak")
    private Handler installHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 4) {
                MySelfResultInfo obj = (MySelfResultInfo) msg.obj;
                if (obj != null) {
                    // Error code 10003 takes the same path as message 5: the pending login check
                    // is cancelled and LoginActivity opens instead.
                    if (obj.getErrorCode() == 10003) {
                        updateHandler.removeMessages(55);
                        Bundle bundle = new Bundle();
                        bundle.putBoolean("reget_area_key", regetArea);
                        UiHelper.startActivityWithBundle(LauncherActivity.this, LoginActivity.class, bundle);
                        finish();
                    } else {
                        MySelfMsgInfo info = obj.getResult();
                        if (info != null) {
                            // A null result keeps the stored self info unchanged, but
                            // CallListeningService is still started.
                            MengMuApp.getInstance().setMySelfInfo(info);
                        }
                        Log.e("LauncherActivity", "== start CallListeningService Service ==");
                        startService(new Intent(LauncherActivity.this, CallListeningService.class));
                    }
                }
            } else if (msg.what == 5) {
                updateHandler.removeMessages(55);
                Bundle bundle = new Bundle();
                bundle.putBoolean("reget_area_key", regetArea);
                UiHelper.startActivityWithBundle(LauncherActivity.this, LoginActivity.class, bundle);
                finish();
            } else if (msg.what == ClearCacheDialog.YES_BTN) { //安装权限授权
                try {
                    // Opens the system page for this package's unknown-sources setting, and the
                    // answer comes back in onActivityResult with request code 109.
                    Intent intent = new Intent(android.provider.Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, Uri.parse("package:" + getPackageName()));
                    startActivityForResult(intent, 109);
                } catch (Exception ex) {
                    Log.e("vvv", "handleMessage: open install activity fail");
                    UiHelper.showToastOnce(LauncherActivity.this, "权限未获取, 请在设置中打开允许安装未知应用权限");
                    finish();
                }
            } else if (msg.what == ClearCacheDialog.NO_BTN) {//安装权限取消
                Log.e("vvv", "handleMessage: handle cancel");
                UiHelper.showToastOnce(LauncherActivity.this, "权限未获取, 请在设置中打开允许安装未知应用权限");
                finish();
            }
        }
    };

    @SuppressLint("HandlerLeak")
    private Handler updateHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 55) {
                checkLogin();
            } else if (msg.what == 0) {//检查更新结果返回
                updateInfo = (UpdateApk) msg.obj;
                // An update is offered only when the status is 1, the response is present, both
                // the version and the download URL are non-empty, and the version is newer than
                // the installed one; every other case falls through to the delayed login check.
                if (updateInfo != null && updateInfo.getStatus() == 1 && updateInfo.getResponse() != null) {
                    ApkResponseBean response = updateInfo.getResponse();
                    String newVersion = response.getVersion();
                    downloadUrl = response.getDownload();
                    if (TextUtils.isEmpty(newVersion) || TextUtils.isEmpty(downloadUrl)) {
                        scheduleVersionCheck();
                    } else {
                        if (isNewVersion(newVersion)) {
                            showUpdateDialog("当前有新版本需要更新,新\n版本:V" + newVersion + ", 是否更新?");
                        } else {
                            scheduleVersionCheck();
                        }
                    }
                } else {
                    scheduleVersionCheck();
                }
            } else if (msg.what == 1) {//取消更新
                scheduleVersionCheck();
            } else if (msg.what == ClearCacheDialog.YES_BTN) {//更新dialog 确定
                try {
                    // canRequestPackageInstalls exists only from API 26. If it is still missing at
                    // runtime, the NoSuchMethodError catch below goes straight to the download.
                    if (Build.VERSION.SDK_INT >= 26) {
                        boolean isGrant = getPackageManager().canRequestPackageInstalls();
                        if (isGrant) {
                            startDownload(downloadUrl);
                        } else {
                            // The install dialog opens after a 500 ms delay instead of at once.
                            postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    showInstallDialog("孟母通需要获取应用安装权限,去开启?");
                                }
                            }, 500);
                        }
                    } else {
                        startDownload(downloadUrl);
                    }
                } catch (NoSuchMethodError error) {
                    startDownload(downloadUrl);
                }

            } else if (msg.what == ClearCacheDialog.NO_BTN) {//更新dialog 取消
                // Declining the update closes the app instead of continuing to login.
                finish();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d("LauncherActivity", "onCreate...");
        initWebrtc();
        readIntentExtras();
        // An intent brought to the front with no leave id finishes at once. With a leave id, the
        // normal launch runs so that checkLogin can open the leave screen.
        if (TextUtils.isEmpty(leaveId) && (getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
            // 防止重复启动
            finish();
        } else {
            setContentView(R.layout.act_launcher);
            app = MengMuApp.getInstance();
            app.registerActivity(this);
            app.setReady(true);
            progressBar = (NumProgressBar) findViewById(R.id.seek_bar);
            normalGroup = (RelativeLayout) findViewById(R.id.normal_group);
            updateVersionLayout = (LinearLayout) findViewById(R.id.update_version_rl);
            versionText = (TextView) findViewById(R.id.tv_version);
            contentText = (TextView) findViewById(R.id.tv_content);

            regetArea = true;
            // Below API 23, permissions are granted at install time, so the update check starts
            // directly. On newer versions both permissions must already be granted, or they are
            // requested with code 180.
            if (Build.VERSION.SDK_INT >= 23) {
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                        && ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
                    checkUpdate();
                } else {
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
                            Manifest.permission.READ_PHONE_STATE}, 180);
                }
            } else {
                checkUpdate();
            }

            // The area list request runs alongside the update check, only when a network is
            // available, and passes no handler for a reply.
            if (UiHelper.isNetworkAvailable(this)) {
                String className = "http://www.service.example/api/json/";
                String curVersion = AppInfo.getVersionName(this);
                ApiService.getInstance().getAreaList("1", className, curVersion, null);
            }
        }
    }

    private void initWebrtc(){
        Log.e("LauncherActivity", "== webretInit enter ==");
        // Reads the saved settings, defaulting to loglevel 0 and FEC and RTX on (1). The init
        // return code is only logged, so startup goes on whatever it returns.
        int loglevel = SharedPreferenceHelper.getInstance().getInt("webrtc_loglevel", 0);
        int isEnableFec = SharedPreferenceHelper.getInstance().getInt("webrtc_isEnableFec", 1);
        int isEnableRtx = SharedPreferenceHelper.getInstance().getInt("webrtc_isEnableRtx", 1);
        Log.e("LauncherActivity", "loglevel = " + loglevel + ", isEnableFec = " + isEnableFec + ", isEnableRtx = " + isEnableRtx);
        int ret = webrtcInterface.webrtcInit(CallConfig.smallBufferSize, CallConfig.largeBufferSize, CallConfig.videoHeight, CallConfig.videoWidth, CallConfig.maxFps, loglevel, isEnableFec, isEnableRtx);
        Log.e("LauncherActivity", "aaaa ====== webretInit end ====== ret==" + ret);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 180) {
            // Only the first result decides, which is WRITE_EXTERNAL_STORAGE because it is first
            // in the requested array; a refusal or an empty result, as when the request is
            // interrupted, closes the app.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                checkUpdate();
            } else {
                if (grantResults.length == 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    UiHelper.showToastOnce(this, "权限未获取, 请在设置中打开应用读写权限");
                    Log.e("vvv", "onRequestPermissionsResult: request write fail");
                    finish();
                }
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 109: {//安装权限授权页面回调
                try {
                    // Re-checked after returning from settings, because the user may have left the
                    // toggle off; without the permission the app closes.
                    boolean hasInstallPermission = getPackageManager().canRequestPackageInstalls();
                    if (hasInstallPermission) {
                        startDownload(downloadUrl);
                    } else {
                        Log.e("vvv", "onActivityResult: request install fail");
                        UiHelper.showToastOnce(this, "权限未获取, 请在设置中打开允许安装未知应用权限");
                        finish();
                    }
                } catch (NoSuchMethodError ob) {
                    startDownload(downloadUrl);
                }
            }
            break;
        }
    }

    private void checkUpdate() {
        // The check goes out as a JSON request for software code "mmt" with updateHandler as the
        // reply target, whose branch 0 handles the UpdateApk result.
        if (UiHelper.isNetworkAvailable(this)) {
            SoftcodeBean softcode = new SoftcodeBean("mmt");
            BaseUserBean base = new BaseUserBean("base.software.update", softcode);
            String param = JsonUtils.getInstance().toJson(base);
            ApiService.getInstance().checkUpdate(param, updateHandler);
        } else {
            // When offline there is no update check. After 3 seconds a toast shows and
            // LoginActivity opens, whatever the login state.
            updateHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    UiHelper.showToastOnce(LauncherActivity.this, "网络连接异常");
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("reget_area_key", regetArea);
                    UiHelper.startActivityWithBundle(LauncherActivity.this, LoginActivity.class, bundle);
                    finish();
                }
            }, 3000);
        }
    }

    private void readIntentExtras() {
        // leaveId stays null when the extra is missing, which the brought-to-front check and
        // branch 5 of checkLogin both treat as empty.
        Intent intent = getIntent();
        if (intent != null) {
            notifyFlag = intent.getIntExtra("notify", 0);
            this.leaveId = intent.getStringExtra("leave_id");
        }
    }

    private void checkLogin() {
        Log.d("LauncherActivity", "checkIsLogin....");
        Log.d("LauncherActivity", "notifyFlag:" + notifyFlag);
        // A saved token counts as logged in, and an empty or missing token sends the user to
        // LoginActivity. For example, with a token, notify=5 and leave_id set,
        // LeaveCertificateActivity opens with that id; with no leave_id, AskForLeaveActivity
        // opens.
        String token = SharedPreferenceHelper.getInstance().getString("token_key_value", "");
        if (!TextUtils.isEmpty(token)) {  // 已经登录
            Class<?> cls = null;
            // The three notification branches each start their screen, finish and return early.
            // Only the default branch drops through to the shared start of IndexActivity below.
            if (notifyFlag == 1 || notifyFlag == 2) {// 考勤提醒
                cls = AttendanceNotifyActivity.class;
                UiHelper.startActivity(this, cls);
                finish();
                return;
            } else if (notifyFlag == 3) {// 公共消息
                cls = PublicNoticeActivity.class;
                UiHelper.startActivity(this, cls);
                finish();
                return;
            } else if (notifyFlag == 5) {//请假通知
                Log.d("LauncherActivity", "leaveId:" + leaveId);
                if (!TextUtils.isEmpty(leaveId)) {
                    cls = LeaveCertificateActivity.class;
                    UiHelper.startActivityWithExtra(this, cls, leaveId);
                } else {
                    cls = AskForLeaveActivity.class;
                    UiHelper.startActivity(this, cls);
                }
                finish();
                return;
            } else {// 直接登录
                cls = IndexActivity.class;
            }
            UiHelper.startActivity(LauncherActivity.this, cls);
        } else {// 需要登录
            Bundle bundle = new Bundle();
            bundle.putBoolean("reget_area_key", regetArea);
            UiHelper.startActivityWithBundle(LauncherActivity.this, LoginActivity.class, bundle);
        }
        finish();
    }

    /**
     * Despite its name, this only clears the install handler and, 3 seconds later, sends message
     * 55, which runs checkLogin.
     */
    private void scheduleVersionCheck() {
        removeHandler(installHandler);
        updateHandler.sendEmptyMessageDelayed(55, 3000);
    }

    private boolean isNewVersion(String newVersion) {
        // Compares the server version string with the installed version name.
        return AppInfo.isNewer(newVersion, AppInfo.getVersionName(this));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clearing all messages also drops a pending 55, so a destroyed launcher never runs
        // checkLogin.
        updateHandler.removeCallbacksAndMessages(null);
        if (serviceBound) {
            unbindService(serviceConnection);
            serviceBound = false;
        }
        dismissUpdateDialog();
        dismissInstallDialog();
    }

    @Override
    public void bindDownloadService(String downloadUrl) {
        Intent intent = new Intent(this, DownloadService.class);
        intent.putExtra("download_url", downloadUrl);
        serviceBound = bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
    }

    @Override
    public void onProgress(float fraction) {
        // 2.0 marks the end of the download
        if (fraction == 2.0f && serviceBound) {
            unbindService(serviceConnection);
            serviceBound = false;
            updateDialog.setEnableView(true);
            progressBar.setProgress(100);
            finish();
        } else {
            // A fraction is scaled to a percent and kept at least 1. For example, 0.004 gives 0,
            // raised to 1, and 0.5 gives 50.
            int percent = (int) (fraction * 100.0f);
            percent = percent > 1 ? percent : 1;
            progressBar.setProgress(percent);
        }
    }

    @Override
    public void onError(String error) {
        // Errors are only shown as a toast, and the download screen stays visible.
        UiHelper.showToastOnce(this, error);
    }

    private void startDownload(String downloadUrl) {
        UiHelper.showToastOnce(this, "正在更新中,请勿关闭程序,以免更新失败!");
        // Swaps the splash content for the update layout and fills in the version and description,
        // with defaults when they are null.
        normalGroup.setVisibility(View.GONE);
        updateVersionLayout.setVisibility(View.VISIBLE);
        if (updateInfo != null && updateInfo.getResponse() != null) {
            ApkResponseBean response = updateInfo.getResponse();
            versionText.setText((response.getVersion() == null ? "孟母通" : "孟母通 V" + response.getVersion()));
            contentText.setText((response.getDescription() == null ? "" : response.getDescription()));
        }
        progressBar.setProgress(1);
        // Removes any old mengmutong.apk from the public Downloads folder before the new download
        // begins.
        deleteOldApk();
        // Disables the update dialog's views while the download runs; onProgress enables them
        // again when it ends.
        updateDialog.setEnableView(false);
        // Passes this activity as the DownloadCallback, which leads to bindDownloadService and
        // then to progress reports.
        ApiService.getInstance().startApkDownload(this, downloadUrl);
    }

    private void deleteOldApk() {
        File download = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        File oldFile = new File(download, "mengmutong.apk");
        if (oldFile.exists() && oldFile.isFile()) {
            oldFile.delete();
        }
    }

    private void showUpdateDialog(String title) {
        // The dialog is created once and reused, and its button presses go to updateHandler;
        // onDestroy dismisses it and sets it back to null.
        if (updateDialog == null) {
            updateDialog = new ClearCacheDialog(this, updateHandler);
        }
        updateDialog.setTitle(title);
        updateDialog.show();
        // setSize is applied after show.
        updateDialog.setSize();
    }

    private void dismissUpdateDialog() {
        if (updateDialog != null) {
            updateDialog.dismiss();
            updateDialog = null;
        }
    }

    /**
     * 安装包权限确认弹窗
     */
    private void showInstallDialog(String title) {
        // Built with installHandler, so this dialog's YES_BTN opens the unknown-sources settings
        // and NO_BTN closes the app.
        if (permissionDialog == null) {
            permissionDialog = new ClearCacheDialog(this, installHandler);
        }
        permissionDialog.setTitle(title);
        permissionDialog.show();
        permissionDialog.setSize();
    }

    private void dismissInstallDialog() {
        // Dismissed and set to null on destroy, so a later call would build a new dialog.
        if (permissionDialog != null) {
            permissionDialog.dismiss();
            permissionDialog = null;
        }
    }

}
