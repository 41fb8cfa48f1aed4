/*
 * Pairs a count with a list of HomeworkTopMsgInfo entries; the constructor sets both, and setters
 * can replace either.
 */
package com.elnorio.mengmutong.bean;

import java.util.List;

public class HomeworkTopMsgData {
    /**
     * Stored apart from data, so nothing keeps it equal to data.size().
     */
    private int message_count;

    public int getMessage_count() {
        return message_count;
    }

    public void setMessage_count(int message_count) {
        this.message_count = message_count;
    }

    private List<HomeworkTopMsgInfo> data;

    public HomeworkTopMsgData(int message_count, List<HomeworkTopMsgInfo> data) {
        this.message_count = message_count;
        this.data = data;
    }

    public List<HomeworkTopMsgInfo> getData() {
        return data;
    }

    public void setData(List<HomeworkTopMsgInfo> data) {
        this.data = data;
    }
}
