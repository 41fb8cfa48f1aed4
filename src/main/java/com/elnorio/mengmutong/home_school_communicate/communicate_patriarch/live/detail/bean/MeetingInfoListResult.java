/*
 * Wraps one page of MeetingInfo entries: Result holds the page number and that page's list, but no
 * page count.
 */
package com.elnorio.mengmutong.home_school_communicate.communicate_patriarch.live.detail.bean;

import java.util.ArrayList;

public class MeetingInfoListResult {
    private Result result;

    public Result getResult() {
        return result;
    }

    public static class Result {
        private int page;
        /**
         * An ArrayList that the getter returns as is; it is null when never filled.
         */
        private ArrayList<MeetingInfo> list;

        public int getPage() {
            return page;
        }

        public ArrayList<MeetingInfo> getList() {
            return list;
        }
    }
}
