/*
 * Loads meetings in pages of 10 and routes each reply to the view as a fresh list, an appended
 * page or an empty signal. loadFirstPage asks ApiService for page 1, and loadNextPage asks for
 * currentPage+1. The reply comes back to the handler as message 192. currentPage changes only when
 * a non-empty page arrives. The constructor hands the presenter to the view through onResult.
 */
package com.elnorio.mengmutong.home_school_communicate.communicate_patriarch.heart;

import android.os.Handler;
import android.os.Message;

import com.elnorio.mengmutong.home_school_communicate.communicate_patriarch.live.detail.bean.MeetingInfo;
import com.elnorio.mengmutong.home_school_communicate.communicate_patriarch.live.detail.bean.MeetingInfoListResult;
import com.elnorio.mengmutong.net.ApiService;

import java.util.List;

public class CommunicateHeartPresenter implements MeetingHeartContract.HeartPresenter {
    private MeetingHeartContract.HeartView view;
    private int currentPage=1;

    public CommunicateHeartPresenter(MeetingHeartContract.HeartView view) {
        this.view = view;
        // The view receives its presenter only through this call. It must run before the view asks
        // for any page.
        view.onResult(this);
    }




    /**
     * new Handler() binds to the looper of the thread that constructs the presenter, so
     * handleMessage runs on that thread. ApiService posts its reply to this handler.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 192://请求更多的数据结果
                    MeetingInfoListResult result= (MeetingInfoListResult) msg.obj;
                    List<MeetingInfo> meetings=result.getResult().getList();
                    int page=result.getResult().getPage();
                    // An empty page keeps currentPage. For example, if currentPage is 3 and page 4
                    // comes back empty, the next loadNextPage asks for page 4 again.
                    if (meetings.size()==0){
                        view.showEmpty(true);
                    }else {
                        if (page==1){//第一页//展示数据不是追加
                            view.showFirstPage(meetings);
                        }else {//根据页码，追加数据
                            view.appendPage(meetings);
                        }
                        // The page number is taken from the reply rather than counted locally. A
                        // page-1 reply after a refresh therefore resets paging to 1.
                        currentPage=page;//更新当前页数
                    }
                    break;
            }
        }
    };
    @Override
    public void loadFirstPage() {
        ApiService.getInstance().getNoticeMeetings(handler,10,1);
    }

    @Override
    public void loadNextPage() {
        ApiService.getInstance().getNoticeMeetings(handler,10,currentPage+1);
    }
}
