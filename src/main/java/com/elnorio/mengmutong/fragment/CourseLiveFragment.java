/*
 * Builds a course screen from the grade dictionary held by IndexActivity: a horizontal grade menu
 * above a ViewPager with one child fragment per grade, plus a teacher banner shown only when
 * courseType is 0. The first grade's page is a GuidanceLiveFragment, and every later page is a
 * GuidanceSmartFragment created with that grade's numeric value and courseType. The menu and the
 * pager keep each other in step. A menu tap moves the pager and passes the grade to that page's
 * fragment, and a swipe highlights and scrolls to the matching menu item. Teacher data arrives
 * asynchronously through teacherHandler.
 */
package com.elnorio.mengmutong.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.elnorio.mengmutong.R;
import com.elnorio.mengmutong.activity.IndexActivity;
import com.elnorio.mengmutong.adapter.GradeMenuAdapter;
import com.elnorio.mengmutong.adapter.GuidanceSmartPagerAdapter;
import com.elnorio.mengmutong.bean.BaseBean;
import com.elnorio.mengmutong.bean.BeanDictListResult;
import com.elnorio.mengmutong.bean.BeanTeacherListResult;
import com.elnorio.mengmutong.bean.GradeBean;
import com.elnorio.mengmutong.bean.ResultGradeListBean;
import com.elnorio.mengmutong.bean.TeacherBean;
import com.elnorio.mengmutong.bean.TeacherFamousBean;
import com.elnorio.mengmutong.ui.BannerViewHolder;
import com.elnorio.mengmutong.util.JsonUtils;
import com.elnorio.mengmutong.util.SharedPreferenceHelper;
import com.elnorio.mengmutong.util.UiHelper;
import com.elnorio.mengmutong.listener.RecyclerViewClickListener;
import com.elnorio.mengmutong.net.ApiService;

import java.util.ArrayList;
import java.util.List;

public class CourseLiveFragment extends Fragment  implements ViewPager.OnPageChangeListener {
    private String TAG = "LiveCourseFragment";
    private View rootView;
    private BannerViewHolder viewHolder;
    private GradeMenuAdapter gradeMenuAdapter;
    private GuidanceSmartPagerAdapter pagerAdapter;
    private List<TeacherBean> teacherList = new ArrayList<>();
    private List<GradeBean> gradeList = new ArrayList<>();
    private List<String> gradeTitles = new ArrayList<>();
    private Bundle arguments;
    private String token;
    private int courseType;
    /**
     * Indexed like gradeList. Slot 0 holds a GuidanceLiveFragment, so only slots from 1 on can be
     * cast to GuidanceSmartFragment.
     */
    private Fragment[] fragments;

    /**
     * Message 0 carries a BeanTeacherListResult whose list replaces teacherList and feeds the
     * banner. Message 1 carries an error text that is shown in a toast, and any other code is
     * ignored.
     */
    private Handler teacherHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case 0:
                    BeanTeacherListResult result = (BeanTeacherListResult) msg.obj;
                    teacherList = result.getResult().getList();
                    viewHolder.getBanner().setBannerData(teacherList);
                    break;
                case 1:
                    String errMsg = (String) msg.obj;
                    UiHelper.showToastOnce(getContext(), "失败："+errMsg);
                    break;

            }
        }
    };

    private RecyclerViewClickListener gradeClickListener = new RecyclerViewClickListener(getActivity(), new RecyclerViewClickListener.ItemClickCallback() {
        @Override
        public void onItemClick(View childView, int position) {
            gradeMenuAdapter.setSelectedPosition(position);
            gradeMenuAdapter.notifyDataSetChanged();
            viewHolder.getGuidanceViewPager().setCurrentItem(position,false);
            pagerAdapter.getPageTitle(position);
            // Index 0 is skipped because its page is the GuidanceLiveFragment, which the cast
            // below does not fit.
            if (position !=0 ) {
                // The page title at this index must parse as an integer, or Integer.valueOf throws
                // NumberFormatException.
                int grade = Integer.valueOf("" + pagerAdapter.getPageTitle(position));
                GuidanceSmartFragment fragment = (GuidanceSmartFragment) fragments[position];
                fragment.updateTypes(grade,courseType);
            }
        }

        @Override
        public void onItemLongClick(View childView, int position) {

        }
    });

    /**
     * The course type travels in the arguments bundle under course_type, so that onCreate reads it
     * back, including when the system recreates the fragment.
     */
    public static CourseLiveFragment newInstance(int courseType) {

        Bundle args = new Bundle();
        args.putInt("course_type",courseType);
        CourseLiveFragment fragment = new CourseLiveFragment();
        fragment.setArguments(args);
        return fragment;
    }

    public CourseLiveFragment() {
    }

    /**
     * Also writes the value into the arguments bundle when one exists, so that a later onCreate
     * reads the same type; onActivityCreated uses the field to decide the banner's visibility.
     */
    public void setCourseType(int courseType) {
        this.courseType = courseType;
        updateArguments();
    }

    private void updateArguments() {
        Bundle arg = getArguments();
        if (arg != null) {
            arg.putInt("course_type",courseType);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The token is read here, before onCreateView, where requestTeachers puts it into the
        // request.
        token = SharedPreferenceHelper.getInstance().getString("token_key_value", "");
        Log.d(TAG,"onCreate");
        readArguments();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // A view built earlier is returned as it is, so grades, pager and the teacher request are
        // set up once per fragment instance.
        if (rootView != null) {
            return rootView;
        }
        rootView = inflater.inflate(R.layout.frg_courselist,container,false);
        viewHolder = new BannerViewHolder(rootView);
        // initGrades must run before initData, because the menu and pager setup use the adapter
        // and fragment array it creates. If IndexActivity has no dictionary result or an empty
        // grade list, both stay null.
        initGrades();
        initData();
        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        viewHolder.getBanner().setVisibility(courseType==0?View.VISIBLE:View.GONE);
        viewHolder.getGradeMenus().addOnItemTouchListener(gradeClickListener);
        viewHolder.getGuidanceViewPager().addOnPageChangeListener(this);
    }

    private void initGrades() {
        // The host activity must be an IndexActivity, otherwise this cast throws
        // ClassCastException.
        IndexActivity activity = (IndexActivity) getActivity();
        BeanDictListResult dictListResult = activity.getDictResult();
        if (dictListResult == null) {
            return;
        }
        ResultGradeListBean result = dictListResult.getResult();
        if (result != null) {
            List<GradeBean> list = result.getList();
            if (list != null && list.size() > 0) {
                gradeList.clear();
                gradeList.addAll(list);
                gradeMenuAdapter = new GradeMenuAdapter(gradeTitles, getActivity());
                for (GradeBean bean : gradeList) {
                    gradeTitles.add(bean.getTitle());
                }
                fragments = new Fragment[gradeList.size()];
                for (int i = 0; i < gradeList.size(); i++) {
                    if (i == 0) {
                        GuidanceLiveFragment fragment = new GuidanceLiveFragment();
                        fragments[i] = fragment;
                        continue;
                    }
                    // Each grade's value string must parse as an integer; it becomes the grade
                    // argument of that page's fragment.
                    GuidanceSmartFragment fragment = GuidanceSmartFragment.newInstance(Integer.valueOf(gradeList.get(i).getValue()), courseType);
                    fragments[i] = fragment;
                }

            }
        }
    }

    private void readArguments() {
        arguments = getArguments();
        if(arguments != null) {
            courseType = arguments.getInt("course_type");
        }
    }


    private void initData() {
        requestTeachers();
        initGradeMenu();
        initPager();
    }

    private void initPager() {
        pagerAdapter = new GuidanceSmartPagerAdapter(getChildFragmentManager(), fragments, gradeList);
        viewHolder.getGuidanceViewPager().setAdapter(pagerAdapter);
        // Opens on page 0 without a scroll animation.
        viewHolder.getGuidanceViewPager().setCurrentItem(0,false);
    }

    private void initGradeMenu() {
        viewHolder.getGradeMenus().setLayoutManager(new LinearLayoutManager(getActivity(),LinearLayoutManager.HORIZONTAL,false));
        viewHolder.getGradeMenus().setAdapter(gradeMenuAdapter);
    }

    private void requestTeachers() {
        // The request is serialized to JSON with the method name Teacher.famous and the stored
        // token. Without a network, only a toast is shown and no request is made.
        BaseBean<TeacherFamousBean> requestBean = new BaseBean<TeacherFamousBean>("Teacher.famous", token, new TeacherFamousBean(1, 6));
        String request = JsonUtils.getInstance().toJson(requestBean);
        if(UiHelper.isNetworkAvailable(getContext())) {
            ApiService.getInstance().getTeacherList(request,teacherHandler);
        } else {
            UiHelper.showToast(getContext(), R.string.no_net);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Keeps the menu highlight in step with swipes on the pager, and scrolls the menu so that
        // the selected grade is on screen.
        gradeMenuAdapter.setSelectedPosition(position);
        gradeMenuAdapter.notifyDataSetChanged();
        viewHolder.getGradeMenus().smoothScrollToPosition(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }
}
