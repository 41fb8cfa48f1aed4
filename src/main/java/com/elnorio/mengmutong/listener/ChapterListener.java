/*
 * Callback that receives one string when a chapter is selected.
 */
package com.elnorio.mengmutong.listener;

public interface ChapterListener {
    void onChapterSelected(String str);
}
