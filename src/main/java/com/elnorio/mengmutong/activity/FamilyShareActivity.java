/*
 * Shown after a member is added. It displays the new member's phone and children and lets the user
 * share an invitation link. The phone and member id arrive as the mobile and id extras. onCreate
 * reads them first because initViews writes the phone into its text view, and it binds views
 * before loadDetail because a missing id disables shareButton. The detail reply (17) stores the
 * share URL, title and text and fills the children grid. The share button then builds a web link
 * from those fields and opens the share panel.
 */
package com.elnorio.mengmutong.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import com.elnorio.mengmutong.MengMuApp;
import com.elnorio.mengmutong.R;
import com.elnorio.mengmutong.adapter.FamilyChildrenAdapter;
import com.elnorio.mengmutong.bean.FamilyChildrenInfo;
import com.elnorio.mengmutong.bean.FamilyDetailData;
import com.elnorio.mengmutong.bean.FamilyDetailResult;
import com.elnorio.mengmutong.util.UiHelper;
import com.elnorio.mengmutong.net.ApiService;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

import java.util.ArrayList;
import java.util.List;

/**
 * 家长成员成功以后进入的页面
 */
public class FamilyShareActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Filled in place from the detail reply so the adapter keeps reading the same list.
     */
    private List<FamilyChildrenInfo> children = new ArrayList<>();
    /**
     * The three share fields stay null until a successful detail reply. Until then the share
     * button only shows a failure toast.
     */
    private String mobile, memberId, shareUrl, shareTitle, shareContent;
    private GridView childGrid;
    private FamilyChildrenAdapter childAdapter;
    private Button shareButton;
    private TextView phoneText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_family_share);
        MengMuApp.getInstance().registerActivity(this);
        readIntentExtras();
        initViews();
        loadDetail();
    }

    private void readIntentExtras() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            mobile = bundle.getString("mobile");
            memberId = bundle.getString("id");
        }
        // Logs both extras at error level, nulls included.
        Log.e("FamilyShareActivity", "initData: mobile = " + mobile + " ,id = " + memberId);
    }

    private void loadDetail() {
        if (TextUtils.isEmpty(memberId)) {
            UiHelper.showToastOnce(FamilyShareActivity.this, "家长成员信息错误");
            disableView(shareButton);
        } else {
            showLoadDialog("加载中");
            ApiService.getInstance().getFamilyDetail(memberId, handler);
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
                    // A failure code or null data leaves the share fields unset and shows no
                    // toast, so sharing stays blocked.
                    if (data != null) {
                        // 分享参数
                        shareUrl = data.getUrl();
                        shareTitle = data.getTitle();
                        shareContent = data.getContent();
                        List<FamilyChildrenInfo> childList = data.getChildren();
                        if (childList != null && childList.size() > 0) {
                            children.clear();
                            children.addAll(childList);
                            if (childAdapter != null) {
                                childAdapter.notifyDataSetChanged();
                            }
                        }
                    }
                }
            } else if (msg.what == 18) {
                dismissLoadDialog();
                String error = (String) msg.obj;
                // Only a toast; the share button stays enabled, and tapping it reports failure
                // because shareUrl is still empty.
                if (!TextUtils.isEmpty(error)) {
                    UiHelper.showToastOnce(FamilyShareActivity.this, error);
                }
            }
        }
    };

    private void initViews() {
        ((TextView) findViewById(R.id.tv_title)).setText(R.string.family_share);
        phoneText = (TextView) findViewById(R.id.share_phone_num_tv);
        shareButton = (Button) findViewById(R.id.family_share_btn);
        childGrid = (GridView) findViewById(R.id.child_grid_view);
        childAdapter = new FamilyChildrenAdapter(FamilyShareActivity.this, children);
        childGrid.setAdapter(childAdapter);
        findViewById(R.id.ibtn_back).setOnClickListener(this);
        shareButton.setOnClickListener(this);
        // The phone comes from the intent extra, not the detail reply, so it shows before the
        // request finishes.
        if (!TextUtils.isEmpty(mobile)) {
            phoneText.setText(mobile);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ibtn_back:
                finish();
                break;

            case R.id.family_share_btn:
                // 邀请
                if (TextUtils.isEmpty(shareUrl)) {
                    UiHelper.showToastOnce(FamilyShareActivity.this, "分享失败");
                    break;
                }
                String title = TextUtils.isEmpty(shareTitle) ? "邀请你加入孟母通家长成员" : shareTitle;
                String content = TextUtils.isEmpty(shareContent) ? "加入家长成员可共同关注孩子的学习成长." : shareContent;
                shareWebPage(shareUrl, title, "", content);
                break;
        }
    }

    private void shareWebPage(String url, String title, String imageUrl, String content) {
        // Builds the link card from the url, title, thumbnail and description. It then opens a
        // share panel limited to the two WEIXIN targets, and shareListener receives the outcome.
        UMWeb web = new UMWeb(url);
        web.setTitle(title);//标题
        web.setThumb(new UMImage(FamilyShareActivity.this, imageUrl));  //缩略图
        web.setDescription(content);//内容
        new ShareAction(FamilyShareActivity.this).withMedia(web)
                .setCallback(shareListener)
                .setDisplayList(SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE)
                .open();
    }

    /**
     * Only errors reach the user, as a toast of the throwable's message; start, success and cancel
     * do nothing.
     */
    private UMShareListener shareListener = new UMShareListener() {
        /**
         * @descrption 分享开始的回调
         * @param platform 平台类型
         */
        @Override
        public void onStart(SHARE_MEDIA platform) {

        }

        /**
         * @descrption 分享成功的回调
         * @param platform 平台类型
         */
        @Override
        public void onResult(SHARE_MEDIA platform) {
        }

        /**
         * @descrption 分享失败的回调
         * @param platform 平台类型
         * @param t 错误原因
         */
        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            UiHelper.showToastOnce(FamilyShareActivity.this, t.getMessage());
        }

        /**
         * @descrption 分享取消的回调
         * @param platform 平台类型
         */
        @Override
        public void onCancel(SHARE_MEDIA platform) {
        }
    };
}
