/*
 * Shows a course's details and its teacher's profile from a ResultCourseDetailListBean kept in the
 * fragment arguments under one key. newInstance stores the bean, onCreate reads it back into
 * courseInfo and teacherInfo, and onViewCreated looks up the views and fills them. setCourseDetail
 * can replace the data later; when arguments exist, it writes the bean back into them and redraws.
 */
package com.elnorio.mengmutong.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elnorio.mengmutong.R;
import com.elnorio.mengmutong.bean.CourseInfoBean;
import com.elnorio.mengmutong.bean.ResultCourseDetailListBean;
import com.elnorio.mengmutong.bean.TeacherinfoBean;
import com.elnorio.mengmutong.widgets.CircleImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 导学详情
 */

public class GuidanceDetailFragment extends Fragment {

    private String TAG="DetailFragment";
    private View rootView;
    private CourseInfoBean courseInfo;
    private TeacherinfoBean teacherInfo;
    private ResultCourseDetailListBean courseDetail;
    private TextView nameView;
    private TextView descriptionView;
    private TextView scoreView;
    private TextView gradeView;
    private TextView studyCountView;
    private TextView commentCountView;
    private TextView teacherNameView,teacherTitleView,introView;
    private CircleImageView teacherAvatarView;

    public static GuidanceDetailFragment newInstance(ResultCourseDetailListBean mResultCourseDetailListBean){
        GuidanceDetailFragment detailFragment=new GuidanceDetailFragment();
        Bundle bundle=new Bundle();
        bundle.putSerializable("ResultCourseDetailListBean",mResultCourseDetailListBean);
        detailFragment.setArguments(bundle);
        return detailFragment;
    }

    public void setCourseDetail(ResultCourseDetailListBean courseDetail) {
        // A null detail is ignored and the previous data stays.
        if(courseDetail!=null){
            this.courseDetail = courseDetail;
            courseInfo=courseDetail.getInfo();
            teacherInfo=courseDetail.getTeacher_info();
            saveArguments(courseDetail);
        }
    }

    private void saveArguments(ResultCourseDetailListBean mResultCourseDetailListBean){
        Bundle bundle=getArguments();
        // Without arguments, as when the fragment was not made by newInstance, the new bean is
        // neither saved nor drawn now. It appears at the next onViewCreated.
        if(bundle!=null){
            bundle.putSerializable("ResultCourseDetailListBean",mResultCourseDetailListBean);
            bindData();
        }
    }

    private void bindData() {
        // Nothing is drawn unless both the course info and the teacher info are present and the
        // fragment is attached.
        if(courseInfo!=null && teacherInfo!=null && isAdded()){
            nameView.setText(courseInfo.getTitle());
            // String concatenation turns a null into the text "null" instead of throwing; the same
            // holds for the teacher fields below.
            descriptionView.setText(courseInfo.getDescription()+"");
            // Each count is followed by a suffix from string resources.
            scoreView.setText(courseInfo.getComment_score()+getString(R.string.score));
            // Grade and subject names are joined with no separator.
            gradeView.setText(courseInfo.getGrade_name()+courseInfo.getSubject_name());
            studyCountView.setText(courseInfo.getCount_study()+getString(R.string.num_study));
            commentCountView.setText(courseInfo.getComment_count()+getString(R.string.man_comment));
            // The avatar value is passed to ImageLoader as it is, with no domain prefix.
            ImageLoader.getInstance().displayImage(teacherInfo.getAvatar(),teacherAvatarView);
            teacherNameView.setText(teacherInfo.getRealname());
            introView.setText(""+teacherInfo.getIntroduce());
            teacherTitleView.setText(""+teacherInfo.getTeacher_title());
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        readArguments();
    }

    private void readArguments() {
        Bundle bundle=getArguments();
        if(bundle!=null){
            // Arguments are retained when the system recreates the fragment, so the bean is
            // restored on each creation.
            courseDetail= (ResultCourseDetailListBean) bundle.getSerializable("ResultCourseDetailListBean");
            if(courseDetail!=null){
                courseInfo=courseDetail.getInfo();
                teacherInfo=courseDetail.getTeacher_info();
            }
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d(TAG, "onCreateView");
        // The inflated view is kept and reused if the view is created again.
        if(rootView==null){
            rootView = inflater.inflate(R.layout.frg_guidance_detail, container,false);
        }
        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The views must be looked up before bindData uses them.
        bindViews();
        bindData();
    }

    private void bindViews() {
        nameView=(TextView)rootView.findViewById(R.id.tv_name);
        descriptionView=(TextView)rootView.findViewById(R.id.tv_course_description);
        scoreView=(TextView)rootView.findViewById(R.id.tv_marks);
        gradeView=(TextView)rootView.findViewById(R.id.tv_curriculum);
        studyCountView=(TextView)rootView.findViewById(R.id.tv_num);
        commentCountView=(TextView)rootView.findViewById(R.id.tv_valuation);
        teacherNameView=(TextView)rootView.findViewById(R.id.tv_teachername);
        teacherTitleView=(TextView)rootView.findViewById(R.id.tv_teachertitle);
        introView=(TextView)rootView.findViewById(R.id.tv_teacherintroduce);
        teacherAvatarView=(CircleImageView) rootView.findViewById(R.id.iv_teacher_detail);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
