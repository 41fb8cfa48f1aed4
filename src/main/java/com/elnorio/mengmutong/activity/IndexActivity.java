/*
 * Runs the home screen: it hosts four tab fragments and loads the grade dictionary and the user's
 * own profile when it starts. onCreate reads the saved token, starts both network requests and
 * then wires the fragment list to the bottom tabs through FragmentTabSwitcher. The results arrive
 * on two handlers: dictHandler stores the dictionary, which getDictResult exposes, and
 * mySelfHandler stores the profile in the app-wide MengMuApp instance. A second back press within
 * two seconds exits the app, and onDestroy clears any pending handler messages.
 */
package com.elnorio.mengmutong.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.widget.RadioGroup;

import com.elnorio.mengmutong.MengMuApp;
import com.elnorio.mengmutong.R;
import com.elnorio.mengmutong.bean.BaseBean;
import com.elnorio.mengmutong.bean.BeanDictListResult;
import com.elnorio.mengmutong.bean.DictItemsBean;
import com.elnorio.mengmutong.bean.MySelfMsgInfo;
import com.elnorio.mengmutong.bean.MySelfResultInfo;
import com.elnorio.mengmutong.ui.IndexViewHolder;
import com.elnorio.mengmutong.fragment.GuidancesFragment;
import com.elnorio.mengmutong.fragment.MineFragment;
import com.elnorio.mengmutong.fragment.SuperintendentFragment;
import com.elnorio.mengmutong.net.ApiService;
import com.elnorio.mengmutong.util.FragmentTabSwitcher;
import com.elnorio.mengmutong.util.JsonUtils;
import com.elnorio.mengmutong.util.SharedPreferenceHelper;
import com.elnorio.mengmutong.util.UiHelper;
import com.elnorio.mengmutong.home_school_communicate.main.ui.CommunicateMainFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * 首页
 */
public class IndexActivity extends BaseActivity {

    private IndexViewHolder tabConfig;// 底部标签配置
    private BeanDictListResult dictResult;// 数据字典结果
    private List<Fragment> fragments;// 碎片列表
    private String TAG = "IndexActivity";// 测试日志打印标签
    /**
     * Time of the last back press that showed the exit hint; 0 until then.
     */
    private long lastBackPressTime = 0;// 最后一次点击退出按钮事件

    private String token;
    private String dictRequestJson;// 字典请求的JSON格式数据
    /**
     * what 0 carries the dictionary result. what 1 carries an error text, which is shown to the
     * user.
     */
    private Handler dictHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    // The field is assigned directly and then again through setDictResult, so both
                    // end up holding the same value.
                    dictResult = (BeanDictListResult) msg.obj;
                    setDictResult(dictResult);
                    break;
                case 1:
                    String errorMsg = (String) msg.obj;
                    if (errorMsg != null) {
                        UiHelper.showToastOnce(IndexActivity.this, errorMsg);
                    }
                    break;
            }

        }
    };

    /**
     * Returns null until a what 0 message has arrived, for example when there was no network at
     * start.
     */
    public BeanDictListResult getDictResult() {
        return dictResult;
    }

    public void setDictResult(BeanDictListResult dictResult) {
        this.dictResult = dictResult;
    }

    /**
     * what 4 carries a MySelfResultInfo; what 5 carries an error text.
     */
    @SuppressLint("HandlerLeak")
    private Handler mySelfHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 4) {
                MySelfResultInfo resultInfo = (MySelfResultInfo) msg.obj;
                if (resultInfo == null) {
                    return;
                }
                // A nonzero error code shows the server's message; code 0 stores the returned
                // profile.
                if (resultInfo.getErrorCode() != 0) {
                    String msg2 = resultInfo.getErrorMessage();
                    if (msg2 != null) {
                        UiHelper.showToastOnce(IndexActivity.this, msg2);
                    }
                } else {
                    MySelfMsgInfo msgInfo = resultInfo.getResult();
                    if (msgInfo != null) {
                        // 同步到全局变量
                        Log.e("picture", "MengMuApp: imgUrl=" + msgInfo.getAvatar());
                        // Makes the profile available app-wide through the MengMuApp singleton.
                        MengMuApp.getInstance().setMySelfInfo(msgInfo);
                    }
                }
            } else if (msg.what == 5) {
                String errorMsg = (String) msg.obj;
                if (errorMsg != null) {
                    UiHelper.showToastOnce(IndexActivity.this, errorMsg);
                }
            }
        }
    };

    @Override
    protected void onRestart() {
        super.onRestart();
        Log.d(TAG, "onRestart");
    }

    @Override
    protected void onCreate(Bundle arg0) {
        super.onCreate(arg0);
        setContentView(R.layout.act_index);
        MengMuApp.getInstance().registerActivity(IndexActivity.this);

        // Falls back to an empty token when none is saved; it is sent as it is with the dictionary
        // request.
        token = SharedPreferenceHelper.getInstance().getString("token_key_value", "");

        tabConfig = new IndexViewHolder(this);

        // Both requests start before the tabs are built; their results arrive later on the
        // handlers.
        registerDataHandler();// 注册数据回调处理
        requestDictItems();// 请求字典数据集

        // The fragment list must exist before FragmentTabSwitcher below receives it.
        initFragments();

        // 切换碎片
        new FragmentTabSwitcher(getSupportFragmentManager(),
                fragments, R.id.frame_index, tabConfig.getIndexGroup())
                .setOnTabSelectedListener(new FragmentTabSwitcher.OnTabSelectedListener() {
                    @Override
                    public void onTabSelected(RadioGroup group, int checkedId, int selectedId) {
                        // selectedId 3 gets the theme color and true as the second argument; every
                        // other tab gets white and false.
                        boolean isTl = selectedId == 3;
                        setStatusBar(isTl ? getResources().getColor(R.color.colorTheme) : getResources().getColor(R.color.white_), isTl);
                    }
                });
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
    }

    /**
     * 请求数据字典
     */
    private void requestDictItems() {
        // Builds a "Dict.items" request for the "grade" dictionary with the saved token.
        dictRequestJson = JsonUtils.getInstance()
                .toJson(new BaseBean("Dict.items", token,
                        new DictItemsBean("grade")));
        // Without a network, only a toast is shown and dictResult stays null.
        if (UiHelper.isNetworkAvailable(this)) {
            ApiService.getInstance().getDictList(dictRequestJson, dictHandler);
        } else {
            UiHelper.showToast(this, R.string.no_net);
        }
    }

    /**
     * 初始化碎片集合
     */
    private void initFragments() {
        fragments = new ArrayList<>();
        fragments.add(new SuperintendentFragment());
        fragments.add(new GuidancesFragment());
        fragments.add(new CommunicateMainFragment());
        fragments.add(new MineFragment());
    }

    @Override
    public void onBackPressed() {
        // For example, presses at 10 000 ms and 11 500 ms are 1500 ms apart, so the app exits; a
        // gap of 2000 ms or more only shows the hint and restarts the timer.
        if (System.currentTimeMillis() - lastBackPressTime < 2000) {
            MengMuApp.getInstance().exitApp();
        } else {
            UiHelper.showToast(this, R.string.exit);
            lastBackPressTime = System.currentTimeMillis();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops pending messages so that neither handler acts on this activity after it is
        // destroyed.
        if (dictHandler != null) {
            dictHandler.removeCallbacksAndMessages(null);
        }
        if (mySelfHandler != null) {
            mySelfHandler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * 数据回调处理
     */
    private void registerDataHandler() {
        // Starts the profile request; its result comes back on mySelfHandler as what 4 or 5.
        ApiService.getInstance().getMySelfInfo(mySelfHandler);
    }
}
