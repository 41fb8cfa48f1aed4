/*
 * Lets the user pick low or high video quality, each row showing a check mark when it is selected.
 * The choice is stored at once as the boolean "VideoIsHeight" through SharedPreferenceHelper,
 * where true means high. Whatever screen reads that key picks the choice up; this activity only
 * writes it and mirrors it in the two check marks.
 */
package com.elnorio.mengmutong.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnorio.mengmutong.MengMuApp;
import com.elnorio.mengmutong.R;
import com.elnorio.mengmutong.util.SharedPreferenceHelper;

/**
 * 设置清晰度
 */
public class VideoQualitySetActivity extends BaseActivity implements View.OnClickListener {
    private ImageView lowCheckedImg;
    private ImageView heightCheckedImg;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_quality);
        //注册Activity在Application中
        MengMuApp.getInstance().registerActivity(this);

        initViews();
    }

    /**
     * 初始化
     */
    private void initViews() {
        lowCheckedImg = (ImageView) findViewById(R.id.video_quality_low_checked_img);
        heightCheckedImg = (ImageView) findViewById(R.id.video_quality_height_checked_img);
        findViewById(R.id.video_quality_low_rl).setOnClickListener(this);
        findViewById(R.id.video_quality_height_rl).setOnClickListener(this);
        findViewById(R.id.ibtn_back).setOnClickListener(this);
        TextView titleTextView = (TextView) findViewById(R.id.tv_title);
        titleTextView.setText(R.string.video_quality);

        //初始化清晰度
        if (SharedPreferenceHelper.getInstance().getBoolean("VideoIsHeight", false)) {
            lowCheckedImg.setVisibility(View.GONE);
            heightCheckedImg.setVisibility(View.VISIBLE);
        } else {
            lowCheckedImg.setVisibility(View.VISIBLE);
            heightCheckedImg.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.video_quality_low_rl:
                // Each tap sets both check marks and writes the preference right away; there is no
                // separate save step, and back just finishes.
                lowCheckedImg.setVisibility(View.VISIBLE);
                heightCheckedImg.setVisibility(View.GONE);
                SharedPreferenceHelper.getInstance().putBoolean("VideoIsHeight", false);
                break;
            case R.id.video_quality_height_rl:
                lowCheckedImg.setVisibility(View.GONE);
                heightCheckedImg.setVisibility(View.VISIBLE);
                SharedPreferenceHelper.getInstance().putBoolean("VideoIsHeight", true);
                break;
            case R.id.ibtn_back:
                finish();
                break;
        }
    }
}
