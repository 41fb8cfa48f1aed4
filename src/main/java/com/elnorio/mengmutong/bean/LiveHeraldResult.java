/*
 * Response adding a LiveHeraldData result to the common error fields.
 */
package com.elnorio.mengmutong.bean;

public class LiveHeraldResult extends BaseResult {
    private LiveHeraldData result;

    public LiveHeraldData getResult() {
        return result;
    }
}
