/*
 * Receives a tapped banner item and its index in the banner's list.
 */
package com.elnorio.mengmutong.widgets.textbanner;

import com.elnorio.mengmutong.bean.HomeworkTopMsgInfo;

public interface ITextBannerItemClickListener {

    void onItemClick(HomeworkTopMsgInfo data, int position);
}
