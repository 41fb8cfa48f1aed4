/*
 * Single callback taking one int status when a choice is made.
 */
package com.elnorio.mengmutong.listener;

/**
 * 头像选择回调
 */
public interface HeadChoiceCallback {
    void choose(int status);
}
