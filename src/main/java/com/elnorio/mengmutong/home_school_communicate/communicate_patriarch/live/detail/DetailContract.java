/*
 * Pairs the meeting detail view with its presenter. The presenter reads a MeetingInfo from a
 * Bundle for display and sends a join request, reporting whether it was sent.
 */
package com.elnorio.mengmutong.home_school_communicate.communicate_patriarch.live.detail;

import android.os.Bundle;

import com.elnorio.mengmutong.home_school_communicate.callback.Callback;
import com.elnorio.mengmutong.home_school_communicate.communicate_patriarch.live.detail.bean.MeetingInfo;

public interface DetailContract {
    interface DetailView extends Callback<DetailPresenter> {

        void showMeeting(MeetingInfo meeting);
    }

    interface DetailPresenter {

        void loadMeetingFromBundle(Bundle extras);

        /**
         * Returns false when there is no meeting to join.
         */
        boolean sendApplyJoin(MeetingInfo mMeetingInfo);
    }
}
