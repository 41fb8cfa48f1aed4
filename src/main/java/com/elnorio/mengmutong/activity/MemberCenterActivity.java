/*
 * Shows the signed-in member's profile. onCreate inflates the layout, wires the back button and
 * title, then fills the rows once from the profile the app singleton returns, and onClick closes
 * the screen. The rows are filled only in onCreate, so a profile change made while the screen is
 * open shows only after the screen is opened again.
 */
package com.elnorio.mengmutong.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.elnorio.mengmutong.MengMuApp;
import com.elnorio.mengmutong.R;
import com.elnorio.mengmutong.bean.MySelfMsgInfo;

/**
 * 会员中心: shows the member profile the app already holds (nickname, mobile, usable play time).
 */
public class MemberCenterActivity extends BaseActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_member_center);
        MengMuApp.getInstance().registerActivity(this);

        findViewById(R.id.ibtn_back).setOnClickListener(this);
        ((TextView) findViewById(R.id.tv_title)).setText(R.string.member_center);
        // Must run after setContentView, because it looks up the rows with findViewById.
        showMemberInfo();
    }

    /**
     * A missing profile, or a null field, leaves the row empty. usable_play_time is in minutes.
     */
    private void showMemberInfo() {
        MySelfMsgInfo info = MengMuApp.getInstance().getMySelfInfo();
        // With no profile, all three rows keep whatever text the layout gives them.
        if (info == null)
            return;
        if (info.getNickname() != null)
            ((TextView) findViewById(R.id.member_nickname_tv)).setText(getString(R.string.member_nickname, info.getNickname()));
        if (info.getMobile() != null)
            ((TextView) findViewById(R.id.member_mobile_tv)).setText(getString(R.string.member_mobile, info.getMobile()));
        ((TextView) findViewById(R.id.member_play_time_tv)).setText(getString(R.string.member_play_time, info.getUsable_play_time()));
    }

    @Override
    public void onClick(View view) {
        // Only the back button is handled; a click on any other view is ignored.
        switch (view.getId()) {
            case R.id.ibtn_back:
                finish();
                break;
        }
    }
}
