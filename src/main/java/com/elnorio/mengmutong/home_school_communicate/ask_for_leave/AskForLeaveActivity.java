/*
 * Shows a paged list of leave requests, lets one whose status is "0" be deleted, opens a request's
 * certificate on tap, and links to a screen for adding a request. Every load goes through the
 * refresh layout: onResume triggers autoRefresh, which calls onRefresh to start again at page 1,
 * and scrolling to the end calls onLoadmore for the next page. ApiService answers asynchronously
 * by posting messages to the shared handler. The handler appends pages to leaveList, copies page
 * and pageCount from the response and closes the refresh or load-more indicator. A confirmed
 * delete also reports back through the handler, and on success the list is refreshed again.
 */
package com.elnorio.mengmutong.home_school_communicate.ask_for_leave;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.elnorio.mengmutong.R;
import com.elnorio.mengmutong.activity.BaseActivity;
import com.elnorio.mengmutong.adapter.EmptyViewDecoration;
import com.elnorio.mengmutong.util.UiHelper;
import com.elnorio.mengmutong.home_school_communicate.ask_for_leave.bean.LeaveInfo;
import com.elnorio.mengmutong.home_school_communicate.ask_for_leave.bean.LeaveInfoListResult;
import com.elnorio.mengmutong.net.ApiService;
import com.elnorio.mengmutong.widgets.basedialog.BaseDialog;
import com.elnorio.mengmutong.widgets.basedialog.CommonDialog;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadmoreListener;

import java.util.ArrayList;
import java.util.List;

public class AskForLeaveActivity extends BaseActivity implements View.OnClickListener ,
		OnRefreshListener,OnRefreshLoadmoreListener {


	private RecyclerView recyclerView;
	private SmartRefreshLayout refreshLayout;
	LeaveAdapter adapter;
	/**
	 * Handed to the adapter as its data; the handler appends each page into it and onRefresh
	 * clears it, so redraws need notifyDataSetChanged.
	 */
	private List<LeaveInfo> leaveList = new ArrayList<>();

	/**
	 * Page being requested, starting at 1; replaced by the server's page after each successful
	 * load and stepped back by one when a load-more fails.
	 */
	private int page = 1;
	/**
	 * Total pages from the last successful response; it stays 0 until then, so a load-more before
	 * any success ends with no more data.
	 */
	private int pageCount;
	private int pageSize = 8;
	/**
	 * Set when a load-more starts, so the handler knows it also has to finish the load-more
	 * indicator.
	 */
	private boolean loadingMore = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ask_for_leave);
		initViews();

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloads whenever the screen comes back, so a request added or edited in another activity
		// shows up; autoRefresh ends up in onRefresh.
		refreshLayout.autoRefresh();
	}

	private void loadLeaveList() {
		// Asynchronous; the outcome arrives in handler as a list-success or list-failure message.
		ApiService.getInstance().getLeaveList(handler,pageSize,page);
	}

	private void initViews() {
		findViewById(R.id.iv_back).setOnClickListener(this);
		ImageView rightIcon = findViewById(R.id.iv_right);
		rightIcon.setImageResource(R.drawable.ic_leave_add);
		rightIcon.setOnClickListener(this);
		rightIcon.setVisibility(View.VISIBLE);

		((TextView)findViewById(R.id.tv_title)).setText("请假申请");

		refreshLayout = findViewById(R.id.srl_leave);
		// Blocks touches on the list during a refresh, because onRefresh clears leaveList before
		// the new page arrives.
		refreshLayout.setDisableContentWhenRefresh(true);
		refreshLayout.setOnRefreshListener(this);
		refreshLayout.setOnLoadmoreListener(this);

		recyclerView = findViewById(R.id.recycler_view);
		recyclerView.setLayoutManager(new LinearLayoutManager(this));
		adapter = new LeaveAdapter(R.layout.item_leave,leaveList);
		recyclerView.setAdapter(adapter);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.iv_back:
				this.finish();
				break;
			case R.id.iv_right:
				UiHelper.startActivity(this, AddLeaveActivity.class);
				break;
		}
	}

	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				// 请假列表加载成功
				case 198:
					// Close whichever indicator started this request before touching the data.
					if (refreshLayout.isRefreshing()) {
						refreshLayout.finishRefresh();
					}
					if (loadingMore) {
						refreshLayout.finishLoadmore();
					}
					LeaveInfoListResult result = (LeaveInfoListResult) msg.obj;
					LeaveInfoListResult.Result mResult = result.getResult();
					// Take the page numbers from the server, so the next onLoadmore counts on from
					// the page that was actually returned.
					page = mResult.getPage();
					pageCount = mResult.getPage_count();
					List<LeaveInfo> list = mResult.getList();
					// The page is appended; on refresh the list was already emptied, so the first
					// page replaces the old rows. A missing or empty page shows the empty-view
					// decoration instead.
					if (list != null && list.size() > 0) {
						leaveList.addAll(list);
						adapter.notifyDataSetChanged();
					} else {
						adapter.notifyDataSetChanged();
						adapter.setDefaultEmptyView(AskForLeaveActivity.this);
					}
					break;
				// 请假列表加载失败
				case 199:
					if (refreshLayout.isRefreshing()) {
						refreshLayout.finishRefresh();
						adapter.notifyDataSetChanged();
					} else if (loadingMore) {
						// Undo the increment made in onLoadmore, so the next attempt asks for the
						// same page again.
						page -= 1;
					}
					if (loadingMore) {
						refreshLayout.finishLoadmore();
					}
					break;
				// 删除成功
				case 210:
					Toast.makeText(AskForLeaveActivity.this.getApplicationContext(), "删除成功", Toast.LENGTH_SHORT).show();
					// Reload from page 1 so the deleted entry disappears.
					refreshLayout.autoRefresh();
					break;
				// 删除失败
				case 211:
					Toast.makeText(AskForLeaveActivity.this.getApplicationContext(), "删除失败", Toast.LENGTH_SHORT).show();
					break;
			}
		}
	};

	private class LeaveAdapter extends BaseQuickAdapter<LeaveInfo,BaseViewHolder> {

		public LeaveAdapter(int layoutResId, @Nullable List<LeaveInfo> data) {
			super(layoutResId, data);
		}

		@Override
		protected void convert(@NonNull BaseViewHolder helper, LeaveInfo item) {
			bindItem(helper,item);
		}

		public void setDefaultEmptyView(Context context) {
			// Decorates the RecyclerView itself rather than using the adapter's own empty-view
			// support.
			EmptyViewDecoration.attach(recyclerView, context);
		}

		protected void bindItem(@NonNull BaseViewHolder helper, LeaveInfo item) {
			ImageView del = helper.getView(R.id.iv_delete);
			// The delete icon only opens a confirmation; the request itself is sent from the
			// dialog.
			del.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					deleteLeave(item.getId());
				}
			});
			// Only the status string "0" shows the delete icon; any other status, or null, hides
			// it.
			if ("0".equals(item.getStatus())) {
				del.setVisibility(View.VISIBLE);
			} else {
				del.setVisibility(View.GONE);
			}
			View top = helper.getView(R.id.rl_item_leave);
			top.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Passes the leave id to LeaveCertificateActivity, which loads the detail from
					// it.
					UiHelper.startActivityWithExtra(AskForLeaveActivity.this, LeaveCertificateActivity.class, item.getId());
				}
			});
			((TextView)helper.getView(R.id.tv_type)).setText(item.getType_desc());
			((TextView)helper.getView(R.id.tv_start_time)).setText(item.getStart_time_week());
			((TextView)helper.getView(R.id.tv_end_time)).setText(item.getEnd_time_week());
			((TextView)helper.getView(R.id.tv_student_name)).setText(item.getStudent_name());
			((TextView)helper.getView(R.id.tv_create_time)).setText(item.getCreate_time());
			((TextView)helper.getView(R.id.tv_approval_result)).setText(item.getStatus_desc());
		}
	}

	/**
	 * Shows a yes/no dialog; only confirm sends the delete for leaveId, and its result comes back
	 * to handler as a delete-success or delete-failure message. Both buttons close the dialog.
	 */
	private void deleteLeave(final String leaveId) {
		CommonDialog.newInstance().setLayoutId(R.layout.dialog_yes_no)
				.setConvertListener(new CommonDialog.ViewConvertListener() {
					@Override
					public void convertView(BaseDialog.ViewHolder holder, final BaseDialog dialog) {
						TextView title = holder.getView(R.id.tv_title);
						TextView confirmButton = holder.getView(R.id.tv_confirm);
						TextView cancelButton = holder.getView(R.id.tv_cancel);
						LinearLayout confirmLayout = holder.getView(R.id.ll_confirm);
						LinearLayout cancelLayout = holder.getView(R.id.ll_cancel);

						title.setSingleLine(false);
						title.setText("确认删除请假单?");
						confirmButton.setText("确认");
						cancelButton.setText("取消");
						confirmLayout.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								ApiService.getInstance().deleteLeave(handler,leaveId);
								dialog.dismiss();
							}
						});

						cancelLayout.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								dialog.dismiss();
							}
						});
					}
				}).setMarginLR(30)
				.show(getSupportFragmentManager());
	}

	@Override
	public void onRefresh(RefreshLayout refreshLayout) {
		// Start over from the first page: drop the old rows and any no-more-data state left by an
		// earlier load-more.
		page = 1;
		leaveList.clear();
		refreshLayout.resetNoMoreData();
		loadLeaveList();
	}

	@Override
	public void onLoadmore(RefreshLayout refreshLayout) {
		loadingMore = true;
		// Advance before the request; the handler later resets page from the response, and a
		// failure steps it back.
		page += 1;
		Log.d("AskForLeaveActivity", "onLoadmore...leaveListPage:" + page + " " + "leaveListLastPage:" + pageCount);
		// Past the last known page nothing is requested and the footer switches to no more data.
		// With pageCount 3, for example, the call that raises page to 4 stops here.
		if (page <= pageCount) {
			loadLeaveList();
		} else {
			this.refreshLayout.finishLoadmoreWithNoMoreData();
		}
	}
}
