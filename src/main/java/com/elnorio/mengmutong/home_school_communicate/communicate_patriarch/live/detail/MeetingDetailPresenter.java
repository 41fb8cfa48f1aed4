/*
 * Loads a meeting from Bundle extras for the detail view and sends a SIP join request for it.
 * loadMeetingFromBundle reads the Parcelable stored under "meetingInfo", the key the heart list
 * fragment writes. sendApplyJoin builds an Apply-join XML request carrying this device's SIP
 * account, a display name and the meeting id. It sends that request through SipControl to the
 * meeting's own SIP address. Apart from the view reference, the presenter keeps no state.
 */
package com.elnorio.mengmutong.home_school_communicate.communicate_patriarch.live.detail;

import android.os.Bundle;
import android.util.Log;

import com.elnorio.mengmutong.MengMuApp;
import com.elnorio.mengmutong.SipControl;
import com.elnorio.mengmutong.bean.MySelfMsgInfo;
import com.elnorio.mengmutong.home_school_communicate.communicate_patriarch.live.detail.bean.MeetingInfo;

public class MeetingDetailPresenter implements DetailContract.DetailPresenter {

    private DetailContract.DetailView view;

    public MeetingDetailPresenter(DetailContract.DetailView view) {
        this.view=view;
        view.onResult(this);
    }
    @Override
    public void loadMeetingFromBundle(Bundle extras) {
        if (extras!=null){
            // Bundle.getParcelable returns null when the key is missing, and showMeeting then
            // receives that null.
            MeetingInfo meetingInfo=extras.getParcelable("meetingInfo");
            view.showMeeting(meetingInfo);
        }
    }

    @Override
    public boolean sendApplyJoin(MeetingInfo mMeetingInfo) {
        // This is the only path that returns false, and nothing is sent on it.
        if (mMeetingInfo==null){
            return false;
        }
        String other=mMeetingInfo.getSip();
        String me=SipControl.getInstance().getSipAccount();
        String deviceID = MengMuApp.getInstance().getDeviceUuid();
        String meetingId = mMeetingInfo.getMeeting_id(); //会议ID
        // The name falls back to the device UUID. A nickname replaces it when self info is
        // available. A null nickname is written as "null" by escapeXml.
        String applyName = deviceID;
        MySelfMsgInfo mySelfMsgInfo= MengMuApp.getInstance().getMySelfInfo();
        if (mySelfMsgInfo!=null){
            applyName = mySelfMsgInfo.getNickname();//昵称
        }
        Log.e("CommuniDetailPresenter", "sendApplyJoin: mCallerSip=="+other);
        // Every string value goes through escapeXml, so a quote or ampersand in a name or id
        // cannot break the attribute syntax.
        String apply_exchangeInfo_xml = "<?xml version=\"1.0\" encoding=\"utf-8\"?>" +
                "<Request>" +
                "<Service business=\"caller_pc\" function=\"Apply-join\"/>" +
                "<RequestInfo>" +
                "<info applySipurl=\"" + escapeXml(me) + "\" applyName=\"" + escapeXml(applyName) + "\" applyType=\"" + 1 + "\" meetingId=\"" + escapeXml(meetingId) + "\"/>" +
                "</RequestInfo>" +
                "</Request>";
        Log.e("CommuniDetailPresenter", "sendApplyJoin: requestXml=="+apply_exchangeInfo_xml);
        // The request goes to the meeting's SIP address. true means only that it was handed to
        // sendExchangeInfo.
        SipControl.getInstance().sendExchangeInfo(other,apply_exchangeInfo_xml);
        return true;
    }

    // 转义XML属性值中的特殊字符
    private static String escapeXml(String value) {
        // String.valueOf turns null into "null". The & is replaced first so entities added
        // afterwards are not escaped twice: "<" becomes "&lt;", not "&amp;lt;".
        return String.valueOf(value)
                .replace("&", "&amp;")
                .replace("<", "&lt;")
                .replace(">", "&gt;")
                .replace("\"", "&quot;")
                .replace("'", "&apos;");
    }
}
