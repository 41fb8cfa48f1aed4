/*
 * Reply with an error code, a message and a list of HotkeywordsBean.
 */
package com.elnorio.mengmutong.bean;

import java.util.List;

public class ResultHotkeywordsListBean {
    private int errorCode;
    private String errorMessage;
    private List<HotkeywordsBean> result;

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public List<HotkeywordsBean> getResult() {
        return result;
    }
}
