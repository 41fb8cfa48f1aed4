/*
 * Shows the app's about screen: the installed version, links to contact and agreement pages, and
 * an update check against the server. On creation it fills in the version texts and calls
 * loadVersionStatus, whose reply arrives in versionHandler and only toggles the update indicator.
 * Tapping the update row calls checkForUpdate, whose reply goes to updateCheckHandler; that
 * handler stores the download details in fields and then calls showUpdateResult, which opens
 * UpdateApkActivity or shows a toast. Both requests send the same JSON body, and both handlers
 * write newVersion, which isNewerVersionAvailable compares with currentVersion.
 */
package com.elnorio.mengmutong.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.elnorio.mengmutong.MengMuApp;
import com.elnorio.mengmutong.R;
import com.elnorio.mengmutong.bean.ApkResponseBean;
import com.elnorio.mengmutong.bean.BaseUserBean;
import com.elnorio.mengmutong.bean.SoftcodeBean;
import com.elnorio.mengmutong.bean.UpdateApk;
import com.elnorio.mengmutong.multiInteract.WebrtcConfigActivity;
import com.elnorio.mengmutong.net.ApiService;
import com.elnorio.mengmutong.util.AppConstants;
import com.elnorio.mengmutong.util.AppInfo;
import com.elnorio.mengmutong.util.JsonUtils;
import com.elnorio.mengmutong.util.UiHelper;

public class AboutActivity extends BaseActivity implements View.OnClickListener {

    private String TAG = "AboutActivity";

    /**
     * Bound to tv_version; the logo caption is filled through a local of the same name in
     * onCreate.
     */
    private TextView versionView;
    private TextView updateIndicator;
    /**
     * Installed version name, compared with the server's newVersion to decide whether an update is
     * offered.
     */
    private String currentVersion;
    private View updateRow;
    /**
     * Written by updateCheckHandler from the server status; showUpdateResult reads it first to
     * choose its branch.
     */
    private boolean updateAvailable = true;
    /**
     * Download details from the last manual check, passed to UpdateApkActivity in a Bundle.
     */
    private String downloadUrl;
    /**
     * Written by both handlers; versionHandler writes only this field, so a later manual check
     * replaces it together with the other download details.
     */
    private String newVersion;
    private String apkFileName;
    private String appDescription;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        MengMuApp.getInstance().registerActivity(this);

        currentVersion = AppInfo.getVersionName(this);
        // Falls back to a fixed version so both version texts and the later comparison have a
        // value when the package version name comes back empty.
        if (TextUtils.isEmpty(currentVersion)) {
            currentVersion = "1.0.0";
        }
        findViewById(R.id.mine_about_title_back_img).setOnClickListener(this);
        // Local variable that shadows the field; it only sets the caption under the logo.
        TextView versionView = (TextView) findViewById(R.id.about_logo_tv_value);
        versionView.setText(currentVersion);
        updateRow = findViewById(R.id.mine_setting_update_r2);

        this.versionView = (TextView) findViewById(R.id.tv_version);

        updateIndicator = (TextView) findViewById(R.id.mine_setting_update_img);
        String versionString = getResources().getString(R.string.ctrl_app_version);
        // Builds the labelled line as the localized prefix followed by the version, e.g. prefix +
        // "1.0.0".
        this.versionView.setText(versionString + currentVersion);
        updateRow.setOnClickListener(this);
        findViewById(R.id.about_notify_for_we_rl).setOnClickListener(this);
        findViewById(R.id.rl_user_protocol).setOnClickListener(this);
        findViewById(R.id.rl_privacy_protocol).setOnClickListener(this);
        // A long press on tv_update opens WebrtcConfigActivity; returning false reports the long
        // press as not consumed.
        findViewById(R.id.tv_update).setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                startActivity(new Intent(AboutActivity.this, WebrtcConfigActivity.class));
                return false;
            }
        });
        // Runs a check as soon as the screen opens, so the indicator reflects the server state
        // without a tap.
        loadVersionStatus();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.mine_about_title_back_img:
                finish();
                break;
            case R.id.about_notify_for_we_rl:
                startActivity(new Intent(this, ContactUsActivity.class));
                break;
            case R.id.rl_user_protocol:
                // The agreement page opens only when areaDomain is set; otherwise the tap does
                // nothing. The URL is the domain plus a fixed path, passed with a title to
                // CommonH5Activity.
                if (!TextUtils.isEmpty(AppConstants.areaDomain)) {
                    String url = AppConstants.areaDomain + "/service/Mengmuh5/help/agreement";
                    Intent tIntent = new Intent(this, CommonH5Activity.class);
                    tIntent.putExtra("url", url);
                    tIntent.putExtra("title", "用户协议");
                    startActivity(tIntent);
                }
                break;
            case R.id.rl_privacy_protocol:
                if (!TextUtils.isEmpty(AppConstants.areaDomain)) {
                    String url = AppConstants.areaDomain + "/service/Mengmuh5/help/privacy_agreement";
                    Intent tIntent = new Intent(this, CommonH5Activity.class);
                    tIntent.putExtra("url", url);
                    tIntent.putExtra("title", "隐私政策");
                    startActivity(tIntent);
                }
                break;
            case R.id.mine_setting_update_r2:
                checkForUpdate();
                break;
            default:
                break;
        }
    }

    /**
     * Receives the manual check's reply from ApiService: what 0 carries an UpdateApk or null, what
     * 1 carries an error string.
     */
    @SuppressLint("HandlerLeak")
    private Handler updateCheckHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0: // 检查结果
                    UpdateApk myQueryVersionBean = (UpdateApk) msg.obj;
                    // A null result clears the flag and leaves without calling showUpdateResult,
                    // so the user gets no feedback.
                    if (myQueryVersionBean == null) {
                        updateAvailable = false;
                        break;
                    }
                    if (myQueryVersionBean.getStatus() == 1) { // 有新版本可用
                        updateAvailable = true;
                        ApkResponseBean apkResponseBean = myQueryVersionBean.getResponse();
                        // With status 1 but no response body, the switch exits before
                        // showUpdateResult and the previous download fields stay in place.
                        if (apkResponseBean == null) {
                            break;
                        }
                        downloadUrl = apkResponseBean.getDownload();
                        newVersion = apkResponseBean.getVersion();
                        apkFileName = apkResponseBean.getFilename();
                        appDescription = apkResponseBean.getDescription();

                    } else { // 无版本
                        updateAvailable = false;
                    }
                    showUpdateResult();
                    break;
                case 1: // 检查错误
                    // On error the message is toasted and the flag cleared; showUpdateResult is
                    // not called.
                    String errorString = (String) msg.obj;
                    UiHelper.showToastOnce(AboutActivity.this, errorString);
                    updateAvailable = false;
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Serializes method "base.software.update" with softcode "mmt" and sends it only when the
     * network is available; the reply is delivered to updateCheckHandler.
     */
    private void checkForUpdate() {
        String method = "base.software.update";
        SoftcodeBean softcode = new SoftcodeBean("mmt");
        BaseUserBean updateObject = new BaseUserBean(method, softcode);
        String updateAction = JsonUtils.getInstance().toJson(updateObject);
        if (UiHelper.isNetworkAvailable(this)) {
            ApiService.getInstance().checkUpdate(updateAction, updateCheckHandler);
        } else {
            UiHelper.showToast(this, R.string.no_net);
        }
    }

    /**
     * Four outcomes: flag cleared hides the indicator and toasts; a newer non-empty version shows
     * it and opens UpdateApkActivity with request code 101; a same-or-older version hides it and
     * toasts; an empty version hides it and toasts.
     */
    private void showUpdateResult() {
        if (!updateAvailable) {
            UiHelper.showToastOnce(AboutActivity.this, "无最新版本");
            updateIndicator.setVisibility(View.GONE);
        } else if (!TextUtils.isEmpty(newVersion)) {
            if (isNewerVersionAvailable()) {
                updateIndicator.setVisibility(View.VISIBLE);
                Bundle bundle = new Bundle();
                // These Bundle keys are the ones UpdateApkActivity receives for the download.
                bundle.putString("downLoadUrl", downloadUrl);
                bundle.putString("newVersion", newVersion);
                bundle.putString("apkName", apkFileName);
                bundle.putString("appDescription", appDescription);
                UiHelper.startActivityForResult(this, UpdateApkActivity.class, bundle, 101);
            } else {
                updateIndicator.setVisibility(View.GONE);
                UiHelper.showToastOnce(AboutActivity.this, "当前已是最新版本");
            }
        } else {
            updateIndicator.setVisibility(View.GONE);
            UiHelper.showToastOnce(AboutActivity.this, "无最新版本");
        }
    }

    private boolean isNewerVersionAvailable() {
        // Passes the server version first and the installed version second to AppInfo.isNewer.
        return AppInfo.isNewer(newVersion, currentVersion);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 101) {
            if (data != null) {
                boolean isFinish = data.getBooleanExtra("isFinish", false);
                if (isFinish) {
                }
            }
        }
    }

    /**
     * 加载版本
     */
    private void loadVersionStatus() {
        // Sends the same request as checkForUpdate, but the reply goes to versionHandler, which
        // opens no screen.
        String method = "base.software.update";
        SoftcodeBean softcode = new SoftcodeBean("mmt");
        BaseUserBean updateObject = new BaseUserBean(method, softcode);
        String updateAction = JsonUtils.getInstance().toJson(updateObject);
        // Without a network connection, the no-network toast appears as soon as the screen opens.
        if (UiHelper.isNetworkAvailable(this)) {
            ApiService.getInstance().checkUpdate(updateAction, versionHandler);
        } else {
            UiHelper.showToast(this, R.string.no_net);
        }
    }

    /**
     * Unlike updateCheckHandler, it leaves updateAvailable and the download fields untouched; it
     * stores newVersion and shows the indicator only when that version is newer.
     */
    @SuppressLint("HandlerLeak")
    private Handler versionHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            UpdateApk myQueryVersionBean;
            switch (msg.what) {
                case 0:// 检查结果
                    myQueryVersionBean = (UpdateApk) msg.obj;
                    // A null result, or a null response body, leaves the indicator as it was.
                    if (myQueryVersionBean != null) {
                        if (myQueryVersionBean.getStatus() == 1) { // 有新版本可用
                            ApkResponseBean apkResponseBean = myQueryVersionBean.getResponse();
                            if (apkResponseBean != null) {
                                newVersion = apkResponseBean.getVersion();
                                if (newVersion != null) {
                                    if (!TextUtils.isEmpty(newVersion)) {
                                        // Local flag, separate from the field of the same name.
                                        boolean updateAvailable = isNewerVersionAvailable();
                                        if (updateAvailable) {
                                            updateIndicator.setVisibility(View.VISIBLE);
                                        } else {
                                            updateIndicator.setVisibility(View.GONE);
                                        }
                                    } else { // 无版本
                                        updateIndicator.setVisibility(View.GONE);
                                    }
                                }
                            }

                        } else {
                            updateIndicator.setVisibility(View.GONE);
                        }
                    }
                    break;
                case 1:
                    // On error the message is toasted and the indicator hidden.
                    String errorString = (String) msg.obj;
                    UiHelper.showToastOnce(AboutActivity.this, errorString);
                    updateIndicator.setVisibility(View.GONE);
                    break;
                default:
                    break;
            }
        }
    };
}
