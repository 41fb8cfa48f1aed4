/*
 * Response whose nested Result holds only a token; getResult returns null when no result was set.
 */
package com.elnorio.mengmutong.bean;

public class BeanUserResult extends BaseResult {
    private Result result;

    public Result getResult() {
        return result;
    }

    public static class Result {
        private String token;

        public String getToken() {
            return token;
        }
    }
}
