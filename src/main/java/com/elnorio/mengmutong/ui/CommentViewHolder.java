/*
 * Finds the four controls of the add-comment page under the given root view once and keeps them
 * for the page's code to read and wire up. The holder must be built after that layout is inflated,
 * and each getter returns the same view every time.
 */
package com.elnorio.mengmutong.ui;

import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RatingBar;

import com.elnorio.mengmutong.R;

/**
 * Views of the add-comment page (frg_comment_add).
 */
public class CommentViewHolder {

    private final Button submitButton;
    private final EditText contentInput;
    private final RatingBar ratingBar;
    private final CheckBox anonymityCheckBox;

    public CommentViewHolder(View rootView) {
        // Each cast fails with ClassCastException if the view under that ID is of another type.
        submitButton = (Button) rootView.findViewById(R.id.btn_addcomment);
        contentInput = (EditText) rootView.findViewById(R.id.et_comment);
        ratingBar = (RatingBar) rootView.findViewById(R.id.rb_comment);
        anonymityCheckBox = (CheckBox) rootView.findViewById(R.id.cb_anonymity);
    }

    public Button getSubmitButton() {
        return submitButton;
    }

    public EditText getContentInput() {
        return contentInput;
    }

    public RatingBar getRatingBar() {
        return ratingBar;
    }

    public CheckBox getAnonymityCheckBox() {
        return anonymityCheckBox;
    }
}
