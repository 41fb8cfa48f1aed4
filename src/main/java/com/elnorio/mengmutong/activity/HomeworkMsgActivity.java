/*
 * Shows a paged list of homework messages in a pull-to-refresh list and lets the user clear all of
 * them. The refresh and load-more callbacks set currentPage and loadingMore, then loadData asks
 * ApiService for that page with handler as the reply target. handleMessage closes the matching
 * spinner, appends the returned rows to msgList, which the adapter shares, and switches between
 * the empty view and the list. Tapping a row opens HomeworkMsgDetailActivity with that row's id.
 * The clear button shows a ClearCacheDialog that posts back to the same handler, which calls the
 * clear API and, on success, starts a fresh refresh.
 */
package com.elnorio.mengmutong.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnorio.mengmutong.R;
import com.elnorio.mengmutong.adapter.HomeworkMsgAdapter;
import com.elnorio.mengmutong.listener.ItemClickListener;
import com.elnorio.mengmutong.bean.HomeworkMsgInfo;
import com.elnorio.mengmutong.bean.HomeworkMsgResult;
import com.elnorio.mengmutong.bean.HomeworkMsgResultData;
import com.elnorio.mengmutong.bean.ResponseInfo;
import com.elnorio.mengmutong.util.UiHelper;
import com.elnorio.mengmutong.net.ApiService;
import com.elnorio.mengmutong.widgets.ClearCacheDialog;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadmoreListener;

import java.util.ArrayList;
import java.util.List;

public class HomeworkMsgActivity extends BaseActivity implements View.OnClickListener,
        OnRefreshListener, OnRefreshLoadmoreListener {
    // UI
    private SmartRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private RelativeLayout emptyLayout;
    private TextView clearTextView;
    // Adapter
    private HomeworkMsgAdapter msgAdapter;
    // Data
    private List<HomeworkMsgInfo> msgList = new ArrayList<>();
    // Dialog
    private ClearCacheDialog clearDialog;
    // 分页
    private int currentPage = 1;
    /**
     * Stays 0 until the first page reply sets it, so a load-more before then stops at once,
     * because page 2 is greater than 0.
     */
    private int lastPage;
    private boolean loadingMore = false; // 是否是加载更多

    /**
     * Receives every ApiService reply and the clear dialog's button message on the main thread; it
     * branches on msg.what, and the type of msg.obj depends on the branch.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 139) {
                // loadingMore tells which kind of request this reply answers, so only the spinner
                // that request started is closed.
                if (loadingMore) {
                    refreshLayout.finishLoadmore();
                } else {
                    refreshLayout.finishRefresh();
                }

                HomeworkMsgResult result = (HomeworkMsgResult) msg.obj;
                if (result != null && result.getErrorCode() == 0) {
                    HomeworkMsgResultData resultData = result.getResult();
                    if (resultData == null) {
                        showEmpty();
                        return;
                    }
                    // The server's page numbers replace the local ones, so onLoadmore's bound
                    // check uses the latest last_page.
                    currentPage = resultData.getCurrent_page();
                    lastPage = resultData.getLast_page();
                    List<HomeworkMsgInfo> list = resultData.getData();
                    // An empty page keeps any rows already shown; the empty view appears only when
                    // nothing has been loaded, for example on a first refresh with no data.
                    if (list == null || list.size() <= 0) {
                        if (msgList.isEmpty()) {
                            showEmpty();
                        }
                        return;
                    }

                    // Appends because onRefresh already cleared the list, so a load-more adds page
                    // N after pages 1 to N-1.
                    msgList.addAll(list);
                    msgAdapter.notifyDataSetChanged();
                    showContent();
                } else {
                    showEmpty();
                }
            } else if (msg.what == 140) {
                if (loadingMore) {
                    refreshLayout.finishLoadmore();
                    // Undoes onLoadmore's increment so the next load-more asks for the same page
                    // again; e.g. if page 3 fails, currentPage goes back to 2 and the retry
                    // requests 3.
                    currentPage--;
                } else {
                    refreshLayout.finishRefresh();
                }
                String failureMes = (String) msg.obj;
                if (!TextUtils.isEmpty(failureMes)) {
                    UiHelper.showToastOnce(HomeworkMsgActivity.this, failureMes);
                }
                if (msgList.isEmpty()) {
                    showEmpty();
                }
            } else if (msg.what == ClearCacheDialog.YES_BTN) { // 清空缓存
                showLoadDialog("清空中...");
                // Here this is the Handler itself, so the clear result comes back into this same
                // handleMessage.
                ApiService.getInstance().clearHomeworkMessages(this);
            } else if (msg.what == 146) { // 请求成功
                dismissLoadDialog();
                ResponseInfo info = (ResponseInfo) msg.obj;
                if (info != null && info.getErrorCode() == 0) {
                    // A successful clear reloads from page 1 through onRefresh, which empties
                    // msgList before the request.
                    refreshLayout.autoRefresh();
                } else {
                    UiHelper.showToastOnce(HomeworkMsgActivity.this, "清空失败");
                }
            } else if (msg.what == 147) { // 请求失败
                dismissLoadDialog();
                String failureMes = (String) msg.obj;
                if (!TextUtils.isEmpty(failureMes)) {
                    UiHelper.showToastOnce(HomeworkMsgActivity.this, failureMes);
                }
            }
        }
    };

    private ItemClickListener itemClickListener = new ItemClickListener() {
        @Override
        public void onItemClick(View view, int position) {
            Bundle bundle = new Bundle();
            // position indexes msgList directly, which lines up with the adapter because both use
            // the same list instance.
            bundle.putInt("id", msgList.get(position).getId());
            UiHelper.startActivityWithBundle(HomeworkMsgActivity.this,
                    HomeworkMsgDetailActivity.class, bundle);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_homework_msg);
        initViews();
        bindListeners();
        // Starts the first load: autoRefresh leads into onRefresh, which requests page 1.
        refreshLayout.autoRefresh();
    }

    private void bindListeners() {
        findViewById(R.id.back_btn).setOnClickListener(this);
        clearTextView.setOnClickListener(this);
    }

    private void initViews() {
        clearTextView = findViewById(R.id.tv_clear);
        emptyLayout = findViewById(R.id.empty_rl);
        refreshLayout = findViewById(R.id.homework_msg_smart_refresh_layout);
        recyclerView = findViewById(R.id.homework_msg_recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        msgAdapter = new HomeworkMsgAdapter(this, msgList, itemClickListener);
        recyclerView.setAdapter(msgAdapter);
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setOnLoadmoreListener(this);
        // Blocks touches on the list while a refresh runs, since onRefresh clears the data under
        // it.
        refreshLayout.setDisableContentWhenRefresh(true);
        // The screen starts in the empty state until the first page arrives.
        showEmpty();
    }

    private void loadData() {
        ApiService.getInstance().getHomeworkMessageList(currentPage, handler);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back_btn:
                finish();
                break;
            case R.id.tv_clear:
                showClearDialog();
                break;
        }
    }

    @Override
    public void onRefresh(RefreshLayout refreshlayout) {
        loadingMore = false;
        // The list is cleared and the adapter notified before the request, so the adapter never
        // shows rows the list no longer holds, and the reply's addAll starts again from page 1.
        msgList.clear();
        msgAdapter.notifyDataSetChanged();
        currentPage = 1;
        // Turns load-more back on after an earlier finishLoadmoreWithNoMoreData.
        refreshlayout.resetNoMoreData();
        loadData();
    }

    @Override
    public void onLoadmore(RefreshLayout refreshlayout) {
        loadingMore = true;
        currentPage++;
        Log.e("s", "onLoadmore: page = " + currentPage + " ,totalPage = " + lastPage);
        // Stops without a request once past the last page; e.g. with lastPage 3, a load-more from
        // page 3 moves to 4 and reports that there is no more data.
        if (currentPage > lastPage) {
            refreshlayout.finishLoadmoreWithNoMoreData();
            return;
        }
        loadData();
    }

    private void showContent() {
        // Switches views by opacity only; both stay in the layout.
        emptyLayout.setAlpha(0f);
        recyclerView.setAlpha(1.0f);
    }

    private void showEmpty() {
        emptyLayout.setAlpha(1.0f);
        recyclerView.setAlpha(0f);
    }

    private void showClearDialog() {
        // One dialog is kept per activity and reused on later taps; its confirm button posts
        // YES_BTN to handler.
        if (clearDialog == null) {
            clearDialog = new ClearCacheDialog(this, handler);
        }
        clearDialog.show();
        clearDialog.setTitle("确定清空全部消息吗?");
        clearDialog.setSize();
    }
}
