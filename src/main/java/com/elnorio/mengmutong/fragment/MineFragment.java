/*
 * Builds the profile tab: it shows the signed-in user's cached nickname, phone and avatar, sends
 * taps on the menu rows to other screens, and keeps a horizontal strip of bound children followed
 * by an add button. Each onStart re-reads the profile from the app singleton and requests the
 * child list. The reply arrives through messageHandler, which replaces mChildList, caches it on
 * the app and rebuilds the strip. Tapping a child opens its space and tapping the add button opens
 * child search. Long-pressing a child fetches its details and opens the class-binding screen.
 * mChildList and the strip's view ids must stay in step, because the tap handlers use the ids to
 * find the right child.
 */
package com.elnorio.mengmutong.fragment;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnorio.mengmutong.MengMuApp;
import com.elnorio.mengmutong.R;
import com.elnorio.mengmutong.activity.AreasActivity;
import com.elnorio.mengmutong.activity.AttendanceNotifyActivity;
import com.elnorio.mengmutong.activity.ChildClassBindActivity;
import com.elnorio.mengmutong.activity.ChildMsgSearchActivity;
import com.elnorio.mengmutong.activity.FamilyActivity;
import com.elnorio.mengmutong.activity.HelpActivity;
import com.elnorio.mengmutong.activity.MemberCenterActivity;
import com.elnorio.mengmutong.activity.MineSettingActivity;
import com.elnorio.mengmutong.activity.MineSpaceActivity;
import com.elnorio.mengmutong.activity.MyLoveActivity;
import com.elnorio.mengmutong.activity.MySelfMsgActivity;
import com.elnorio.mengmutong.bean.BindAndUnbindInfo;
import com.elnorio.mengmutong.bean.BindChildMsgInfo;
import com.elnorio.mengmutong.bean.ChildListChildrenInfo;
import com.elnorio.mengmutong.bean.ChildListResultInfo;
import com.elnorio.mengmutong.bean.ChildrenMsgInfo;
import com.elnorio.mengmutong.bean.MySelfMsgInfo;
import com.elnorio.mengmutong.bean.SearchChildResultInfo;
import com.elnorio.mengmutong.bean.StudentIdInfo;
import com.elnorio.mengmutong.util.AppConstants;
import com.elnorio.mengmutong.util.JsonUtils;
import com.elnorio.mengmutong.util.SharedPreferenceHelper;
import com.elnorio.mengmutong.util.UiHelper;
import com.elnorio.mengmutong.net.ApiCallback;
import com.elnorio.mengmutong.net.ApiService;
import com.elnorio.mengmutong.net.OkHttpProcessor;
import com.elnorio.mengmutong.net.ProcessorProxy;
import com.elnorio.mengmutong.widgets.CircleImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的
 */
public class MineFragment extends Fragment implements View.OnClickListener{

    private View mView;
    /**
     * Phone number read in onCreate from the stored preferences, or an empty string when none is
     * stored; it is passed to AreasActivity from the child-area row.
     */
    private String userMobile;

    /**
     * Copied from the cached profile by refreshUserInfo; when the profile is null they keep
     * whatever they held before.
     */
    String nickname;
    String mobile;
    String avatarUrl;

    /**
     * Row holding one view per bound child plus a trailing add button, all built by addChildView.
     */
    private LinearLayout mChildHorizontalScrollContainer;
    private RelativeLayout mSettingLayout;
    private RelativeLayout mMyLoveLayout;
    private RelativeLayout mHelpLayout;
    private RelativeLayout mChildAreaLayout;
    private RelativeLayout mMemberCenterLayout;
    private RelativeLayout mSpaceLayout;
    private TextView mUserNickName;
    private TextView mUserTelephone;
    private TextView mNotifyNum;
    private CircleImageView mUserAvater;
    private ImageView mNotifyImg;
    /**
     * Profile taken from the app singleton on each refreshUserInfo; it may be null, and the space
     * row checks for that before reading it.
     */
    private MySelfMsgInfo mMySelfMsgInfo;
    /**
     * Children from the last successful list reply. Index i here matches the i-th view in the
     * strip, which the tap and long-press handlers rely on. The field is never reassigned, only
     * cleared and refilled.
     */
    private List<BindChildMsgInfo> mChildList = new ArrayList<BindChildMsgInfo>();

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read once per fragment instance, so a phone number stored later is not seen until the
        // fragment is created again.
        userMobile = SharedPreferenceHelper.getInstance().getString("mobile_key_value", "");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The first inflated layout is kept across view recreation, so returning to the tab reuses
        // the same widgets instead of inflating again.
        if (mView == null){
            mView = inflater.inflate(R.layout.fragment_mine, container, false);
        }
        // Runs on every onCreateView, looking up the widgets in the kept layout and setting their
        // listeners again.
        initViews();
        return mView;
    }

    private void initViews(){
        mChildHorizontalScrollContainer = (LinearLayout) mView.findViewById(R.id.mine_horizontal_scroll_ll);
        mSettingLayout = (RelativeLayout) mView.findViewById(R.id.mine_setting_rl);
        mMyLoveLayout = (RelativeLayout) mView.findViewById(R.id.mine_my_love_rl);
        mHelpLayout = (RelativeLayout) mView.findViewById(R.id.mine_help_rl);
        mChildAreaLayout = (RelativeLayout) mView.findViewById(R.id.mine_child_area_rl);
        mMemberCenterLayout = (RelativeLayout) mView.findViewById(R.id.mine_member_center_rl);
        mSpaceLayout = (RelativeLayout) mView.findViewById(R.id.mine_space_rl);
        mUserNickName = (TextView) mView.findViewById(R.id.mine_user_name_tv);
        mUserTelephone = (TextView) mView.findViewById(R.id.mine_user_tel_tv);
        mUserAvater = (CircleImageView) mView.findViewById(R.id.mine_user_img);
        mNotifyImg = (ImageView) mView.findViewById(R.id.mine_top_notify_img);
        mNotifyNum = (TextView) mView.findViewById(R.id.mine_top_notify_num_tv);

        mSpaceLayout.setOnClickListener(this);
        mSettingLayout.setOnClickListener(this);
        mMyLoveLayout.setOnClickListener(this);
        mHelpLayout.setOnClickListener(this);
        mChildAreaLayout.setOnClickListener(this);
        mMemberCenterLayout.setOnClickListener(this);
        mUserAvater.setOnClickListener(this);
        mNotifyImg.setOnClickListener(this);

        // The family row has no field of its own, but its id is still matched in onClick.
        mView.findViewById(R.id.mine_family_rl).setOnClickListener(this);

        // 先只显示添加按钮
        addChildView(1, 0, null);
    }

    /**
     * 添加孩子
     */
    private void addChildView(int viewType, int position, BindChildMsgInfo childMsgInfo){
        // Inflated with no parent, so the item's root layout attributes are not applied; addView
        // gives it the container's default layout params.
        View view = LayoutInflater.from(mChildHorizontalScrollContainer.getContext()).inflate(R.layout.mine_child_add_horizontal_view, null, false);
        ImageView imageView = (ImageView) view.findViewById(R.id.mine_child_add_horizontal_view_img);
        TextView textView = (TextView) view.findViewById(R.id.mine_child_add_horizontal_view_name_tv);
        // 设置缩放方式
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // 设置默认图片
        imageView.setImageResource(R.drawable.user_default);
        // viewType 0 is a child entry and needs a non-null childMsgInfo, and 1 is the add button;
        // any other value keeps the default picture and an empty name.
        if (viewType == 0){
            // 图片
            ImageLoader.getInstance().displayImage(childMsgInfo.getAvatar(), imageView);
            textView.setTextColor(Color.parseColor("#666666"));
            textView.setText(childMsgInfo.getStudentname());
        } else if (viewType == 1){
            imageView.setImageResource(R.drawable.mine_child_add);
        }
        // The view id is its position in the strip. With two children the ids are 0 and 1 and the
        // add button gets 2; the tap handlers compare these ids against the container's children
        // to find the index into mChildList.
        view.setId(position);
        mChildHorizontalScrollContainer.setGravity(Gravity.CENTER);
        view.setOnClickListener(mChildClickListener);
        view.setOnLongClickListener(mChildLongClickListener);
        mChildHorizontalScrollContainer.addView(view);
    }

    /**
     * Refreshes the profile and child list every time the fragment starts, so changes made in
     * screens opened from here show up on return.
     */
    @Override
    public void onStart() {
        super.onStart();
        // 重新刷新下界面信息和孩子数量
        refreshUserInfo();
        // 加载孩子信息
        loadChildren();
    }

    /**
     * 刷新个人信息
     */
    private void refreshUserInfo(){
        // A null nickname, phone or avatar leaves the matching widget showing what it showed
        // before.
        mMySelfMsgInfo = MengMuApp.getInstance().getMySelfInfo();
        if (mMySelfMsgInfo != null){
            nickname = mMySelfMsgInfo.getNickname();
            mobile = mMySelfMsgInfo.getMobile();
            avatarUrl =mMySelfMsgInfo.getAvatar();
            if (nickname != null){
                mUserNickName.setText(nickname);
            }
            if (mobile != null){
                mUserTelephone.setText(mobile);
            }
            if (avatarUrl != null){
                ImageLoader.getInstance().displayImage(avatarUrl, mUserAvater);
            }
        }
    }

    @Override
    public void onClick(View view) {
        // Ids that match none of the listed rows are ignored.
        switch (view.getId()) {
            case R.id.mine_user_img:
                UiHelper.startActivity(getActivity(), MySelfMsgActivity.class);
                break;
            case R.id.mine_top_notify_img:
                Bundle bundle = new Bundle();
                bundle.putInt("flag", 1);
                UiHelper.startActivityWithBundle(getActivity(), AttendanceNotifyActivity.class, bundle);
                break;
            case R.id.mine_member_center_rl:
                UiHelper.startActivity(getActivity(), MemberCenterActivity.class);
                break;
            case R.id.mine_space_rl:
                // The profile may not be loaded yet; a null url goes to openSpace, which shows a
                // toast instead of opening the space.
                openSpace(mMySelfMsgInfo != null ? mMySelfMsgInfo.getSpace_url() : null);
                break;
            case R.id.mine_child_area_rl:
                Bundle bundle1 = new Bundle();
                bundle1.putString("fromActivity", "MineFragment");
                bundle1.putString("mobile", userMobile);
                bundle1.putString("env", "1");
                UiHelper.startActivityWithBundle(getActivity(), AreasActivity.class, bundle1);
                break;
            case R.id.mine_family_rl:
                // mChildList is filled only by a successful list reply, so until that reply
                // arrives the family screen is refused with a toast.
                if (mChildList == null || mChildList.size() < 1) {
                    UiHelper.showToastOnce(getActivity(), "请先绑定孩子!");
                } else {
                    UiHelper.startActivity(getActivity(), FamilyActivity.class);
                }
                break;
            case R.id.mine_my_love_rl:
                UiHelper.startActivity(getActivity(), MyLoveActivity.class);
                break;
            case R.id.mine_setting_rl:
                UiHelper.startActivity(getActivity(), MineSettingActivity.class);
                break;
            case R.id.mine_help_rl:
                UiHelper.startActivity(getActivity(), HelpActivity.class);
                break;
        }
    }

    private void openSpace(String url) {
        // Null and empty strings both count as missing; this path serves both the user's own space
        // and each child's space.
        if (TextUtils.isEmpty(url)) {
            UiHelper.showToastOnce(getActivity(), "无法获取空间地址！");
        } else {
            Bundle bun = new Bundle();
            bun.putString("spaceUrl", url);
            UiHelper.startActivityWithBundle(getActivity(), MineSpaceActivity.class, bun);
        }
    }

    /**
     * Finds the tapped view's index by scanning the strip. Indexes below mChildList.size() are
     * children, and reaching the last index means no child id matched, which is the add button.
     * With two children, tapping id 1 matches at i=1 and opens that child's space, while tapping
     * the add button (id 2) matches nothing and opens search at i=2.
     */
    private View.OnClickListener mChildClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int clickId = v.getId();
            // One more than the child count, to cover the add-button slot.
            int maxCount = mChildList.size() + 1;
            for (int i = 0; i < maxCount; i++) {
                if (i == maxCount - 1) {
                    // 跳转到搜索界面
                    UiHelper.startActivity(getActivity(), ChildMsgSearchActivity.class);
                    break;
                } else {
                    if (clickId == mChildHorizontalScrollContainer.getChildAt(i).getId()) {
                        // 打开孩子的空间
                        String spaceUrl = mChildList.get(i).getSpace_url();
                        openSpace(spaceUrl);
                        break;
                    }
                }
            }
        }
    };

    /**
     * Uses the same index scan as the tap listener; a long press on a child fetches its details
     * through searchChild. It returns true in every case, including the add button, so a long
     * press never also fires the tap.
     */
    private View.OnLongClickListener mChildLongClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            boolean isLongClick = false;
            int clickId = v.getId();
            int maxCount = mChildList.size() + 1;
            for (int i = 0; i < maxCount; i++) {
                if (i == maxCount - 1) {
                    isLongClick = true;
                    break;
                } else {
                    if (clickId == mChildHorizontalScrollContainer.getChildAt(i).getId()) {
                        // 长按事件
                        searchChild(mChildList.get(i).getStudentid());
                        isLongClick = true;
                        break;
                    }
                }
            }
            return isLongClick;
        }
    };

    /**
     * Handles results on the thread that created the fragment, so network replies can update the
     * UI. The codes handled are 133 (list result) and 134 (list error string) for the child list,
     * and 2 (child details) and 3 (error string) posted by searchChild's callback.
     */
    @SuppressLint("HandlerLeak")
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 133) {
                ChildListResultInfo childListResultInfo = (ChildListResultInfo) msg.obj;
                if (childListResultInfo != null) {
                    // A non-zero error code leaves the list and the strip untouched and only shows
                    // the server message, if there is one.
                    if (childListResultInfo.getErrorCode() != 0) {
                        String errMsg = childListResultInfo.getErrorMessage();
                        if (errMsg != null){
                            UiHelper.showToastOnce(getActivity(), errMsg);
                        }
                    } else {
                        ChildListChildrenInfo childListChildrenInfo = childListResultInfo.getResult();
                        if (childListChildrenInfo != null) {
                            List<BindChildMsgInfo> childlist = childListChildrenInfo.getChildren();
                            // When the reply carries no children list, the previous mChildList is
                            // kept and the strip is rebuilt from it.
                            if (childlist != null) {
                                mChildList.clear();
                                mChildList.addAll(childlist);
                                // 缓存数据
                                MengMuApp.getInstance().setBindChildList(mChildList);
                            }
                        }
                        // The strip is cleared before rebuilding, so old entries and the earlier
                        // add button are dropped. Children are added in list order so that view
                        // index equals list index, then the add button goes last with id num.
                        mChildHorizontalScrollContainer.removeAllViews();
                        int num = mChildList.size();
                        for (int i = 0; i < num; i++) {
                            addChildView(0, i, mChildList.get(i));
                        }
                        addChildView(1, num, null);
                    }
                }
            } else if (msg.what == 134) {
                // 加载孩子列表失败
                String error = (String) msg.obj;
                if (error != null) {
                    UiHelper.showToastOnce(getActivity(), error);
                }
            } else if (msg.what == 2) {
                // 搜索成功
                SearchChildResultInfo searchChildResultInfo = (SearchChildResultInfo) msg.obj;
                if (searchChildResultInfo != null){
                    if (searchChildResultInfo.getErrorCode() != 0){
                        String errMsg = searchChildResultInfo.getErrorMessage();
                        if (errMsg != null){
                            UiHelper.showToastOnce(getActivity(), errMsg);
                        }
                    } else {
                        ChildrenMsgInfo childrenMsgInfo = searchChildResultInfo.getResult();
                        if (childrenMsgInfo != null){
                            String schoolname = childrenMsgInfo.getSchoolname();
                            String classname = childrenMsgInfo.getClassname();
                            String realname = childrenMsgInfo.getRealname();
                            int sid = childrenMsgInfo.getStudentid();
                            Bundle bundle = new Bundle();
                            if (schoolname != null){
                                bundle.putString("school_into", schoolname);
                            }
                            if (classname != null){
                                bundle.putString("class_into", classname);
                            }
                            if (realname != null){
                                bundle.putString("child_name", realname);
                            }
                            // The student id is always passed; a null school, class or name is
                            // simply left out of the bundle.
                            bundle.putInt("student_id", sid);
                            bundle.putBoolean("is_bind", false);
                            UiHelper.startActivityWithBundle(getActivity(), ChildClassBindActivity.class, bundle);
                        }
                    }
                }
            } else if (msg.what == 3) {
                String err = (String) msg.obj;
                if (err != null){
                    UiHelper.showToastOnce(getActivity(), err);
                }
            }
        }
    };

    /**
     * 加载孩子
     */
    private void loadChildren(){
        // Passes messageHandler so the reply is handled there as code 133 or 134.
        ApiService.getInstance().getMyChildrenList(messageHandler);
    }

    /**
     * 搜索孩子
     */
    private void searchChild(int studentId){
        // Without a stored token nothing is sent, and the long press has no visible effect.
        String token = SharedPreferenceHelper.getInstance().getString("token_key_value", null);
        if (token != null){
            StudentIdInfo studentIdInfo = new StudentIdInfo(studentId);
            // The request body wraps the method name, the student id and the token; if JSON
            // conversion returns null, the request is skipped as well.
            BindAndUnbindInfo bindAndUnbindInfo = new BindAndUnbindInfo("My.getChildInfo", studentIdInfo, token);
            String json = JsonUtils.getInstance().toJson(bindAndUnbindInfo);
            if (json != null){
                // Sets the request type on the shared OkHttpProcessor singleton just before
                // posting, so it is in force for this post.
                OkHttpProcessor.getInstance().setRequestType(0);
                ProcessorProxy.getInstance().post(AppConstants.areaDomain + "/service/mengmu/api/json/" , json, new ApiCallback<SearchChildResultInfo>() {
                    @Override
                    public void onSuccess(SearchChildResultInfo data) {
                        // Both callbacks forward to messageHandler as code 2 or 3, so the result
                        // is handled on the handler's thread rather than the callback's.
                        Message msg = new Message();
                        msg.what = 2;
                        msg.obj = data;
                        messageHandler.sendMessage(msg);
                    }

                    @Override
                    public void onError(String message) {
                        Message msg = new Message();
                        msg.what = 3;
                        msg.obj = message;
                        messageHandler.sendMessage(msg);
                    }
                });
            }
        }
    }
}
