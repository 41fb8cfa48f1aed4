/*
 * Holds one live-meeting record as eighteen strings. It can travel between Android components as a
 * Parcelable, and it also serves as an item for a multi-type list adapter through getItemType.
 * Values enter through the full constructor, through the setters, or through the Parcel
 * constructor that CREATOR calls. writeToParcel and the Parcel constructor must handle the fields
 * in exactly the same order, because a Parcel stores values by position and not by name.
 */
package com.elnorio.mengmutong.home_school_communicate.communicate_patriarch.live.detail.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.chad.library.adapter.base.entity.MultiItemEntity;

/**
 * Every field is a plain String, flags and times included, so callers compare them as text.
 */
public class MeetingInfo implements Parcelable, MultiItemEntity {

    private String meeting_id;
    private String meeting_type;
    private String sip;
    /**
     * The detail screen compares this as text: "1" selects the live-player layout, and "2" blocks
     * a join request.
     */
    private String status;
    private String title;
    private String start_time;
    private String user_id;
    private String remark;
    private String school_id;
    private String attachment;
    private String attachment_path;
    private String cover_img;
    private String user_real_name;
    private String uid;
    private String is_applying;
    private String school_name;
    private String live_url;
    private String share_url;

    /**
     * CREATOR is the static field that the Android Parcelable contract requires. The framework
     * calls createFromParcel to rebuild an instance and newArray to allocate typed arrays.
     */
    public static final Creator<MeetingInfo> CREATOR = new Creator<MeetingInfo>() {
        @Override
        public MeetingInfo createFromParcel(Parcel source) {
            return new MeetingInfo(source);
        }

        @Override
        public MeetingInfo[] newArray(int size) {
            return new MeetingInfo[size];
        }
    };

    /**
     * Takes the values in field order, except that the last parameter, shareUrl, fills share_url.
     * No value is checked, so any of them may be null.
     */
    public MeetingInfo(String meeting_id, String meeting_type, String sip, String status,
                       String title, String start_time, String user_id, String remark,
                       String school_id, String attachment, String attachment_path,
                       String cover_img, String user_real_name, String uid, String is_applying,
                       String school_name, String live_url, String shareUrl) {
        this.meeting_id = meeting_id;
        this.meeting_type = meeting_type;
        this.sip = sip;
        this.status = status;
        this.title = title;
        this.start_time = start_time;
        this.user_id = user_id;
        this.remark = remark;
        this.school_id = school_id;
        this.attachment = attachment;
        this.attachment_path = attachment_path;
        this.cover_img = cover_img;
        this.user_real_name = user_real_name;
        this.uid = uid;
        this.is_applying = is_applying;
        this.school_name = school_name;
        this.live_url = live_url;
        this.share_url = shareUrl;
    }

    /**
     * Reads the eighteen strings in the same order that writeToParcel writes them. Adding,
     * removing or reordering a field in one method but not the other shifts every later value into
     * the wrong field.
     */
    protected MeetingInfo(Parcel in) {
        this.meeting_id = in.readString();
        this.meeting_type = in.readString();
        this.sip = in.readString();
        this.status = in.readString();
        this.title = in.readString();
        this.start_time = in.readString();
        this.user_id = in.readString();
        this.remark = in.readString();
        this.school_id = in.readString();
        this.attachment = in.readString();
        this.attachment_path = in.readString();
        this.cover_img = in.readString();
        this.user_real_name = in.readString();
        this.uid = in.readString();
        this.is_applying = in.readString();
        this.school_name = in.readString();
        this.live_url = in.readString();
        this.share_url = in.readString();
    }

    @Override
    public int describeContents() {
        // Zero means no file descriptors or other special objects are written into the parcel.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Parcel's writeString and readString accept null, so null fields come back as null after
        // the round trip.
        dest.writeString(this.meeting_id);
        dest.writeString(this.meeting_type);
        dest.writeString(this.sip);
        dest.writeString(this.status);
        dest.writeString(this.title);
        dest.writeString(this.start_time);
        dest.writeString(this.user_id);
        dest.writeString(this.remark);
        dest.writeString(this.school_id);
        dest.writeString(this.attachment);
        dest.writeString(this.attachment_path);
        dest.writeString(this.cover_img);
        dest.writeString(this.user_real_name);
        dest.writeString(this.uid);
        dest.writeString(this.is_applying);
        dest.writeString(this.school_name);
        dest.writeString(this.live_url);
        dest.writeString(this.share_url);
    }

    @Override
    public int getItemType() {
        // The fixed type 1 tells the multi-item adapter which layout to bind. Every MeetingInfo
        // reports the same type.
        return 1;
    }

    public String getMeeting_id() {
        return meeting_id;
    }

    public void setMeeting_id(String meeting_id) {
        this.meeting_id = meeting_id;
    }

    public String getMeeting_type() {
        return meeting_type;
    }

    public void setMeeting_type(String meeting_type) {
        this.meeting_type = meeting_type;
    }

    public String getSip() {
        return sip;
    }

    public void setSip(String sip) {
        this.sip = sip;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getStart_time() {
        return start_time;
    }

    public void setStart_time(String start_time) {
        this.start_time = start_time;
    }

    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getSchool_id() {
        return school_id;
    }

    public void setSchool_id(String school_id) {
        this.school_id = school_id;
    }

    public String getAttachment() {
        return attachment;
    }

    public void setAttachment(String attachment) {
        this.attachment = attachment;
    }

    public String getAttachment_path() {
        return attachment_path;
    }

    public void setAttachment_path(String attachment_path) {
        this.attachment_path = attachment_path;
    }

    public String getCover_img() {
        return cover_img;
    }

    public void setCover_img(String cover_img) {
        this.cover_img = cover_img;
    }

    public String getUser_real_name() {
        return user_real_name;
    }

    public void setUser_real_name(String user_real_name) {
        this.user_real_name = user_real_name;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getIs_applying() {
        return is_applying;
    }

    public void setIs_applying(String is_applying) {
        this.is_applying = is_applying;
    }

    public String getSchool_name() {
        return school_name;
    }

    public void setSchool_name(String school_name) {
        this.school_name = school_name;
    }

    public String getLive_url() {
        return live_url;
    }

    public void setLive_url(String live_url) {
        this.live_url = live_url;
    }

    public String getShare_url() {
        return share_url;
    }

    public void setShare_url(String share_url) {
        this.share_url = share_url;
    }
}
