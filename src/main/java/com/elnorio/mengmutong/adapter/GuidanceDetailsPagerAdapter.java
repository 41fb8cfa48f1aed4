/*
 * Pages a fixed array of fragments with matching tab titles. getItem fills an empty slot with a
 * plain Fragment and stores it, so later calls for that position return the same instance.
 * getPageTitle returns null when no titles were given.
 */
package com.elnorio.mengmutong.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

public class GuidanceDetailsPagerAdapter extends FragmentPagerAdapter {

    public Fragment[] fragments;
    private String[] titles;

    public GuidanceDetailsPagerAdapter(FragmentManager fm, Fragment[] fragments, String[] titles) {
        super(fm);
        this.fragments = fragments;
        this.titles = titles;
    }

    @Override
    public Fragment getItem(int position) {
        if (fragments[position] == null) {
            fragments[position] = new Fragment();
        }
        return fragments[position];
    }

    @Override
    public int getCount() {
        return fragments == null ? 0 : fragments.length;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles != null && titles.length > 0 ? titles[position] : null;
    }
}
