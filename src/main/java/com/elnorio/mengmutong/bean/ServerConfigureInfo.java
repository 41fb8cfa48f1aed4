/*
 * Wraps one ServerConfigureItems result, with no error fields of its own.
 */
package com.elnorio.mengmutong.bean;

public class ServerConfigureInfo {
    private ServerConfigureItems result;

    public ServerConfigureItems getResult() {
        return result;
    }
}
