/*
 * Describes one comment: its id, the zuoye_student_id it refers to, the author's and addressee's
 * ucenter ids and names, the text, the creation time as text, and a reply flag. Values come in
 * through the nine-argument constructor or the setters and go out unchanged through the getters.
 * No field is checked or derived, so empty or null strings pass straight through.
 */
package com.elnorio.mengmutong.bean;

public class StudentCommentInfo {
    /**
     * id : 1
     * zuoye_student_id : 1
     * ucenter_uid : 1
     * to_ucenter_uid : 1
     * content : 评论的内容
     * create_time : 2017-05-12 02:44:15
     * is_reply : 0
     * real_name : 评论人的名字
     * to_real_name : 被评论人的名字
     */

    private int id;
    private int zuoye_student_id;
    private int ucenter_uid;
    private int to_ucenter_uid;
    private String content;
    /**
     * Creation time is kept as text in the sample's year-month-day hour:minute:second form and is
     * never parsed here.
     */
    private String create_time;
    /**
     * is_reply is an int flag, 0 in the sample; nothing here ties it to to_ucenter_uid or
     * to_real_name, so callers must keep those consistent.
     */
    private int is_reply;
    private String real_name;
    private String to_real_name;

    /**
     * Parameters follow field order; the four leading ints can be swapped without a compile error,
     * and so can the Strings.
     */
    public StudentCommentInfo(int id, int zuoye_student_id, int ucenter_uid, int to_ucenter_uid, String content, String create_time, int is_reply, String real_name, String to_real_name) {
        this.id = id;
        this.zuoye_student_id = zuoye_student_id;
        this.ucenter_uid = ucenter_uid;
        this.to_ucenter_uid = to_ucenter_uid;
        this.content = content;
        this.create_time = create_time;
        this.is_reply = is_reply;
        this.real_name = real_name;
        this.to_real_name = to_real_name;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getZuoye_student_id() {
        return zuoye_student_id;
    }

    public void setZuoye_student_id(int zuoye_student_id) {
        this.zuoye_student_id = zuoye_student_id;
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

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getCreate_time() {
        return create_time;
    }

    public void setCreate_time(String create_time) {
        this.create_time = create_time;
    }

    public int getIs_reply() {
        return is_reply;
    }

    public void setIs_reply(int is_reply) {
        this.is_reply = is_reply;
    }

    public String getReal_name() {
        return real_name;
    }

    public void setReal_name(String real_name) {
        this.real_name = real_name;
    }

    public String getTo_real_name() {
        return to_real_name;
    }

    public void setTo_real_name(String to_real_name) {
        this.to_real_name = to_real_name;
    }
}
