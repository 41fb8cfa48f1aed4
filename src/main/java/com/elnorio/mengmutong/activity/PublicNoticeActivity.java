/*
 * Shows a paged list of public notices with pull-to-refresh and load-more. Each onStart triggers a
 * refresh, which resets to page 1. Load-more asks for the next page while currentPage stays within
 * lastPage. ApiService answers through handler, which appends results, takes paging values from
 * the server and switches between the list and the empty view. Opening an unread notice lowers the
 * stored unread count and updates the launcher badge.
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

import com.elnorio.mengmutong.MengMuApp;
import com.elnorio.mengmutong.R;
import com.elnorio.mengmutong.adapter.PublicNoticeAdapter;
import com.elnorio.mengmutong.listener.ItemClickListener;
import com.elnorio.mengmutong.bean.PublicNoticesInfo;
import com.elnorio.mengmutong.bean.PublicNoticesListResult;
import com.elnorio.mengmutong.bean.PublicNoticesResultData;
import com.elnorio.mengmutong.net.ApiService;
import com.elnorio.mengmutong.util.SharedPreferenceHelper;
import com.elnorio.mengmutong.util.UiHelper;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadmoreListener;

import java.util.ArrayList;
import java.util.List;

import me.leolin.shortcutbadger.ShortcutBadger;

public class PublicNoticeActivity extends BaseActivity implements View.OnClickListener, OnRefreshListener, OnRefreshLoadmoreListener {

    private SmartRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private PublicNoticeAdapter adapter;
    private RelativeLayout emptyView;

    private List<PublicNoticesInfo> notices = new ArrayList<>();
    /**
     * Page bounds come from the server: each successful answer overwrites currentPage with
     * current_page and lastPage with last_page.
     */
    private int currentPage = 1;
    private int lastPage = 1;
    /**
     * Tells handler whether the pending answer belongs to a load-more or a refresh, so the
     * matching finish call on refreshLayout is made.
     */
    private boolean loadingMore = false;

    // what 129: notice list result, what 130: request failed with a message
    @SuppressLint("HandlerLeak") private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 129) {
                if (loadingMore) {
                    refreshLayout.finishLoadmore();
                } else {
                    refreshLayout.finishRefresh();
                }
                PublicNoticesListResult results = (PublicNoticesListResult)msg.obj;
                // A null result or a non-zero errorCode shows the empty view even when earlier
                // pages are already listed.
                if (results == null || results.getErrorCode() != 0) {
                    showEmptyView();
                    return;
                }
                PublicNoticesResultData resultData = results.getResult();
                if (resultData == null) {
                    showEmptyView();
                } else {
                    lastPage = resultData.getLast_page();
                    currentPage = resultData.getCurrent_page();
                    List<PublicNoticesInfo> list = resultData.getData();
                    // An empty page after earlier ones keeps the current list visible; the empty
                    // view appears only when nothing is listed at all.
                    if (list != null && list.size() > 0) {
                        showNotices();
                        notices.addAll(list);
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    } else if (notices.isEmpty()) {
                        showEmptyView();
                    }
                }
            } else if (msg.what == 130) {
                if (loadingMore) {
                    refreshLayout.finishLoadmore();
                    // A failed load-more steps currentPage back so the next attempt asks for the
                    // same page. Example: page 3 fails, currentPage returns to 2, and the next
                    // load-more requests 3 again.
                    currentPage -= 1;
                } else {
                    refreshLayout.finishRefresh();
                }
                if (notices.isEmpty()) {
                    showEmptyView();
                }
                String emsg = (String)msg.obj;
                if (!TextUtils.isEmpty(emsg)) {
                    UiHelper.showToastOnce(PublicNoticeActivity.this, emsg);
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_public_notice);
        MengMuApp.getInstance().registerActivity(this);
        initViews();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // autoRefresh fires onRefresh, so the list reloads from page 1 whenever the screen becomes
        // visible.
        refreshLayout.autoRefresh();
    }

    private void loadNotices() {
        // Requests 10 notices for currentPage; the answer arrives on handler.
        ApiService.getInstance().getPublicNoticeList(handler, currentPage, 10);
    }

    private void initViews() {
        findViewById(R.id.ibtn_back).setOnClickListener(this);
        TextView titleText = (TextView)findViewById(R.id.tv_title);
        titleText.setText(R.string.public_notify);
        emptyView = (RelativeLayout) findViewById(R.id.empty_view);
        refreshLayout = (SmartRefreshLayout)findViewById(R.id.public_notice_smart_refresh_layout);
        recyclerView = (RecyclerView)findViewById(R.id.public_notice_recycler_view);

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        adapter = new PublicNoticeAdapter(this, notices, itemListener);
        recyclerView.setAdapter(adapter);

        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setOnLoadmoreListener(this);
        // The list cannot be touched while a refresh runs.
        refreshLayout.setDisableContentWhenRefresh(true);
    }

    private void showNotices() {
        // The views are switched through alpha, so both keep their place in the layout.
        emptyView.setAlpha(0.f);
        recyclerView.setAlpha(1.f);
    }

    private void showEmptyView() {
        emptyView.setAlpha(1.f);
        recyclerView.setAlpha(0.f);
    }

    private void updateBadge(int count) {
        // A count of 0 or below removes the badge instead of showing a number.
        if (count > 0) {
            ShortcutBadger.applyCount(this, count);
        } else {
            ShortcutBadger.removeCount(this);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ibtn_back:
                finish();
                break;
            default:
                break;
        }

    }

    @Override
    public void onRefresh(RefreshLayout refreshlayout) {
        loadingMore = false;
        currentPage = 1;
        // Old items are dropped and the adapter notified before the request; resetNoMoreData turns
        // load-more back on after an earlier last page.
        notices.clear();
        adapter.notifyDataSetChanged();
        refreshlayout.resetNoMoreData();
        loadNotices();
    }

    @Override
    public void onLoadmore(RefreshLayout refreshlayout) {
        loadingMore = true;
        // The page is advanced before the check. Example: with lastPage 3 and currentPage 3, it
        // becomes 4, no request is sent and the footer reports no more data.
        currentPage += 1;
        Log.e("PublicNoticeActivity", "onLoadmore: page = "+currentPage+" ,totalPage = "+lastPage);
        if (currentPage <= lastPage) {
            loadNotices();
        } else {
            refreshlayout.finishLoadmoreWithNoMoreData();
        }
    }

    private ItemClickListener itemListener = new ItemClickListener() {
        @Override
        public void onItemClick(View v, int position) {
            // position indexes notices directly, so it has to match the adapter's order.
            PublicNoticesInfo noticesInfo = notices.get(position);
            Bundle bundle = new Bundle();
            bundle.putInt("notice_id", noticesInfo.getId());
            UiHelper.startActivityWithBundle(PublicNoticeActivity.this, PublicNotifyDetailActivity.class, bundle);

            // an unread notice lowers the stored unread count and the launcher badge
            int later = noticesInfo.getStatus();
            if (later == 0) {
                // The stored count is clamped at zero. Example: public_notices_key 3 and
                // notices_key 2 leave public_notices_key at 2, and the badge shows 4.
                int count = SharedPreferenceHelper.getInstance().getInt("public_notices_key", 0);
                count -= 1;
                if (count < 0) {
                    count = 0;
                }
                SharedPreferenceHelper.getInstance().putInt("public_notices_key", count);
                int noticeCount = SharedPreferenceHelper.getInstance().getInt("notices_key", 0);
                updateBadge(noticeCount+count);
            }

        }
    };
}
