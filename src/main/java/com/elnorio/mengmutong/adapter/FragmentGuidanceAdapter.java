/*
 * Serves fragments for a ViewPager straight from the list passed in, so page count and order are
 * those of the list. The constructor is protected, so instances come from this package or a
 * subclass.
 */
package com.elnorio.mengmutong.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * 导学的adapter
 */
public class FragmentGuidanceAdapter extends FragmentPagerAdapter {
    private List<Fragment> fragments;

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    protected FragmentGuidanceAdapter(FragmentManager fm, List<Fragment> fragments) {
        super(fm);
        this.fragments = fragments;
    }
}
