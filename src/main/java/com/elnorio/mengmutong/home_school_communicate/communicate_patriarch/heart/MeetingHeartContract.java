/*
 * Pairs the paged meeting view with its presenter. The presenter requests the first or next page,
 * and the view receives a replacement list, an appended list or an empty signal.
 */
package com.elnorio.mengmutong.home_school_communicate.communicate_patriarch.heart;

import com.elnorio.mengmutong.home_school_communicate.callback.Callback;
import com.elnorio.mengmutong.home_school_communicate.communicate_patriarch.live.detail.bean.MeetingInfo;

import java.util.List;

public interface MeetingHeartContract {
    /**
     * Through Callback, the presenter hands itself to the view.
     */
    interface HeartView extends Callback<HeartPresenter>{
        void showFirstPage(List<MeetingInfo> meetings);
        void showEmpty(boolean isShow);


        void appendPage(List<MeetingInfo> meetings);
    }
    interface HeartPresenter{
        void loadFirstPage();

        void loadNextPage();
    }
}
