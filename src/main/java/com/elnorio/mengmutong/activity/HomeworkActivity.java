/*
 * Shows a filtered, paged list of homework with a scrolling notice banner. Taps on the three
 * filter headers open popups. A choice made in a popup changes a filter id and starts a refresh.
 * Every network result, from ApiService and from the popups, comes back as a Message to one
 * handler. The handler fills the lists, updates the views and ends the refresh or load-more
 * gesture. Paging is kept in currentPage and lastPage: onRefresh and onResume reset to page 1 and
 * clear the list, and onLoadmore moves forward until lastPage is passed.
 */
package com.elnorio.mengmutong.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnorio.mengmutong.MengMuApp;
import com.elnorio.mengmutong.R;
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
import com.elnorio.mengmutong.widgets.SubmitNumberDialog;
import com.elnorio.mengmutong.widgets.textbanner.ITextBannerItemClickListener;
import com.elnorio.mengmutong.widgets.textbanner.TextBannerView;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadmoreListener;

import java.util.ArrayList;
import java.util.List;

public class HomeworkActivity extends BaseActivity implements View.OnClickListener, OnRefreshListener, OnRefreshLoadmoreListener {

    /**
     * Holds the notice banner; its animation is started in onResume and stopped in onStop.
     */
    private TextBannerView bannerView;
    private SmartRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private RelativeLayout emptyLayout;
    /**
     * Backing list shared with the adapter. Pages are appended to it in place, so each change must
     * be followed by notifyDataSetChanged.
     */
    private List<HomeworkInfo> homeworkList = new ArrayList<>();
    private HomeworkHomeAdapter adapter;

    private RelativeLayout nameSelectLayout;
    private RelativeLayout statusSelectLayout;
    private RelativeLayout subjectSelectLayout;
    private TextView nameSelectText;
    private TextView statusSelectText;
    private TextView subjectSelectText;
    private View topLine;

    private ImageView topNotifyImage;
    private RelativeLayout textBannerLayout;
    private ImageView textBannerImage;
    private TextView notifyNumText;
    /**
     * The three filter values sent with each list request. Each is 0 until the user picks
     * something, and 0 is also the value of the prepended 全部 entry, which the color logic treats
     * as no filter.
     */
    private int selectedStudentId;
    private int selectedStatusIndex;
    private int selectedSubjectId;

    /**
     * Option lists for the popups. A popup's position maps straight to an index here, because the
     * 全部 entry is inserted at index 0 before the popup is shown.
     */
    private List<BindChildMsgInfo> childList = new ArrayList<>();
    private List<String> statusList = new ArrayList<>();
    private List<SubjectInfo> subjectList = new ArrayList<>();

    /**
     * At most one of these popups is non-null at a time; each toggle method clears the other two
     * before showing its own.
     */
    private SelectPopupWindow namePopup;
    private SelectPopupWindow statusPopup;
    private SelectPopupWindow subjectPopup;
    private SubmitNumberDialog submitDialog;
    /**
     * Page numbers are 1-based. lastPage stays 0 until the first successful response.
     */
    private int currentPage = 1;
    private int lastPage;
    /**
     * Tells the handler whether to end a refresh or a load-more, and whether a failed page must be
     * stepped back.
     */
    private boolean loadingMore = false;

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // selection made in one of the popups
            if (msg.what == 2019) {
                // arg1 carries the popup type and obj carries the chosen position as a boxed int.
                // The type is the one the popup was created with in the toggle methods.
                int selectType = msg.arg1;
                int position = (int) msg.obj;
                resetArrowIcons();
                switch (selectType) {
                    case 1: {
                        BindChildMsgInfo item = childList.get(position);
                        selectedStudentId = item.getStudentid();
                        // A student id of 0, from the 全部 entry, turns the label black; any other
                        // id turns it to the theme color.
                        updateSelectColor(nameSelectText, selectedStudentId);
                        if (!TextUtils.isEmpty(item.getStudentname())) {
                            if (selectedStudentId == 0) {
                                // When the 全部 entry is chosen, the header shows its default label
                                // instead of the entry's name.
                                nameSelectText.setText("学生");
                            } else {
                                nameSelectText.setText(item.getStudentname());
                            }
                        } else {
                            nameSelectText.setText("");
                        }
                        // Setting a filter does not load by itself: autoRefresh leads to
                        // onRefresh, which clears the list and requests page 1 with the new id.
                        refreshLayout.autoRefresh();
                        break;
                    }
                    case 2: {
                        String item = statusList.get(position);
                        // For status, the list index itself is the filter value. So 全部 at index 0
                        // sends 0, and the two other entries send 1 and 2.
                        selectedStatusIndex = position;
                        updateSelectColor(statusSelectText, selectedStatusIndex);
                        statusSelectText.setText(item);
                        refreshLayout.autoRefresh();
                        break;
                    }
                    case 3: {
                        SubjectInfo item = subjectList.get(position);
                        selectedSubjectId = item.getId();
                        updateSelectColor(subjectSelectText, selectedSubjectId);
                        if (!TextUtils.isEmpty(item.getName())) {
                            if (selectedSubjectId == 0) {
                                subjectSelectText.setText("科目");
                            } else {
                                subjectSelectText.setText(item.getName());
                            }
                        } else {
                            subjectSelectText.setText("");
                        }
                        refreshLayout.autoRefresh();
                        break;
                    }
                    default:
                        break;
                }
            } else if (msg.what == 131) { // homework list loaded
                // The gesture must be finished before any return below; otherwise the refresh or
                // load-more spinner would keep running on a null or failed result.
                if (loadingMore) {
                    refreshLayout.finishLoadmore();
                } else {
                    refreshLayout.finishRefresh();
                }
                HomeworkListResult result = (HomeworkListResult) msg.obj;
                if (result == null) {
                    showEmptyView();
                    return;
                }
                if (result.getErrorCode() == 0) {
                    HomeworkListResultData resultData = result.getResult();
                    if (resultData == null) {
                        showEmptyView();
                        return;
                    }
                    // The page counters are taken from the server, so the next onLoadmore compares
                    // against the server's last page.
                    currentPage = resultData.getCurrent_page();
                    lastPage = resultData.getLast_page();
                    List<HomeworkInfo> list = resultData.getData();
                    if (list != null && list.size() > 0) {
                        // Appends instead of replacing. This works only because onRefresh and
                        // onResume clear the list before requesting page 1.
                        homeworkList.addAll(list);
                        adapter.notifyDataSetChanged();
                        showListView();
                    } else if (homeworkList.isEmpty()) {
                        showEmptyView();
                    }
                } else {
                    showEmptyView();
                }
            } else if (msg.what == 132) { // homework list failed
                if (loadingMore) {
                    // Takes back the page step made in onLoadmore, so the next pull retries the
                    // same page.
                    currentPage--;
                    refreshLayout.finishLoadmore();
                } else {
                    refreshLayout.finishRefresh();
                }
                String errString = (String) msg.obj;
                if (!TextUtils.isEmpty(errString)) {
                    UiHelper.showToastOnce(HomeworkActivity.this, errString);
                }
                if (homeworkList.isEmpty()) {
                    showEmptyView();
                }
            } else if (msg.what == 133) { // children list loaded
                // The loading dialog was shown by onClick before loadChildList; each children and
                // subject branch dismisses it.
                dismissLoadDialog();
                ChildListResultInfo result = (ChildListResultInfo) msg.obj;
                if (result == null) {
                    UiHelper.showToastOnce(HomeworkActivity.this, "结果不存在!");
                    return;
                }
                if (result.getErrorCode() != 0) {
                    String errorMessage = result.getErrorMessage();
                    if (errorMessage != null) UiHelper.showToastOnce(HomeworkActivity.this, errorMessage);
                } else {
                    ChildListChildrenInfo data = result.getResult();
                    if (data != null) {
                        List<BindChildMsgInfo> childMsgList = data.getChildren();
                        if (childMsgList != null) {
                            childList.clear();
                            childList.addAll(childMsgList);
                            // Added after the server children, so index 0 is always 全部 with id 0.
                            // The popup opens as soon as the data arrives.
                            childList.add(0, new BindChildMsgInfo(0, "全部", "", ""));
                            toggleNamePopup(topLine, 1);
                        } else {
                            UiHelper.showToastOnce(HomeworkActivity.this, "还没有绑定的孩子!");
                        }
                    } else {
                        UiHelper.showToastOnce(HomeworkActivity.this, "结果不存在!");
                    }
                }
            } else if (msg.what == 134) { // children list failed
                // The failure branches send the text in obj; an empty text only hides the dialog.
                showToastAndHideLoading((String) msg.obj);
            } else if (msg.what == 135) { // subjects loaded
                dismissLoadDialog();
                SubjectResult result = (SubjectResult) msg.obj;
                if (result != null && result.getErrorCode() == 0) {
                    List<SubjectInfo> list = result.getResult();
                    if (list != null && list.size() > 0) {
                        subjectList.clear();
                        subjectList.addAll(list);
                        // Same 全部-at-index-0 rule as the child list, with id 0 meaning all
                        // subjects.
                        subjectList.add(0, new SubjectInfo(0, "全部"));
                        toggleSubjectPopup(topLine, 3);
                    } else {
                        UiHelper.showToastOnce(HomeworkActivity.this, "查询结果为空!");
                    }
                } else {
                    UiHelper.showToastOnce(HomeworkActivity.this, "查询失败!");
                }
            } else if (msg.what == 136) { // subjects failed
                showToastAndHideLoading((String) msg.obj);
            } else if (msg.what == 156) { // homework notice loaded
                HomeworkTopMsgResult notice = (HomeworkTopMsgResult) msg.obj;
                if (notice != null && notice.getErrorCode() == 0) {
                    HomeworkTopMsgData data = notice.getResult();
                    if (data != null) {
                        // Feeds the badge on the notification icon; see setBadgeCount for how the
                        // count is capped.
                        int messageCount = data.getMessage_count();
                        setBadgeCount(notifyNumText, messageCount);
                        List<HomeworkTopMsgInfo> list = data.getData();
                        // The banner row is hidden when there are no notices, and it is filled
                        // only when there is at least one.
                        if (list != null && list.size() > 0) {
                            textBannerLayout.setVisibility(View.VISIBLE);
                            bannerView.setDatas(list);
                        } else {
                            textBannerLayout.setVisibility(View.GONE);
                        }
                    }
                }
            } else if (msg.what == 158) { // homework notice deleted
                ResponseInfo result = (ResponseInfo) msg.obj;
                if (result != null && result.getErrorCode() == 0) {
                    // A successful delete only hides the banner row. The notice is fetched again
                    // on the next onResume.
                    textBannerLayout.setVisibility(View.GONE);
                } else {
                    UiHelper.showToastOnce(HomeworkActivity.this, "删除失败!");
                }
            } else if (msg.what == 159) { // homework notice deletion failed
                showToastAndHideLoading((String) msg.obj);
            }
        }


    };

    /**
     * Used by the failure branches. The dialog is dismissed even when there is no text to show.
     */
    private void showToastAndHideLoading(String msg) {
        if (!TextUtils.isEmpty(msg)) {
            UiHelper.showToastOnce(this, msg);
        }
        dismissLoadDialog();
    }

    /**
     * Caps the badge text at two digits. For example, 5 shows "5", 150 shows "99+", and 0 or a
     * negative number hides the badge.
     */
    private void setBadgeCount(TextView text, int count) {
        if (count > 0) {
            text.setVisibility(View.VISIBLE);
            if (count < 100) {
                text.setText(String.valueOf(count));
            } else {
                text.setText("99+");
            }
        } else {
            text.setVisibility(View.GONE);
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_homework);
        initViews();
    }

    @Override
    public void onResume() {
        super.onResume();
        bannerView.startViewAnimator();
        ApiService.getInstance().getHomeworkNotice(handler);
        // The list is cleared before the request so the handler's append starts from an empty
        // list.
        homeworkList.clear();
        adapter.notifyDataSetChanged();
        currentPage = 1;
        loadHomeworkList();
    }

    @Override
    public void onStop() {
        super.onStop();
        bannerView.stopViewAnimator();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 150 is the request code used by bannerClickListener. The "number" extra defaults to 0,
        // which showScoreDialog ignores.
        if (requestCode == 150) {
            if (data != null) {
                int number = data.getIntExtra("number", 0);
                showScoreDialog(number);
            }
        }

    }

    /**
     * Binds views and wires the adapter to homeworkList. It must run before onResume, which uses
     * bannerView and adapter.
     */
    private void initViews() {
        bannerView = findViewById(R.id.homework_banner_view);
        refreshLayout = findViewById(R.id.homework_smart_refresh_layout);
        recyclerView = findViewById(R.id.homework_recycler_view);
        emptyLayout = findViewById(R.id.empty_rl);

        nameSelectLayout = findViewById(R.id.homework_name_select_rl);
        statusSelectLayout = findViewById(R.id.homework_status_select_rl);
        subjectSelectLayout = findViewById(R.id.homework_subject_select_rl);
        nameSelectText = findViewById(R.id.homework_name_select_tv);
        statusSelectText = findViewById(R.id.homework_status_select_tv);
        subjectSelectText = findViewById(R.id.homework_subject_select_tv);
        topLine = findViewById(R.id.homework_top_line);
        topNotifyImage = findViewById(R.id.homework_top_notify_img);
        textBannerLayout = findViewById(R.id.textbanner_rl);
        textBannerImage = findViewById(R.id.textbanner_iv);
        notifyNumText = findViewById(R.id.homework_top_notify_num_tv);


        adapter = new HomeworkHomeAdapter(this, homeworkList, homeworkItemListener);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);
        // Starts in the empty state until the first page arrives. The two views are switched by
        // alpha, so both stay in the layout.
        showEmptyView();
        // Keeps the list from being touched while a refresh is running, since homeworkList is
        // cleared at the start of a refresh.
        refreshLayout.setDisableContentWhenRefresh(true);

        bindListeners();
        bannerView.setItemOnClickListener(bannerClickListener);

        findViewById(R.id.iv_back).setOnClickListener(this);
    }

    private void bindListeners() {
        nameSelectLayout.setOnClickListener(this);
        statusSelectLayout.setOnClickListener(this);
        subjectSelectLayout.setOnClickListener(this);
        // The same activity serves as both refresh and load-more listener; onRefresh and
        // onLoadmore below handle the two gestures.
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setOnRefreshLoadmoreListener(this);
        topNotifyImage.setOnClickListener(this);
        textBannerImage.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.homework_top_notify_img:
                UiHelper.startActivity(this, HomeworkMsgActivity.class);
                break;
            case R.id.textbanner_iv:
                ApiService.getInstance().deleteHomeworkNotice(handler);
                break;
            // Prefers the bound-child list held by MengMuApp and rebuilds childList from it with
            // 全部 first. If that list is empty, a list fetched earlier is reused, and only when
            // both are empty is the server asked, with branch 133 opening the popup.
            case R.id.homework_name_select_rl:
                List<BindChildMsgInfo> bindChildList = MengMuApp.getInstance().getBindChildList();
                if (bindChildList != null && bindChildList.size() > 0) {
                    childList.clear();
                    childList.addAll(bindChildList);
                    childList.add(0, new BindChildMsgInfo(0, "全部", "", ""));
                }
                if (childList != null && childList.size() > 0) {
                    toggleNamePopup(topLine, 1);
                } else {
                    showLoadDialog("加载中...");
                    loadChildList();
                }
                break;
            case R.id.homework_status_select_rl:
                // Status options are fixed and built locally once; no request is needed.
                if (statusList == null || statusList.size() <= 0) {
                    initStatusOptions();
                }
                toggleStatusPopup(topLine, 2);
                break;
            case R.id.homework_subject_select_rl:
                // Subjects are fetched only the first time. Later taps reuse subjectList, and
                // branch 135 opens the popup after the first fetch.
                if (subjectList != null && subjectList.size() > 0) {
                    toggleSubjectPopup(topLine, 3);
                } else {
                    showLoadDialog("加载中...");
                    loadSubjectList();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onRefresh(RefreshLayout refreshlayout) {
        loadingMore = false;
        homeworkList.clear();
        adapter.notifyDataSetChanged();
        currentPage = 1;
        refreshlayout.resetNoMoreData();
        loadHomeworkList();
    }

    @Override
    public void onLoadmore(RefreshLayout refreshlayout) {
        // The page is advanced before the check. For example, with currentPage 2 and lastPage 3,
        // page 3 is requested. On the next pull, 4 > 3, so load-more ends with the no-more-data
        // state.
        loadingMore = true;
        currentPage = ++currentPage;
        Log.e("s", "onLoadmore: page = " + currentPage + " ,totalPage = " + lastPage);
        if (currentPage <= lastPage) {
            loadHomeworkList();
        } else {
            refreshlayout.finishLoadmoreWithNoMoreData();
        }
    }


    private void loadHomeworkList() {
        // Sends all three filters with the page. The result or error comes back to the handler as
        // 131 or 132.
        ApiService.getInstance().getHomeworkList(currentPage, selectedStudentId, selectedStatusIndex, selectedSubjectId, handler);
    }

    private void loadSubjectList() {
        ApiService.getInstance().getHomeworkSubjects(handler);
    }

    /**
     * Order matters: index 0 is 全部, and each index is sent as the status filter.
     */
    private void initStatusOptions() {
        statusList.add("全部");
        statusList.add("未提交");
        statusList.add("已提交");
    }

    private void loadChildList() {
        ApiService.getInstance().getMyChildrenList(handler);
    }

    /*
         * type 1 student name select
         *      2 status select
         *      3 subject select
         * */
    private void toggleNamePopup(View parent, int type) {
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
            // The arrow on this header turns back to the plain icon when its popup is closed.
            updateArrowIcon(type, false);
        } else {
            View view = LayoutInflater.from(this).inflate(R.layout.select_popup_window_view, null, false);
            namePopup = new SelectPopupWindow(view, this, handler, type);
            namePopup.setTypeAndData(childList);
            // Marks the current student in the popup so the user sees which filter is active.
            namePopup.setStuSelect(selectedStudentId);
            showPopup(namePopup, parent);
            updateArrowIcon(type, true);
        }
    }

    /**
     * Same toggle rule as toggleNamePopup, for the locally built status options; the current index
     * is marked as selected.
     */
    private void toggleStatusPopup(View parent, int type) {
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
            updateArrowIcon(type, false);
        } else {
            View view = LayoutInflater.from(this).inflate(R.layout.select_popup_window_view, null, false);
            statusPopup = new SelectPopupWindow(view, this, handler, type);
            statusPopup.setTypeAndData(statusList);
            statusPopup.setStatusSelect(selectedStatusIndex);
            showPopup(statusPopup, parent);
            updateArrowIcon(type, true);
        }
    }

    /**
     * Same toggle rule as toggleNamePopup, for subjects. It is also called from branch 135 once
     * the subjects arrive.
     */
    private void toggleSubjectPopup(View parent, int type) {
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
            updateArrowIcon(type, false);
        } else {
            View view = LayoutInflater.from(this).inflate(R.layout.select_popup_window_view, null, false);
            subjectPopup = new SelectPopupWindow(view, this, handler, type);
            subjectPopup.setTypeAndData(subjectList);
            subjectPopup.setSubjectSelect(selectedSubjectId);
            showPopup(subjectPopup, parent);
            updateArrowIcon(type, true);
        }
    }

    // from API 24 on, the popup height is limited to the space below the anchor
    private void showPopup(PopupWindow popupWindow, View parent) {
        // Sets the popup height to the screen space below the anchor. For example, on a
        // 1920-pixel-high screen with the anchor bottom at 400, the popup gets a height of 1520.
        if (Build.VERSION.SDK_INT >= 24) {
            Rect rect = new Rect();
            parent.getGlobalVisibleRect(rect);
            int h = parent.getResources().getDisplayMetrics().heightPixels - rect.bottom;
            popupWindow.setHeight(h);
            popupWindow.showAsDropDown(parent);
        } else {
            popupWindow.showAsDropDown(parent);
        }
    }

    /**
     * Resets all three arrows first, so at most one header shows the pressed arrow. An unknown
     * type returns without changing any icon.
     */
    private void updateArrowIcon(int type, boolean isSelect) {
        TextView textView = null;
        switch (type) {
            case 1:
                textView = nameSelectText;
                break;
            case 2:
                textView = statusSelectText;
                break;
            case 3:
                textView = subjectSelectText;
                break;
            default:
                return;
        }
        resetArrowIcons();
        setRightDrawable(textView, isSelect ? R.drawable.icon_xiala_pre : R.drawable.icon_xiala);
    }

    private void resetArrowIcons() {
        setRightDrawable(nameSelectText, R.drawable.icon_xiala);
        setRightDrawable(statusSelectText, R.drawable.icon_xiala);
        setRightDrawable(subjectSelectText, R.drawable.icon_xiala);
    }

    /**
     * A value of 0 is the 全部 entry, shown in black as no filter; any other value uses the theme
     * color to show an active filter.
     */
    private void updateSelectColor(TextView textView, int select) {
        if (select == 0) {
            textView.setTextColor(getResources().getColor(R.color.black));
        } else {
            textView.setTextColor(getResources().getColor(R.color.colorTheme));
        }
    }

    private void setRightDrawable(TextView textView, int imageResId) {
        textView.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources()
                .getDrawable(imageResId), null);
        textView.setCompoundDrawablePadding(3);
    }

    /**
     * Switches by alpha instead of visibility, so the list keeps its layout and scroll state while
     * hidden.
     */
    private void showListView() {
        emptyLayout.setAlpha(0.0f);
        recyclerView.setAlpha(1.0f);
    }

    private void showEmptyView() {
        emptyLayout.setAlpha(1.0f);
        recyclerView.setAlpha(0.0f);
    }

    private ItemClickListener homeworkItemListener = new ItemClickListener() {
        @Override
        public void onItemClick(View view, int position) {
            // The position comes from the adapter, which shares homeworkList, so it indexes the
            // same rows that are shown.
            HomeworkInfo homeworkInfo = homeworkList.get(position);
            int homeworkId = homeworkInfo.getId();
            // An id of 0 is treated as invalid and shows an error toast instead of opening the
            // detail screen.
            if (homeworkId == 0) {
                UiHelper.showToastOnce(HomeworkActivity.this, "作业详情错误!");
                return;
            }
            Bundle bundle = new Bundle();
            bundle.putInt("id", homeworkId);
            UiHelper.startActivityWithBundle(HomeworkActivity.this, HomeworkDetailActivity.class, bundle);
        }
    };

    private ITextBannerItemClickListener bannerClickListener = new ITextBannerItemClickListener() {
        @Override
        public void onItemClick(HomeworkTopMsgInfo model, int position) {
            // Notices with id 0 are ignored. Otherwise the submit screen is opened with request
            // code 150, and its result comes back to onActivityResult.
            int zuoyeStudentId = model.getZuoye_student_id();
            if (zuoyeStudentId != 0) {
                Bundle bundle = new Bundle();
                bundle.putInt("id", zuoyeStudentId);
                UiHelper.startActivityForResult(HomeworkActivity.this, HomeworkSubmitActivity.class, bundle, 150);
            }
        }
    };

    /**
     * Picks a title and picture from the submit rank. For example, 7 gets the first tier, 15 the
     * second and 25 the third; 0 or less shows no dialog. The dialog is created once and reused on
     * later calls.
     */
    private void showScoreDialog(int number) {
        if (number > 0) {
            if (submitDialog == null) {
                submitDialog = new SubmitNumberDialog(this, null);
            }

            String title = "";
            String content;
            if (number >= 1 && number <= 10) {
                title = "非常优秀!";
                submitDialog.setImageResource(R.drawable.pic_very_excellent);
            } else if (number > 10 && number <= 20) {
                title = "表现不错!";
                submitDialog.setImageResource(R.drawable.pic_good);
            } else if (number > 20) {
                title = "继续加油!";
                submitDialog.setImageResource(R.drawable.pic_come_on);
            }
            // The content line always shows the rank, in whichever tier it falls.
            content = "您是第" + number + "个提交作业的!";
            submitDialog.setTitle(title);
            submitDialog.setContent(content);
            submitDialog.setSize();
            submitDialog.show();

        }

    }

}
