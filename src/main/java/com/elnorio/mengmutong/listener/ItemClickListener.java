/*
 * Reports a click on a view together with the item's position.
 */
package com.elnorio.mengmutong.listener;

import android.view.View;

/**
 * 点击监听器
 */
public interface ItemClickListener {
    void onItemClick(View v, int pos);
}
