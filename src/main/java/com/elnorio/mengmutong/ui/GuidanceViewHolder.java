/*
 * Finds the pager, its radio buttons and the video container of the course detail screen in the
 * activity's content once, and hands them out through getters.
 */
package com.elnorio.mengmutong.ui;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.RadioGroup;

import com.elnorio.mengmutong.R;

/**
 * Views of the course detail screen (act_guidance_details).
 */
public class GuidanceViewHolder {

    private final ViewPager viewPager;
    private final RadioGroup radioGroup;
    private final ViewGroup videoPlayGroup;

    public GuidanceViewHolder(Activity activity) {
        // Activity lookups search the whole content view, so setContentView must already have run,
        // or each field is null.
        viewPager = (ViewPager) activity.findViewById(R.id.vp_guidance);
        radioGroup = (RadioGroup) activity.findViewById(R.id.rg_guidance);
        videoPlayGroup = (ViewGroup) activity.findViewById(R.id.fl_video_play);
    }

    public ViewPager getViewPager() {
        return viewPager;
    }

    public RadioGroup getRadioGroup() {
        return radioGroup;
    }

    public ViewGroup getVideoPlayGroup() {
        return videoPlayGroup;
    }
}
