/*
 * Wraps teachers in Result: one TeacherInfo under main and a further list under info.
 */
package com.elnorio.mengmutong.home_school_communicate.ask_for_leave.bean;

import java.util.ArrayList;

public class TeacherListResult {
    private Result result;

    public Result getResult() {
        return result;
    }

    public static class Result {
        private TeacherInfo main;
        /**
         * Declared as ArrayList rather than List, so the getter hands callers that concrete type.
         */
        private ArrayList<TeacherInfo> info;

        public TeacherInfo getMain() {
            return main;
        }

        public ArrayList<TeacherInfo> getInfo() {
            return info;
        }
    }
}
