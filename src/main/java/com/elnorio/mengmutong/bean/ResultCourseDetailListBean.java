/*
 * Groups a course info object, its lessons list and its teacher info into one serializable result,
 * each held by reference behind a getter and setter.
 */
package com.elnorio.mengmutong.bean;

import java.io.Serializable;
import java.util.List;

public class ResultCourseDetailListBean implements Serializable {
	/**
	 * Fixed serialVersionUID, so serialized instances stay readable while the class shape is
	 * unchanged.
	 */
	private static final long serialVersionUID = 1L;
	private CourseInfoBean info;
	private List<LessonBean> lessons;
	private TeacherinfoBean teacher_info;
	
	public CourseInfoBean getInfo() {
		return info;
	}
	public void setInfo(CourseInfoBean info) {
		this.info = info;
	}
	public List<LessonBean> getLessons() {
		return lessons;
	}
	public void setLessons(List<LessonBean> lessons) {
		this.lessons = lessons;
	}
	public TeacherinfoBean getTeacher_info() {
		return teacher_info;
	}
	public void setTeacher_info(TeacherinfoBean teacher_info) {
		this.teacher_info = teacher_info;
	}
	
}
