/*
 * Binds each MeetingInfo to one item_communicate_heart row, filling the title, start time, teacher
 * name and remark text views. convert delegates to bindMeeting, which is protected, so a subclass
 * can replace the binding.
 */
package com.elnorio.mengmutong.home_school_communicate.communicate_patriarch.heart.ui;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.elnorio.mengmutong.R;
import com.elnorio.mengmutong.home_school_communicate.communicate_patriarch.live.detail.bean.MeetingInfo;

import java.util.List;

public class CommunicateHeartAdapter extends BaseQuickAdapter<MeetingInfo, BaseViewHolder> {
    @Override
    protected void convert(@NonNull BaseViewHolder holder, MeetingInfo item) {
        bindMeeting(holder,item);
    }
    public CommunicateHeartAdapter(@Nullable List<MeetingInfo> data) {
        super(R.layout.item_communicate_heart, data);
    }


    protected void bindMeeting(@NonNull BaseViewHolder holder, MeetingInfo meeting){
        // Each null field becomes "", so every one of the four text views is set on each bind. A
        // recycled row therefore never keeps text from an earlier item.
        String title=meeting.getTitle()==null?"":meeting.getTitle();
        String time=meeting.getStart_time()==null?"":meeting.getStart_time();
        String teacher=meeting.getUser_real_name()==null?"":meeting.getUser_real_name();
        // The remark is what fills the tv_item_heart_desc view.
        String address=meeting.getRemark()==null?"":meeting.getRemark();
        holder.setText(R.id.tv_item_heart_title,title)
                .setText(R.id.tv_item_heart_time,time)
                .setText(R.id.tv_item_heart_teacher,teacher)
                .setText(R.id.tv_item_heart_desc,address);
    }
}
