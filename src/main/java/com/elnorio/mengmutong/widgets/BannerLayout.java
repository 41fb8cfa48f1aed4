/*
 * Shows a paging banner with a row of indicator views and, when it has more than one page, steps
 * through the pages every three seconds. setBannerData builds the adapter, inflates one indicator
 * per page and schedules the runnable on a Handler. A tick taken while the scroll-state field is
 * idle moves the pager one page in the direction held in factor and schedules the next tick,
 * turning around at either end. Page-selected events mark the matching indicator, attaching
 * restarts the pending tick and detaching cancels it; setBannerData must run first, since it
 * creates the handler.
 */
package com.elnorio.mengmutong.widgets;

import android.content.Context;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.elnorio.mengmutong.R;
import com.elnorio.mengmutong.adapter.BannerViewPagerAdapter;

import java.util.List;

public class BannerLayout extends RelativeLayout implements ViewPager.OnPageChangeListener{

    private LayoutInflater inflater;
    private ChildViewPager viewPager;
    private LinearLayout indicatorLayout;

    private BannerViewPagerAdapter adapter;
    /**
     * Ticks only advance and reschedule while this equals ViewPager.SCROLL_STATE_IDLE, which is
     * its starting value 0.
     */
    private int viewPagerScrollState = 0;
    private Handler handler;
    private int factor = 1;//处理滚动方向
    private int count;
    private Context context;

    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            if (viewPagerScrollState == ViewPager.SCROLL_STATE_IDLE) {
                // count is read from the adapter on the first tick after data is set and kept after that.
                if (count == 0) {
                    count = viewPager.getAdapter().getCount();
                }
                int nextItem = viewPager.getCurrentItem() + factor;
                // Bounces at the ends: with 4 pages, item 3 and factor 1 give nextItem 4, so
                // factor becomes -1 and nextItem becomes 4 + (-2) = 2; item 0 with factor -1 gives
                // -1, so factor becomes 1 and nextItem 1, making the order 0,1,2,3,2,1,0,1.
                if (nextItem == count) {
                    factor = -1;
                    nextItem += factor - 1;
                }else if (nextItem <0) {
                    factor = 1;
                    nextItem = 1;
                }
                viewPager.setCurrentItem(nextItem,true);
                startAd();
            }
        }
    };


    public BannerLayout(Context context) {
        this(context, null);
    }

    public BannerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;

        // Attaches layout_banner under this view, so the findViewById calls below find the pager
        // and the indicator row.
        inflate(context, R.layout.layout_banner,this);

        inflater = LayoutInflater.from(context);
        viewPager = (ChildViewPager) findViewById(R.id.vp_guidance_banner);
        indicatorLayout = (LinearLayout) findViewById(R.id.indicator_layout);
    }

    public BannerLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    //向bannerlayout中添加数据
    public void setBannerData(List listData){

        handler = new Handler();
        this.count = 0;
        adapter = new BannerViewPagerAdapter(context,listData);
        // The limit equals the page count, so every page stays built.
        viewPager.setOffscreenPageLimit(adapter.getCount());
        viewPager.setAdapter(adapter);
        viewPager.addOnPageChangeListener(this);
        int count = adapter.getCount();
        // With zero or one page, no indicators are added and no timer runs.
        if (count > 1) {
            indicatorLayout.removeAllViews();
            for (int i = 0; i < count; i++) {
                inflater.inflate(R.layout.banner_indicator,indicatorLayout);
            }
            selectedIndicator(0);

            // Clearing first leaves at most one tick queued on this handler.
            stopAd();
            startAd();
        }else{
            stopAd();
        }
    }

    private void startAd() {
        handler.postDelayed(runnable,3000);
    }

    private void stopAd() {
        handler.removeCallbacks(runnable);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (handler != null && adapter != null && adapter.getCount() > 1) {
            stopAd();
            startAd();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        if (handler != null) {
            stopAd();
        }
        super.onDetachedFromWindow();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        selectedIndicator(position);
    }

    /**
     * Marks only the child at pos as selected; a pos outside the child range clears all of them.
     */
    private void selectedIndicator(int pos){
        int count = indicatorLayout.getChildCount();
        for (int i = 0; i < count; i++) {
            indicatorLayout.getChildAt(i).setSelected(i==pos);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }
}
