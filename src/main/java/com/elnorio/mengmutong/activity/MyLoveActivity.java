/*
 * Lists the user's favourite courses page by page in a RecyclerView, with pull-to-refresh and
 * load-more. loadPage serializes a Favorite.getList request with the stored token and posts it
 * through ApiService, which replies to responseHandler. Successful pages are appended to loveList,
 * the same list the adapter was built over, while failures show a toast. pageIndex, totalPages and
 * loadingMore are shared between the refresh and load-more callbacks and the handler: refresh
 * resets to page 1, load-more advances up to totalPages, and a failed load-more steps the page
 * back. An empty view replaces the list when there is nothing to show or no network.
 */
package com.elnorio.mengmutong.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnorio.mengmutong.MengMuApp;
import com.elnorio.mengmutong.R;
import com.elnorio.mengmutong.adapter.MyLoveAdapter;
import com.elnorio.mengmutong.bean.LoveCourseDetailResultInfo;
import com.elnorio.mengmutong.bean.LoveInfo;
import com.elnorio.mengmutong.bean.LoveParamsInfo;
import com.elnorio.mengmutong.bean.LoveResultInfo;
import com.elnorio.mengmutong.bean.LoveResultListInfo;
import com.elnorio.mengmutong.net.ApiService;
import com.elnorio.mengmutong.util.JsonUtils;
import com.elnorio.mengmutong.util.SharedPreferenceHelper;
import com.elnorio.mengmutong.util.UiHelper;
import com.elnorio.mengmutong.widgets.SwipeItemLayout;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadmoreListener;

import java.util.ArrayList;
import java.util.List;

public class MyLoveActivity extends BaseActivity implements View.OnClickListener, OnRefreshListener, OnRefreshLoadmoreListener {

    /**
     * onActivityResult reacts only to this request code and only when result data is present.
     */
    private static final int DELETE_FAVOUR_REQUEST = 101;
    private String logTag = MyLoveActivity.class.getSimpleName();
    private SmartRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private RelativeLayout emptyView;
    private ImageView emptyImage;
    private TextView emptyText;

    /**
     * pageIndex is the last page requested. totalPages is taken from each successful response and
     * stays 0 until the first one arrives.
     */
    private int pageIndex = 1, totalPages;
    private List<LoveCourseDetailResultInfo> loveList = new ArrayList<>();
    //加载更多时为true
    private boolean loadingMore = false;

    private MyLoveAdapter adapter;  // 收藏列表的适配器

    private String token;
    private String requestJson;

    /**
     * The handler expects what == 0 with a LoveResultInfo for a server reply, and what == 1 with a
     * message string for a failed request.
     */
    private Handler responseHandler = new Handler() {
        @SuppressWarnings("unchecked")
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 0) {
                LoveResultInfo resultInfo = (LoveResultInfo) msg.obj;
                if (resultInfo != null) {
                    // An error code of 0 means success; any other code shows the server's message,
                    // if it has one, and leaves the list untouched.
                    if (resultInfo.getErrorCode() == 0) {
                        LoveResultListInfo loveDetails = resultInfo.getResult();
                        if (loveDetails != null) {
                            totalPages = loveDetails.getTotal_page();
                            List<LoveCourseDetailResultInfo> loves = loveDetails.getList();
                            if (loves != null && loves.size() > 0) {
                                Log.d(logTag, "loves===" + loves.size());
                                int oldSize = loveList.size();
                                loveList.addAll(loves);
                                // After appending a further page, this scrolls to the last item
                                // that was already shown. With 10 old rows it scrolls to position
                                // 9, so the view stays where the user was reading.
                                if (loadingMore && oldSize > 0) {
                                    recyclerView.scrollToPosition(oldSize - 1);
                                }
                            }
                        }
                        // The flag is true when the list holds at least one item, which makes
                        // updateEmptyState show the list rather than the empty view.
                        boolean loveListEmpty = loveList.size() > 0;
                        updateEmptyState(loveListEmpty);
                        adapter.notifyDataSetChanged();
                    } else {
                        String msgStr = resultInfo.getErrorMessage();
                        if (!TextUtils.isEmpty(msgStr)) {
                            UiHelper.showToastOnce(MyLoveActivity.this, msgStr);
                        }
                    }
                }
            } else if (msg.what == 1) {
                // A failed load-more undoes the increment from onLoadmore, so the next load-more
                // asks for the same page again. A failed refresh keeps page 1.
                if (loadingMore) {
                    pageIndex--;
                }
                String msgStr = (String) msg.obj;
                if (msgStr != null) {
                    UiHelper.showToastOnce(MyLoveActivity.this, msgStr);
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_love);
        // MengMuApp.registerActivity is called with this activity as soon as its layout is set,
        // before the views are initialised.
        MengMuApp.getInstance().registerActivity(this);

        token = SharedPreferenceHelper.getInstance().getString("token_key_value", "");
        initViews();

        // With no network at start, the net-error image and text are shown and no request is made.
        // Pull-to-refresh is the way to retry.
        if (!UiHelper.isNetworkAvailable(this)) {
            emptyView.setAlpha(1);
            recyclerView.setAlpha(0);
            emptyImage.setImageResource(R.drawable.net_error);
            emptyText.setText(R.string.net_error);
        } else {
            loadPage(pageIndex);
        }
    }

    private void initViews() {
        emptyImage = (ImageView) findViewById(R.id.my_love_list_null_default_img);
        emptyText = (TextView) findViewById(R.id.my_love_list_null_default_tv);

        findViewById(R.id.ibtn_back).setOnClickListener(this);
        TextView tvTitle = (TextView) findViewById(R.id.tv_title);
        tvTitle.setText(R.string.my_love);

        emptyView = (RelativeLayout) findViewById(R.id.my_love_empty_view);

        refreshLayout = (SmartRefreshLayout) findViewById(R.id.mine_love_refresh_layout);
        recyclerView = (RecyclerView) findViewById(R.id.mine_love_recycler_view);

        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));

        // The adapter holds loveList itself, so the handler's addAll and the refresh's clear
        // followed by notifyDataSetChanged are what update the rows.
        adapter = new MyLoveAdapter(loveList, this, recyclerView, emptyView);
        recyclerView.setAdapter(adapter);

        recyclerView.addOnItemTouchListener(new SwipeItemLayout.OnSwipeItemTouchListener(MyLoveActivity.this));

        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setOnLoadmoreListener(this);

        // The empty view and the list are toggled by alpha rather than visibility, and this pair
        // of calls is the starting state.
        emptyView.setAlpha(0);
        recyclerView.setAlpha(1);
    }

    @Override
    public void onRefresh(RefreshLayout refreshlayout) {
        // The refresh indicator closes after 2000 ms whether or not the request has finished.
        refreshLayout.finishRefresh(2000);
        if (!UiHelper.isNetworkAvailable(this)) {
            emptyView.setAlpha(1);
            recyclerView.setAlpha(0);
            emptyImage.setImageResource(R.drawable.net_error);
            emptyText.setText(R.string.net_error);
        } else {
            // Resetting loadingMore stops the handler from scrolling and stops a failure from
            // stepping the page back. Clearing the list first keeps page 1 from being appended to
            // old rows.
            loadingMore = false;
            loveList.clear();
            adapter.notifyDataSetChanged();
            pageIndex = 1;
            loadPage(pageIndex);
        }

    }

    @Override
    public void onLoadmore(RefreshLayout refreshlayout) {
        if (!UiHelper.isNetworkAvailable(this)) {
            emptyView.setAlpha(1);
            recyclerView.setAlpha(0);
            emptyImage.setImageResource(R.drawable.net_error);
            emptyText.setText(R.string.net_error);
        } else {
            // The page is advanced, then clamped when it passes the server's count. With
            // totalPages 3 and pageIndex 3, it becomes 4, is set back to 3, and the footer reports
            // no more data.
            pageIndex++;
            if (pageIndex > totalPages) {
                pageIndex = totalPages;
                loadingMore = false;
                refreshlayout.finishLoadmoreWithNoMoreData();
            } else {
                loadingMore = true;
                loadPage(pageIndex);
                refreshlayout.finishLoadmore(2000);
            }

        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ibtn_back:
                finish();
                break;
            default:

                break;
        }
    }

    private void loadPage(int pageIndex) {
        Log.d(logTag, "page===" + pageIndex);
        // Requests page pageIndex. The second argument is 10, and the remaining parameters are
        // fixed values.
        LoveParamsInfo paramsInfo = new LoveParamsInfo(pageIndex, 10, "", 0, 0);
        LoveInfo loveInfo = new LoveInfo("Favorite.getList", paramsInfo, token);
        requestJson = JsonUtils.getInstance().toJson(loveInfo);
        // The JSON is built before the network check. With no network only a toast appears, and no
        // message reaches the handler.
        if (!UiHelper.isNetworkAvailable(this)) {
            UiHelper.showToast(this, R.string.no_net);
        } else {
            ApiService.getInstance().postLove(requestJson, responseHandler);
        }
    }

    /**
     * Pass true to show the list and hide the empty view. Pass false to show the empty view with
     * the "no favourite courses" image and text.
     */
    public void updateEmptyState(boolean show) {
        if (show) {
            emptyView.setAlpha(0);
            recyclerView.setAlpha(1);
        } else {
            emptyView.setAlpha(1);
            recyclerView.setAlpha(0);
            emptyImage.setImageResource(R.mipmap.ic_def_img);
            emptyText.setText(R.string.yourself_not_love_any_course);
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (responseHandler != null) {
            // Dropping pending messages stops a late network reply from updating views after the
            // activity is destroyed.
            responseHandler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // A returned favourite deletion triggers autoRefresh, which runs onRefresh and reloads the
        // list from page 1.
        if (requestCode == DELETE_FAVOUR_REQUEST && data != null) {
            UiHelper.showToastOnce(this, "取消");
            refreshLayout.autoRefresh();
        }
    }

}
