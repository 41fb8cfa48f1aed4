/*
 * Lists teachers with single selection. Tapping a row clears every selected flag, marks that row,
 * redraws the list and reports the chosen teacher's info to the listener passed to the
 * constructor. The selection state lives in each TeacherSelectInfo, so bindItem only mirrors it
 * onto the icon.
 */
package com.elnorio.mengmutong.home_school_communicate.ask_for_leave;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.elnorio.mengmutong.R;
import com.elnorio.mengmutong.home_school_communicate.ask_for_leave.bean.TeacherInfo;
import com.elnorio.mengmutong.home_school_communicate.ask_for_leave.bean.TeacherSelectInfo;

import java.util.List;

public class LeaveTeacherAdapter extends BaseQuickAdapter<TeacherSelectInfo, BaseViewHolder> {
	private TeacherSelectListener listener;

	@Override
	protected void convert(@NonNull BaseViewHolder helper, TeacherSelectInfo item) {
		bindItem(helper,item);
	}

	/**
	 * listener may be null; selection then still changes, but nobody is notified.
	 */
	public LeaveTeacherAdapter(int layoutResId, @Nullable List<TeacherSelectInfo> data,LeaveTeacherAdapter.TeacherSelectListener listener) {
		super(layoutResId, data);
		this.listener = listener;
	}

	@Override
	public void setNewData(@Nullable List<TeacherSelectInfo> data) {
		super.setNewData(data);
	}

	protected void bindItem(@NonNull BaseViewHolder helper, TeacherSelectInfo item) {
		TextView nameText = helper.getView(R.id.tv_name);
		ImageView iv = helper.getView(R.id.iv_name_btn);
		if (item.isSelected()) {
			iv.setSelected(true);
		} else {
			iv.setSelected(false);
		}
		nameText.setText(item.getTeacherInfo().getTeacher_name());

		View ll = helper.getView(R.id.ll_leave_name_item);
		ll.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The position is looked up at click time, so it matches the current data; indexOf
				// compares with equals, so the first equal item wins.
				int position = getData().indexOf(item);
				selectTeacher(getData(),position);
				notifyDataSetChanged();
			}
		});
	}

	/**
	 * Can also be called directly to preselect a teacher; selectedIndex must lie inside
	 * teacherList.
	 */
	public void selectTeacher(List<TeacherSelectInfo> teacherList, int selectedIndex) {
		for (TeacherSelectInfo info : teacherList) {
			info.setSelected(false);
		}
		teacherList.get(selectedIndex).setSelected(true);
		TeacherInfo teacherInfo = teacherList.get(selectedIndex).getTeacherInfo();
		if (listener != null) {
			listener.onTeacherSelected(teacherInfo);
		}

	}

	//教师选中回调
	public interface TeacherSelectListener {
		void onTeacherSelected(TeacherInfo teacherInfo);
	}

}
