/*
 * Shows live courses in a two-column grid, fetched page by page from the server, with
 * pull-to-refresh and load-more through SmartRefreshLayout. loadCourses serializes a request for
 * currentPage and passes it to ApiService together with the static LiveCourseHandler. The handler
 * gets either a parsed result (what 0) or an error string (what 1), stops the active indicator,
 * and appends to the courses list that the adapter also holds. currentPage, totalPages and
 * isLoadingMore are shared by the refresh listener and the handler: currentPage moves forward
 * before a load-more request and is rolled back when that request fails. Tapping a course opens
 * one of two screens based on its type, and clickLocked blocks repeat launches until onResume.
 */
package com.elnorio.mengmutong.fragment;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elnorio.mengmutong.R;
import com.elnorio.mengmutong.activity.GuidanceDetailsActivity;
import com.elnorio.mengmutong.activity.GuidanceLiveActivity;
import com.elnorio.mengmutong.adapter.GuidanceLiveAdapter;
import com.elnorio.mengmutong.listener.ItemClickListener;
import com.elnorio.mengmutong.bean.BaseBean;
import com.elnorio.mengmutong.bean.BeanLiveCourseListResult;
import com.elnorio.mengmutong.bean.CourseLiveBean;
import com.elnorio.mengmutong.bean.PageBean;
import com.elnorio.mengmutong.bean.ResultLiveCourseListBean;
import com.elnorio.mengmutong.util.JsonUtils;
import com.elnorio.mengmutong.util.SharedPreferenceHelper;
import com.elnorio.mengmutong.util.UiHelper;
import com.elnorio.mengmutong.net.ApiService;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadmoreListener;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * 教学-直播界面
 */
public class GuidanceLiveFragment extends Fragment {
    /**
     * One-based page number sent in each request; onLoadmore advances it, onRefresh resets it to
     * 1, and it is decremented again when a load-more request cannot be sent or fails.
     */
    private int currentPage = 1;
    /**
     * True only while the pending request is a load-more; the handler uses it to pick which
     * indicator to finish and whether to roll back currentPage.
     */
    private boolean isLoadingMore = false;
    /**
     * The adapter receives this same instance, so it is only cleared or appended in place and then
     * announced with notifyDataSetChanged; reassigning it would detach the adapter.
     */
    private List<CourseLiveBean> courses = new ArrayList<>();
    private GuidanceLiveAdapter adapter;
    /**
     * Created with the fragment but holds it only weakly, so a response still in flight does not
     * keep a destroyed fragment reachable.
     */
    private LiveCourseHandler handler = new LiveCourseHandler(this);
    private TextView emptyView;
    private RecyclerView recyclerView;
    private SmartRefreshLayout refreshLayout;
    private View rootView;
    private String token;
    protected Drawable errorDrawable;
    protected Drawable defaultDrawable;
    /**
     * Page count from the latest successful response; it stays 0 until one arrives, so onLoadmore
     * treats that state as having no more data.
     */
    private int totalPages;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The layout is inflated once and reused whenever the view is recreated, so the grid and
        // its adapter keep their state.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_guidance_live, container, false);
        }
        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Read on every activity creation; an empty string is used when no token is stored.
        token = SharedPreferenceHelper.getInstance().getString("token_key_value", "");
        initDrawables();
        initViews();
        // Requests data only when the list is empty, so a recreated view shows the courses already
        // held without reloading.
        if (courses.isEmpty()) {
            loadCourses();
        }
    }

    private void initDrawables() {
        defaultDrawable = getActivity().getResources().getDrawable(R.mipmap.ic_def_img);
        errorDrawable = getActivity().getResources().getDrawable(R.drawable.net_error);
        // setCompoundDrawables draws using these bounds, so each drawable gets its intrinsic size
        // here before showState uses it.
        errorDrawable.setBounds(0, 0,
                errorDrawable.getIntrinsicWidth(),
                errorDrawable.getIntrinsicHeight());
        defaultDrawable.setBounds(0, 0,
                defaultDrawable.getIntrinsicWidth(),
                defaultDrawable.getIntrinsicHeight());
    }

    private void initViews() {
        refreshLayout = rootView.findViewById(R.id.refresh_layout_top);
        recyclerView = rootView.findViewById(R.id.rv_guidance_live);
        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 2, GridLayoutManager.VERTICAL, false));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setHasFixedSize(true);
        refreshLayout.setOnRefreshLoadmoreListener(refreshListener);
        initAdapter();
        // emptyView is assigned before onActivityCreated calls loadCourses, which may call
        // showState and needs both views to exist.
        emptyView = rootView.findViewById(R.id.iv_null);
    }

    private void initAdapter() {
        adapter = new GuidanceLiveAdapter(courses, getActivity(), itemClickListener);
        recyclerView.setAdapter(adapter);
    }

    private void loadCourses() {
        // Asks for page currentPage with 10 courses per page.
        PageBean page = new PageBean(currentPage, 10, "", 0, 0);
        // The API method name, the token and the page are wrapped together, then turned into the
        // JSON body.
        BaseBean request = new BaseBean("Course.liveCourses", token, page);
        String json = JsonUtils.getInstance().toJson(request);

        // With no network, no request is sent, the indicator is stopped, and except on load-more the
        // empty view shows "无网络". showState matches that exact text to pick the network-error icon.
        if (UiHelper.isNetworkAvailable(getActivity())) {
            showState(true, "");
            ApiService.getInstance().getLiveCourseList(json, handler);
        } else if (isLoadingMore) {
            // Undoes the increment made in onLoadmore, so the next pull asks for the same page
            // again.
            currentPage--;
            refreshLayout.finishLoadmore();
        } else {
            refreshLayout.finishRefresh();
            showState(false, "无网络");
        }
    }

    private OnRefreshLoadmoreListener refreshListener = new OnRefreshLoadmoreListener() {
        @Override
        public void onLoadmore(RefreshLayout refreshLayout) {
            // Also covers totalPages of 0 before any response, which ends load-more without
            // sending a request.
            if (totalPages <= 1) {
                isLoadingMore = false;
                refreshLayout.finishLoadmoreWithNoMoreData();
            } else {
                // Example: with totalPages 3, pulling on page 2 requests page 3; pulling again
                // makes currentPage 4, which is more than 3, so no request is sent and the footer
                // shows no more data.
                currentPage++;
                if (currentPage > totalPages) {
                    isLoadingMore = false;
                    refreshLayout.finishLoadmoreWithNoMoreData();
                } else {
                    isLoadingMore = true;
                    loadCourses();
                }
            }
        }
        @Override
        public void onRefresh(RefreshLayout refreshLayout) {
            // The grid is cleared and notified before the reload, so old items disappear at once
            // and page 1 is appended to an empty list.
            currentPage = 1;
            isLoadingMore = false;
            courses.clear();
            adapter.notifyDataSetChanged();
            loadCourses();
        }
    };

    /**
     * Static, so it holds no implicit reference to the fragment; it reaches the fragment only
     * through the weak reference.
     */
    static class LiveCourseHandler extends Handler {
        WeakReference<GuidanceLiveFragment> fragmentRef;
        public LiveCourseHandler(GuidanceLiveFragment fragment) {
            fragmentRef = new WeakReference<>(fragment);
        }
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            GuidanceLiveFragment fragment = fragmentRef.get();
            // If the fragment has already been collected, the response is dropped.
            if (fragment == null) {
                return;
            }

            // The matching indicator is stopped before the result is examined, so it ends on
            // success, on error and on empty data alike.
            if (fragmentRef.get().isLoadingMore) {
                fragmentRef.get().refreshLayout.finishLoadmore();//加载下一页完成
            } else {
                fragmentRef.get().refreshLayout.finishRefresh();//下拉刷新完成
            }

            // what 0 carries a BeanLiveCourseListResult and what 1 carries an error string, as the
            // casts below assume.
            switch (msg.what) {
                case 0:
                    BeanLiveCourseListResult liveCourseListResult = (BeanLiveCourseListResult)msg.obj;
                    if (liveCourseListResult!= null
                            &&liveCourseListResult.getResult()!= null){
                        ResultLiveCourseListBean resultBean = liveCourseListResult.getResult();
                        // Refreshed on every successful response, so later onLoadmore checks use
                        // the latest page count.
                        fragmentRef.get().totalPages = resultBean.getTotal_page();
                        if (resultBean.getList()!=null&&!resultBean.getList().isEmpty()){
                            fragmentRef.get().showState(true, "");
                            fragmentRef.get().courses.addAll(resultBean.getList());
                            fragmentRef.get().adapter.notifyDataSetChanged();
                            // After a load-more, the grid jumps to the last appended course.
                            if (fragmentRef.get().isLoadingMore){
                                fragmentRef.get().recyclerView.scrollToPosition(fragmentRef.get().courses.size() - 1);
                            }
                        }
                        // An empty page leaves the list empty only on a first load or refresh, and
                        // then "无课程信息" is shown; during load-more the items already loaded stay
                        // visible.
                        if (fragmentRef.get().courses.isEmpty()) {
                            fragmentRef.get().showState(false, "无课程信息");
                        }
                    } else {
                        fragmentRef.get().showState(false, "无课程信息");
                    }
                    break;
                case 1:
                    // A failed load-more rolls the page back so it can be retried; on any failure
                    // the list and the empty view stay as they were.
                    if (fragment.isLoadingMore) {
                        fragment.currentPage--;
                    }
                    String errorInfo = (String) msg.obj;//错误信息
                    // A toast appears only when the error text is non-empty.
                    if (!TextUtils.isEmpty(errorInfo)){
                        UiHelper.showToastOnce(fragmentRef.get().getActivity(), errorInfo);
                    }
                    break;
                default:
                    break;
            }
        }
    }


    /**
     * 防止重复启动界面的控制变量，在onResume中重置
     */
    private boolean clickLocked = false;
    private ItemClickListener itemClickListener = new ItemClickListener() {
        @Override
        public void onItemClick(View view, int position) {
            // position indexes the same list the adapter displays.
            CourseLiveBean liveCourse = courses.get(position);
            String mediaType = liveCourse.getT();
            if (TextUtils.isEmpty(mediaType)) {
                UiHelper.showToastOnce(getActivity(), "未知的直播类型");
            } else {
                // "simple_lubo" opens GuidanceLiveActivity with the course id under "id";
                // "lesson_lubo" opens GuidanceDetailsActivity with the course id, is_live 1 and
                // the title; any other non-empty type shows an error toast.
                if (mediaType.equals("simple_lubo")) {
                    // The lock is set before launching and stays set until onResume, so taps made
                    // before the new screen covers this one start only one activity.
                    if (!clickLocked){
                        clickLocked = true;
                        Bundle bundle = new Bundle();
                        bundle.putString("id", liveCourse.getCourseid());
                        UiHelper.startActivityWithBundle(getActivity(), GuidanceLiveActivity.class, bundle);
                    }
                } else if (mediaType.equals("lesson_lubo")) {
                    if (!clickLocked){
                        clickLocked = true;
                        Intent intent = new Intent(getActivity(), GuidanceDetailsActivity.class);
                        intent.putExtra("courseid", liveCourse.getCourseid());
                        intent.putExtra("is_live", 1);
                        intent.putExtra("coursetitle", liveCourse.getTitle());
                        GuidanceLiveFragment.this.startActivity(intent);
                    }
                } else {
                    UiHelper.showToastOnce(getActivity(), "直播类型错误");
                }
            }
        }
    };

    @Override
    public void onResume() {
        super.onResume();
        // Runs when the user comes back from a launched screen, which allows the next item tap.
        clickLocked = false;
    }

    /**
     * When stateSuc is true the grid is shown and the empty view hidden; otherwise the empty view
     * shows errorInfo, with the network-error icon only for the exact text "无网络" and the default
     * image for any other text.
     */
    private void showState(boolean stateSuc, String errorInfo) {
        recyclerView.setVisibility(stateSuc ? View.VISIBLE : View.GONE);
        emptyView.setVisibility(stateSuc ? View.GONE : View.VISIBLE);
        if (!stateSuc) {
            emptyView.setText(errorInfo);
            if (errorInfo.equals("无网络")) {
                emptyView.setCompoundDrawables(null, errorDrawable, null, null);
            } else {
                emptyView.setCompoundDrawables(null, defaultDrawable, null, null);
            }
        }
    }
}
