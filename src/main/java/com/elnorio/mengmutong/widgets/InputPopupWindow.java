/*
 * A bottom dialog for typing and sending a comment, with an optional check box. Callers call
 * setData before show, because onCreateView reads the flag it stores to hide or show the check
 * box. show opens the dialog and, 300 ms later, focuses the edit field and raises the soft
 * keyboard. Back on the field, the hide button or a drop in the layout's height each dismiss it,
 * and the overridden dismiss also hides the keyboard. Typing enables the send button only for
 * non-blank text and reports the trimmed text to the text listener. The send button hands the
 * field to the commit listener.
 */
package com.elnorio.mengmutong.widgets;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.elnorio.mengmutong.R;
import com.elnorio.mengmutong.listener.CommitListener;
import com.elnorio.mengmutong.listener.TextChangeListener;

public class InputPopupWindow extends DialogFragment implements TextWatcher, View.OnClickListener, CompoundButton.OnCheckedChangeListener {
    private String tag = "InputPopupWindow";
    private TextView tv_commit;
    private TextView tv_hide;
    private ResizableLinearLayout llt_commit;
    private View llt_lesson;
    private View llt_course;
    private CheckBox cb_comment;
    
    /**
     * Created on the thread that builds the fragment; it is used only to delay the keyboard
     * request in showPopup.
     */
    private Handler mH = new Handler();
    
    public InputEditText getEt_comment() {
        return et_comment;
    }
    
    public CheckBox getCb_comment() {
        return cb_comment;
    }
    
    /**
     * Public and also returned by getEt_comment; it stays null until onCreateView runs.
     */
    public InputEditText et_comment;
    
    private boolean showSuperintendent;
    private TextChangeListener txtChangeListener;
    private CommitListener listener;
    private Activity activity;
    
    private View view;
    
    public void setTxtChangeListener(TextChangeListener txtChangeListener) {
        this.txtChangeListener = txtChangeListener;
    }
    
    public void setOnCommitListener(CommitListener listener) {
        this.listener = listener;
    }
    
    /**
     * Must be called before the view is created, because onCreateView hides the check box when
     * showSuperintendent is true.
     */
    public void setData(Activity activity, boolean showSuperintendent) {
        this.activity = activity;
        this.showSuperintendent = showSuperintendent;
    }
    
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(tag, "onCreate");
        setStyle(DialogFragment.STYLE_NORMAL, R.style.dialogStyle_bot);
    }
    
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Log.d(tag, "onCreateView");
        // Runs before the content view exists, since requestWindowFeature only works before the
        // dialog has content, which DialogFragment adds after onCreateView returns.
        setUpDialogs();
        View view = inflater.inflate(R.layout.layout_comment_commit, container, false);
        // Kept so that hideInputMethodWindow can take the window token from it.
        this.view = view;
        llt_commit = (ResizableLinearLayout) view.findViewById(R.id.llt_commit);
        et_comment = (InputEditText) view.findViewById(R.id.et_send);
        
        tv_commit = (TextView) view.findViewById(R.id.btn_send);
        tv_hide = (TextView) view.findViewById(R.id.tv_hide);
        cb_comment = (CheckBox) view.findViewById(R.id.cb_commnet);
        cb_comment.setVisibility(showSuperintendent ? View.GONE : View.VISIBLE);
        initListener();
        // Sets the send button's first state after setOnClickListener, which makes it clickable.
        // Empty text greys it out.
        checkValue(et_comment.getText().toString().trim());
        return view;
    }
    
    private void setUpDialogs() {
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().setCanceledOnTouchOutside(true);
        // ADJUST_RESIZE makes the window shrink and grow with the keyboard, and those size changes
        // drive the size listener set in initListener.
        getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        
        
    }
    
    private void initListener() {
        et_comment.addTextChangedListener(this);
        tv_commit.setOnClickListener(this);
        tv_hide.setOnClickListener(this);
        cb_comment.setOnCheckedChangeListener(this);
        // Back pressed while the field has focus closes the whole dialog, not only the keyboard.
        et_comment.setBackListener(new InputEditText.OnBackListener() {
            @Override
            public void onBack(TextView v) {
                dismiss();
            }
        });
        // A drop in llt_commit's height, for example from oldh 900 to h 600, is logged as the
        // keyboard hiding and dismisses the dialog. A rise is only logged.
        llt_commit.setOnSizeChangeListener(new ResizableLinearLayout.OnSizeChangeListener() {
            @Override
            public void onSizeChange(int w, int h, int oldw, int oldh) {
                if (oldh > h) {
                    Log.d(tag, "softhide");
                    dismiss();
                } else {
                    Log.d(tag, "softshow");
                }
            }
        });
        
    }
    
    @Override
    public void show(FragmentManager manager, String tag) {
        super.show(manager, tag);
        // The keyboard request is delayed rather than made here, because the edit field is only
        // created later, in onCreateView.
        showPopup();
        
    }
    
    @Override
    public void dismiss() {
        super.dismiss();
        dismissPopup();
    }
    
    
    public void dismissPopup() {
        hideInputMethodWindow();
    }
    
    
    private void hideInputMethodWindow() {
        InputMethodManager mgr = (InputMethodManager) et_comment.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // With no view argument, isActive tells whether any view is active in the input method.
        // The hide call is skipped when none is.
        if (mgr.isActive()) {
            mgr.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }
    
    public void showPopup() {
        // The task runs on mH's thread after 300 ms. If the view has not been created by then,
        // et_comment is null and nothing happens.
        mH.postDelayed(new Runnable() {
            @Override
            public void run() {
                showInputMethodWindow();
            }
        }, 300);
    }
    
    
    /**
     * Both branches take the same steps: make the field focusable, focus it and ask the input
     * method to show the keyboard for it.
     */
    private void showInputMethodWindow() {
        if (showSuperintendent) {
            if (et_comment != null) {
                et_comment.setFocusable(true);
                et_comment.setFocusableInTouchMode(true);
                et_comment.requestFocus();
                InputMethodManager mgr = (InputMethodManager) et_comment.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                mgr.showSoftInput(et_comment, 0);
            }
        } else {
            if (et_comment != null) {
                et_comment.setFocusable(true);
                et_comment.setFocusableInTouchMode(true);
                et_comment.requestFocus();
                InputMethodManager mgr = (InputMethodManager) et_comment.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                mgr.showSoftInput(et_comment, 0);
            }
        }
    }
    
    
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    
    }
    
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Runs on every edit, so the send button follows the text. Input of only spaces, such as "
        // ", trims to empty and greys the button out.
        checkValue(et_comment.getText().toString().trim());
    }
    
    @Override
    public void afterTextChanged(Editable s) {
        // Reports the trimmed text once the edit has been applied. With a null listener nothing is
        // reported.
        if (txtChangeListener != null) {
            txtChangeListener.onTextChange(et_comment.getText().toString().trim());
        }
    }
    
    /**
     * Non-blank text gives the theme colour and a clickable button. Blank text gives light grey
     * and setClickable(false), so taps on send stop reaching onClick.
     */
    private void checkValue(String s_comment) {
        if (!TextUtils.isEmpty(s_comment)) {
            tv_commit.setTextColor(ContextCompat.getColor(tv_commit.getContext(), R.color.colorTheme));
            tv_commit.setClickable(true);
        } else {
            tv_commit.setTextColor(ContextCompat.getColor(tv_commit.getContext(), R.color.grayLight));
            tv_commit.setClickable(false);
        }
    }
    
    
    @Override
    public void onClick(View v) {
        // Both buttons were routed here by initListener. Send passes the edit field itself and the
        // clicked view, so the commit listener reads the text on its own.
        switch (v.getId()) {
            case R.id.tv_hide:
                dismiss();
                break;
            case R.id.btn_send:
                if (listener != null) {
                    listener.onCommit(et_comment, v);
                }
                break;
        }
    }
    
    
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Check box changes go to the same TextChangeListener that receives the text.
        if (txtChangeListener != null) {
            txtChangeListener.onCheckChange(isChecked);
        }
    }
}
