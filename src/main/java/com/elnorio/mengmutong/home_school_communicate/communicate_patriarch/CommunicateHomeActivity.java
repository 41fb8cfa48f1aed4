/*
 * Hosts a two-page parent meeting screen: a tab header above a ViewPager that shows a live
 * fragment and a heart fragment. Tapping a tab highlights it and moves the pager. Swiping moves
 * the pager, and the highlight follows once the scroll starts settling. initFragments must run
 * before initViews so that the adapter sees both fragments. The index order (0 for live, 1 for
 * heart) is shared by the fragment list, onClick and the page listener.
 */
package com.elnorio.mengmutong.home_school_communicate.communicate_patriarch;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.elnorio.mengmutong.R;
import com.elnorio.mengmutong.activity.BaseActivity;
import com.elnorio.mengmutong.home_school_communicate.communicate_patriarch.heart.ui.CommunicateHeartFragment;
import com.elnorio.mengmutong.home_school_communicate.communicate_patriarch.live.ui.CommunicateLiveFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * 家长会主页
 */
public class CommunicateHomeActivity extends BaseActivity implements View.OnClickListener {

    private TextView liveTab, heartTab;
    private View liveLine, heartLine;
    private ViewPager viewPager;
    private FragmentPagerAdapter pagerAdapter;

    /**
     * The pager pages in order: position 0 is the live page and position 1 the heart page,
     * matching the indices used in onClick and in the scroll listener.
     */
    private List<Fragment> fragments = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_communicate_home);
        // This must come before initViews, because the adapter built there reads this list for its
        // page count.
        initFragments();
        initViews();
    }

    private void initFragments() {
        fragments.add(new CommunicateLiveFragment());
        fragments.add(new CommunicateHeartFragment());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ibtn_back:
                finish();
                break;

            // The highlight is set at once, and when the pager later settles it applies the same
            // tab again.
            case R.id.ll_live:
                selectLiveTab();
                viewPager.setCurrentItem(0);
                break;

            case R.id.ll_heart:

                selectHeartTab();
                viewPager.setCurrentItem(1);
                break;

            default:
                break;
        }
    }

    private void initViews() {
        TextView titleTv = findViewById(R.id.tv_title);
        titleTv.setText("家长会");

        liveTab = findViewById(R.id.tv_live);
        heartTab = findViewById(R.id.tv_heart);
        liveLine = findViewById(R.id.line_live);
        heartLine = findViewById(R.id.line_heart);

        findViewById(R.id.ibtn_back).setOnClickListener(this);
        findViewById(R.id.ll_live).setOnClickListener(this);
        findViewById(R.id.ll_heart).setOnClickListener(this);

        viewPager = findViewById(R.id.view_pager);
        // The adapter returns the prebuilt fragments by position instead of creating new ones, and
        // its count comes from the same list.
        pagerAdapter = new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return fragments.get(position);
            }

            @Override
            public int getCount() {
                return fragments.size();
            }
        };
        viewPager.setAdapter(pagerAdapter);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {
                switch (state) {
                    // Reacting at SETTLING, after a swipe is released, keeps the tabs in step with
                    // the page the pager is moving to. Only indices 0 and 1 are handled.
                    case ViewPager.SCROLL_STATE_SETTLING:
                        int currentItem = viewPager.getCurrentItem();
                        if (currentItem == 0) {
                            selectLiveTab();
                        } else if (currentItem == 1) {
                            selectHeartTab();
                        }
                        break;

                    default:
                        break;
                }
            }
        });
    }

    /**
     * Black text and a visible underline mark the chosen tab, and grey text with a hidden line
     * marks the other. Neither select method runs in onCreate, so the starting look comes from the
     * layout.
     */
    private void selectLiveTab() {
        liveTab.setTextColor(getResources().getColor(R.color.black));
        heartTab.setTextColor(getResources().getColor(R.color.grayDark));
        liveLine.setVisibility(View.VISIBLE);
        heartLine.setVisibility(View.GONE);

    }

    /**
     * Mirrors selectLiveTab for the heart tab.
     */
    private void selectHeartTab() {
        heartTab.setTextColor(getResources().getColor(R.color.black));
        liveTab.setTextColor(getResources().getColor(R.color.grayDark));
        liveLine.setVisibility(View.GONE);
        heartLine.setVisibility(View.VISIBLE);

    }
}
