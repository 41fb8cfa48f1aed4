/*
 * One school header row in the expandable live-meeting list, at item type 0 and level 0, holding a
 * school name and its meetings. LiveListPresenter builds one per school and also sets the same
 * meetings as sub-items.
 */
package com.elnorio.mengmutong.home_school_communicate.communicate_patriarch.live.entity;

import com.chad.library.adapter.base.entity.AbstractExpandableItem;
import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.elnorio.mengmutong.home_school_communicate.communicate_patriarch.live.detail.bean.MeetingInfo;

import java.util.List;

public class SchoolGroup extends AbstractExpandableItem<MeetingInfo> implements MultiItemEntity {
    private String schoolName;
    private List<MeetingInfo> meetings;

    @Override
    public int getItemType() {
        // Type 0 is the value CommunicateHeartFragment's click handler skips.
        return 0;
    }

    @Override
    public int getLevel() {
        // Level 0 places the group at the top of the expandable list.
        return 0;
    }

    public SchoolGroup(String schoolName, List<MeetingInfo> meetings) {
        this.schoolName = schoolName;
        this.meetings = meetings;
    }

    public String getSchoolName() {
        return schoolName;
    }
}
