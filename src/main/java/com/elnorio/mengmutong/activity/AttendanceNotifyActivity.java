/*
 * Shows attendance notices for the signed-in user from the local message database, ten at a time,
 * and pulls new notices from the server whenever the page starts or is pulled down. The network
 * reply arrives on messageHandler, which saves each notice through noticeDao, then clears the list
 * and rebuilds it from the first page. Paging state lives in loadedCount and totalCount:
 * loadNotices advances them and onLoadmore reads them to decide whether another page exists.
 * initViews must run before the first loadNotices, because loadNotices touches emptyView,
 * recyclerView and adapter.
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
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnorio.mengmutong.MengMuApp;
import com.elnorio.mengmutong.R;
import com.elnorio.mengmutong.adapter.SystemMessageAdapter;
import com.elnorio.mengmutong.bean.MessageInfo;
import com.elnorio.mengmutong.bean.NewNoticesResultInfo;
import com.elnorio.mengmutong.bean.NoticesReslutChildInfo;
import com.elnorio.mengmutong.bean.StudentMsgInfo;
import com.elnorio.mengmutong.database.MessageDbHelper;
import com.elnorio.mengmutong.listener.ItemClickListener;
import com.elnorio.mengmutong.net.ApiService;
import com.elnorio.mengmutong.util.AppConstants;
import com.elnorio.mengmutong.util.SharedPreferenceHelper;
import com.elnorio.mengmutong.util.UiHelper;
import com.elnorio.mengmutong.widgets.SwipeItemLayout;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadmoreListener;

import java.util.ArrayList;
import java.util.List;

import me.leolin.shortcutbadger.ShortcutBadger;

/**
 * Description : 考勤通知的列表页
 */
public class AttendanceNotifyActivity extends BaseActivity implements View.OnClickListener, OnRefreshListener, OnRefreshLoadmoreListener {

    /**
     * Read from the "flag" extra; 1 makes back simply finish, and any other value, including a
     * missing extra, sends the user to IndexActivity.
     */
    private int flag = 0;
    /**
     * 下拉刷新和上拉加载
     */
    private SmartRefreshLayout refreshLayout;
    /**
     * 列表视图
     */
    private RecyclerView recyclerView;
    /**
     * 消息的适配器
     */
    private SystemMessageAdapter adapter;
    /**
     * 空布局
     */
    private RelativeLayout emptyView;
    /**
     * 列表中的消息
     */
    private List<MessageInfo> messages = new ArrayList<>();
    /**
     * 消息的数据库操作类
     */
    private MessageDbHelper noticeDao = new MessageDbHelper(this);
    /**
     * 当前加载的消息数
     */
    private int loadedCount;
    /**
     * 总消息数
     */
    private int totalCount;
    /**
     * Receives the reply to getNewNotices: what 0 carries a NewNoticesResultInfo, and what 1
     * carries an error string that is shown as a toast when it is not empty.
     */
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 0) {
                NewNoticesResultInfo info = (NewNoticesResultInfo) msg.obj;
                if (info != null) {
                    int errorCode = info.getErrorCode();
                    // A non-zero error code stops processing only when it comes with a message;
                    // with an empty message the result list below is still saved.
                    if (errorCode != 0) {
                        String errorMessage = info.getErrorMessage();
                        if (!TextUtils.isEmpty(errorMessage)) {
                            UiHelper.showToastOnce(AttendanceNotifyActivity.this, errorMessage);
                            return;
                        }
                    }
                    List<NoticesReslutChildInfo> result = info.getResult();
                    if (result != null) {
                        if (result.size() > 0) {
                            for (NoticesReslutChildInfo childInfo : result) {
                                String id = childInfo.getId();
                                String uid = childInfo.getUid();
                                String title = childInfo.getTitle();
                                String desc = childInfo.getBody();
                                String picUrl = childInfo.getFace_img();
                                if (!childInfo.getFace_img().startsWith("http://") && !childInfo.getFace_img().startsWith("https://"))
                                    picUrl = AppConstants.areaDomain + picUrl;
                                String cameraUrl = childInfo.getCamera_img();
                                if (!childInfo.getCamera_img().startsWith("http://") && !childInfo.getCamera_img().startsWith("https://"))
                                    cameraUrl = AppConstants.areaDomain + cameraUrl;

                                String time = childInfo.getTime();
                                String type = childInfo.getNotice_type();
                                StudentMsgInfo stuInfo = childInfo.getStu_info();
                                String name = stuInfo.getRealname();
                                String schoolName = stuInfo.getSchoolname();
                                String className = stuInfo.getClassname();
                                int stuId = stuInfo.getStudentid();
                                String flag = childInfo.getRelate_id();
                                // Each notice is stored with its student details and its
                                // relate_id, so the list and the adapter can rebuild it from the
                                // database alone.
                                noticeDao.saveMessage(id, uid, title, desc, picUrl, cameraUrl, time, type, name, schoolName, className, stuId, flag);
                            }
                            // Without this reset, loadNotices would append the next page after the
                            // rows already shown, and newly saved notices would never appear at
                            // the top.
                            messages.clear();
                            // 将列表设置到初始状态
                            loadedCount = 0;
                            loadNotices();
                        }
                    }
                }
            } else if (msg.what == 1) {
                String errorMsg = (String) msg.obj;
                if (!TextUtils.isEmpty(errorMsg))
                    UiHelper.showToastOnce(AttendanceNotifyActivity.this, errorMsg);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_attendance_notice);

        MengMuApp.getInstance().registerActivity(this);
        readIntentExtras();
        initViews();
        loadNotices();
    }

    /**
     * 读取启动参数
     */
    private void readIntentExtras() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            flag = bundle.getInt("flag");
        }
    }


    /**
     * 从数据库读取公告的列表
     */
    private void loadNotices() {

        // The query is keyed by the user's uid as a string, so only that user's stored notices are
        // listed.
        int uid = MengMuApp.getInstance().getMySelfInfo().getUid();

        List<MessageInfo> dbMessages = noticeDao.getMessages(uid + "");

        // Visibility is switched with alpha, not setVisibility, so both views stay in the layout.
        if (dbMessages != null && dbMessages.size() > 0) {
            // 显示列表，在列表中添加元素
            emptyView.setAlpha(0f);
            recyclerView.setAlpha(1f);
            totalCount = dbMessages.size();
            // Example: with 25 stored rows, successive calls add rows 0–9, then 10–19 (loadedCount
            // 20), then the remaining 5 (loadedCount 25); after that restCount is 0 and nothing is
            // added.
            int restCount = (totalCount - loadedCount);
            if (restCount > 0) {
                if (restCount >= 10) {
                    for (int i = loadedCount; i < loadedCount + 10; i++) {
                        messages.add(dbMessages.get(i));
                    }
                    loadedCount += 10;
                } else {
                    for (int i = loadedCount; i < dbMessages.size(); i++) {
                        messages.add(dbMessages.get(i));
                    }
                    loadedCount = dbMessages.size();
                }
                // The adapter is notified only when rows were appended; when the rest count is
                // zero the list is left untouched.
                adapter.notifyDataSetChanged();
            }
        } else {
            // 显示空视图
            emptyView.setAlpha(1f);
            recyclerView.setAlpha(0f);
        }
    }

    /**
     * 初始化界面元素
     */
    private void initViews() {
        TextView titleTv = (TextView) findViewById(R.id.tv_title);
        titleTv.setText(R.string.system_notify);

        refreshLayout = (SmartRefreshLayout) findViewById(R.id.system_message_refresh_layout);
        recyclerView = (RecyclerView) findViewById(R.id.system_message_recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
        recyclerView.addOnItemTouchListener(new SwipeItemLayout.OnSwipeItemTouchListener(this));
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setOnLoadmoreListener(this);
        // The adapter shares the same messages list that loadNotices fills, so adding to that list
        // followed by notifyDataSetChanged is all the refresh it needs; it also gets noticeDao.
        adapter = new SystemMessageAdapter(this, messages, noticeDao);
        adapter.setListener(itemClickListener);
        recyclerView.setAdapter(adapter);

        emptyView = (RelativeLayout) findViewById(R.id.system_message_empty_view);

        findViewById(R.id.ibtn_back).setOnClickListener(this);
    }

    private ItemClickListener itemClickListener = new ItemClickListener() {
        @Override
        public void onItemClick(View v, int position) {

        }
    };

    @Override
    protected void onStart() {
        super.onStart();

        // Opening this page zeroes the stored count under "notices_key", and the launcher badge
        // then shows only the public-notice count, or is removed when that count is 0.
        SharedPreferenceHelper.getInstance().putInt("notices_key", 0);
        int publicCount = SharedPreferenceHelper.getInstance().getInt("public_notices_key", 0);
        if (publicCount > 0) ShortcutBadger.applyCount(AttendanceNotifyActivity.this, publicCount);
        else ShortcutBadger.removeCount(AttendanceNotifyActivity.this);

        // 发送网络请求
        requestNotices();
    }


    @Override
    public void onRefresh(RefreshLayout refreshLayout) {
        // The refresh indicator closes after a 2000 ms delay, whether or not the request has
        // returned; the list updates later through messageHandler.
        this.refreshLayout.finishRefresh(2000);
        requestNotices();
    }

    @Override
    public void onLoadmore(RefreshLayout refreshLayout) {
        // Once every stored row is shown, load-more is turned off for good; otherwise the next
        // page of up to ten rows is appended from the database without any network call.
        if (loadedCount >= totalCount) {
            // 将不会再次触发加载更多事件
            refreshLayout.finishLoadmoreWithNoMoreData();
        } else {
            refreshLayout.finishLoadmore(2000);
            // 加载新的数据源
            loadNotices();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ibtn_back:
                goBack();
                break;
        }
    }

    /**
     * 请求公告的内容
     */
    private void requestNotices() {
        ApiService.getInstance().getNewNotices(messageHandler);
    }

    @Override
    public void onBackPressed() {
        goBack();
    }

    private void goBack() {
        // Any flag other than 1 starts IndexActivity with CLEAR_TOP, which removes the activities
        // above an IndexActivity that is already in the task.
        if (flag != 1) {
            Intent intent = new Intent(AttendanceNotifyActivity.this, IndexActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        } else {
            finish();
        }
    }

}
