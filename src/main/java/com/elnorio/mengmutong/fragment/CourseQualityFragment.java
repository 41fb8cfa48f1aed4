/*
 * Builds a course screen in which a horizontal grade menu drives a ViewPager of
 * GuidanceSmartFragment pages, and a teacher banner is shown only when courseType is 0. initGrades
 * puts an extra first entry with value 0 ahead of the grades from IndexActivity's dictionary. It
 * then creates one fragment per entry with that entry's numeric value and the courseType read from
 * the arguments. A menu tap moves the pager and passes the tapped page's grade and courseType to
 * that fragment's updateTypes. A swipe moves the menu highlight to match. The teacher list is
 * requested once, when the view is first built.
 */
package com.elnorio.mengmutong.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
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

public class CourseQualityFragment extends Fragment  implements ViewPager.OnPageChangeListener{
    private View rootView;
    private BannerViewHolder viewHolder;
    private GradeMenuAdapter gradeMenuAdapter;
    private GuidanceSmartPagerAdapter pagerAdapter;
    /**
     * One fragment per entry of gradeList, in the same order, so one index picks the menu item,
     * the page and the fragment.
     */
    private GuidanceSmartFragment[] fragments;
    private List<TeacherBean> teacherList = new ArrayList<>();
    private List<GradeBean> gradeList = new ArrayList<>();
    private List<String> gradeTitles = new ArrayList<>();
    private Bundle arguments;
    private String token;
    private int courseType;

    /**
     * Message 0 carries a BeanTeacherListResult whose list replaces teacherList and is handed to
     * the banner. Message 1 carries an error text for a toast, and other codes are ignored.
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
            // Runs for every index here, including 0, so the title at each index must parse as an
            // integer or Integer.valueOf throws NumberFormatException.
            int grade = Integer.valueOf("" + pagerAdapter.getPageTitle(position));
            GuidanceSmartFragment fragment = fragments[position];
            fragment.updateTypes(grade, courseType);
        }
        @Override
        public void onItemLongClick(View childView, int position) {

        }
    });

    /**
     * The course type is stored in the arguments under course_type, and readArguments restores it
     * in onCreate.
     */
    public static CourseQualityFragment newInstance(int courseType) {

        Bundle args = new Bundle();
        args.putInt("course_type", courseType);
        CourseQualityFragment fragment = new CourseQualityFragment();
        fragment.setArguments(args);
        return fragment;
    }

    public CourseQualityFragment() {
    }

    /**
     * Also writes the new value into the arguments bundle when it exists, so that a later onCreate
     * reads the same type.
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
        // Only the arguments are read here; the token is read later, in requestTeachers.
        readArguments();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // A view built earlier is returned unchanged, so grades, pager and the teacher request are
        // set up once per instance.
        if (rootView != null) {
            return rootView;
        }
        rootView = inflater.inflate(R.layout.frg_courselist,container,false);
        viewHolder = new BannerViewHolder(rootView);

        // initGrades must run first, because initData's menu and pager setup use the adapter,
        // fragments and gradeList it fills. Without a dictionary result they stay null.
        initGrades();
        initData();

        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        viewHolder.getBanner().setVisibility(courseType == 0 ? View.VISIBLE : View.GONE);
        viewHolder.getGradeMenus().addOnItemTouchListener(gradeClickListener);
        viewHolder.getGuidanceViewPager().addOnPageChangeListener(this);
    }

    private void initGrades() {
        // Without an attached activity there is no dictionary to read, so the menu adapter and
        // fragments stay unset.
        if (getActivity() == null) {
            return ;
        }
        IndexActivity activity = (IndexActivity) getActivity();
        BeanDictListResult dictListResult = activity.getDictResult();
        if (dictListResult == null) {
            return;
        }
        ResultGradeListBean result = dictListResult.getResult();
        if (result != null && result.getList() != null) {
            List<GradeBean> list = result.getList();
            // gradeList is set to the list returned by getList(), and the entry below is inserted
            // at index 0 of that same list.
            gradeList = list;
            // The added entry has value 0, so page 0 gets grade 0 and each real grade moves up one
            // index. Example: two grades give three titles and three fragments.
            gradeList.add(0,new GradeBean(null,"全部","0"));
            gradeMenuAdapter = new GradeMenuAdapter(gradeTitles, getActivity());
            for (GradeBean bean : gradeList) {
                gradeTitles.add(bean.getTitle());
            }
            fragments = new GuidanceSmartFragment[gradeList.size()];
            for (int i = 0; i < gradeList.size(); i++) {
                // Each value, including the added 0, must parse as an integer; it is the grade
                // argument of that page's fragment.
                GuidanceSmartFragment fragment = GuidanceSmartFragment.newInstance(Integer.valueOf(gradeList.get(i).getValue()), courseType);
                fragments[i] = fragment;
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
        viewHolder.getGuidanceViewPager().setCurrentItem(0,false);
    }

    private void initGradeMenu() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        viewHolder.getGradeMenus().setLayoutManager(layoutManager);
        viewHolder.getGradeMenus().setAdapter(gradeMenuAdapter);
    }

    private void requestTeachers() {
        // The token is read again from preferences each time a teacher request is built.
        token = SharedPreferenceHelper.getInstance().getString("token_key_value", "");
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
        gradeMenuAdapter.setSelectedPosition(position);
        gradeMenuAdapter.notifyDataSetChanged();
        // Keeps the menu highlight and scroll position in step when the user swipes between pages.
        viewHolder.getGradeMenus().smoothScrollToPosition(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }
}
