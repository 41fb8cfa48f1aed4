/*
 * Reports a click on a view at a position together with its checked state.
 */
package com.elnorio.mengmutong.listener;

import android.view.View;

public interface CheckListener {

    void onItemClick(View v,int position, boolean checked);

}
