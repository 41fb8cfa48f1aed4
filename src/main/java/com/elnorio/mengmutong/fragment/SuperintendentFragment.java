package com.elnorio.mengmutong.fragment;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnorio.mengmutong.R;
import com.elnorio.mengmutong.activity.ChildMsgSearchActivity;
import com.elnorio.mengmutong.activity.SuperintendentPlayDetailActivity;
import com.elnorio.mengmutong.activity.SystemNoticeActivity;
import com.elnorio.mengmutong.adapter.SuperintendentListAdapter;
import com.elnorio.mengmutong.listener.ItemClickListener;
import com.elnorio.mengmutong.bean.BindAndUnbindInfo;
import com.elnorio.mengmutong.bean.ChildLiveMsgInfo;
import com.elnorio.mengmutong.bean.ChildLiveResultInfo;
import com.elnorio.mengmutong.bean.LiveClazzInfo;
import com.elnorio.mengmutong.bean.LiveListInfo;
import com.elnorio.mengmutong.bean.LiveListResultInfo;
import com.elnorio.mengmutong.bean.MySelfMsgInfo;
import com.elnorio.mengmutong.bean.MySelfResultInfo;
import com.elnorio.mengmutong.bean.NewNoticesResultInfo;
import com.elnorio.mengmutong.bean.NoticesReslutChildInfo;
import com.elnorio.mengmutong.bean.StudentIdInfo;
import com.elnorio.mengmutong.bean.StudentMsgInfo;
import com.elnorio.mengmutong.database.MessageDbHelper;
import com.elnorio.mengmutong.net.ApiCallback;
import com.elnorio.mengmutong.net.ApiService;
import com.elnorio.mengmutong.net.OkHttpProcessor;
import com.elnorio.mengmutong.net.ProcessorProxy;
import com.elnorio.mengmutong.util.AppConstants;
import com.elnorio.mengmutong.util.JsonUtils;
import com.elnorio.mengmutong.util.SharedPreferenceHelper;
import com.elnorio.mengmutong.util.UiHelper;
import com.elnorio.mengmutong.widgets.LoadDialog;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadmoreListener;

import java.util.ArrayList;
import java.util.List;

import me.leolin.shortcutbadger.ShortcutBadger;

public class SuperintendentFragment extends Fragment implements View.OnClickListener,OnRefreshListener, OnRefreshLoadmoreListener{
    private View rootView;
    private SmartRefreshLayout refreshLayout;
    private RelativeLayout systemNoticeLayout;
    private TextView unreadCountView;
    private RecyclerView recyclerView;
    private List<LiveClazzInfo> liveClazzes = new ArrayList<>();
    private SuperintendentListAdapter adapter;

    private String token;
    protected LoadDialog loadDialog;
    private MessageDbHelper noticeStore;
    private NoticeReceiver receiver;


    public SuperintendentFragment(){}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        if (rootView == null) {
            // 复用已创建的根视图
            rootView = inflater.inflate(R.layout.fragment_superintendent_view, container, false);
        }
        initViews();
        return rootView;
    }
    private void initViews(){
        refreshLayout = (SmartRefreshLayout) rootView.findViewById(R.id.superintendent_smart_refresh_layout);
        systemNoticeLayout = (RelativeLayout) rootView.findViewById(R.id.superintendent_system_notify_rl);
        unreadCountView = (TextView) rootView.findViewById(R.id.mine_top_notify_num_tv);
        recyclerView = (RecyclerView)rootView.findViewById(R.id.superintendent_recycler_view);

        LinearLayoutManager manager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(manager);
        adapter = new SuperintendentListAdapter(getActivity(),liveClazzes);
        adapter.setListener(itemClickListener);
        recyclerView.setAdapter(adapter);

        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setOnLoadmoreListener(this);
        systemNoticeLayout.setOnClickListener(this);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        noticeStore = new MessageDbHelper(getActivity());

        registerNoticeReceiver();
    }
    private void registerNoticeReceiver(){
        receiver = new NoticeReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.elnorio.update.notices.bc");
        getActivity().registerReceiver(receiver, intentFilter);
    }
    @Override
    public void onStart() {
        super.onStart();
        requestLiveList();

        registerLiveHandler();
        registerNoticesHandler();
    }
    private void registerLiveHandler(){
        ApiService.getInstance().getMySelfInfo(liveHandler);
    }
    @SuppressLint("HandlerLeak")
    private Handler liveHandler = new Handler(){

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 0) {
                refreshLayout.finishRefresh();
                LiveListResultInfo liveListResultInfo = (LiveListResultInfo)msg.obj;
                if (liveListResultInfo != null) {
                    int code = liveListResultInfo.getErrorCode();
                    if (code != 0) {
                        String errorMsg = liveListResultInfo.getErrorMessage();
                        if (errorMsg != null) {
                            UiHelper.showToastOnce(getActivity(),errorMsg);
                        }
                    } else {
                        LiveListInfo listInfo = liveListResultInfo.getListInfo();
                        liveClazzes.clear();
                        if (listInfo != null) {
                            List<LiveClazzInfo> liveClazzInfos = listInfo.getClazzs();
                            if (liveClazzInfos != null) {
                                liveClazzes.addAll(liveClazzInfos);
                            }
                        }
                        adapter.notifyDataSetChanged();
                    }
                }
            } else if (msg.what == 1) {
                String errorMsg = (String)msg.obj;
                if (errorMsg != null) {
                    UiHelper.showToastOnce(getActivity(),errorMsg);
                }
                refreshLayout.finishRefresh();
            } else if (msg.what == 2) {
                dismissLoading();
                ChildLiveResultInfo resultInfo = (ChildLiveResultInfo)msg.obj;
                if (resultInfo != null) {
                    int code = resultInfo.getErrorCode();
                    if (code != 0) {
                        String errorMsg = resultInfo.getErrorMessage();
                        if (errorMsg != null) {
                            UiHelper.showToastOnce(getActivity(),errorMsg);
                        }
                    } else {
                        ChildLiveMsgInfo childLiveMsgInfo = resultInfo.getResult();
                        if (childLiveMsgInfo == null) {
                            UiHelper.showToastOnce(getActivity(),"孩子信息获取失败!");
                        } else if(TextUtils.isEmpty(childLiveMsgInfo.getCpsip())){
                            UiHelper.showToastOnce(getActivity(),"录播服务器不可用!");
                        } else {
                            Bundle bundle = new Bundle();
                            bundle.putSerializable("child_live_clazz",childLiveMsgInfo);
                            Log.e("post.url", "handleMessage: font_id==" + childLiveMsgInfo.getFrontendid());
                            UiHelper.startActivityWithBundle(getActivity(),SuperintendentPlayDetailActivity.class,bundle);
                        }
                    }
                }
            } else if(msg.what == 3){
                dismissLoading();
                String errorMsg = (String)msg.obj;
                if (errorMsg != null) {
                    UiHelper.showToastOnce(getActivity(),errorMsg);
                }
            } else if (msg.what == 4) {
                MySelfResultInfo mySelfResultInfo = (MySelfResultInfo)msg.obj;
                if (mySelfResultInfo != null && mySelfResultInfo.getErrorCode() == 0) {
                    MySelfMsgInfo mySelfMsgInfo = mySelfResultInfo.getResult();
                    if (mySelfMsgInfo != null) {
                        int publicCount = mySelfMsgInfo.getUnReadCount();
                        SharedPreferenceHelper.getInstance().putInt("public_notices_key",publicCount);
                        int notice_count = SharedPreferenceHelper.getInstance().getInt("notices_key",0);
                        updateBadge(publicCount + notice_count);
                    }
                }
            }
        }
    };
    private void updateBadge(int count){
        if (count > 0) {
            unreadCountView.setVisibility(View.VISIBLE);
            if (count < 100) {
                unreadCountView.setText(String.valueOf(count));
            } else {
                unreadCountView.setText("99+");
            }
            ShortcutBadger.applyCount(getActivity(), count);
        } else {
            unreadCountView.setVisibility(View.GONE);
            ShortcutBadger.removeCount(getActivity());
        }
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        getActivity().unregisterReceiver(receiver);
    }

    @Override
    public void onRefresh(RefreshLayout refreshLayout) {
        if (!UiHelper.isNetworkAvailable(getActivity())) {
            UiHelper.showToast(getActivity(),R.string.net_error);
            refreshLayout.finishRefresh();
            return;
        }
        requestLiveList();
    }

    @Override
    public void onLoadmore(RefreshLayout refreshLayout) {
        refreshLayout.finishLoadmore(2000);
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.superintendent_system_notify_rl:
                UiHelper.startActivity(getActivity(),SystemNoticeActivity.class);
                break;
            default:
                break;
        }
    }
    private ItemClickListener itemClickListener = new ItemClickListener() {
        @Override
        public void onItemClick(View view, int position) {
            if (liveClazzes != null && liveClazzes.size() > 0 && position < liveClazzes.size()) {
                if (liveClazzes.get(position).getFrontendid() == null) {
                    UiHelper.showToast(getActivity(),R.string.live_video_failed_loading);
                    return;
                }
                int studentid = liveClazzes.get(position).getStudentid();
                showLoading("加载中...");
                requestChildLive(studentid);
            } else {
                UiHelper.startActivity(getActivity(),ChildMsgSearchActivity.class);
            }
        }
    };
    private void requestLiveList(){
        token = SharedPreferenceHelper.getInstance()
                .getString("token_key_value",null);
        if (token != null) {
            BindAndUnbindInfo bindAndUnbindInfo = new BindAndUnbindInfo("Supervise.getMyChildrenLive",null,token);
            String bindAndUnbindJson = JsonUtils.getInstance().toJson(bindAndUnbindInfo);
            if (bindAndUnbindJson != null) {
                OkHttpProcessor.getInstance().setRequestType(0);
                ProcessorProxy.getInstance().post(AppConstants.areaDomain+"/service/mengmu/api/json/", bindAndUnbindJson, new ApiCallback<LiveListResultInfo>() {
                    @Override
                    public void onSuccess(LiveListResultInfo model) {
                        Message message = new Message();
                        message.what = 0;
                        message.obj = model;
                        liveHandler.sendMessage(message);
                    }
                    @Override
                    public void onError(String msg) {
                        Message message = new Message();
                        message.what = 1;
                        message.obj = msg;
                        liveHandler.sendMessage(message);
                    }
                });
            }
        }
    }
    private void requestChildLive(int studentid){
        StudentIdInfo studentIdInfo = new StudentIdInfo(studentid);
        BindAndUnbindInfo bindAndUnbindInfo = new BindAndUnbindInfo("Supervise.getChildLive",
                studentIdInfo,token);
        String bindAndUnbindJson = JsonUtils.getInstance().toJson(bindAndUnbindInfo);

        if (bindAndUnbindJson != null) {
            OkHttpProcessor.getInstance().setRequestType(0);
            ProcessorProxy.getInstance().post(AppConstants.areaDomain+"/service/mengmu/api/json/", bindAndUnbindJson, new ApiCallback<ChildLiveResultInfo>() {
                @Override
                public void onSuccess(ChildLiveResultInfo model) {
                    Message message = new Message();
                    message.what = 2;
                    message.obj = model;
                    liveHandler.sendMessage(message);
                }
                @Override
                public void onError(String msg) {
                    Message message = new Message();
                    message.what = 3;
                    message.obj = msg;
                    liveHandler.sendMessage(message);
                }
            });
        }
    }
    class NoticeReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (!TextUtils.isEmpty(action) && action.equals("com.elnorio.update.notices.bc")) {
                int index = intent.getIntExtra("notify", 1);
                if (index == 3) {
                    int noticesCount = SharedPreferenceHelper.getInstance().getInt("notices_key",0);
                    int publicCount = SharedPreferenceHelper.getInstance().getInt("public_notices_key",0);
                    SharedPreferenceHelper.getInstance().putInt("public_notices_key",publicCount + 1);

                    updateBadge(noticesCount + publicCount + 1);
                } else {
                    registerNoticesHandler();
                }
            }
        }
    }
    @SuppressLint("HandlerLeak")
    private Handler noticesHandler = new Handler(){

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 0) {
                NewNoticesResultInfo resultInfo = (NewNoticesResultInfo)msg.obj;
                if (resultInfo != null && resultInfo.getErrorCode() == 0) {
                    List<NoticesReslutChildInfo> resultChilds = resultInfo.getResult();
                    if (resultChilds != null && resultChilds.size() > 0) {
                        for(NoticesReslutChildInfo childInfo : resultChilds){
                            String noticeId = childInfo.getId();
                            String noticeUid = childInfo.getUid();
                            String title = childInfo.getTitle();
                            String body = childInfo.getBody();
                            String faceImg = childInfo.getFace_img();
                            if (faceImg != null && !faceImg.startsWith("http://") && !faceImg.startsWith("https://")) {
                                faceImg = AppConstants.areaDomain + faceImg;
                            }
                            String cameraImg = childInfo.getCamera_img();
                            if (cameraImg != null && !cameraImg.startsWith("http://") && !cameraImg.startsWith("https://")) {
                                cameraImg = AppConstants.areaDomain + cameraImg;
                            }
                            String time = childInfo.getTime();
                            String notice_type = childInfo.getNotice_type();
                            StudentMsgInfo stu_info = childInfo.getStu_info();
                            String realname = stu_info.getRealname();
                            String schoolname = stu_info.getSchoolname();
                            String classname = stu_info.getClassname();
                            int studentid = stu_info.getStudentid();
                            String relate_id = childInfo.getRelate_id();

                            noticeStore.saveMessage(noticeId,noticeUid,title,body,
                                    faceImg,cameraImg,time,notice_type,realname,
                                    schoolname,classname,studentid,relate_id);
                        }
                        int newCount = resultChilds.size();
                        int publicCount = SharedPreferenceHelper.getInstance().getInt("public_notices_key",0);
                        int noticesCount = SharedPreferenceHelper.getInstance().getInt("notices_key",0);
                        SharedPreferenceHelper.getInstance().putInt("notices_key",noticesCount + newCount);
                        //更新Badge
                        updateBadge(noticesCount + newCount + publicCount);
                    }
                }
            }
        }
    };
    private void registerNoticesHandler(){
        ApiService.getInstance().getNewNotices(noticesHandler);
    }


    /**
     * 显示加载动画
     */
    public void showLoading(String msg) {
        if (loadDialog == null) {
            loadDialog = new LoadDialog(getActivity(), msg);
        }
        loadDialog.show();
    }

    /**
     * 关闭加载动画
     */
    public void dismissLoading() {
        if (loadDialog != null && loadDialog.isShowing()) {
            loadDialog.dismiss();
            loadDialog = null;
        }
    }
}
