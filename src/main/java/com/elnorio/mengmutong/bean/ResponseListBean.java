/*
 * Serializable holder for an array of ResponseBean items whose toString lists each element through
 * Arrays.toString.
 */
package com.elnorio.mengmutong.bean;

import java.io.Serializable;
import java.util.Arrays;

public class ResponseListBean implements Serializable {


     private ResponseBean[] responses;


    public ResponseBean[] getResponses() {
        return responses;
    }

    /**
     * Stores the given array itself, not a copy, so later writes to it change this holder.
     */
    public void setResponses(ResponseBean[] conent) {
        this.responses = conent;

    }

    @Override
    public String toString() {
        return "ResponseListBean{" +
                "responses=" + Arrays.toString(responses) +
                '}';
    }
}
