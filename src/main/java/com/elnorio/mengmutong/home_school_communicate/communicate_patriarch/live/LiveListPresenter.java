/*
 * Fetches live meetings and groups them by school name for an expandable list. loadSchools calls
 * getLivingMeetings with the handler, and the reply arrives as message 190. groupBySchool then
 * builds one SchoolGroup per distinct school name, each holding that school's meetings as
 * sub-items, and passes the groups to showSchools. A null or empty reply still reaches the view,
 * as an empty list.
 */
package com.elnorio.mengmutong.home_school_communicate.communicate_patriarch.live;

import android.os.Handler;
import android.os.Message;

import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.elnorio.mengmutong.home_school_communicate.communicate_patriarch.live.entity.SchoolGroup;
import com.elnorio.mengmutong.home_school_communicate.communicate_patriarch.live.detail.bean.MeetingInfo;
import com.elnorio.mengmutong.home_school_communicate.communicate_patriarch.live.detail.bean.MeetingInfoListResult;
import com.elnorio.mengmutong.net.ApiService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class LiveListPresenter implements LiveContract.LivePresenter {

    private LiveContract.LiveView view;


    public LiveListPresenter(LiveContract.LiveView view) {
        this.view=view;
        // The view gets its presenter only through this call.
        view.onResult(this);
    }

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 190:
                    MeetingInfoListResult result= (MeetingInfoListResult) msg.obj;
                    ArrayList<MeetingInfo> meetings=result.getResult().getList();
                    groupBySchool(meetings);
                    break;
            }
        }
    };

    @Override
    public void loadSchools() {
        ApiService.getInstance().getLivingMeetings(handler,-1,1);
    }

    private void groupBySchool(ArrayList<MeetingInfo> meetings){
        List<MultiItemEntity> schools = new ArrayList<>();
        // The view is always called, here with an empty list.
        if (meetings==null||meetings.size()==0){
            view.showSchools(schools);
            return;
        }
        // HashMap accepts a null key, so meetings with no school name form one group whose name is
        // null.
        Map<String,List<MeetingInfo>> schoolMap = new HashMap<>();
        for(MeetingInfo meeting:meetings){
            String schoolName=meeting.getSchool_name();
            if (!schoolMap.containsKey(schoolName)){
                schoolMap.put(schoolName,new ArrayList<MeetingInfo>());
            }
            // Meetings keep their reply order within a school, but group order follows HashMap
            // iteration. For example, replies A1, B1, A2 give groups A=[A1, A2] and B=[B1], in
            // either order.
            schoolMap.get(schoolName).add(meeting);
        }
        Iterator<String> it=schoolMap.keySet().iterator();
        while (it.hasNext()){
            String schoolName=it.next();
            List<MeetingInfo> schoolMeetings=schoolMap.get(schoolName);
            SchoolGroup group=new SchoolGroup(schoolName,schoolMeetings);
            // Setting the sub-items is what lets the expandable adapter show this school's
            // meetings under the group row.
            group.setSubItems(schoolMeetings);
            schools.add(group);
        }
        view.showSchools(schools);

    }
}
