/*
 * Shows a pending invitation to join as a family member and lets the user accept it. The relation
 * id comes from the relate_id extra. onCreate reads it, binds views, then requests the details,
 * and that order matters because loadDetail and the reply branches use argueButton. The detail
 * reply (17) fills phone, avatar and children and decides whether the accept button stays usable,
 * while the error reply (18) always disables it. Tapping accept sends status "1", and a successful
 * reply (19) closes the screen.
 */
package com.elnorio.mengmutong.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import com.elnorio.mengmutong.MengMuApp;
import com.elnorio.mengmutong.R;
import com.elnorio.mengmutong.adapter.FamilyChildrenAdapter;
import com.elnorio.mengmutong.bean.BaseResult;
import com.elnorio.mengmutong.bean.FamilyChildrenInfo;
import com.elnorio.mengmutong.bean.FamilyDetailData;
import com.elnorio.mengmutong.bean.FamilyDetailResult;
import com.elnorio.mengmutong.util.UiHelper;
import com.elnorio.mengmutong.net.ApiService;
import com.elnorio.mengmutong.widgets.CircleImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * 家长成员邀请
 */
public class FamilyInviteActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Backing list for the children grid, filled in place from the detail reply.
     */
    private List<FamilyChildrenInfo> children = new ArrayList<>();
    private GridView childGrid;
    private FamilyChildrenAdapter childAdapter;
    private CircleImageView avatarImage;
    private Button argueButton;
    private TextView phoneText;
    /**
     * Null when the intent has no extras or no relate_id key.
     */
    private String relateId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_family_invite);
        MengMuApp.getInstance().registerActivity(this);
        readRelateId();
        initViews();
        loadDetail();
    }

    private void loadDetail() {
        if (TextUtils.isEmpty(relateId)) {
            UiHelper.showToastOnce(FamilyInviteActivity.this, "家长成员信息错误");
            // Without an id there is nothing to load, so no request is sent and the accept button
            // is passed to disableView.
            disableView(argueButton);
        } else {
            showLoadDialog("加载中");
            ApiService.getInstance().getFamilyDetail(relateId, handler);
        }
    }

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 17) {
                // 详情返回
                dismissLoadDialog();
                FamilyDetailResult result = (FamilyDetailResult) msg.obj;
                if (result != null && result.getErrorCode() == 0) {
                    FamilyDetailData data = result.getResult();
                    if (data == null) {
                        // A successful code with no data is handled like a failure.
                        disableView(argueButton);
                    } else {
                        String mobile = data.getMobile();
                        // 手机号
                        if (!TextUtils.isEmpty(mobile)) {
                            phoneText.setText(mobile);
                        }
                        String headerPic = data.getHeaderpic();
                        // 头像
                        if (!TextUtils.isEmpty(headerPic)) {
                            ImageLoader.getInstance().displayImage(headerPic, avatarImage);
                        }
                        // 判断请求状态
                        String status = data.getStatus();
                        if (!TextUtils.isEmpty(status)) {
                            // Status "1" is the same value onClick sends and marks the invitation
                            // as already accepted. Any other non-empty status leaves the button
                            // enabled, and a missing status disables it.
                            if (status.equals("1")) {
                                disableView(argueButton);
                                argueButton.setText("已同意");
                            }
                        } else {
                            disableView(argueButton);
                        }

                        List<FamilyChildrenInfo> childList = data.getChildren();
                        // A null or empty children list leaves the grid showing whatever it
                        // already has.
                        if (childList != null && childList.size() > 0) {
                            children.clear();
                            children.addAll(childList);
                            if (childAdapter != null) {
                                childAdapter.notifyDataSetChanged();
                            }
                        }
                    }
                } else {
                    disableView(argueButton);
                }
            } else if (msg.what == 18) {
                dismissLoadDialog();
                String error = (String) msg.obj;
                if (!TextUtils.isEmpty(error)) {
                    // This one server message, that the member record does not exist, becomes the
                    // button text instead of a toast. Every error path then disables the button.
                    if (error.equals("家长成员记录不存在")) {
                        argueButton.setText("邀请方已删除");
                    } else {
                        UiHelper.showToastOnce(FamilyInviteActivity.this, error);
                    }
                }
                disableView(argueButton);
            } else if (msg.what == 19) {
                // 同意结果
                BaseResult result = (BaseResult) msg.obj;
                // Messages 19 and 20 come from the accept call, which shows no loading dialog, so
                // none is dismissed here.
                if (result != null && result.getErrorCode() == 0) {
                    UiHelper.showToastOnce(FamilyInviteActivity.this, "操作成功");
                    finish();
                } else {
                    UiHelper.showToastOnce(FamilyInviteActivity.this, "操作失败");
                }
            } else if (msg.what == 20) {
                String error = (String) msg.obj;
                if (!TextUtils.isEmpty(error)) {
                    UiHelper.showToastOnce(FamilyInviteActivity.this, error);
                }
            }
        }
    };

    private void readRelateId() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            relateId = bundle.getString("relate_id");
        }
    }

    private void initViews() {
        ((TextView) findViewById(R.id.tv_title)).setText(R.string.family_member_invite);
        childGrid = (GridView) findViewById(R.id.child_grid_view);
        childAdapter = new FamilyChildrenAdapter(FamilyInviteActivity.this, children);
        childGrid.setAdapter(childAdapter);
        avatarImage = (CircleImageView) findViewById(R.id.invite_user_img);
        phoneText = (TextView) findViewById(R.id.share_phone_num_tv);
        argueButton = (Button) findViewById(R.id.family_argue_btn);
        findViewById(R.id.ibtn_back).setOnClickListener(this);
        argueButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ibtn_back:
                finish();
                break;

            case R.id.family_argue_btn:
                // 同意
                ApiService.getInstance().updateFamilyInvite(relateId, "1", handler);
                break;
        }
    }
}
