/*
 * Shows a two-column grid of either recorded courses or live courses, with pull-to-refresh and
 * paged load-more. courseType picks the list: 0 means recorded courses and any other value means
 * live courses. loadData creates both adapters and calls requestData, which reads the saved token
 * and sends a JSON request for the current page. ApiService passes the result back as a Message to
 * courseHandler or liveHandler. Each handler either replaces the adapter data or appends to it,
 * depending on the loading-more flag, and then points the list field at the adapter's full data.
 * onRefresh and onLoadmore only move the page counters and flags before calling requestData, and
 * showState switches between the grid and the empty view.
 */
package com.elnorio.mengmutong.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnorio.mengmutong.R;
import com.elnorio.mengmutong.activity.GuidanceDetailsActivity;
import com.elnorio.mengmutong.adapter.BaseRecyclerAdapter;
import com.elnorio.mengmutong.adapter.SmartViewHolder;
import com.elnorio.mengmutong.bean.BaseBean;
import com.elnorio.mengmutong.bean.BeanLiveCourseListResult;
import com.elnorio.mengmutong.bean.BeanQualityCourseListResult;
import com.elnorio.mengmutong.bean.CourseBean;
import com.elnorio.mengmutong.bean.CourseLiveBean;
import com.elnorio.mengmutong.bean.PageBean;
import com.elnorio.mengmutong.bean.ResultCourseListBean;
import com.elnorio.mengmutong.bean.ResultLiveCourseListBean;
import com.elnorio.mengmutong.util.AppConstants;
import com.elnorio.mengmutong.util.JsonUtils;
import com.elnorio.mengmutong.util.SharedPreferenceHelper;
import com.elnorio.mengmutong.util.UiHelper;
import com.elnorio.mengmutong.listener.RecyclerViewClickListener;
import com.elnorio.mengmutong.net.ApiService;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadmoreListener;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 滚动刷新
 */

public class GuidanceSmartFragment extends BaseFragment implements OnRefreshListener/**刷新*/, OnRefreshLoadmoreListener /**加载*/
{
    private View rootView;
    private String tag = "GuidanceSmartFragment";
    private RecyclerView recyclerView;
    private SmartRefreshLayout refreshLayout;

    /**
     * Read from the arguments in onCreate. gradeType is passed into every request's PageBean, and
     * courseType picks the list type in each method that branches on it.
     */
    private int gradeType, courseType;
    private BaseRecyclerAdapter<CourseBean> courseAdapter;
    private BaseRecyclerAdapter<CourseLiveBean> liveAdapter;
    /**
     * 1-based page to request next: onRefresh resets it to 1 and onLoadmore increments it.
     * coursePages holds the total page count from the last response and limits load-more.
     */
    private int coursePageNo = 1;
    private int courseCount;
    private int coursePages;

    private int livePageNo = 1;
    private int liveCount;
    private int livePages;

    /**
     * Re-read from preferences on every requestData call.
     */
    private String token;
    private String courseRequestJson, liveRequestJson;
    private Intent courseIntent, liveIntent;

    /**
     * Starts empty and is replaced by each response's list, then by the adapter's full data. The
     * click listener reads positions from this list.
     */
    private List<CourseBean> courseList = new ArrayList<>();
    private List<CourseLiveBean> liveList = new ArrayList<>();
    private View emptyView;
    /**
     * Set by onLoadmore and cleared by onRefresh or when no pages are left. The handlers read it
     * to choose between appending and replacing.
     */
    private boolean courseLoadingMore = false, liveLoadingMore = false;

    private ImageView courseCoverView, liveCoverView;

    /**
     * Stores both types in the arguments so they survive fragment recreation; onCreate reads them
     * back.
     */
    public static GuidanceSmartFragment newInstance(int gradeType,int courseType)
    {
        GuidanceSmartFragment fragment = new GuidanceSmartFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("grade_type",gradeType);
        bundle.putInt("course_type",courseType);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Changes only the stored types; it does not request data or swap adapters itself.
     */
    public void updateTypes(int gradeType,int courseType)
    {
        this.gradeType = gradeType;
        this.courseType = courseType;
        saveArguments(gradeType,courseType);
    }

    /**
     * Writes into the existing arguments bundle. A fragment created without arguments keeps the
     * new values only in its fields.
     */
    private void saveArguments(int gradeType,int courseType)
    {
        Bundle bundle = getArguments();
        if(bundle != null)
        {
            bundle.putInt("grade_type",gradeType);
            bundle.putInt("course_type",courseType);
        }
    }

    /**
     * Missing keys read as 0, which selects the recorded course list.
     */
    private void initDrawables()
    {
        Bundle bundle = getArguments();
        if(bundle != null)
        {
            gradeType = bundle.getInt("grade_type");
            courseType = bundle.getInt("course_type");
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Read before onCreateView, so setupRecyclerView and requestData see the restored types.
        initDrawables();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        Log.d(tag,"onCreateView");
        // The inflated view is cached, so when this fragment comes back it reuses the old view and
        // list state instead of inflating again.
        if(rootView != null)
            return rootView;

        View rootView = inflater.inflate(R.layout.frg_guidancesmart, null, false);
        this.rootView = rootView;
        recyclerView = rootView.findViewById(R.id.rv_frgsmart);
        emptyView = rootView.findViewById(R.id.iv_null);
        refreshLayout = rootView.findViewById(R.id.refreshLayout);
        // The fragment itself handles both pull-to-refresh and load-more.
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setOnRefreshLoadmoreListener(this);
        return rootView;
    }

    @Override
    public void onViewCreated(View view,@Nullable Bundle savedInstanceState)
    {
        super.onViewCreated(view,savedInstanceState);
        Log.d(tag,"onViewCreated");
        // Runs every time the view is attached, including when the cached root view is returned.
        setupRecyclerView();
    }

    private void requestData()
    {
        // Falls back to an empty string if no token has been saved.
        token = SharedPreferenceHelper.getInstance().getString("token_key_value","");

        if(courseType == 0) {
            requestCourseList();
        } else {
            requestLiveList();
        }
    }

    private void setupRecyclerView()
    {
        // Two columns, scrolling vertically.
        GridLayoutManager layoutManager = new GridLayoutManager(getActivity(),2, GridLayoutManager.VERTICAL,false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setHasFixedSize(true);

        if(courseType == 0)
        {
            // When an adapter already exists from loadData, it is rebuilt here over the current
            // list and attached to the grid.
            if(courseList != null && courseAdapter != null) {
                setupCourseAdapter();
            }
            // Removing the listener first means a reused RecyclerView does not end up with it
            // twice when onViewCreated runs again.
            recyclerView.removeOnItemTouchListener(courseClickListener);
            recyclerView.addOnItemTouchListener(courseClickListener);
        } else {
            if(liveList != null && liveAdapter != null) {
                setupLiveAdapter();
            }
            recyclerView.removeOnItemTouchListener(liveClickListener);
            recyclerView.addOnItemTouchListener(liveClickListener);
        }
    }

    private void setupLiveAdapter()
    {
        // Each row is bound by bindLiveItem, and null entries are skipped.
        liveAdapter = new BaseRecyclerAdapter<CourseLiveBean>(liveList, R.layout.item_guidance)
        {
            @Override
            protected void onBindViewHolder(SmartViewHolder holder,CourseLiveBean model,int position)
            {
                if(model != null) {
                    bindLiveItem(holder,model);
                }
            }
        };
        recyclerView.setAdapter(liveAdapter);
    }

    private void setupCourseAdapter()
    {
        courseAdapter = new BaseRecyclerAdapter<CourseBean>(courseList, R.layout.item_guidance)
        {
            @Override
            protected void onBindViewHolder(SmartViewHolder holder,final CourseBean model,final int position)
            {
                if(model != null) {
                    bindCourseItem(holder,model);
                }
            }
        };
        recyclerView.setAdapter(courseAdapter);
    }

    /**
     * Fills in the title, the watcher count followed by its suffix string, the price and the
     * cover. Only an amount of exactly "0.00" shows the free string; "12.50", or "0", is shown as
     * it is.
     */
    private void bindLiveItem(SmartViewHolder holder,CourseLiveBean model)
    {
        holder.setText(R.id.tv_guidance_name,model.getTitle());
        holder.setText(R.id.tv_guidance_num,model.getCourse_members() + getString(R.string.num_watching));
        holder.setText(R.id.tv_guidance_price,model.getAmount().equals("0.00") ? getString(R.string.free) : model.getAmount());
        // The cover path is joined to AppConstants.areaDomain with File.separator, which is "/" on
        // Android. For example, a cover of a/b.jpg loads areaDomain + "/a/b.jpg".
        liveCoverPic = model.getCoverpic();
        liveCoverView = (ImageView) holder.findChild(R.id.iv_guidance_item);
        liveCoverView.setTag(liveCoverPic);
        if(liveCoverView.getTag().equals(liveCoverPic)) {
            holder.setImageUrl(R.id.iv_guidance_item, AppConstants.areaDomain + File.separator + liveCoverPic);
        }
    }

    /**
     * Each holds the cover path of the most recently bound row and is overwritten on every bind.
     */
    private String liveCoverPic,courseCoverPic;

    /**
     * Same binding as bindLiveItem, but it shows the study count with its own suffix string.
     */
    private void bindCourseItem(SmartViewHolder holder,CourseBean model)
    {
        holder.setText(R.id.tv_guidance_name,model.getTitle());
        holder.setText(R.id.tv_guidance_num,model.getCount_study() + getString(R.string.num_study));
        holder.setText(R.id.tv_guidance_price,model.getAmount().equals("0.00") ? getString(R.string.free) : model.getAmount());
        courseCoverPic = model.getCoverpic();
        courseCoverView = (ImageView) holder.findChild(R.id.iv_guidance_item);
        courseCoverView.setTag(courseCoverPic);
        if(courseCoverView.getTag().equals(courseCoverPic)) {
            holder.setImageUrl(R.id.iv_guidance_item, AppConstants.areaDomain + File.separator + courseCoverPic);
        }
    }

    /**
     * Opens the detail screen for the tapped course. The position indexes courseList, which the
     * handler keeps pointed at the adapter's full data; long clicks do nothing.
     */
    private RecyclerViewClickListener courseClickListener = new RecyclerViewClickListener(getActivity(), new RecyclerViewClickListener.ItemClickCallback()
    {
        @Override
        public void onItemClick(View view, int position)
        {
            openCourseDetail(courseList.get(position));
        }

        @Override
        public void onItemLongClick(View view, int position)
        {

        }
    });

    private RecyclerViewClickListener liveClickListener = new RecyclerViewClickListener(getActivity(), new RecyclerViewClickListener.ItemClickCallback()
    {
        @Override
        public void onItemClick(View view, int position)
        {
            openLiveDetail(liveList.get(position));
        }

        @Override
        public void onItemLongClick(View view, int position)
        {

        }
    });


    /**
     * Drops any results already queued on either handler so they are not applied while the
     * fragment is paused. Messages sent after this point are still handled.
     */
    @Override
    public void onPause()
    {
        super.onPause();
        courseHandler.removeCallbacksAndMessages(null);
        liveHandler.removeCallbacksAndMessages(null);
    }

    /**
     * what 0 carries the parsed result in obj, and what 1 only logs obj. A null result, a null
     * result body or an empty list all show the empty view with the same message.
     */
    @SuppressLint("HandlerLeak")
    private Handler courseHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            super.handleMessage(msg);
            switch (msg.what)
            {
                case 0:
                    BeanQualityCourseListResult courseListResult = (BeanQualityCourseListResult)msg.obj;
                    if(courseListResult == null)
                    {
                        showState(false,"\u65e0\u8bfe\u7a0b\u4fe1\u606f");
                        return;
                    }
                    ResultCourseListBean resultBean = courseListResult.getResult();
                    if(resultBean == null)
                    {
                        showState(false,"\u65e0\u8bfe\u7a0b\u4fe1\u606f");
                        return;
                    }
                    // The total page count sets the upper limit for onLoadmore.
                    coursePages = resultBean.getTotal_page();
                    // A count that is not numeric is caught and logged, which leaves courseCount
                    // at its previous value.
                    try {
                        if(!TextUtils.isEmpty(resultBean.getCount())) {
                            courseCount = Integer.valueOf(resultBean.getCount());
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // The raw page from the response, used only until the merge below.
                    courseList = resultBean.getList();
                    if(courseList.size() > 0)
                    {
                        showState(true,"");
                        // During load-more the new page goes after the existing rows. After a
                        // refresh or the first load it replaces them.
                        if(courseLoadingMore) {
                            courseAdapter.appendData(courseList);
                            // courseList still holds only the new page here, so the scroll goes to
                            // the first appended item of the merged data.
                            recyclerView.scrollToPosition(courseAdapter.getData().size() - courseList.size());
                        } else {
                            courseAdapter.setData(courseList);
                        }
                        // Points courseList at the adapter's whole data. For example, after two
                        // pages of 10, a click at position 12 reads the third item of page two.
                        courseList = courseAdapter.getData();
                        // Re-attaching makes this adapter the one shown even if setupRecyclerView
                        // never attached it.
                        recyclerView.setAdapter(courseAdapter);
                    } else {
                        // An empty page, including an empty load-more page, switches to the empty
                        // view.
                        showState(false,"\u65e0\u8bfe\u7a0b\u4fe1\u606f");
                    }
                    break;
                case 1:
                    Log.d(tag,msg.obj +"");
                    break;
            }
        }
    };

    @SuppressLint("HandlerLeak")
    private Handler liveHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            super.handleMessage(msg);
            switch (msg.what)
            {
                case 0:
                    BeanLiveCourseListResult liveListResult = (BeanLiveCourseListResult)msg.obj;
                    if(liveListResult == null)
                    {
                        showState(false,"\u65e0\u8bfe\u7a0b\u4fe1\u606f");
                        return;
                    }
                    ResultLiveCourseListBean liveResultBean = liveListResult.getResult();
                    if(liveResultBean == null)
                    {
                        showState(false,"\u65e0\u8bfe\u7a0b\u4fe1\u606f");
                        return;
                    }
                    livePages = liveResultBean.getTotal_page();
                    // An empty count is parsed as "0".
                    liveCount = Integer.valueOf(TextUtils.isEmpty(liveResultBean.getCount()) ? "0" : liveResultBean.getCount());
                    liveList = liveResultBean.getList();

                    if(liveList.size() > 0)
                    {
                        showState(true,"");
                        if(liveLoadingMore) {
                            liveAdapter.appendData(liveList);
                            recyclerView.scrollToPosition(liveAdapter.getData().size() - liveList.size());
                        } else {
                            liveAdapter.setData(liveList);
                        }
                        liveList = liveAdapter.getData();
                        recyclerView.setAdapter(liveAdapter);
                        Log.d(tag,msg.obj +"");
                    } else {
                        showState(false,"\u65e0\u8bfe\u7a0b\u4fe1\u606f");
                    }
                    break;
                case 1:
                    Log.d(tag,msg.obj +"");
                    break;
            }
        }
    };


    /**
     * Reuses one Intent and overwrites its extras on every tap. is_live 0 marks a recorded course,
     * while openLiveDetail sends 1 with the same courseid and coursetitle keys.
     */
    private void openCourseDetail(CourseBean model)
    {
        if(courseIntent == null) {
            courseIntent = new Intent(getActivity(),GuidanceDetailsActivity.class);
        }
        courseIntent.putExtra("courseid",model.getCourseid());
        courseIntent.putExtra("is_live",0);
        courseIntent.putExtra("coursetitle",model.getTitle());
        Log.e("daoxue","startDetail: courseid="+model.getCourseid());
        startActivity(courseIntent);
    }

    private void openLiveDetail(CourseLiveBean model)
    {
        if(liveIntent == null) {
            liveIntent = new Intent(getActivity(),GuidanceDetailsActivity.class);
        }
        liveIntent.putExtra("courseid",model.getCourseid());
        liveIntent.putExtra("is_live",1);
        liveIntent.putExtra("coursetitle",model.getTitle());
        startActivity(liveIntent);
    }

    /**
     * Only the list selected by courseType goes back to page 1 and to replace mode.
     * finishRefresh(1000) closes the header after a fixed delay rather than when the response
     * arrives. resetNoMoreData turns load-more back on after an earlier no-more state.
     */
    @Override
    public void onRefresh(RefreshLayout refreshLayout)
    {
        if(courseType == 0) {
            courseLoadingMore = false;
            coursePageNo = 1;
        } else {
            liveLoadingMore = false;
            livePageNo = 1;
        }
        requestData();
        refreshLayout.finishRefresh(1000);
        refreshLayout.resetNoMoreData();
    }

    /**
     * Worked example: with coursePages 3 and coursePageNo 1, load-more requests pages 2 and then
     * 3. The next attempt raises the counter to 4, which is over 3, so the footer shows no more
     * data. With 0 or 1 total pages nothing is ever requested, and a courseType other than 0 or 1
     * leaves the footer untouched.
     */
    @Override
    public void onLoadmore(RefreshLayout refreshLayout)
    {
        switch (courseType)
        {
            case 0:
                if(coursePages <= 1)
                {
                    courseLoadingMore = false;
                    refreshLayout.finishLoadmoreWithNoMoreData();
                }
                else
                {
                    // The counter goes up before the limit check, so it stays past the last page
                    // until onRefresh resets it.
                    coursePageNo++;
                    Log.d(tag,"pageNo===="+coursePageNo+"===pages=="+coursePages);
                    if(coursePageNo > coursePages)
                    {
                        courseLoadingMore = false;
                        refreshLayout.finishLoadmoreWithNoMoreData();
                    }
                    else
                    {
                        courseLoadingMore = true;
                        requestData();
                        // Closes the footer after 1000 ms, no matter when the response arrives.
                        refreshLayout.finishLoadmore(1000);
                    }
                }
                break;

            case 1:
                if(livePages <= 1)
                {
                    liveLoadingMore = false;
                    refreshLayout.finishLoadmoreWithNoMoreData();
                }
                else
                {
                    livePageNo++;
                    Log.d(tag,"live_pageNo===="+livePageNo+"===live_pages=="+livePages);
                    if(livePageNo > livePages)
                    {
                        liveLoadingMore = false;
                        refreshLayout.finishLoadmoreWithNoMoreData();
                    }
                    else
                    {
                        liveLoadingMore = true;
                        requestData();
                        refreshLayout.finishLoadmore(1000);
                    }
                }
                break;
        }
    }


    //请求课程列表 -> 精品课程
    private void requestCourseList()
    {
        // Requests page coursePageNo with 10 items per page and the grade type, under the method
        // name Course.qualityCourses, serialized by JsonUtils. The response arrives on
        // courseHandler.
        Log.d(tag,"pageNo=="+ coursePageNo + "===grade=="+gradeType);
        PageBean pageBean = new PageBean(coursePageNo,10,"",gradeType,0);
        BaseBean baseBean = new BaseBean("Course.qualityCourses",token,pageBean);
        courseRequestJson = JsonUtils.getInstance().toJson(baseBean);

        // With no network, the empty view shows the same literal that showState compares against
        // to choose errorDrawable.
        if(UiHelper.isNetworkAvailable(getActivity()))
        {
            // Shows the grid before sending so an earlier empty state is cleared.
            showState(true,"");
            ApiService.getInstance().getQualityCourseList(courseRequestJson, courseHandler);
        }
        else
        {
            showState(false,"\u65e0\u7f51\u7edc");
        }
    }

    //请求课程列表 -> 直播课程
    private void requestLiveList()
    {
        // Same as requestCourseList, but for livePageNo and Course.liveCourses, with the reply
        // going to liveHandler.
        PageBean pageBean = new PageBean(livePageNo,10,"",gradeType,0);
        BaseBean baseBean = new BaseBean("Course.liveCourses",token,pageBean);
        liveRequestJson = JsonUtils.getInstance().toJson(baseBean);

        if(UiHelper.isNetworkAvailable(getActivity()))
        {
            showState(true,"");
            ApiService.getInstance().getLiveCourseList(liveRequestJson, liveHandler);
        }
        else
        {
            showState(false,"\u65e0\u7f51\u7edc");
        }
    }

    /**
     * true shows the grid and hides the empty view. false does the reverse and writes the message
     * into the empty view, which the casts require to be a TextView.
     */
    private void showState(boolean isShowData,String message)
    {
        recyclerView.setVisibility(isShowData ? View.VISIBLE : View.GONE);
        emptyView.setVisibility(isShowData ? View.GONE : View.VISIBLE);
        if(!isShowData)
        {
            ((TextView)emptyView).setText(message);

            // Only the exact literal that the request methods pass when there is no network gets
            // errorDrawable; every other message gets defaultDrawable.
            if(message.equals("\u65e0\u7f51\u7edc"))
                ((TextView)emptyView).setCompoundDrawables(null,errorDrawable,null,null);
            else
                ((TextView)emptyView).setCompoundDrawables(null,defaultDrawable,null,null);
        }
    }

    /**
     * Builds each adapter only once, over the current list, with the same binding as
     * bindCourseItem and bindLiveItem. It does not attach them; the handlers attach the right one
     * when data arrives. It then requests data for the current courseType.
     */
    @Override
    public void loadData()
    {
        Log.d(tag,"loadNetData");
        if(courseAdapter == null)
        {
            courseAdapter = new BaseRecyclerAdapter<CourseBean>(courseList, R.layout.item_guidance)
            {
                @Override
                protected void onBindViewHolder(SmartViewHolder holder,final CourseBean model,final int position)
                {
                    if(model != null)
                    {
                        holder.setText(R.id.tv_guidance_name,model.getTitle());
                        holder.setText(R.id.tv_guidance_num,model.getCount_study() + getString(R.string.num_study));
                        holder.setText(R.id.tv_guidance_price,model.getAmount().equals("0.00") ? getString(R.string.free) : model.getAmount());
                        courseCoverPic = model.getCoverpic();
                        courseCoverView = (ImageView) holder.findChild(R.id.iv_guidance_item);
                        courseCoverView.setTag(courseCoverPic);
                        if(courseCoverView.getTag().equals(courseCoverPic)) {
                            holder.setImageUrl(R.id.iv_guidance_item, AppConstants.areaDomain + File.separator + courseCoverPic);
                        }
                    }
                }
            };
        }

        if(liveAdapter == null)
        {
            liveAdapter = new BaseRecyclerAdapter<CourseLiveBean>(liveList, R.layout.item_guidance)
            {
                @Override
                protected void onBindViewHolder(SmartViewHolder holder,CourseLiveBean model,int position)
                {
                    if(model != null)
                    {
                        holder.setText(R.id.tv_guidance_name,model.getTitle());
                        holder.setText(R.id.tv_guidance_num,model.getCourse_members() + getString(R.string.num_watching));
                        holder.setText(R.id.tv_guidance_price,model.getAmount().equals("0.00") ? getString(R.string.free) : model.getAmount());
                        liveCoverPic = model.getCoverpic();
                        liveCoverView = (ImageView) holder.findChild(R.id.iv_guidance_item);
                        liveCoverView.setTag(liveCoverPic);
                        if(liveCoverView.getTag().equals(liveCoverPic)) {
                            holder.setImageUrl(R.id.iv_guidance_item, AppConstants.areaDomain + File.separator + liveCoverPic);
                        }
                    }
                }
            };
        }

        requestData();
    }
}
