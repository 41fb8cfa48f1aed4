/*
 * Carries one message between two parties: an id, a type code, the text, a sender and a recipient
 * each with an id, name and picture, a creation-time text, and one attachment with its type. The
 * constructor sets all thirteen fields, and each field has an unchecked getter and setter.
 */
package com.elnorio.mengmutong.bean;

public class HomeworkMsgInfo {
    private int id;
    private int ucenter_uid;
    /**
     * The fields prefixed to_ mirror the unprefixed ucenter_uid, real_name and header_pic. Nothing
     * links the two sets, so keep each pair in step when editing.
     */
    private int to_ucenter_uid;
    private int zuoye_student_id;
    /**
     * A raw int with no range check; callers decide what each value means.
     */
    private int type;
    private String content;
    private String real_name;
    private String header_pic;
    private String to_real_name;
    private String to_header_pic;
    /**
     * Already formatted text with no date kept behind it, so sorting by this field is plain string
     * ordering.
     */
    private String create_time_text;
    /**
     * Unlike the list in HomeworkInfo, the attachment here is a single String with its kind in
     * attach_type. Both are stored as given, including null.
     */
    private String attach_type;
    private String attach;

    /**
     * The eight parameters after type are all Strings, so a swapped pair such as real_name and
     * to_real_name compiles and quietly mislabels the message.
     */
    public HomeworkMsgInfo(int id, int ucenter_uid, int to_ucenter_uid, int zuoye_student_id, int type, String content, String real_name, String header_pic, String to_real_name, String to_header_pic, String create_time_text, String attach_type, String attach) {
        this.id = id;
        this.ucenter_uid = ucenter_uid;
        this.to_ucenter_uid = to_ucenter_uid;
        this.zuoye_student_id = zuoye_student_id;
        this.type = type;
        this.content = content;
        this.real_name = real_name;
        this.header_pic = header_pic;
        this.to_real_name = to_real_name;
        this.to_header_pic = to_header_pic;
        this.create_time_text = create_time_text;
        this.attach_type = attach_type;
        this.attach = attach;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getUcenter_uid() {
        return ucenter_uid;
    }

    public void setUcenter_uid(int ucenter_uid) {
        this.ucenter_uid = ucenter_uid;
    }

    public int getTo_ucenter_uid() {
        return to_ucenter_uid;
    }

    public void setTo_ucenter_uid(int to_ucenter_uid) {
        this.to_ucenter_uid = to_ucenter_uid;
    }

    public int getZuoye_student_id() {
        return zuoye_student_id;
    }

    public void setZuoye_student_id(int zuoye_student_id) {
        this.zuoye_student_id = zuoye_student_id;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getReal_name() {
        return real_name;
    }

    public void setReal_name(String real_name) {
        this.real_name = real_name;
    }

    public String getHeader_pic() {
        return header_pic;
    }

    public void setHeader_pic(String header_pic) {
        this.header_pic = header_pic;
    }

    public String getTo_real_name() {
        return to_real_name;
    }

    public void setTo_real_name(String to_real_name) {
        this.to_real_name = to_real_name;
    }

    public String getTo_header_pic() {
        return to_header_pic;
    }

    public void setTo_header_pic(String to_header_pic) {
        this.to_header_pic = to_header_pic;
    }

    public String getCreate_time_text() {
        return create_time_text;
    }

    public void setCreate_time_text(String create_time_text) {
        this.create_time_text = create_time_text;
    }

    public String getAttach_type() {
        return attach_type;
    }

    public void setAttach_type(String attach_type) {
        this.attach_type = attach_type;
    }

    public String getAttach() {
        return attach;
    }

    public void setAttach(String attach) {
        this.attach = attach;
    }
}
