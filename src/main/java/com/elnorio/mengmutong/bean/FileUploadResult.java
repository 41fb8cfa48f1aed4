/*
 * Response whose nested Result exposes id, type, savepath and savename as public fields without
 * getters.
 */
package com.elnorio.mengmutong.bean;

public class FileUploadResult extends BaseResult {
    private Result result;

    public Result getResult() {
        return result;
    }

    public static class Result {
        public String id;
        public String type;
        public String savepath;
        public String savename;
    }
}
