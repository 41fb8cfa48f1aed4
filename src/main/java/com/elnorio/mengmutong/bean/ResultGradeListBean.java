/*
 * Serializable holder for a list of GradeBean entries, stored and returned by reference without
 * copying.
 */
package com.elnorio.mengmutong.bean;

import java.io.Serializable;
import java.util.List;

public class ResultGradeListBean implements Serializable {
	private List<GradeBean> list;

	public List<GradeBean> getList() {
		return list;
	}

	public void setList(List<GradeBean> list) {
		this.list = list;
	}
	
	
}
