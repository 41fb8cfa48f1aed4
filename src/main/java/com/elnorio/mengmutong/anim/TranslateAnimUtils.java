/*
 * Static helpers that animate a view's translationY between two values over a duration in
 * milliseconds with ObjectAnimator; both methods build the same animation.
 */
package com.elnorio.mengmutong.anim;

import android.animation.ObjectAnimator;
import android.view.View;

public class TranslateAnimUtils {

    //平移动画
    public static void animateTranslationY(View view, float fromY, float toY, int duration) {
        ObjectAnimator moveIn = ObjectAnimator.ofFloat(view, "translationY", fromY, toY);
        moveIn.setDuration(duration);
        moveIn.start();
    }


    public static void animateTranslationYAlt(View view, float fromY, float toY, int duration) {
        ObjectAnimator moveIn = ObjectAnimator.ofFloat(view, "translationY", fromY, toY);
        moveIn.setDuration(duration);
        moveIn.start();
    }


}
