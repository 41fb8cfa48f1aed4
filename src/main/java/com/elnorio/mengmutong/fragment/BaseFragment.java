/*
 * Defers a subclass's loadData until the fragment is both visible to the user and past
 * onActivityCreated. It re-checks after each of those two events, and it prepares two drawables
 * for subclasses in onCreate. Subclasses can call lazyLoadData(true) to load again under the same
 * visibility and creation checks.
 */
package com.elnorio.mengmutong.fragment;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;

import com.elnorio.mengmutong.R;

public abstract class BaseFragment extends Fragment {

    /**
     *	用于判定用户是否可见
     */
    protected boolean userVisible;

    /**
     * 用于判定rootView中components是否初始化完毕，用来防止空指针异常
     */
    protected boolean created;

    /**
     * Set after the first load so later visibility changes don't load again; only
     * lazyLoadData(true) goes past it.
     */
    protected boolean loaded = false;


    protected Drawable errorDrawable;

    protected Drawable defaultDrawable;



    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initDrawables();
    }

    private void initDrawables() {
        defaultDrawable = getActivity().getResources().getDrawable(R.mipmap.ic_def_img);
        errorDrawable = getActivity().getResources().getDrawable(R.drawable.net_error);
        // Each drawable gets its intrinsic size as bounds, since a Drawable draws into its bounds
        // and they start out empty.
        errorDrawable.setBounds(0,0,errorDrawable.getIntrinsicWidth(),errorDrawable.getIntrinsicHeight());
        defaultDrawable.setBounds(0,0, defaultDrawable.getIntrinsicWidth(), defaultDrawable.getIntrinsicHeight());
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        created = true;
        lazyLoad();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        userVisible = isVisibleToUser;
        lazyLoad();
    }

    public boolean lazyLoad() {
        return lazyLoadData(false);
    }

    /**
     * 判定是否需要加载数据,需要的时候加载数据
     * @param force 不考虑是否已加载过，强制刷新数据（仍需可见且已创建）
     * @return 是否加载了数据
     */
    public boolean lazyLoadData(boolean force) {
        // Example: the visibility hint true arrives before onActivityCreated, so created is false
        // and nothing loads; onActivityCreated then sets created, and this runs loadData once.
        if (userVisible && created && (force || !loaded)) {
            loadData();
            loaded = true;
            return true;
        } else {
            return false;
        }
    }

    public abstract void loadData();
}
