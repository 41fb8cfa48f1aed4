/*
 * Shows a course's lessons as a selectable list inside a pull-to-refresh layout. Lessons come
 * first from the argument bundle read in onCreate. They can be replaced later through
 * setCourseDetail, and they are reloaded from the server when the user pulls to refresh, with the
 * reply delivered to dataHandler. Tapping a row records that lesson, notifies the chapter listener
 * and the static lesson listener, and highlights the row when the host is GuidanceDetailsActivity.
 * The view is inflated once and cached in rootView, so initViews checks recyclerView to do
 * one-time setup only once.
 */
package com.elnorio.mengmutong.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elnorio.mengmutong.R;
import com.elnorio.mengmutong.activity.GuidanceDetailsActivity;
import com.elnorio.mengmutong.adapter.BaseRecyclerAdapter;
import com.elnorio.mengmutong.adapter.SmartViewHolder;
import com.elnorio.mengmutong.listener.ChapterListener;
import com.elnorio.mengmutong.listener.LessonSelectListener;
import com.elnorio.mengmutong.bean.BaseBean;
import com.elnorio.mengmutong.bean.BeanCourseDetailListResult;
import com.elnorio.mengmutong.bean.CourseidBean;
import com.elnorio.mengmutong.bean.LessonBean;
import com.elnorio.mengmutong.bean.ResultCourseDetailListBean;
import com.elnorio.mengmutong.util.JsonUtils;
import com.elnorio.mengmutong.util.SharedPreferenceHelper;
import com.elnorio.mengmutong.util.UiHelper;
import com.elnorio.mengmutong.listener.RecyclerViewClickListener;
import com.elnorio.mengmutong.net.ApiService;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 描述：讲解详情
 */

public class GuidanceCatalogueFragment extends Fragment implements OnRefreshListener {

	public ChapterListener getChapterListener() {
		return chapterListener;
	}

	public void setChapterListener(ChapterListener chapterListener) {
		this.chapterListener = chapterListener;
	}

	private static boolean isFirstLoad = true;

	private String logTag = "GuidanceCatalogue";

	//讲解详情数据
	private ResultCourseDetailListBean courseDetail;
	//详情列表数据
	private List<LessonBean> lessons = new ArrayList<>();
	//讲解ID
	private int courseId;
	//缺省页面
	private View emptyView;
	//课程列表
	private RecyclerView recyclerView;
	/**
	 * Rebuilt by every initAdapter call, so a selection stored in an older adapter is not carried
	 * over to the new one.
	 */
	private BaseRecyclerAdapter<LessonBean> lessonAdapter;
	private TextView totalText;
	private SmartRefreshLayout refreshLayout;
	private View rootView;
	/**
	 * Positions index into the current lessons list, which refreshes and setCourseDetail replace,
	 * so clicks always resolve against the latest data.
	 */
	private RecyclerViewClickListener itemClickListener = new RecyclerViewClickListener(this.getContext(), new RecyclerViewClickListener.ItemClickCallback() {
		@Override
		public void onItemClick(View view, int postion) {
			selectedLesson = lessons.get(postion);
			if (selectedLesson != null) {
				if (chapterListener != null) {
					// A null or empty chapter id is reported as "0".
					chapterListener.onChapterSelected(TextUtils.isEmpty(selectedLesson.getChapterid()) ? "0" : selectedLesson.getChapterid());
				}
				liveStatus = selectedLesson.getLesson_live_status();
				playUrl = selectedLesson.getPlayurl();
				// notifyDataSetChanged rebinds every row, so bindLessonItem recolours both the old
				// and the new selection.
				if (getActivity() instanceof GuidanceDetailsActivity) {
					lessonAdapter.setSelectedPosition(postion);
					lessonAdapter.notifyDataSetChanged();
				}
				if (lessonSelectListener != null && lessons != null) {
					lessonSelectListener.onLessonSelected(lessons.get(postion), postion);
				}
			}
		}

		@Override
		public void onItemLongClick(View view, int position) {
		}
	});
	private boolean selectedFlag = false;
	private LessonBean selectedLesson;
	private String liveStatus, playUrl;
	private ChapterListener chapterListener;
	/**
	 * Static, so it is shared by all instances and the last assignment wins.
	 */
	public static LessonSelectListener lessonSelectListener;

	/**
	 * courseId falls back to -1 when the key is missing; lessons stays an empty list unless a
	 * course detail was stored.
	 */
	private void readArguments() {
		Bundle bundle = getArguments();
		if (bundle != null) {
			this.courseId = bundle.getInt("courseId", -1);
			this.courseDetail = (ResultCourseDetailListBean) bundle.getSerializable("ResultCourseDetailListBean");
			if (courseDetail != null) {
				this.lessons = courseDetail.getLessons();
			}
		}
	}


	/**
	 * The bundle keys must match those read in readArguments and rewritten in bindCourseDetail.
	 */
	public static GuidanceCatalogueFragment newInstance(ResultCourseDetailListBean courseDetail, int courseId) {

		GuidanceCatalogueFragment fragment = new GuidanceCatalogueFragment();
		Bundle bundle = new Bundle();
		bundle.putInt("courseId", courseId);
		bundle.putSerializable("ResultCourseDetailListBean", courseDetail);
		fragment.setArguments(bundle);
		return fragment;
	}

	/**
	 * A null detail is ignored, so the current list stays on screen.
	 */
	public void setCourseDetail(ResultCourseDetailListBean courseDetail) {

		if (courseDetail != null) {
			this.courseDetail = courseDetail;
			bindCourseDetail(courseDetail);
		}
	}


	/**
	 * Writing the detail back into the arguments lets a recreated fragment read the newest data in
	 * onCreate. This method uses totalText and recyclerView, so it needs initViews to have run.
	 * For example, 12 lessons show the total string, then "12", then the lesson string.
	 */
	private void bindCourseDetail(ResultCourseDetailListBean courseDetail) {
		Bundle bundle = getArguments();
		if (bundle != null) {
			bundle.putSerializable("ResultCourseDetailListBean", courseDetail);
		}
		if (courseDetail != null) {
			this.lessons = courseDetail.getLessons();
			//加载课程列表
			if (lessons != null) {
				totalText.setText(getString(R.string.total) + lessons.size() + getString(R.string.lesson));
				//加载课程列表
				initAdapter();
			}
		}
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Runs before any view exists, so only fields are filled here; views are bound later in
		// initViews.
		readArguments();
	}

	private void initAdapter() {
		lessonAdapter = new BaseRecyclerAdapter<LessonBean>(lessons, R.layout.item_lesson) {
			@Override
			protected void onBindViewHolder(SmartViewHolder holder, LessonBean model, final int position) {
				if (model != null) {
					bindLessonItem(holder, model, position);
				}
			}

		};

		recyclerView.setAdapter(lessonAdapter);
	}


	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle bundle) {
		Log.d(logTag, "onCreateView");
		// Returning the cached view keeps its state when the view is recreated; onViewCreated
		// still runs again on it.
		if (rootView != null) {
			return rootView;
		}
		rootView = inflater.inflate(R.layout.fragment_catalogue, container, false);

		return rootView;

	}


	private void bindLessonItem(SmartViewHolder holder, LessonBean model, int index) {
		String postfix = model.getLesson_title();
		// Titles are numbered from 1: index 0 shows "1." followed by the title.
		holder.setText(R.id.tv_lessontitle, (index + 1) + "." + postfix);

		//被选中的item使用主题色  未选中的使用黑色
		if (lessonAdapter.getSelectedPosition() == index) {
			holder.setTextColor(R.id.tv_status, R.color.colorTheme);
			holder.setTextColor(R.id.tv_lessontitle, R.color.colorTheme);
			holder.setTextColor(R.id.tv_time, R.color.colorTheme);
		} else {
			holder.setTextColor(R.id.tv_status, R.color.black);
			holder.setTextColor(R.id.tv_lessontitle, R.color.black);
			holder.setTextColor(R.id.tv_time, R.color.black);
		}

		//当前直播状态
		String liveStatus = model.getLesson_live_status();
		String playUrl = model.getPlayurl();
		showLiveStatus(liveStatus, playUrl, holder);


		//课程时间
		holder.setText(R.id.tv_time, model.getChapter_time());
	}

	/**
	 * 当前直播状态
	 * -1（未开始） 0（播放出错） 1（正在准备） 2（正在直播） 3（直播结束）
	 * 有回放地址时显示可回播
	 */
	private void showLiveStatus(String liveStatus, String playUrl, SmartViewHolder holder) {
		// Order matters. Status "2" shows as live whatever the URL. Any other status with a
		// non-empty URL falls through to "can replay", e.g. "3" with a URL skips the ended branch.
		// An unlisted status with no URL leaves tv_status as it was.
		if (liveStatus.equals("-1") && TextUtils.isEmpty(playUrl)) {
			holder.setText(R.id.tv_status, getString(R.string.status_unstart));
		} else if (liveStatus.equals("0") && TextUtils.isEmpty(playUrl)) {
			holder.setText(R.id.tv_status, getString(R.string.status_playerror));
		} else if (liveStatus.equals("1") && TextUtils.isEmpty(playUrl)) {
			holder.setText(R.id.tv_status, getString(R.string.status_ready));
		} else if (liveStatus.equals("2")) {
			holder.setText(R.id.tv_status, getString(R.string.status_playing));
		} else if (liveStatus.equals("3") && TextUtils.isEmpty(playUrl)) {
			holder.setText(R.id.tv_status, getString(R.string.status_end));
		} else if (!TextUtils.isEmpty(playUrl)) {
			holder.setText(R.id.tv_status, getString(R.string.status_canplay));
		}
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		Log.d(logTag, "onViewCreated");
		initViews();
	}

	private void initViews() {
		emptyView = rootView.findViewById(R.id.iv);
		totalText = (TextView) rootView.findViewById(R.id.tv_lesson_total);
		refreshLayout = (SmartRefreshLayout) rootView.findViewById(R.id.refreshLayout);

		// True when a cached rootView is being set up again. The same RecyclerView is found, so
		// the divider and touch listener are not added a second time, which would double dividers
		// and click callbacks.
		boolean configured = recyclerView != null;
		recyclerView = (RecyclerView) rootView.findViewById(R.id.rv);
		recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));//必须
		if (!configured) {
			recyclerView.addItemDecoration(new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL));//item分割线
		}


		// The adapter is rebuilt from whatever lessons currently holds.
		initAdapter();
		if (!configured) {
			recyclerView.addOnItemTouchListener(itemClickListener);
		}
		refreshLayout.setOnRefreshListener(this);
	}


	@Override
	public void onRefresh(RefreshLayout refreshlayout) {
		// The request is asynchronous, so the header is closed after 1000 ms whether or not the
		// reply has arrived.
		loadCourseInfo();
		refreshlayout.finishRefresh(1000);
	}


	public void loadCourseInfo() {
		// An empty token is sent when none is stored; the request is wrapped as a "Course.info"
		// call for courseId.
		token = SharedPreferenceHelper.getInstance()
				.getString("token_key_value", "");
		requestJson = JsonUtils.getInstance().toJson(new BaseBean("Course.info", token, new CourseidBean(courseId)));
		// Offline, only a toast is shown and the list is left unchanged.
		if (UiHelper.isNetworkAvailable(getContext())) {

			ApiService.getInstance().getCourseDetailList(requestJson, dataHandler);
		} else {
			UiHelper.showToast(getContext(), R.string.no_net);
		}
	}

	private String token;
	private String requestJson;


	/**
	 * what 0 carries a BeanCourseDetailListResult and what 1 carries an error string; other codes
	 * are ignored.
	 */
	private Handler dataHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case 0:
					BeanCourseDetailListResult courseDetailListResult = (BeanCourseDetailListResult) msg.obj;
					if (courseDetailListResult != null) {
						// Error code 0 means success; any other code shows the server's message.
						if (courseDetailListResult.getErrorCode() == 0) {
							//返回内容正确
							ResultCourseDetailListBean courseDetailListBean
									= courseDetailListResult.getResult();
							// A null result leaves the current list and visibility untouched.
							if (courseDetailListBean != null) {
								// Replacing the field keeps click positions in line with what the
								// adapter shows.
								lessons = courseDetailListBean.getLessons();
								if (lessons != null && lessons.size() > 0) {
									emptyView.setVisibility(View.GONE);
									recyclerView.setVisibility(View.VISIBLE);
									lessonAdapter.refresh(lessons);
								} else {
									//空数据，显示缺省页面
									emptyView.setVisibility(View.VISIBLE);
									recyclerView.setVisibility(View.GONE);
								}
							}
						} else {
							//请求失败，显示服务器返回信息
							UiHelper.showToastOnce(getContext(), courseDetailListResult.getErrorMessage());
						}

					}
					break;

				case 1:
					// The string is shown once as a toast.
					String result = (String) msg.obj;
					UiHelper.showToastOnce(getContext(), result);
					break;
			}
		}
	};

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}
}
