package com.elnorio.mengmutong.ui;

import android.app.Activity;

/**
 * Holder for a list page. Its caller only creates it and looks up none of its views.
 */
public class ListViewHolder {

    public ListViewHolder(Activity activity) {
    }
}
