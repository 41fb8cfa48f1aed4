/*
 * Base screen for the app's activities. On create it sets a white status bar with dark icons,
 * registers the activity with MengMuApp, and stores the concrete class name as the log tag for
 * each lifecycle callback. On restart it starts CallListeningService again when a token is stored,
 * except on the login and launcher screens. It also offers shared helpers: a loading dialog,
 * enable and disable styling, a 60-second code countdown, saving area info that sets
 * AppConstants.areaDomain, and toggling between list and empty views.
 */
package com.elnorio.mengmutong.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.elnorio.mengmutong.MengMuApp;
import com.elnorio.mengmutong.R;
import com.elnorio.mengmutong.bean.ResponseBean;
import com.elnorio.mengmutong.net.ApiService;
import com.elnorio.mengmutong.service.CallListeningService;
import com.elnorio.mengmutong.util.AppConstants;
import com.elnorio.mengmutong.util.SharedPreferenceHelper;
import com.elnorio.mengmutong.util.UiHelper;
import com.elnorio.mengmutong.widgets.LoadDialog;

/**
 * Description : 自定义Activity
 */
public class BaseActivity extends AppCompatActivity {

    /**
     * Set in onCreate, so the lifecycle logs that follow use the subclass's name.
     */
    private String pageTag;

    protected LoadDialog loadDialog;

    /**
     * 界面进度条对话框
     */
    public void showLoadDialog(String tip) {
        // While a dialog instance exists, a new tip is ignored; dismissLoadDialog drops the
        // instance, so the next call builds one with the new tip.
        if (loadDialog == null) {
            loadDialog = new LoadDialog(BaseActivity.this, tip);
        }
        loadDialog.show();
    }

    public void dismissLoadDialog() {
        // A dialog that exists but is not showing is kept and reused by the next showLoadDialog.
        if (loadDialog != null && loadDialog.isShowing()) {
            loadDialog.dismiss();
            loadDialog = null;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //  设置当前Activity的状态栏颜色
        setStatusBar(getResources().getColor(R.color.white_), false);

        //  App的单例模式获取App对象，将当前Activity的对象添加到Activity栈中
        MengMuApp.getInstance().registerActivity(this);
        // The tag is the concrete page class name, so each page logs under its own tag.
        pageTag = getClass().getName();
    }

    /**
     * 设置当前Activity的状态栏样式
     *
     * @param color       颜色资源
     * @param colorDefore 为true表示状态栏字体为白色，否则为深色
     */
    public void setStatusBar(int color, boolean colorDefore) {
        // Below API 21 nothing changes. colorDefore true sets only LAYOUT_STABLE and leaves light
        // icons; false sets LIGHT_STATUS_BAR for dark icons, a flag that only takes effect from
        // API 23.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            if (colorDefore)
                window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            else
                window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(color);
        }
    }

    /**
     * Sends the device-token update for the given domain through ApiService and passes the handler
     * along with it.
     */
    protected void addHandler(Handler handler, String domain) {
        ApiService.getInstance().updateDeviceToken(handler, domain);
    }

    /**
     * Requests the user's own info through ApiService and passes the handler along with it.
     */
    protected void removeHandler(Handler handler) {
        ApiService.getInstance().getMySelfInfo(handler);
    }


    /**
     * onRestart=》onStart=》onResume，程序从后台被拉回到前台
     * ，比如说打开多个Activity时，最开始的Activity会进入后台
     */
    @Override
    protected void onRestart() {
        // Matches on the full class-name strings; the service starts only when the
        // "token_key_value" preference holds a value.
        if (!this.getComponentName().getClassName().equals("com.elnorio.mengmutong.activity.LoginActivity") &&
                !this.getComponentName().getClassName().equals("com.elnorio.mengmutong.activity.LauncherActivity") &&
                SharedPreferenceHelper.getInstance().getString("token_key_value", null) != null) {
            Log.e("CallListeningService", "BaseActivity startService............ ");
            startService(new Intent(this, CallListeningService.class));
        }
        super.onRestart();
    }

    @Override
    protected void onStart() {
        super.onStart();
        Log.i(pageTag, "onStart");
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.i(pageTag, "onResume");
    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.i(pageTag, "onPause");
    }

    @Override
    protected void onStop() {
        super.onStop();
        Log.i(pageTag, "onStop");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.i(pageTag, "onDestroy");
        // Pairs with the registerActivity call in onCreate, so the app's activity list drops this
        // page.
        MengMuApp.getInstance().unregisterActivity(this);
    }


    /**
     * Dims to 40% opacity as well as disabling, so the state is visible; enableView restores full
     * opacity.
     */
    protected void disableView(View view) {
        view.setEnabled(false);
        view.setAlpha(0.4f);
    }

    protected void enableView(View view) {
        view.setEnabled(true);
        view.setAlpha(1.0f);
    }

    /**
     * 验证码的倒计时
     */
    protected CountDownTimer countDownTimer;

    protected void startCountDown(final Button view) {
        // Runs for 60 s with a tick every second; this method does not disable the button, and
        // only onFinish re-enables it.
        countDownTimer = new CountDownTimer(60000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Whole seconds are truncated; for example, 59,800 ms left gives "(59)" followed
                // by the wait text.
                view.setText(new StringBuilder("(").append((long) millisUntilFinished / 1000).append(")").
                        append(getResources().getString(R.string.get_code_again_after)));
            }

            @Override
            public void onFinish() {
                enableView(view);
                view.setText(getResources().getString(R.string.get_code_again));
            }
        };
        countDownTimer.start();
    }

    /**
     * 重置验证码倒计时
     */
    protected void resetCountDown(final Button view) {
        // Cancels the timer stored in countDownTimer and right away restores the button's normal
        // label and state.
        if (countDownTimer != null)
            countDownTimer.cancel();
        enableView(view);
        view.setText(getResources().getString(R.string.get_code_again));
    }

    /**
     * 跳转至登录界面
     */
    protected void gotoLogin() {
        UiHelper.startActivity(this, LoginActivity.class);
    }

    /**
     * 保存ResponseBean中的地区信息
     *
     * @param info ResponseBean
     */
    protected void saveAreaInfo(ResponseBean info) {
        SharedPreferenceHelper.getInstance().putString("area_name_key", info.getName());
        SharedPreferenceHelper.getInstance().putString("area_code", info.getArea_code());
        if (!TextUtils.isEmpty(info.getDomain())) {
            SharedPreferenceHelper.getInstance().putString("area_domain_key", (info.getDomain().startsWith("http://") || info.getDomain().startsWith("https://")) ? info.getDomain() : ("http://" + info.getDomain()));
            // Read back from preferences, so the in-memory value matches what was stored.
            AppConstants.areaDomain = SharedPreferenceHelper.getInstance().getString("area_domain_key", "");
        }
    }

    /**
     * 识别网络断开和无数据状态
     *
     * @param noNet 为true表示网络断开
     */
    protected void showEmptyState(boolean noNet, TextView incNoDataTip, RecyclerView list) {
        // Hides the list with GONE and shows the tip, picking the no-network text when noNet is
        // true and the no-data text otherwise; showContent reverses both.
        incNoDataTip.setText(noNet ? R.string.no_net : R.string.no_data);
        incNoDataTip.setVisibility(View.VISIBLE);
        list.setVisibility(View.GONE);
    }

    /**
     * 显示有数据时话的内容
     */
    protected void showContent(TextView incNoDataTip, RecyclerView list) {
        incNoDataTip.setVisibility(View.GONE);
        list.setVisibility(View.VISIBLE);
    }
}
