/*
 * Lists schools with their meetings and opens a meeting's detail screen on tap. Data runs in a
 * loop: onResume calls the refresh layout's autoRefresh, onRefresh asks the presenter to load, and
 * the presenter returns the result through showSchools. showSchools refills the shared entities
 * list, expands the groups and ends the refresh. onRefresh relies on the presenter having already
 * arrived through onResult. A tap reads entities by position and starts CommunicateDetailActivity
 * with the MeetingInfo in a bundle.
 */
package com.elnorio.mengmutong.home_school_communicate.communicate_patriarch.live.ui;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.elnorio.mengmutong.R;
import com.elnorio.mengmutong.util.UiHelper;
import com.elnorio.mengmutong.home_school_communicate.communicate_patriarch.live.LiveContract;
import com.elnorio.mengmutong.home_school_communicate.communicate_patriarch.live.LiveListPresenter;
import com.elnorio.mengmutong.home_school_communicate.communicate_patriarch.live.detail.bean.MeetingInfo;
import com.elnorio.mengmutong.home_school_communicate.communicate_patriarch.live.detail.ui.CommunicateDetailActivity;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.List;

public class CommunicateLiveFragment extends Fragment implements LiveContract.LiveView, OnRefreshListener {

    /**
     * Inflated once and returned again on later onCreateView calls, so the fragment keeps the same
     * view tree.
     */
    private View rootView;

    private RecyclerView liveRecycler;
    private CommunicateLiveAdapter adapter;
    /**
     * This same list object is given to the adapter, and the click listener indexes it by
     * position, so showSchools refills it in place.
     */
    private List<MultiItemEntity> entities = new ArrayList<>(); // 实际填充内容的列表
    private LiveContract.LivePresenter presenter;
    private SmartRefreshLayout refreshLayout;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (null == rootView) {
            rootView = inflater.inflate(R.layout.fragment_communicate_live, container, false);
        }

        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The presenter is not stored here; the field is filled only through onResult, and
        // onRefresh needs it set before the first refresh runs.
        new LiveListPresenter(this);

        initViews();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Reloads on every resume, so coming back from the detail screen refreshes the list.
        refreshData();
    }

    private void refreshData() {
        // autoRefresh shows the refresh header and triggers onRefresh, which loads through the
        // presenter.
        refreshLayout.autoRefresh();
    }

    @Override
    public void onResult(LiveContract.LivePresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void showSchools(List<MultiItemEntity> schools) {
        // Clearing and refilling keeps entities as the list the adapter and the click handler use;
        // expandAll opens every school group so its meetings appear, and finishRefresh ends the
        // header animation.
        entities.clear();
        entities.addAll(schools);
        adapter.setNewData(entities);
        adapter.expandAll();

        refreshLayout.finishRefresh();
    }

    private void initViews() {
        refreshLayout = rootView.findViewById(R.id.smart_refresh_layout);
        refreshLayout.setOnRefreshListener(this);

        liveRecycler = rootView.findViewById(R.id.rv_live);
        liveRecycler.setLayoutManager(new LinearLayoutManager(getActivity()));
        adapter = new CommunicateLiveAdapter(entities);
        liveRecycler.setAdapter(adapter);
        // setDefaultEmptyView is called after setAdapter because it needs the RecyclerView the
        // adapter stored on attach.
        adapter.expandAll();
        adapter.setDefaultEmptyView(getActivity());
        // Load-more requests are answered at once with loadMoreEnd, so no pages are loaded beyond
        // what showSchools supplies.
        adapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                // 加载更多(即滚动到底部)
                adapter.loadMoreEnd();
            }
        }, liveRecycler);

        liveRecycler.addOnItemTouchListener(new OnItemClickListener() {
            @Override
            public void onSimpleItemClick(BaseQuickAdapter adapter, View view, int position) {
                // The position indexes entities directly; school headers (type 0) are ignored, and
                // only MeetingInfo rows open the detail screen, passed under the key
                // "meetingInfo".
                MultiItemEntity entity = entities.get(position);
                if (entity.getItemType() != 0) {
                    if (entity instanceof MeetingInfo) {
                        // 启动详情界面
                        Bundle bundle = new Bundle();
                        bundle.putParcelable("meetingInfo", (MeetingInfo) entity);
                        UiHelper.startActivityWithBundle(getActivity(), CommunicateDetailActivity.class, bundle);
                    }
                }
            }
        });
    }

    @Override
    public void onRefresh(RefreshLayout refreshLayout) {
        // 重新加载列表
        presenter.loadSchools();
    }
}
