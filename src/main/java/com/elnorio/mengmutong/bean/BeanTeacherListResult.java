/*
 * Response whose nested Result wraps a TeacherBean list. Either level can be null, so callers
 * check result before calling getList.
 */
package com.elnorio.mengmutong.bean;

import java.util.List;

public class BeanTeacherListResult extends BaseResult {
    private Result result;

    public Result getResult() {
        return result;
    }

    public static class Result {
        private List<TeacherBean> list;

        public List<TeacherBean> getList() {
            return list;
        }
    }
}
