/*
 * Shows a paged list of forecast courses in a RecyclerView inside a pull-to-refresh layout, where
 * tapping an item only shows a toast. Pull-down and load-more each adjust currentPage and
 * isLoadingMore, then requestData asks ApiService for that page, ten items per page, passing
 * HeartHandler to receive the reply. The handler ends the refresh or load-more indicator according
 * to isLoadingMore. On message 0 it stores the server's page and page count and appends items; on
 * message 1 it rolls back a load-more page increment and toasts the text. heraldList is shared by
 * the adapter and the handler, so it is changed in place and followed by notifyDataSetChanged.
 */
package com.elnorio.mengmutong.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.elnorio.mengmutong.R;
import com.elnorio.mengmutong.adapter.GuidanceHeraldAdapter;
import com.elnorio.mengmutong.listener.ItemClickListener;
import com.elnorio.mengmutong.bean.LiveHeraldData;
import com.elnorio.mengmutong.bean.LiveHeraldInfo;
import com.elnorio.mengmutong.bean.LiveHeraldResult;
import com.elnorio.mengmutong.util.UiHelper;
import com.elnorio.mengmutong.net.ApiService;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadmoreListener;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class CourseHeartFragment extends Fragment implements OnRefreshListener, OnRefreshLoadmoreListener {
    private View rootView;
    private RecyclerView recyclerView;
    private SmartRefreshLayout refreshLayout;
    /**
     * True only while a load-more request is pending; it tells requestData and the handler which
     * indicator to end and whether to undo a page increment.
     */
    private boolean isLoadingMore = false;


    private GuidanceHeraldAdapter adapter;
    private int currentPage = 1;
    /**
     * Stays 0 until the first successful reply, so a load-more before then reports no more data.
     */
    private int totalPage;
    private List<LiveHeraldInfo> heraldList = new ArrayList<>();
    private HeartHandler handler = new HeartHandler(this);
    private ItemClickListener itemClickListener = new ItemClickListener() {
        @Override
        public void onItemClick(View view, int position) {
            UiHelper.showToastOnce(getActivity(), "直播未开始,敬请期待.");
        }
    };

    public static CourseHeartFragment newInstance() {
        CourseHeartFragment fragment = new CourseHeartFragment();
        return fragment;
    }

    public CourseHeartFragment() {
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The inflated view is kept and returned again when the view is recreated, rather than
        // inflating a new one.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_heart_live, container, false);
        }
        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initView();
        // The first page is fetched as soon as the views are bound, without waiting for a pull.
        requestData();
    }

    private void initView() {
        refreshLayout = (SmartRefreshLayout) rootView.findViewById(R.id.refresh_layout_bottom);
        refreshLayout.setOnRefreshLoadmoreListener(this);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.rv_guidance_herald);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setHasFixedSize(true);
        initAdapter();
    }

    private void initAdapter() {
        adapter = new GuidanceHeraldAdapter(heraldList,getActivity(),itemClickListener);
        recyclerView.setAdapter(adapter);
    }

    private void requestData() {
        if (UiHelper.isNetworkAvailable(getActivity())) {
            ApiService.getInstance().getForecastCourses(currentPage, 10,"",handler);
        } else {
            UiHelper.showToastOnce(getActivity(),"无网络");
            // With no network, the increment done by onLoadmore is reverted so that the next
            // attempt asks for the same page.
            if (isLoadingMore) {
                currentPage--;
                refreshLayout.finishLoadmore();
            } else {
                refreshLayout.finishRefresh();
            }
        }
    }

    @Override
    public void onRefresh(RefreshLayout refreshlayout) {
        currentPage = 1;
        isLoadingMore = false;
        // The list is emptied before the request so that page 1 replaces the old items instead of
        // following them.
        heraldList.clear();
        adapter.notifyDataSetChanged();
        requestData();
    }

    @Override
    public void onLoadmore(RefreshLayout refreshlayout) {
        if (totalPage <= 1) {
            isLoadingMore = false;
            refreshlayout.finishLoadmoreWithNoMoreData();
        } else {
            // Example: with totalPage 3 and currentPage 3 this gives 4, which is above 3, so no
            // request is sent and the layout shows no more data. currentPage stays 4 until
            // onRefresh sets it back to 1.
            currentPage++;
            if (currentPage > totalPage) {
                isLoadingMore = false;
                refreshlayout.finishLoadmoreWithNoMoreData();
            } else {
                isLoadingMore = true;
                requestData();
            }
        }
    }


    /**
     * Holds the fragment weakly, so a reply that arrives after the fragment is gone returns
     * without touching it.
     */
    static class HeartHandler extends Handler{
        WeakReference<CourseHeartFragment> fragmentRef;
        public HeartHandler(CourseHeartFragment fragment) {
            fragmentRef = new WeakReference<CourseHeartFragment>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            CourseHeartFragment fragment = fragmentRef.get();
            if (fragment == null) {
                return;
            }
            // The indicator is ended before the message code is examined, so it stops on success,
            // on failure and on any other code.
            if (fragmentRef.get().isLoadingMore) {
                fragmentRef.get().refreshLayout.finishLoadmore();
            } else {
                fragmentRef.get().refreshLayout.finishRefresh();
            }
            switch (msg.what){
                case 0:
                    LiveHeraldResult result = (LiveHeraldResult) msg.obj;
                    if (result != null && result.getResult() != null) {
                        LiveHeraldData herald = result.getResult();
                        // The server's page number overwrites the local counter, so the next
                        // onLoadmore continues from the page the server reported.
                        fragmentRef.get().currentPage = herald.getPage();
                        fragmentRef.get().totalPage = herald.getTotal_page();
                        if (herald.getList() != null && !herald.getList().isEmpty()) {
                            fragmentRef.get().heraldList.addAll(herald.getList());
                            fragmentRef.get().adapter.notifyDataSetChanged();
                            if (fragmentRef.get().isLoadingMore) {
                                // After a load-more, the list scrolls to the last appended item.
                                fragmentRef.get().recyclerView.scrollToPosition(fragmentRef.get().heraldList.size()-1);
                            }
                        }
                    }
                    break;
                case 1:
                    String msgStr = (String) msg.obj;
                    if (fragment.isLoadingMore) {
                        // Undoes the increment from onLoadmore so that a retry requests the same
                        // page.
                        fragment.currentPage--;
                    }
                    if (!TextUtils.isEmpty(msgStr)){
                        UiHelper.showToastOnce(fragmentRef.get().getActivity(),msgStr);
                    }
                    break;
                default:
                    break;
            }
        }
    }

}
