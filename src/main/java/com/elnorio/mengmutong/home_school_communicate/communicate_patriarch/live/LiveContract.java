/*
 * Pairs the live-meeting list view with its presenter. The presenter loads meetings grouped by
 * school, and the view receives them as a list of group entities.
 */
package com.elnorio.mengmutong.home_school_communicate.communicate_patriarch.live;

import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.elnorio.mengmutong.home_school_communicate.callback.Callback;

import java.util.List;

public interface LiveContract {
    interface LiveView extends Callback<LivePresenter> {
        void showSchools(List<MultiItemEntity> schools);
    }

    interface LivePresenter {
        void loadSchools();
    }
}
