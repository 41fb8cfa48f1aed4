/*
 * Declares two nested callback contracts for calls, CallListener and CallScreen, with no code of
 * their own, so all behavior lives in the classes that implement them.
 */
package com.elnorio.mengmutong.multiInteract;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.DrawableRes;

import com.elnorio.mengmutong.home_school_communicate.communicate_patriarch.live.detail.bean.MeetingInfo;

public interface CallCallbacks {
    /**
     * T appears only in setData, so each implementor fixes the payload type there.
     */
    interface CallListener<T> {
        void joinRoom(int roomId, String username, String sipAccount, String sipUri, String sipPass, Handler handler);
        void onStartCall();
        void onStopCall();
        void onConnected();
        void onDisconnected();
        void onRefreshDevices();
        /**
         * Same parameters in the same order as VideoInfoDialog.showStats, so an implementation can
         * pass them straight through.
         */
        void onStats(float lostRate, long totalPackageCount, long lostPackageCount, long jitterDelayMs, long P2pDelayMs, int frameRate, int channelId);
        void onResumeCall();
        void onPauseCall();
        void setIconState(@DrawableRes int resId, boolean isVideo);

        void showPrompt(String tipMessage, int buttonType);

        void sendMessage(Message message, String username);
        void setData(T data);
        void onCreateView();
        void setHandler(Handler handler);
        int sendAudioFrame(byte[] data, int mode, long time);
        void registerHandler(Handler handler);
        void onDestroyView();

        void showToast(String tipMessage);

        void setLoading(boolean isLoading);

        void setMeetingInfo(MeetingInfo meetingInfo);
        void updateMeetingInfo(MeetingInfo meetingInfo);
    }

    interface CallScreen {

        void launchIntent(Context context, Intent intent);

        void startIntent(Intent intent);

        void finishCall();

        void releaseResources();

        void setVisible(boolean isVisible);

        void resumeCall();

        void pauseCall();

        void showMeetingEnd();

        void showDialog();

        /**
         * Together with getMeetingId and isRecording, the only CallScreen members that return a
         * value; the rest are void commands.
         */
        boolean isConnected();

        String getMeetingId();

        boolean isRecording();

        void setMuted(boolean isMuted);

        void refreshView();

        void showMessage(String message);

        void hideLoading();

        void showLoading();

        void showNetworkError();
    }
}
