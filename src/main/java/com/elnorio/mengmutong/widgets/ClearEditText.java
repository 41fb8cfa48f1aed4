/*
 * Keeps a clear icon in the right compound-drawable slot only while the field has focus and holds
 * text, and empties the text when a touch is released over that icon. The focus listener records
 * the focus flag and sets the icon, and the text watcher reads that flag to update the icon as
 * text changes. The icon is the right drawable set in the layout, or ic_clear when none is set.
 */
package com.elnorio.mengmutong.widgets;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.elnorio.mengmutong.R;

/**
 * 一个具有清除功能的EditText
 *
 * 功能：有焦点的时候才显示清除按钮；通过监听文本框内容是否非空，来改变删除按钮的显示。
 */
public class ClearEditText extends EditText implements View.OnFocusChangeListener{

    //删除按钮的引用
    private Drawable clearDrawable;
    /**
     * Mirrors the last focus callback, because onTextChanged has no focus argument of its own.
     */
    private boolean hasFocus;

    public ClearEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public ClearEditText(Context context) {
        // Delegates to the two-argument constructor, so each constructor path runs init exactly
        // once.
        this(context, null);
    }

    public ClearEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context){
        //获取EditText的DrawableRight,假如没有设置我们就使用默认图片
        clearDrawable = getCompoundDrawables()[2];
        if (clearDrawable == null) {
            clearDrawable = context.getResources().getDrawable(R.mipmap.ic_clear);
        }
        // setCompoundDrawables draws with the drawable's own bounds, so without these the icon
        // would have zero size.
        clearDrawable.setBounds(0, 0, clearDrawable.getIntrinsicWidth(), clearDrawable.getIntrinsicHeight());
        // A View holds one focus listener, so a later setOnFocusChangeListener call from outside
        // replaces this one and stops the icon from updating on focus changes.
        setOnFocusChangeListener(this);
        addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (hasFocus) {
                    // Hides the icon as soon as the text becomes empty, and shows it on the first
                    // character.
                    setDrawableVisiable(s.length() > 0);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    /**
     * 当ClearEditText焦点发生变化的时候，判断里面字符串长度设置清除图标的显示与隐藏
     */
    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        this.hasFocus = hasFocus;
        if (hasFocus && getText().length()>0) {
            setDrawableVisiable(true);
        }else{
            setDrawableVisiable(false);
        }
    }

    /**
     * 设置清除图标的显示与隐藏，调用setCompoundDrawables(left, top, right, bottom)设置
     */
    private void setDrawableVisiable(boolean visiable){
        Drawable right = visiable ? clearDrawable : null;
        // Reads back the other three slots so only the right drawable changes.
        setCompoundDrawables(getCompoundDrawables()[0],getCompoundDrawables()[1], right, getCompoundDrawables()[3]);
    }

    /**
     * 当手指抬起的位置在clearDrawable的区域，我们将此视为进行清除操作
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            if (getCompoundDrawables()[2] != null) {
                // The hit zone runs from the icon's left edge to the view's right edge: with width
                // 300, total right padding 60 (padding 10, icon 40, drawable padding 10), x must
                // lie between 250 and 300.
                boolean touchable = (event.getX() > (getWidth() - getTotalPaddingRight() + getPaddingRight()) &&
                        (event.getX() < getWidth()));

                if (touchable) {
                    setText("");
                }
            }
        }
        // The event still reaches the base class, so focus and cursor handling keep working.
        return super.onTouchEvent(event);
    }
}
