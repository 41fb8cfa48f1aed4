/*
 * Shows a paged homework list filtered by student, status and subject, with a rotating banner and
 * an unread badge for homework notices. Each ApiService call is given the shared handler, and the
 * handler's branch for a message's what code updates the lists, the paging state and the views.
 * Filter taps open one of three SelectPopupWindows built with that same handler. A 2019 message
 * naming the select type and the row stores the new filter and calls autoRefresh, which runs
 * onRefresh and reloads page one. Pull-down, resume and filter changes start again from page one
 * with a cleared list, while pull-up asks for the next page up to lastPage.
 */
package com.elnorio.mengmutong.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnorio.mengmutong.MengMuApp;
import com.elnorio.mengmutong.R;
import com.elnorio.mengmutong.activity.HomeworkDetailActivity;
import com.elnorio.mengmutong.activity.HomeworkMsgActivity;
import com.elnorio.mengmutong.activity.HomeworkSubmitActivity;
import com.elnorio.mengmutong.activity.IndexActivity;
import com.elnorio.mengmutong.adapter.HomeworkHomeAdapter;
import com.elnorio.mengmutong.listener.ItemClickListener;
import com.elnorio.mengmutong.bean.BindChildMsgInfo;
import com.elnorio.mengmutong.bean.ChildListChildrenInfo;
import com.elnorio.mengmutong.bean.ChildListResultInfo;
import com.elnorio.mengmutong.bean.HomeworkInfo;
import com.elnorio.mengmutong.bean.HomeworkListResult;
import com.elnorio.mengmutong.bean.HomeworkListResultData;
import com.elnorio.mengmutong.bean.HomeworkTopMsgData;
import com.elnorio.mengmutong.bean.HomeworkTopMsgInfo;
import com.elnorio.mengmutong.bean.HomeworkTopMsgResult;
import com.elnorio.mengmutong.bean.ResponseInfo;
import com.elnorio.mengmutong.bean.SubjectInfo;
import com.elnorio.mengmutong.bean.SubjectResult;
import com.elnorio.mengmutong.util.UiHelper;
import com.elnorio.mengmutong.net.ApiService;
import com.elnorio.mengmutong.widgets.SelectPopupWindow;
import com.elnorio.mengmutong.widgets.textbanner.ITextBannerItemClickListener;
import com.elnorio.mengmutong.widgets.textbanner.TextBannerView;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadmoreListener;

import java.util.ArrayList;
import java.util.List;

public class HomeworkFragment extends Fragment implements View.OnClickListener, OnRefreshListener,
        OnRefreshLoadmoreListener{

    private View rootView;
    private SmartRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private RelativeLayout emptyLayout;
    private RelativeLayout nameSelectLayout;
    private RelativeLayout statusSelectLayout;
    private RelativeLayout subjectSelectLayout;
    private TextView nameSelectText;
    private TextView statusSelectText;
    private TextView subjectSelectText;
    private HomeworkHomeAdapter homeworkAdapter;
    /**
     * This list object is handed to HomeworkHomeAdapter in initViews, so it is only ever cleared
     * or appended in place and then followed by notifyDataSetChanged. Replacing the reference
     * would leave the adapter showing the old list.
     */
    private List<HomeworkInfo> homeworkList = new ArrayList<>();
    /**
     * Filled from the global bound-child list or from the 133 reply. Row 0 is always a synthetic
     * entry with id 0, so popup positions map directly onto this list.
     */
    private List<BindChildMsgInfo> childList = new ArrayList<>();
    private List<String> statusList = new ArrayList<>();
    /**
     * Cached after the first successful 135 reply, with an id-0 entry at row 0. The subject
     * selector calls the server only while this list is empty.
     */
    private List<SubjectInfo> subjectList = new ArrayList<>();
    private IndexActivity indexActivity;
    private SelectPopupWindow namePopup;    //name选择框
    private SelectPopupWindow statusPopup;  //status选择框
    private SelectPopupWindow subjectPopup;    //subject选择框
    private View topLine;
    private ImageView notifyImage;
    /**
     * Position in statusList and not a server id. It starts at 0, which is the first, catch-all
     * entry, and is sent to getHomeworkList as it stands.
     */
    private int statusIndex;    //选择状态索引
    /**
     * 0 means no subject filter. It matches the id of the synthetic row 0 and drives
     * setSelectedColor.
     */
    private int subjectId;    //选择科目的id
    /**
     * 0 means no student filter, with the same convention as subjectId.
     */
    private int studentId;  //选择学生的id

    private int currentPage = 1;      //当前页数
    /**
     * Copied from the last successful list reply. onLoadmore compares the incremented page against
     * it, so it stays 0 until the first reply arrives.
     */
    private int lastPage;       //总页数
    /**
     * Tells the list reply and failure branches whether to finish the pull-up or the pull-down
     * animation. In the failure case it also tells them whether to roll back currentPage.
     */
    private boolean loadingMore = false;    //是否是上拉加载

    //作业通知
    private TextBannerView bannerView;
    private RelativeLayout textBannerLayout;
    private ImageView textBannerImage;
    private TextView notifyCountText;

    /**
     * Every reply from ApiService and every selection message lands here on the main thread.
     * Branches are picked by msg.what, and each branch casts msg.obj to the type that reply
     * carries.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // arg1 holds the select type (1, 2 or 3, the values passed to the popups by the toggle
            // methods) and obj holds the boxed row position.
            if (msg.what == 2019) {  //选择栏点击
                int selectType = msg.arg1;
                int position = (int) msg.obj;
                resetSelectArrows();
                // All three popup references are cleared so that the next tap on any selector
                // creates a fresh popup. A stale non-null field would make the toggle method
                // dismiss instead of open.
                namePopup = null;
                statusPopup = null;
                subjectPopup = null;
                switch (selectType) {
                    case 1: //学生
                        BindChildMsgInfo bindChildInfo = childList.get(position);
                        studentId = bindChildInfo.getStudentid();
                        setSelectedColor(nameSelectText, studentId);
                        if (!TextUtils.isEmpty(bindChildInfo.getStudentname())) {
                            // Row 0 carries id 0, so choosing it puts back the generic label
                            // instead of the entry's own name. For example, picking row 2 with
                            // studentid 57 shows that child's name in theme colour.
                            if (studentId == 0) {
                                nameSelectText.setText("学生");
                            } else {
                                nameSelectText.setText(bindChildInfo.getStudentname());
                            }
                        } else {
                            nameSelectText.setText("");
                        }
                        // autoRefresh ends in onRefresh, which clears the list and requests page
                        // one with the new studentId.
                        refreshLayout.autoRefresh();    //刷新数据
                        break;
                    case 2: //作业状态
                        String status = statusList.get(position);
                        // The status filter is the row index itself. For example, picking the
                        // third row sends statusIndex 2 to the server.
                        statusIndex = position;
                        setSelectedColor(statusSelectText, statusIndex);
                        statusSelectText.setText(status);
                        refreshLayout.autoRefresh();    //刷新数据
                        break;
                    case 3: //科目
                        SubjectInfo subjectInfo = subjectList.get(position);
                        subjectId = subjectInfo.getId();
                        setSelectedColor(subjectSelectText, subjectId);
                        if (!TextUtils.isEmpty(subjectInfo.getName())) {
                            // Same rule as the student branch: the id-0 row restores the default
                            // label and black text.
                            if (subjectId == 0) {
                                subjectSelectText.setText("科目");
                            } else {
                                subjectSelectText.setText(subjectInfo.getName());
                            }
                        } else {
                            subjectSelectText.setText("");
                        }
                        refreshLayout.autoRefresh();    //刷新数据
                        break;
                }
            } else if (msg.what == 131) {    //作业获取成功
                // Only the animation that started this request is finished, and loadingMore tells
                // the two apart.
                if (loadingMore) {  //加载更多
                    refreshLayout.finishLoadmore();
                } else {
                    refreshLayout.finishRefresh();
                }
                HomeworkListResult result = (HomeworkListResult) msg.obj;
                if (result != null && result.getErrorCode() == 0) {
                    HomeworkListResultData data = result.getResult();
                    if (data == null) { //结果为空
                        showEmpty();
                    } else {
                        // The server's page numbers overwrite the local counters, so later
                        // pull-ups continue from what the server reports.
                        currentPage = data.getCurrent_page();
                        lastPage = data.getLast_page();
                        List<HomeworkInfo> orderInfoList = data.getData();
                        // New rows are appended, so on a pull-up they follow the pages already
                        // shown. A pull-down cleared the list beforehand, so there they start a
                        // new list.
                        if (orderInfoList != null && orderInfoList.size() > 0) {
                            homeworkList.addAll(orderInfoList);
                            homeworkAdapter.notifyDataSetChanged();
                            showContent();
                        } else {
                            showEmpty();
                        }
                    }
                } else {    //作业获取失败
                    showEmpty();
                }
            } else if (msg.what == 132) {     //作业获取失败
                // On a failed pull-up, currentPage-- undoes the increment from onLoadmore. For
                // example, a failed request for page 3 leaves currentPage at 2, so the next
                // pull-up asks for page 3 again.
                if (loadingMore) {  //加载更多
                    refreshLayout.finishLoadmore();
                    currentPage--;
                } else {
                    refreshLayout.finishRefresh();
                }
                String errorMsg = (String) msg.obj;
                if (!TextUtils.isEmpty(errorMsg)) {
                    UiHelper.showToastOnce(getActivity(), errorMsg);
                }
                // Rows already on screen stay visible after a failed load. The empty view appears
                // only when nothing has been loaded.
                if (homeworkList.isEmpty()) {
                    showEmpty();
                }
            } else if (msg.what == 133) {    //获取孩子列表成功
                // The loading dialog was shown by onClick before loadChildren, and it is closed on
                // every reply path.
                indexActivity.dismissLoadDialog();
                ChildListResultInfo result = (ChildListResultInfo) msg.obj;
                if (result == null) {
                    UiHelper.showToastOnce(getActivity(), "结果不存在!");
                } else {
                    if (result.getErrorCode() == 0) {
                        ChildListChildrenInfo childListResult = result.getResult();
                        if (childListResult != null) {
                            // This local name hides the field, which is why the field is reached
                            // through HomeworkFragment.this below.
                            List<BindChildMsgInfo> childList = childListResult.getChildren();
                            if (childList != null) {
                                HomeworkFragment.this.childList.clear();
                                HomeworkFragment.this.childList.addAll(childList);
                                // The id-0 row is inserted at the front after the server children,
                                // matching the list built in onClick from the global data.
                                HomeworkFragment.this.childList.add(0, new BindChildMsgInfo(0, "全部", "", ""));
                                // The popup opens only once data exists, so a tap that needed a
                                // fetch opens the selector when the reply arrives.
                                toggleNamePopup(topLine, 1);
                            } else {
                                UiHelper.showToastOnce(getActivity(), "还没有绑定的孩子!");
                            }
                        } else {
                            UiHelper.showToastOnce(getActivity(), "结果不存在!");
                        }
                    } else {
                        String errorMessage = result.getErrorMessage();
                        if (errorMessage != null) {
                            UiHelper.showToastOnce(getActivity(), errorMessage);
                        }
                    }
                }
            } else if (msg.what == 134) {    //获取孩子列表失败
                handleError((String) msg.obj);
            } else if (msg.what == 135) { //获取科目列表成功
                indexActivity.dismissLoadDialog();
                SubjectResult result = (SubjectResult) msg.obj;
                if (result != null && result.getErrorCode() == 0) {
                    List<SubjectInfo> list = result.getResult();
                    if (list != null && list.size() > 0) {
                        subjectList.clear();
                        subjectList.addAll(list);
                        // As with children, an id-0 row is prepended so that row 0 means no
                        // subject filter.
                        subjectList.add(0, new SubjectInfo(0, "全部"));
                        toggleSubjectPopup(topLine, 3);
                    } else {
                        UiHelper.showToastOnce(getActivity(), "查询结果为空!");
                    }
                } else {
                    UiHelper.showToastOnce(getActivity(), "查询失败!");
                }
            } else if (msg.what == 136) {  //获取科目列表失败
                handleError((String) msg.obj);
            } else if (msg.what == 156) { //获取作业通知信息成功
                HomeworkTopMsgResult result = (HomeworkTopMsgResult) msg.obj;
                // A failed or empty notice reply changes nothing, so the badge and banner keep
                // their last state.
                if (result != null && result.getErrorCode() == 0) {
                    HomeworkTopMsgData topMsgData = result.getResult();
                    if (topMsgData != null) {
                        int count = topMsgData.getMessage_count();
                        updateBadge(notifyCountText, count);
                        List<HomeworkTopMsgInfo> homeworkTopMsgInfoList = topMsgData.getData();
                        // The banner row is shown only while there are notices to rotate. An empty
                        // list hides it.
                        if (homeworkTopMsgInfoList != null && homeworkTopMsgInfoList.size() > 0) {
                            textBannerLayout.setVisibility(View.VISIBLE);
                            bannerView.setDatas(homeworkTopMsgInfoList);
                        } else {
                            textBannerLayout.setVisibility(View.GONE);
                        }
                    }
                }
            } else if (msg.what == 158) { //删除作业通知成功
                ResponseInfo result = (ResponseInfo) msg.obj;
                if (result != null && result.getErrorCode() == 0) {
                    // A successful delete only hides the banner locally. The badge count is left
                    // as it was until the next notice reply.
                    textBannerLayout.setVisibility(View.GONE);
                } else {
                    UiHelper.showToastOnce(getActivity(), "删除失败!");
                }
            } else if (msg.what == 159) {   //删除作业通知失败
                handleError((String) msg.obj);
            }
        }
    };


    /**
     * 提示错误信息并关闭加载框
     */
    private void handleError(String message) {
        if (!TextUtils.isEmpty(message)) {
            UiHelper.showToastOnce(getActivity(), message);
        }
        indexActivity.dismissLoadDialog();
    }

    /**
     * 更改未读标志数量
     *
     * @param num
     */
    private void updateBadge(TextView notifyTextView, int num) {
        // Counts of 100 or more are capped for display. For example, 5 shows "5", 150 shows "99+",
        // and 0 or a negative count hides the badge.
        if (num > 0) {
            notifyTextView.setVisibility(View.VISIBLE);
            if (num < 100) {
                notifyTextView.setText(String.valueOf(num));
            } else {
                notifyTextView.setText("99+");
            }
        } else {
            notifyTextView.setVisibility(View.GONE);
        }
    }

    /**
     * Opens the detail screen for a tapped row, passing its id under the key "id". A row whose id
     * is 0 only shows an error toast.
     */
    private ItemClickListener itemClickListener = new ItemClickListener() {
        @Override
        public void onItemClick(View v, int position) {
            HomeworkInfo homeworkInfo = homeworkList.get(position);
            if (homeworkInfo.getId() == 0) {
                UiHelper.showToastOnce(getActivity(), "作业详情错误!");
            } else {
                //打开作业详情页面
                Bundle bundle = new Bundle();
                bundle.putInt("id", homeworkInfo.getId());
                UiHelper.startActivityWithBundle(getActivity(), HomeworkDetailActivity.class, bundle);
            }
        }
    };

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast requires the host to be IndexActivity, otherwise attaching throws
        // ClassCastException. The reference is used for the loading dialog calls.
        indexActivity = (IndexActivity) context;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The inflated view is kept across view recreation, so the same tree and its child views
        // are reused. initViews still runs again from onActivityCreated.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_homework, container, false);
        }
        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // This runs after onCreateView, so rootView is set before any findViewById call here.
        initViews();
    }

    @Override
    public void onResume() {
        super.onResume();
        bannerView.startViewAnimator();
        // Each resume refetches the notices and reloads page one from scratch. The list is cleared
        // first so that the reply does not append to rows from before.
        ApiService.getInstance().getHomeworkNotice(handler);
        //刷新列表
        homeworkList.clear();
        homeworkAdapter.notifyDataSetChanged();
        currentPage = 1;
        loadHomeworkList();
    }

    @Override
    public void onStop() {
        super.onStop();
        // The banner animation runs only between onResume and onStop.
        bannerView.stopViewAnimator();
    }

    private void initViews() {
        bannerView = (TextBannerView) rootView.findViewById(R.id.homework_banner_view);
        refreshLayout = (SmartRefreshLayout) rootView.findViewById(R.id.homework_smart_refresh_layout);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.homework_recycler_view);
        emptyLayout = (RelativeLayout) rootView.findViewById(R.id.empty_rl);
        nameSelectLayout = (RelativeLayout) rootView.findViewById(R.id.homework_name_select_rl);
        statusSelectLayout = (RelativeLayout) rootView.findViewById(R.id.homework_status_select_rl);
        subjectSelectLayout = (RelativeLayout) rootView.findViewById(R.id.homework_subject_select_rl);
        nameSelectText = (TextView) rootView.findViewById(R.id.homework_name_select_tv);
        statusSelectText = (TextView) rootView.findViewById(R.id.homework_status_select_tv);
        subjectSelectText = (TextView) rootView.findViewById(R.id.homework_subject_select_tv);
        topLine = rootView.findViewById(R.id.homework_top_line);
        notifyImage = (ImageView) rootView.findViewById(R.id.homework_top_notify_img);
        textBannerLayout = (RelativeLayout) rootView.findViewById(R.id.textbanner_rl);
        textBannerImage = (ImageView) rootView.findViewById(R.id.textbanner_iv);
        notifyCountText = (TextView) rootView.findViewById(R.id.homework_top_notify_num_tv);

        // The adapter shares homeworkList and itemClickListener, so list changes and taps use the
        // same data.
        homeworkAdapter = new HomeworkHomeAdapter(getActivity(), homeworkList, itemClickListener);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(homeworkAdapter);
        //首次进入显示无结果
        showEmpty();
        refreshLayout.setDisableContentWhenRefresh(true);   //开启刷新界面上锁

        // Listeners are attached only after every view has been looked up, because onClick and the
        // refresh callbacks use those fields.
        initListeners();

        //banner初始化
        bannerView.setItemOnClickListener(bannerClickListener);
    }

    private void initListeners() {
        nameSelectLayout.setOnClickListener(this);
        statusSelectLayout.setOnClickListener(this);
        subjectSelectLayout.setOnClickListener(this);
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setOnRefreshLoadmoreListener(this);
        notifyImage.setOnClickListener(this);
        textBannerImage.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.homework_name_select_rl:  //选择学生
                // The application-wide bound-child list is preferred when it has entries.
                // childList is then rebuilt with the id-0 row in front.
                List<BindChildMsgInfo> myBindChildList = MengMuApp.getInstance().getBindChildList();
                if (myBindChildList != null && myBindChildList.size() > 0) {
                    //从全局变量中获取绑定的孩子信息
                    childList.clear();
                    childList.addAll(myBindChildList);
                    childList.add(0, new BindChildMsgInfo(0, "全部", "", ""));
                }
                // The server is asked for the children only when neither the global data nor an
                // earlier reply has filled childList. The 133 branch then opens the popup.
                if (childList == null || childList.size() <= 0) {
                    //重新加载
                    indexActivity.showLoadDialog("加载中...");
                    loadChildren();
                } else {
                    toggleNamePopup(topLine, 1);
                }
                break;
            case R.id.homework_status_select_rl:   //选择作业状态
                // The status choices are fixed and built once, on the first tap.
                if (statusList == null || statusList.size() <= 0) {
                    initStatusList();
                }
                toggleStatusPopup(topLine, 2);
                break;
            case R.id.homework_subject_select_rl:   //选择科目
                if (subjectList != null && subjectList.size() > 0) {
                    //从列表中直接获取
                    toggleSubjectPopup(topLine, 3);
                } else {
                    //重新加载
                    indexActivity.showLoadDialog("加载中...");
                    loadSubjects();
                }
                break;
            case R.id.homework_top_notify_img: //跳转作业通知页面
                UiHelper.startActivity(getActivity(), HomeworkMsgActivity.class);
                break;
            case R.id.textbanner_iv:    //删除作业通知
                // The result arrives as a 158 or 159 message. The banner is hidden only on
                // success.
                ApiService.getInstance().deleteHomeworkNotice(handler);
                break;
        }
    }

    /**
     * 下拉刷新
     *
     * @param refreshLayout
     */
    @Override
    public void onRefresh(RefreshLayout refreshLayout) {
        loadingMore = false;    //非加载更多
        //列表清空
        homeworkList.clear();
        homeworkAdapter.notifyDataSetChanged();
        //重置参数
        currentPage = 1;  //初始化当前页
        // This clears any earlier no-more-data state, so pull-up works again after a filter change
        // or refresh.
        refreshLayout.resetNoMoreData();    //重置加载状态
        loadHomeworkList();
    }

    /**
     * 上拉加载更多
     *
     * @param refreshLayout
     */
    @Override
    public void onLoadmore(RefreshLayout refreshLayout) {
        // The flag is set before the request so that the reply branch finishes the pull-up
        // animation.
        loadingMore = true; //加载更多
        //页数递增
        currentPage++;
        Log.e("s", "onLoadmore: page = " + currentPage + " ,totalPage = " + lastPage);
        // For example, with lastPage 3 a pull-up from page 3 makes currentPage 4. No request is
        // sent, and the layout stops offering load-more until resetNoMoreData in onRefresh.
        if (currentPage <= lastPage) {
            loadHomeworkList();
        } else {
            refreshLayout.finishLoadmoreWithNoMoreData();//将不会再次触发加载更多事件
        }
    }

    /**
     * 获取作业列表
     */
    private void loadHomeworkList() {
        // All four filter values go with every request. Values of 0 come from the synthetic rows
        // or from the initial field values.
        ApiService.getInstance().getHomeworkList(currentPage, studentId, statusIndex, subjectId, handler);
    }

    /**
     * 获取作业科目列表
     */
    private void loadSubjects() {
        ApiService.getInstance().getHomeworkSubjects(handler);
    }

    /**
     * 初始化状态列表
     */
    private void initStatusList() {
        statusList.add("全部");
        statusList.add("未提交");
        statusList.add("已提交");
    }

    /**
     * 获取小孩列表
     */
    private void loadChildren() {
        ApiService.getInstance().getMyChildrenList(handler);
    }

    /**
     * 切换name弹出框和状态（监听）
     */
    private void toggleNamePopup(View anchorParent, int selectType) {
        if (statusPopup != null) {
            if (statusPopup.isShowing()) {
                statusPopup.dismiss();
            }
            statusPopup = null;
        }
        if (subjectPopup != null) {
            if (subjectPopup.isShowing()) {
                subjectPopup.dismiss();
            }
            subjectPopup = null;
        }

        if (namePopup != null) {
            if (namePopup.isShowing()) {
                namePopup.dismiss();
            }
            namePopup = null;
            // Closing turns this selector's arrow back down. setArrowState also resets the other
            // two arrows.
            setArrowState(selectType, false);
        } else {
            //创建弹出窗口
            View popupView = LayoutInflater.from(getActivity()).inflate(R.layout.select_popup_window_view, null, false);
            // The popup gets the shared handler and the select type, and the 2019 branch reads
            // that type back from arg1.
            namePopup = new SelectPopupWindow(popupView, getActivity(), handler, selectType);
            namePopup.setTypeAndData(childList);    //设置数据
            // The current studentId is passed so that the popup can mark the active child.
            namePopup.setStuSelect(studentId);  //选择的孩子
            //显示弹出窗口
            showPopupWindow(namePopup, anchorParent);
            setArrowState(selectType, true);
        }
    }

    /**
     * 切换状态弹出框和状态（监听）
     */
    private void toggleStatusPopup(View anchorParent, int selectType) {
        if (namePopup != null) {
            if (namePopup.isShowing()) {
                namePopup.dismiss();
            }
            namePopup = null;
        }
        if (subjectPopup != null) {
            if (subjectPopup.isShowing()) {
                subjectPopup.dismiss();
            }
            subjectPopup = null;
        }

        if (statusPopup != null) {
            if (statusPopup.isShowing()) {
                statusPopup.dismiss();
            }
            statusPopup = null;
            setArrowState(selectType, false);
        } else {
            //创建弹出窗口
            View popupView = LayoutInflater.from(getActivity()).inflate(R.layout.select_popup_window_view, null, false);
            statusPopup = new SelectPopupWindow(popupView, getActivity(), handler, selectType);
            statusPopup.setTypeAndData(statusList); //设置数据
            // The stored status index is passed so that the popup can mark the active status.
            statusPopup.setStatusSelect(statusIndex);   //选择的状态
            //显示弹出窗口
            showPopupWindow(statusPopup, anchorParent);
            setArrowState(selectType, true);
        }
    }

    /**
     * 切换科目弹出框和状态（监听）
     */
    private void toggleSubjectPopup(View anchorParent, int selectType) {
        if (namePopup != null) {
            if (namePopup.isShowing()) {
                namePopup.dismiss();
            }
            namePopup = null;
        }
        if (statusPopup != null) {
            if (statusPopup.isShowing()) {
                statusPopup.dismiss();
            }
            statusPopup = null;
        }

        if (subjectPopup != null) {
            if (subjectPopup.isShowing()) {
                subjectPopup.dismiss();
            }
            subjectPopup = null;
            setArrowState(selectType, false);
        } else {
            //创建弹出窗口
            View popupView = LayoutInflater.from(getActivity()).inflate(R.layout.select_popup_window_view, null, false);
            subjectPopup = new SelectPopupWindow(popupView, getActivity(), handler, selectType);
            subjectPopup.setTypeAndData(subjectList);
            // The current subjectId is passed so that the popup can mark the active subject.
            subjectPopup.setSubjectSelect(subjectId);
            //显示窗口
            showPopupWindow(subjectPopup, anchorParent);
            setArrowState(selectType, true);
        }
    }

    /**
     * 显示弹出窗口
     *
     * @param popupWindow
     * @param anchorParent
     */
    private void showPopupWindow(PopupWindow popupWindow, View anchorParent) {
        // 适配 android 7.0
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Rect rect = new Rect();
            anchorParent.getGlobalVisibleRect(rect);
            // The height is the screen height minus the anchor's bottom edge in window
            // coordinates. For example, a 1920 px screen and an anchor bottom of 400 give a 1520
            // px popup reaching the screen bottom.
            int h = anchorParent.getResources().getDisplayMetrics().heightPixels - rect.bottom;
            popupWindow.setHeight(h);
            popupWindow.showAsDropDown(anchorParent);
        } else {
            popupWindow.showAsDropDown(anchorParent);
        }
    }

    /**
     * 设置选择框的箭头状态
     *
     * @param selectType
     * @param up 是否向上
     */
    private void setArrowState(int selectType, boolean up) {
        TextView tv;
        switch (selectType) {
            case 1: //name
                tv = nameSelectText;
                break;
            case 2: //status
                tv = statusSelectText;
                break;
            case 3:    //subject
                tv = subjectSelectText;
                break;
            default:
                return;
        }
        // All three arrows are reset first, so at most one selector shows the up arrow. An unknown
        // selectType returns before this and leaves every arrow as it was.
        resetSelectArrows();
        if (up) {
            setArrowDrawable(tv, R.drawable.icon_xiala_pre);
        } else {
            setArrowDrawable(tv, R.drawable.icon_xiala);
        }
    }

    /**
     * 重置选择框的箭头为向下
     */
    private void resetSelectArrows() {
        setArrowDrawable(nameSelectText, R.drawable.icon_xiala);
        setArrowDrawable(statusSelectText, R.drawable.icon_xiala);
        setArrowDrawable(subjectSelectText, R.drawable.icon_xiala);
    }

    /**
     * 选中和未选中颜色
     *
     * @param view
     * @param id
     */
    private void setSelectedColor(TextView view, int id) {
        // Id 0 is the synthetic "all" entry, so black marks no filter and the theme colour marks
        // an active filter. The status branch passes its row index here, so row 0 counts as no
        // filter.
        if (id == 0) {
            view.setTextColor(getResources().getColor(R.color.black));
        } else {
            view.setTextColor(getResources().getColor(R.color.colorTheme));
        }
    }

    /**
     * 设置箭头图标
     *
     * @param textView
     * @param id
     */
    private void setArrowDrawable(TextView textView, int id) {
        Drawable dropImg = getResources().getDrawable(id);
        textView.setCompoundDrawablesWithIntrinsicBounds(null, null, dropImg, null);    //资源文件大小不改变
        // Compound drawable padding is given in pixels, so the gap is 3 px whatever the screen
        // density.
        textView.setCompoundDrawablePadding(3);
    }

    /**
     * 显示结果
     */
    private void showContent() {
        // Only opacity changes, so both views keep their layout. The empty view and the list swap
        // appearance without a relayout.
        emptyLayout.setAlpha(0.0f);
        recyclerView.setAlpha(1.0f);
    }

    /**
     * 显示无结果
     */
    private void showEmpty() {
        emptyLayout.setAlpha(1.0f);
        recyclerView.setAlpha(0.0f);
    }

    /**
     * Banner taps open the submit screen for a result with request code 150, passing the notice's
     * zuoye_student_id under "id". Items whose id is 0 are ignored.
     */
    private ITextBannerItemClickListener bannerClickListener = new ITextBannerItemClickListener() {
        @Override
        public void onItemClick(HomeworkTopMsgInfo itemData, int index) {
            int id = itemData.getZuoye_student_id();
            if (id != 0) {
                //进入提交作业页面，带一个参数id。id是通知里面的zuoye_student_id
                Bundle bundle = new Bundle();
                bundle.putInt("id", id);
                UiHelper.startActivityForResult(getActivity(), HomeworkSubmitActivity.class, bundle, 150);
            }
        }
    };
}
