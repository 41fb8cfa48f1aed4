/*
 * Keeps the home screen's tab radio group, found once in the activity's content, so it must be
 * built only after setContentView.
 */
package com.elnorio.mengmutong.ui;

import android.app.Activity;
import android.widget.RadioGroup;

import com.elnorio.mengmutong.R;

/**
 * Bottom tab bar of the home screen (act_index).
 */
public class IndexViewHolder {

    private final RadioGroup indexGroup;

    public IndexViewHolder(Activity activity) {
        indexGroup = (RadioGroup) activity.findViewById(R.id.rg_index);
    }

    public RadioGroup getIndexGroup() {
        return indexGroup;
    }
}
