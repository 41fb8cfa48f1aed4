/*
 * Shows the account's family members in a pull-to-refresh list and lets the user delete one or
 * open the add screen. One Handler receives every result and is also handed to the list adapter
 * and the confirm dialog, with the message code choosing the branch. Message 10 replaces the
 * backing list and shows it. Message 12 stores a row index and opens the confirm dialog. The
 * dialog's confirm code sends the delete call, and a successful delete (13) starts another
 * refresh. Every onStart triggers an automatic refresh, so coming back from the add screen reloads
 * the list.
 */
package com.elnorio.mengmutong.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnorio.mengmutong.MengMuApp;
import com.elnorio.mengmutong.R;
import com.elnorio.mengmutong.adapter.FamilyMemberAdapter;
import com.elnorio.mengmutong.listener.ItemClickListener;
import com.elnorio.mengmutong.bean.BaseResult;
import com.elnorio.mengmutong.bean.FamilyMemberInfo;
import com.elnorio.mengmutong.bean.FamilyMembersResult;
import com.elnorio.mengmutong.util.UiHelper;
import com.elnorio.mengmutong.net.ApiService;
import com.elnorio.mengmutong.widgets.ClearCacheDialog;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadmoreListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 家长成员
 */
public class FamilyActivity extends BaseActivity implements View.OnClickListener,
        OnRefreshListener, OnRefreshLoadmoreListener {

    private RelativeLayout emptyLayout;
    private Button addButton;
    private SmartRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private FamilyMemberAdapter memberAdapter;
    /**
     * Shared by reference with the adapter. It is cleared and refilled in place, never replaced,
     * so the adapter keeps reading the same object.
     */
    private List<FamilyMemberInfo> members = new ArrayList<>();
    private ClearCacheDialog clearCacheDialog;
    /**
     * Set from message 12 and read later when the dialog confirms. It is never reset, which is why
     * the confirm branch checks it against members.size() again.
     */
    private int selectedIndex;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_family);
        MengMuApp.getInstance().registerActivity(this);
        initViews();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // autoRefresh fires onRefresh, which sends the request.
        refreshLayout.autoRefresh();
    }

    private void requestMembers() {
        ApiService.getInstance().getFamilyMembers(handler);
    }

    private void initViews() {
        ((TextView) findViewById(R.id.tv_title)).setText(R.string.family);
        emptyLayout = (RelativeLayout) findViewById(R.id.empty_rl);
        addButton = (Button) findViewById(R.id.family_add_btn);
        refreshLayout = (SmartRefreshLayout) findViewById(R.id.family_smart_refresh_layout);
        recyclerView = (RecyclerView) findViewById(R.id.family_recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // The adapter gets the same handler that receives the network results.
        memberAdapter = new FamilyMemberAdapter(this, members, itemListener, handler);
        recyclerView.setAdapter(memberAdapter);
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setOnLoadmoreListener(this);
        findViewById(R.id.ibtn_back).setOnClickListener(this);
        addButton.setOnClickListener(this);

        // Start in the empty state; the list only becomes visible once message 10 brings at least
        // one member.
        showEmpty();
    }

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 10) {
                // 成员列表返回
                FamilyMembersResult result = (FamilyMembersResult) msg.obj;
                // A null result or a non-zero error code is handled the same as an empty list.
                if (result != null && result.getErrorCode() == 0) {
                    List<FamilyMemberInfo> data = result.getResult();
                    if (data != null && data.size() > 0) {
                        members.clear();
                        members.addAll(data);
                        showContent();
                        if (memberAdapter != null)
                            memberAdapter.notifyDataSetChanged();
                    } else {
                        // An empty reply switches to the empty view but leaves members untouched,
                        // so the old entries stay in the adapter while hidden.
                        showEmpty();
                    }
                } else {
                    showEmpty();
                }
            } else if (msg.what == 11) {
                // Errors only show a toast and do not change which view is shown; a null or empty
                // string shows nothing.
                String error = (String) msg.obj;
                if (!TextUtils.isEmpty(error)) {
                    UiHelper.showToastOnce(FamilyActivity.this, error);
                }
            } else if (msg.what == 12) {
                // msg.obj must be a boxed Integer here, because the cast and unboxing fail on
                // anything else.
                selectedIndex = (int) msg.obj;
                // 提示是否删除
                showDeleteDialog();
            } else if (msg.what == 13) {
                // 删除结果
                BaseResult result = (BaseResult) msg.obj;
                if (result != null && result.getErrorCode() == 0) {
                    UiHelper.showToastOnce(FamilyActivity.this, "删除成功");
                    // Reload from the server instead of removing the row locally, so members and
                    // selectedIndex match the server again.
                    refreshLayout.autoRefresh();
                } else {
                    UiHelper.showToastOnce(FamilyActivity.this, "删除失败");
                }
            } else if (msg.what == 14) {
                String error = (String) msg.obj;
                if (!TextUtils.isEmpty(error)) {
                    UiHelper.showToastOnce(FamilyActivity.this, error);
                }
            } else if (msg.what == ClearCacheDialog.YES_BTN) {
                // 删除
                if (selectedIndex < members.size()) {
                    String id = members.get(selectedIndex).getId();
                    if (!TextUtils.isEmpty(id)) {
                        // Passes this same handler as the callback target. An empty id skips the
                        // call without any toast.
                        ApiService.getInstance().deleteFamilyMember(id, this);
                    }
                } else {
                    UiHelper.showToastOnce(FamilyActivity.this, "删除失败");
                }
            }
        }
    };

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ibtn_back:
                finish();
                break;

            case R.id.family_add_btn:
                // 邀请
                UiHelper.startActivity(FamilyActivity.this, FamilyAddActivity.class);
                break;
        }
    }

    private ItemClickListener itemListener = new ItemClickListener() {
        @Override
        public void onItemClick(View view, int position) {
        }
    };

    @Override
    public void onLoadmore(RefreshLayout refreshLayout) {
        // No paging: a load-more gesture just ends its animation after 800 ms without fetching.
        refreshLayout.finishLoadmore(800);
    }

    @Override
    public void onRefresh(RefreshLayout refreshLayout) {
        // The spinner closes on a fixed 1500 ms timer, not when the response arrives.
        this.refreshLayout.finishRefresh(1500);
        requestMembers();
    }

    /**
     * 显示有数据内容
     */
    private void showContent() {
        // Switches by alpha, not visibility, so both views stay in the layout.
        recyclerView.setAlpha(1);
        emptyLayout.setAlpha(0);
    }

    /**
     * 显示无数据内容
     */
    private void showEmpty() {
        recyclerView.setAlpha(0);
        emptyLayout.setAlpha(1);
    }

    /**
     * 显示删除确认对话框
     */
    private void showDeleteDialog() {
        // Created on the first delete and reused for later ones.
        if (clearCacheDialog == null) {
            clearCacheDialog = new ClearCacheDialog(this, handler);
        }
        clearCacheDialog.show();
        clearCacheDialog.setTitle("确定删除该家长成员吗?");
        clearCacheDialog.setSize();
    }
}
