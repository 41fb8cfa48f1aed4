/*
 * Shows a paged, pull-to-refresh list of meetings and opens the detail screen when one is tapped.
 * onActivityCreated creates the presenter, which registers itself via onResult, and then wires the
 * refresh layout, RecyclerView and adapter. Pull-to-refresh and loadData request the first page,
 * and reaching the end of the list requests the next one. Replies arrive through showFirstPage,
 * appendPage or showEmpty. These all work on the one meetings list that the adapter displays and
 * the click handler reads by position.
 */
package com.elnorio.mengmutong.home_school_communicate.communicate_patriarch.heart.ui;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.elnorio.mengmutong.R;
import com.elnorio.mengmutong.fragment.BaseFragment;
import com.elnorio.mengmutong.util.UiHelper;
import com.elnorio.mengmutong.home_school_communicate.communicate_patriarch.heart.CommunicateHeartPresenter;
import com.elnorio.mengmutong.home_school_communicate.communicate_patriarch.heart.MeetingHeartContract;
import com.elnorio.mengmutong.home_school_communicate.communicate_patriarch.live.detail.bean.MeetingInfo;
import com.elnorio.mengmutong.home_school_communicate.communicate_patriarch.live.detail.ui.CommunicateDetailActivity;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.List;

public class CommunicateHeartFragment extends BaseFragment implements MeetingHeartContract.HeartView,  OnRefreshListener {
    private MeetingHeartContract.HeartPresenter presenter;

    private RecyclerView recyclerView;
    private CommunicateHeartAdapter adapter;
    /**
     * This list is passed to the adapter and then changed in place by showFirstPage and
     * appendPage, followed by notifyDataSetChanged.
     */
    private List<MeetingInfo> meetings=new ArrayList<>();
    private View rootView;
    private SmartRefreshLayout refreshLayout;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The layout is inflated only on the first call. Later calls return the same cached view.
        if(rootView==null){
            rootView=inflater.inflate(R.layout.fragment_communicate_heart, container,false);
        }
        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The presenter hands itself to this fragment through onResult, and only that field holds
        // it. Until this line runs, presenter is null and loadData, refresh and load-more would
        // fail.
        new CommunicateHeartPresenter(this);

        // initDrawables looks up views in rootView, so it depends on onCreateView having already
        // run.
        initDrawables();
    }

    @Override
    public void loadData() {
        // Calls the presenter directly, so it assumes onActivityCreated has already set the
        // presenter.
        presenter.loadFirstPage();
    }

    @Override
    public void onResult(MeetingHeartContract.HeartPresenter data) {
        this.presenter=data;

    }

    private void initDrawables() {
        refreshLayout = rootView.findViewById(R.id.smart_refresh_layout);
        // This fragment's onRefresh handles the pull gesture.
        refreshLayout.setOnRefreshListener(this);
        recyclerView= rootView.findViewById(R.id.rv_heart);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        adapter=new CommunicateHeartAdapter(meetings);
        // When the list is scrolled to its end, the adapter calls this listener. The listener asks
        // for currentPage+1.
        adapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                presenter.loadNextPage();
            }
        },recyclerView);
        recyclerView.setAdapter(adapter);
        recyclerView.addOnItemTouchListener(new OnItemClickListener() {
            @Override
            public void onSimpleItemClick(BaseQuickAdapter adapter, View view, int position) {
                // The position indexes straight into meetings, the same list the adapter shows.
                MultiItemEntity multiItemEntity=meetings.get(position);
                int itemType=multiItemEntity.getItemType();
                // Rows of item type 0 do nothing on click. SchoolGroup reports type 0.
                if (itemType==0){//学校组，不点击
                    return;
                }
                if (multiItemEntity instanceof MeetingInfo){
                    MeetingInfo meeting= (MeetingInfo) multiItemEntity;
                    Bundle bundle=new Bundle();
                    // The key "meetingInfo" matches the one
                    // MeetingDetailPresenter.loadMeetingFromBundle reads.
                    bundle.putParcelable("meetingInfo",meeting);
                    UiHelper.startActivityWithBundle(getActivity(),CommunicateDetailActivity.class,bundle);
                }

            }
        });

    }

    @Override
    public void showFirstPage(List<MeetingInfo> meetings) {
       // Clearing first makes a first-page reply replace the rows, rather than add to them.
       this.meetings.clear();//清空重新展示
       this.meetings.addAll(meetings);
        adapter.notifyDataSetChanged();
        // Ending the load-more state lets a later scroll to the bottom request again.
        // finishRefresh stops the pull-to-refresh indicator.
        adapter.loadMoreComplete();
        refreshLayout.finishRefresh();//刷新结束
    }

    @Override
    public void appendPage(List<MeetingInfo> meetings) {
        // Appends to the end. Positions of the earlier rows do not change.
        this.meetings.addAll(meetings);
        adapter.notifyDataSetChanged();
        adapter.loadMoreComplete();
    }

    @Override
    public void showEmpty(boolean isShow) {
        refreshLayout.finishRefresh(); //无数据，也要结束刷新
        // isShow is not read, and the rows already shown are kept. loadMoreEnd marks the list as
        // having no more pages, so scrolling stops asking for more.
        adapter.loadMoreEnd();
    }



    @Override
    public void onRefresh(RefreshLayout refreshLayout) {
        // Same request as loadData. The reply is page 1, so showFirstPage replaces the list and
        // resets the presenter's page count.
        presenter.loadFirstPage();
    }
}
