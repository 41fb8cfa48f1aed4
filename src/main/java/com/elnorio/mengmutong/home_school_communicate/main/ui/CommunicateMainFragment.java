/*
 * Inflates the tab layout once and keeps it in mView, so later onCreateView calls return the same
 * view instead of building it again. The child HomeworkFragment is added only on that first
 * inflation. Every call wires the four entry labels to onClick, which opens one activity per label
 * through UiHelper.
 */
package com.elnorio.mengmutong.home_school_communicate.main.ui;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.elnorio.mengmutong.R;
import com.elnorio.mengmutong.activity.HomeworkActivity;
import com.elnorio.mengmutong.clazz_communicate.ClazzHomeActivity;
import com.elnorio.mengmutong.fragment.HomeworkFragment;
import com.elnorio.mengmutong.home_school_communicate.ask_for_leave.AskForLeaveActivity;
import com.elnorio.mengmutong.home_school_communicate.communicate_patriarch.CommunicateHomeActivity;
import com.elnorio.mengmutong.util.UiHelper;

/**
 * 家校沟通: the home screen's third tab, the way in to parents' meetings, class interaction,
 * leave and homework, with the homework list (HomeworkFragment, a child fragment) under them.
 */
public class CommunicateMainFragment extends Fragment implements View.OnClickListener {

    /**
     * Survives view recreation while the fragment instance lives; it holds the inflated root, so
     * the layout and the child fragment are not built twice.
     */
    private View mView;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The child fragment is added inside this check because adding it on every call would
        // stack one more HomeworkFragment each time the view is recreated.
        if (mView == null) {
            mView = inflater.inflate(R.layout.fragment_communicate_main, container, false);
            getChildFragmentManager().beginTransaction().add(R.id.communicate_homework_fl, new HomeworkFragment()).commit();
        }
        // The listeners sit outside the check, so they are set again on each call; setting the
        // same listener again only replaces it.
        mView.findViewById(R.id.communicate_meeting_tv).setOnClickListener(this);
        mView.findViewById(R.id.communicate_clazz_tv).setOnClickListener(this);
        mView.findViewById(R.id.communicate_leave_tv).setOnClickListener(this);
        mView.findViewById(R.id.communicate_homework_tv).setOnClickListener(this);
        return mView;
    }

    @Override
    public void onClick(View view) {
        // Ids other than the four labels fall through and do nothing.
        switch (view.getId()) {
            case R.id.communicate_meeting_tv:
                UiHelper.startActivity(getActivity(), CommunicateHomeActivity.class);
                break;
            case R.id.communicate_clazz_tv:
                UiHelper.startActivity(getActivity(), ClazzHomeActivity.class);
                break;
            case R.id.communicate_leave_tv:
                UiHelper.startActivity(getActivity(), AskForLeaveActivity.class);
                break;
            case R.id.communicate_homework_tv:
                UiHelper.startActivity(getActivity(), HomeworkActivity.class);
                break;
        }
    }
}
