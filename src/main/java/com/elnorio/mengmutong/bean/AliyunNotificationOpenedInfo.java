/*
 * Plain holder for four string fields with a getter and setter each and no explicit constructor,
 * so every field starts as null until set.
 */
package com.elnorio.mengmutong.bean;

public class AliyunNotificationOpenedInfo {

    /**
     * Accessor names keep the leading and trailing underscores of this field, as in
     * get_ALIYUN_NOTIFICATION_ID_.
     */
    private String _ALIYUN_NOTIFICATION_ID_;
    /**
     * invite_flag, notice_type and leave_id are kept as strings, so any numeric use needs parsing
     * by the caller.
     */
    private String invite_flag;
    private String notice_type;
    private String leave_id;

    public String get_ALIYUN_NOTIFICATION_ID_() {
        return _ALIYUN_NOTIFICATION_ID_;
    }

    public void set_ALIYUN_NOTIFICATION_ID_(String _ALIYUN_NOTIFICATION_ID_) {
        this._ALIYUN_NOTIFICATION_ID_ = _ALIYUN_NOTIFICATION_ID_;
    }

    public String getInvite_flag() {
        return invite_flag;
    }

    public void setInvite_flag(String invite_flag) {
        this.invite_flag = invite_flag;
    }

    public String getNotice_type() {
        return notice_type;
    }

    public void setNotice_type(String notice_type) {
        this.notice_type = notice_type;
    }

    public String getLeave_id() {
        return leave_id;
    }

    public void setLeave_id(String leave_id) {
        this.leave_id = leave_id;
    }
}
