/*
 * Pages one GuidanceSmartFragment per grade, with each grade's value as the tab title. The page
 * count comes from the fragment array, while titles index the grade list, so the list must be at
 * least as long as the array. getItem creates a fragment in an empty slot on first request and
 * keeps it in the public array for reuse.
 */
package com.elnorio.mengmutong.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.ViewGroup;

import com.elnorio.mengmutong.bean.GradeBean;
import com.elnorio.mengmutong.fragment.GuidanceSmartFragment;

import java.util.List;

/**
 * 年级分类
 */

public class GuidanceSmartPagerAdapter extends FragmentStatePagerAdapter {
    public Fragment[] fragments;
    private List<GradeBean> grades;

    public GuidanceSmartPagerAdapter(FragmentManager fm, Fragment[] fragments, List<GradeBean> grades) {
        super(fm);
        this.fragments = fragments;
        this.grades = grades;
    }

    @Override
    public Fragment getItem(int position) {
        if (fragments[position] == null) {
            fragments[position] = new GuidanceSmartFragment();
        }
        return fragments[position];
    }

    @Override
    public int getCount() {
        return fragments == null ? 0 : fragments.length;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // The position indexes the grade list directly, so page 2 shows the value of the third
        // GradeBean.
        return grades.get(position).getValue();
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {

    }
}
