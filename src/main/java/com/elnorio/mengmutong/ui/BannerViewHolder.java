/*
 * Looks up the course list page's banner, grade list and pager once, from the root view it is
 * given, and hands them out through getters. The fields are final, so a holder reflects only the
 * view tree it was built from, and a new inflation needs a new holder.
 */
package com.elnorio.mengmutong.ui;

import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.elnorio.mengmutong.R;
import com.elnorio.mengmutong.widgets.BannerLayout;

/**
 * Views of a course list page (frg_courselist): teacher banner, grade menu and the pager.
 */
public class BannerViewHolder {

    private final BannerLayout banner;
    private final RecyclerView gradeMenus;
    private final ViewPager guidanceViewPager;

    public BannerViewHolder(View rootView) {
        banner = (BannerLayout) rootView.findViewById(R.id.banner);
        gradeMenus = (RecyclerView) rootView.findViewById(R.id.rv_grade);
        guidanceViewPager = (ViewPager) rootView.findViewById(R.id.vp_guidance);
    }

    public BannerLayout getBanner() {
        return banner;
    }

    public RecyclerView getGradeMenus() {
        return gradeMenus;
    }

    public ViewPager getGuidanceViewPager() {
        return guidanceViewPager;
    }
}
