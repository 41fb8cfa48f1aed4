/*
 * Shows a pull-to-refresh list of areas loaded from the server, lets the user pick one, and on
 * confirm saves it and hands it to the screen named in the "fromActivity" extra. The refresh
 * listener calls loadAreas, whose reply arrives at handler; that handler fills the adapter and
 * caches the list as JSON in shared preferences. Tapping a row sets selectedArea, areaCode and the
 * header text and enables the save button. Confirming without a tap falls back to the area name,
 * code and domain stored earlier in preferences.
 */
package com.elnorio.mengmutong.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.elnorio.mengmutong.MengMuApp;
import com.elnorio.mengmutong.R;
import com.elnorio.mengmutong.adapter.BaseRecyclerAdapter;
import com.elnorio.mengmutong.adapter.SmartViewHolder;
import com.elnorio.mengmutong.bean.AreaBean;
import com.elnorio.mengmutong.bean.ResponseBean;
import com.elnorio.mengmutong.listener.RecyclerViewClickListener;
import com.elnorio.mengmutong.net.ApiService;
import com.elnorio.mengmutong.util.AppInfo;
import com.elnorio.mengmutong.util.SharedPreferenceHelper;
import com.elnorio.mengmutong.util.UiHelper;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 选择区域页面
 */
public class AreasActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Replaced wholesale by the server's list in handler; both the row binding and the click
     * listener read it by position.
     */
    private List<ResponseBean> areas = new ArrayList<>();
    private BaseRecyclerAdapter<ResponseBean> areaAdapter;

    private ResponseBean selectedArea;//选择的区域
    private String savedAreaName;//已经保存过的区域名称
    private String areaName;//区域名称
    private String areaCode;//地区编码
    private String areaDomain;//地区域名
    private String mobile;
    /**
     * Decides where the confirm button leads; when it is empty, the confirm button does nothing.
     */
    private String fromActivity = "";
    /**
     * Sent with the area list request. When the intent carries extras, this default is replaced by
     * the "env" entry.
     */
    private String env = "1";
    private View confirmButton;
    private TextView emptyView;//空白页
    private TextView areaNameView;//区名称控件
    private RefreshLayout refreshLayout;
    private RecyclerView areaList;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_eara);
        MengMuApp.getInstance().registerActivity(this);
        readExtras();
        initViews();
        // Triggers the refresh listener set in initRecycler, so the first load happens through
        // loadAreas without a manual pull.
        refreshLayout.autoRefresh();
    }

    /**
     * 加载数据
     */
    private void loadAreas() {
        if (UiHelper.isNetworkAvailable(this)) {
            ApiService.getInstance().getAreaList(env, "https://www.area.example/api/json/", AppInfo.getVersionName(this), handler);
        } else {
            // Offline, the spinner is stopped here because no handler message will arrive to stop
            // it.
            refreshLayout.finishRefresh();
            showEmptyState(true, emptyView, areaList);
        }
    }

    private void readExtras() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            fromActivity = bundle.getString("fromActivity");
            mobile = bundle.getString("mobile");
            env = bundle.getString("env");
        }
    }


    /**
     * 获得布局里的控件.
     */
    private void initViews() {
        findViewById(R.id.title_back_iv).setOnClickListener(this);
        emptyView = (TextView) findViewById(R.id.tv_null);

        confirmButton = findViewById(R.id.btn_ok);
        areaNameView = (TextView) findViewById(R.id.tv_area);
        refreshLayout = (RefreshLayout) findViewById(R.id.refresh_layout);
        areaList = (RecyclerView) findViewById(R.id.rv_area);

        initRecycler();

        // The header shows the stored area name, or the "change area" hint when none is stored.
        // The save button is enabled only when a stored name is shown.
        savedAreaName = SharedPreferenceHelper.getInstance().getString("area_name_key", "");
        areaCode = SharedPreferenceHelper.getInstance().getString("area_code", null);
        String hint = getString(R.string.change_child_area);
        areaNameView.setText(TextUtils.isEmpty(savedAreaName) ? hint : savedAreaName);
        //未选区域时禁用“保存”按钮
        if (areaNameView.getText().equals(hint)) {
            disableView(confirmButton);
        } else {
            enableView(confirmButton);
        }
        confirmButton.setOnClickListener(this);

    }

    private void initRecycler() {
        areaList.setLayoutManager(new LinearLayoutManager(getBaseContext(), LinearLayoutManager.VERTICAL, false));
        areaAdapter = new BaseRecyclerAdapter<ResponseBean>(areas, android.R.layout.simple_list_item_1) {
            @Override
            protected void onBindViewHolder(SmartViewHolder holder, ResponseBean model, int position) {
                if (model == null) return;
                // The row at the adapter's selected position is drawn in the theme color and all
                // other rows in black, so the item click must call notifyDataSetChanged after
                // moving the selection.
                if (position == areaAdapter.getSelectedPosition()) {
                    holder.setTextColor(android.R.id.text1, R.color.colorTheme);
                } else {
                    holder.setTextColor(android.R.id.text1, R.color.black);
                }
                if (areas != null)
                    holder.setText(android.R.id.text1, areas.get(position).getName());
            }
        };
        areaList.setAdapter(areaAdapter);
        areaList.addOnItemTouchListener(itemClickListener);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                loadAreas();
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_back_iv:
                finish();
                break;
            case R.id.btn_ok:
                //区名称已选择后且保存点击
                if (TextUtils.isEmpty(fromActivity)) return;
                //地区未选择
                if (selectedArea == null) {
                    //区名称存在且不为空
                    if (!TextUtils.isEmpty(savedAreaName)) {
                        SharedPreferenceHelper.getInstance().putString("area_name_key", savedAreaName);
                        SharedPreferenceHelper.getInstance().putString("area_code", areaCode);
                        areaName = savedAreaName;
                    }
                    areaDomain = SharedPreferenceHelper.getInstance().getString("area_domain_key", "");
                    selectedArea = new ResponseBean(areaCode, areaName, areaDomain);

                    //没有区域域名时禁用保存按钮并不再继续
                    if (TextUtils.isEmpty(areaDomain)) {
                        disableView(confirmButton);
                        break;
                    } else {
                        enableView(confirmButton);
                    }
                }
                if (selectedArea != null) saveAreaInfo(selectedArea);

                //LoginActivity启动
                if (fromActivity.equals("LoginActivity")) {
                    Intent intent = new Intent();
                    intent.putExtra("areabean_key", selectedArea);
                    intent.putExtra("curArea", selectedArea.getName());
                    setResult(101, intent);
                    finish();
                }
                // RegisterActivity启动
                else if (fromActivity.equals("RegisterActivity")) {
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("areabean_key", selectedArea);
                    UiHelper.startActivityWithBundle(this, RegisterActivity.class, bundle);

                }
                // ResetPwdActivity启动
                else if (fromActivity.equals("ResetPwdActivity")) {
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("areabean_key", selectedArea);
                    UiHelper.startActivityWithBundle(this, ResetPwdActivity.class, bundle);
                }
                //MineFragment启动
                else if (fromActivity.equals("MineFragment")) {
                    // Choosing a new area from the profile screen clears the stored token, opens
                    // the login screen with the new area and calls exitApp.
                    SharedPreferenceHelper.getInstance().putString("token_key_value", "");
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("areabean_key", selectedArea);
                    UiHelper.startActivityWithBundle(this, LoginActivity.class, bundle);
                    MengMuApp.getInstance().exitApp();
                } else if (fromActivity.equals("LoginActivityArea")) {
                    finish();
                }

                break;
        }
    }

    //默认添加至缓存
    private void cacheAreas(AreaBean bean) {
        if (bean != null) {
            List<ResponseBean> areas = bean.getResponseList();
            if (areas != null) {
                // Stores the server list as a JSON array string under "area_object_key". A null
                // bean or null list leaves the cache unchanged.
                String areasStr = new Gson().toJson(areas);
                SharedPreferenceHelper.getInstance().putString("area_object_key", areasStr);
            }
        }
    }

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Stops the pull-to-refresh spinner for every message, whether it reports success or
            // failure.
            if (refreshLayout != null) refreshLayout.finishRefresh();//结束下拉刷新
            switch (msg.what) {
                case 2://获取区域列表成功
                    AreaBean bean = (AreaBean) msg.obj;
                    if (bean != null) {
                        // A null or empty list shows the empty state, and the adapter keeps its
                        // old rows. The cache is still written whenever the list is non-null, even
                        // when it is empty.
                        areas = bean.getResponseList();
                        if (areas == null) {
                            showEmptyState(false, emptyView, areaList);
                        } else if (areas.size() == 0) {
                            showEmptyState(false, emptyView, areaList);
                        } else {
                            showContent(emptyView, areaList);
                            areaAdapter.refresh(areas);
                        }

                        cacheAreas(bean);
                    }
                    break;
                case 3://获取区域列表失败
                    // msg.obj is turned into text for the toast; the list and the cache are left
                    // as they were.
                    UiHelper.showToastOnce(AreasActivity.this, "" + msg.obj);
                    break;
            }
        }
    };
    private boolean areaSelected = false;
    private RecyclerViewClickListener itemClickListener = new RecyclerViewClickListener(getBaseContext(), new RecyclerViewClickListener.ItemClickCallback() {
        @Override
        public void onItemClick(View childView, int position) {
            // The row's area code must be non-empty and must not equal "425200"; otherwise a toast
            // is shown and the previous selection stays.
            String area_code = areas.get(position).getArea_code();
            if (TextUtils.isEmpty(area_code)) {//地区编码为空
                UiHelper.showToastOnce(AreasActivity.this, "所选区域编码为空!");
                return;//不处理后续代码
            } else if (area_code.equals("425200")) {
                UiHelper.showToastOnce(AreasActivity.this, "当前应用版本不支持该服务器!");
                return;
            }
            // Updates the code that the confirm fallback uses, then moves the highlight and
            // redraws every row.
            areaCode = area_code;//保存选取的地区编码
            areaAdapter.setSelectedPosition(position);
            areaAdapter.notifyDataSetChanged();
            selectedArea = areas.get(position);//保存地区信息对象
            if (selectedArea != null) {
                areaSelected = true;
                areaNameView.setText(selectedArea.getName());//显示区名称
            } else {
                areaSelected = false;
                // When the list element itself is null, an empty map is stored under
                // "select_area_map_key" and the save button is disabled.
                HashMap mAreaMap = new HashMap();
                SharedPreferenceHelper.getInstance().putMap("select_area_map_key", mAreaMap);
            }
            if (areaSelected) {
                enableView(confirmButton);
            } else {
                disableView(confirmButton);
            }
        }

        @Override
        public void onItemLongClick(View childView, int position) {

        }
    });
}
