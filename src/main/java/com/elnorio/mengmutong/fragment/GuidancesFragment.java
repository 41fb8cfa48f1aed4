/*
 * Hosts the guidance course screen: three child fragments (CourseQualityFragment,
 * CourseLiveFragment and CourseHeartFragment) switched by a radio group through
 * FragmentTabSwitcher, plus a search button. The child list is built in onCreate and handed to the
 * switcher in onViewCreated, and its order fixes tab positions 0, 1 and 2. The tab listener
 * records currentTab, and openSearch uses it to pick the search screen.
 */
package com.elnorio.mengmutong.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.elnorio.mengmutong.R;
import com.elnorio.mengmutong.activity.SearchActivity;
import com.elnorio.mengmutong.activity.SearchHeartActivity;
import com.elnorio.mengmutong.util.FragmentTabSwitcher;
import com.elnorio.mengmutong.util.UiHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * 导学课程
 */
public class GuidancesFragment extends Fragment implements View.OnClickListener/**监听*/
{
    private View rootView;
    private FragmentTabSwitcher tabSwitcher;
    private RadioGroup tabGroup;
    private CourseQualityFragment courseQualityFragment;
    private CourseLiveFragment courseLiveFragment;
    private CourseHeartFragment courseHeartFragment;
    private Intent searchIntent;
    private List<Fragment> fragmentList = new ArrayList<>();//Fragment 集合
    /**
     * Passed to both course fragments when they are created; nothing in this class changes it from
     * 0.
     */
    private int gradeType = 0;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Built here, before the view exists, so initTabs can hand a filled list to the switcher.
        initFragments();
    }

    private void initFragments()
    {
        courseQualityFragment = CourseQualityFragment.newInstance(gradeType);
        courseLiveFragment = CourseLiveFragment.newInstance(gradeType);
        courseHeartFragment = CourseHeartFragment.newInstance();
        fragmentList.add(courseQualityFragment);
        fragmentList.add(courseLiveFragment);
        fragmentList.add(courseHeartFragment);
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        // The inflated view is cached, so the tabs are set up again on the same view each time
        // onViewCreated runs.
        if(rootView != null)
            return rootView;
        View rootView = inflater.inflate(R.layout.fragment_guidance, container, false);
        this.rootView = rootView;
        return rootView;
    }

    @Override
    public void onViewCreated(View view,@Nullable Bundle savedInstanceState)
    {
        super.onViewCreated(view,savedInstanceState);
        initTabs();

    }

    private void initTabs()
    {
        tabGroup = rootView.findViewById(R.id.group_guidance);

        // The children go into R.id.frame_test through the child fragment manager, so they belong
        // to this fragment.
        tabSwitcher = new FragmentTabSwitcher(getChildFragmentManager(),fragmentList,R.id.frame_test,tabGroup);
        tabSwitcher.setOnTabSelectedListener(new FragmentTabSwitcher.OnTabSelectedListener() {
            @Override
            public void onTabSelected(RadioGroup group, int checkedId, int position) {
                switch (position) {
                    case 0:
                        // Selecting the first or second tab sets course type 0 or 1 on that child;
                        // the third tab only updates currentTab.
                        courseQualityFragment.setCourseType(0);
                        break;
                    case 1:
                        courseLiveFragment.setCourseType(1);
                        break;
                    default:
                        break;
                }
                currentTab = position;
            }
        });
        rootView.findViewById(R.id.iv_search_guidance).setOnClickListener(this);
    }

    @Override
    public void onClick(View v)
    {
        openSearch();
    }

    /**
     * The tab position last reported by the switcher, starting at 0.
     */
    int currentTab = 0;

    private void openSearch()
    {
        // Position 2 is CourseHeartFragment, which has its own search screen.
        if (currentTab == 2){
            UiHelper.startActivity(getActivity(), SearchHeartActivity.class);
        }else {
            if(searchIntent == null) {
                searchIntent = new Intent(getActivity(), SearchActivity.class);
            }
            // Sends 0 when the first radio button is checked and 1 otherwise. For example, on the
            // live tab child 0 is unchecked, so courseType 1 is sent.
            searchIntent.putExtra("courseType", ((RadioButton)tabGroup.getChildAt(0)).isChecked() ? 0 : 1);
            getActivity().startActivity(searchIntent);
        }

    }
}
