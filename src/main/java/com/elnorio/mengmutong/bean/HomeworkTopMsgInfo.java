/*
 * Holds a short entry of an id, a zuoye_student_id and a content string; the constructor sets
 * them, and after that they change only through plain setters.
 */
package com.elnorio.mengmutong.bean;

public class HomeworkTopMsgInfo {
    private int id;
    /**
     * Has the same name as the field in HomeworkMsgInfo, but nothing in either class ties the two
     * together.
     */
    private int zuoye_student_id;
    private String content;

    public HomeworkTopMsgInfo(int id, int zuoye_student_id, String content) {
        this.id = id;
        this.zuoye_student_id = zuoye_student_id;
        this.content = content;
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

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
