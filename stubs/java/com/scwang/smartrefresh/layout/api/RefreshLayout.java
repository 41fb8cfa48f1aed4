// Stand-in for SmartRefreshLayout 1.0.x (com.scwang.smartrefresh): the refresh layout's interface, the members the app calls.
package com.scwang.smartrefresh.layout.api;

import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadmoreListener;

public interface RefreshLayout {
    /**
     * Setters and finish calls return void here; the library's return the layout for chaining.
     */
    void setOnRefreshListener(OnRefreshListener listener);

    void setOnLoadmoreListener(OnLoadmoreListener listener);

    void setOnRefreshLoadmoreListener(OnRefreshLoadmoreListener listener);

    void setDisableContentWhenRefresh(boolean disable);

    boolean autoRefresh();

    boolean isRefreshing();

    void finishRefresh();

    void finishRefresh(int delayed);

    void finishLoadmore();

    void finishLoadmore(int delayed);

    void finishLoadmoreWithNoMoreData();

    void resetNoMoreData();
}
