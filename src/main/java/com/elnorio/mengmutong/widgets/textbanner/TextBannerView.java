/*
 * A ViewFlipper that shows each item's content as one single-line TextView and flips to the next
 * every 3000 ms. Each new line slides up from below while the old one slides out upward, over 500
 * ms. setDatas rebuilds the lines, and the animating flag records whether flipping was requested
 * so that a rebuild resumes it. startViewAnimator only flips when there are at least two lines,
 * and taps go to the listener set with setItemOnClickListener.
 */
package com.elnorio.mengmutong.widgets.textbanner;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.elnorio.mengmutong.bean.HomeworkTopMsgInfo;

import java.util.List;

/**
 * One-line notice banner: shows the content of each item in turn, scrolling up every 3 s, and
 * reports a tap on the item shown.
 */
public class TextBannerView extends ViewFlipper {

    private ITextBannerItemClickListener itemClickListener;
    /**
     * True from startViewAnimator until stopViewAnimator; setDatas reads it after rebuilding.
     */
    private boolean animating;

    public TextBannerView(Context context) {
        this(context, null);
    }

    public TextBannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setFlipInterval(3000);
        setInAnimation(slide(1f, 0f));
        setOutAnimation(slide(0f, -1f));
    }

    /**
     * Offsets are fractions of the view's own height: the incoming line moves from 1f (one height
     * below) to 0f, and the outgoing one from 0f to -1f (one height above).
     */
    private Animation slide(float fromY, float toY) {
        Animation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, fromY, Animation.RELATIVE_TO_SELF, toY);
        animation.setDuration(500);
        return animation;
    }

    public void setDatas(final List<HomeworkTopMsgInfo> datas) {
        // Stopping and clearing first makes each call replace the lines rather than add to them;
        // datas must not be null because size() is called on it.
        stopFlipping();
        removeAllViews();
        for (int i = 0; i < datas.size(); i++) {
            // A final copy of i lets this line's click listener report its own index and look up
            // its item in datas when tapped.
            final int position = i;
            TextView textView = new TextView(getContext());
            textView.setText(datas.get(i).getContent());
            textView.setSingleLine(true);
            textView.setEllipsize(TextUtils.TruncateAt.END);
            textView.setGravity(Gravity.CENTER_VERTICAL);
            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (itemClickListener != null)
                        itemClickListener.onItemClick(datas.get(position), position);
                }
            });
            addView(textView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
        // Resumes flipping only if it was running before the rebuild.
        if (animating)
            startViewAnimator();
    }

    public void setItemOnClickListener(ITextBannerItemClickListener listener) {
        this.itemClickListener = listener;
    }

    public void startViewAnimator() {
        animating = true;
        // Zero or one line is never flipped, but animating stays true, so a later setDatas with
        // more lines starts flipping.
        if (getChildCount() > 1)
            startFlipping();
    }

    public void stopViewAnimator() {
        animating = false;
        stopFlipping();
    }
}
