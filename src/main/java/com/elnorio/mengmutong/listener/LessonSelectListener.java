/*
 * Reports a selected LessonBean together with an int position.
 */
package com.elnorio.mengmutong.listener;

import com.elnorio.mengmutong.bean.LessonBean;

public interface LessonSelectListener {
    void onLessonSelected(LessonBean lesson , int position);
}
