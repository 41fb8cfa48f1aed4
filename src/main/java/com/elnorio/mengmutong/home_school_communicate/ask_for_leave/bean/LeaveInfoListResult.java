/*
 * Wraps one page of leave entries: Result carries the page number, the page count and that page's
 * LeaveInfo list.
 */
package com.elnorio.mengmutong.home_school_communicate.ask_for_leave.bean;

import java.util.List;

public class LeaveInfoListResult {
    private Result result;

    public Result getResult() {
        return result;
    }

    public static class Result {
        private int page;
        private int page_count;
        /**
         * Stays null rather than empty when it is never filled, since no code here creates it.
         */
        private List<LeaveInfo> list;

        public int getPage() {
            return page;
        }

        public int getPage_count() {
            return page_count;
        }

        public List<LeaveInfo> getList() {
            return list;
        }
    }
}
