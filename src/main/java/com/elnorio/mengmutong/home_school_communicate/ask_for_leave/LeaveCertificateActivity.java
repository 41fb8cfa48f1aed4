/*
 * Displays one leave request in full: reason, type, student, teacher, dates, approval outcome and
 * up to three attached pictures. onCreate sends the detail request before the views are looked up.
 * This works because the reply is posted to handler and processed on the main thread only after
 * onCreate returns, when initViews has filled the view fields. The handler stores the detail and
 * calls showDetail, which fills the fields and builds the thumbnails. Tapping a thumbnail opens a
 * full-screen dialog that pages through the same pictures, and a request at status "0" gets an
 * edit button leading to AddLeaveActivity.
 */
package com.elnorio.mengmutong.home_school_communicate.ask_for_leave;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.github.chrisbanes.photoview.PhotoView;
import com.elnorio.mengmutong.R;
import com.elnorio.mengmutong.activity.BaseActivity;
import com.elnorio.mengmutong.util.ScreenUtils;
import com.elnorio.mengmutong.util.UiHelper;
import com.elnorio.mengmutong.home_school_communicate.ask_for_leave.bean.LeaveDetailInfo;
import com.elnorio.mengmutong.home_school_communicate.ask_for_leave.bean.LeaveDetailResult;
import com.elnorio.mengmutong.net.ApiService;
import com.elnorio.mengmutong.widgets.basedialog.BaseDialog;
import com.elnorio.mengmutong.widgets.basedialog.CommonDialog;
import com.scwang.smartrefresh.layout.util.DensityUtil;

import java.util.ArrayList;
import java.util.List;

public class LeaveCertificateActivity extends BaseActivity implements View.OnClickListener {

	private String leaveId;
	private LeaveDetailInfo detail;
	/**
	 * Paths of the thumbnail pictures; the thumbnail click listeners read it when they open the
	 * preview.
	 */
	List<String> picPaths;

	private TextView reasonText;
	private TextView typeText;
	private TextView studentNameText;
	private TextView teacherNameText;
	private TextView startTimeText;
	private TextView endTimeText;
	private LinearLayout picContainer;

	private RelativeLayout approvalLayout;
	private TextView approvalResultText;
	private TextView approvalResultDescText;

	/**
	 * Screen size in pixels, used to size the thumbnails and the preview dialog.
	 */
	private int screenWidth;
	private int screenHeight;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_leave_certificate);

		leaveId = getIntent().getStringExtra("");
		screenWidth = ScreenUtils.getScreenWidth(this);
		screenHeight = ScreenUtils.getScreenHeight(this);
		loadDetail();
		initViews();
	}

	private void loadDetail() {
		// Without an id there is nothing to load, so the screen closes; initViews still runs
		// afterwards in onCreate.
		if (TextUtils.isEmpty(leaveId)) {
			Log.e("LeaveCertificate", "leaveId is null");
			this.finish();
			return;
		}
		ApiService.getInstance().getLeaveDetail(handler, leaveId);
	}

	private void initViews() {
		findViewById(R.id.iv_back).setOnClickListener(this);
		TextView title = findViewById(R.id.tv_title);
		title.setText("请假单");

		reasonText = findViewById(R.id.tv_leave_reason);
		typeText = findViewById(R.id.tv_type);
		studentNameText = findViewById(R.id.tv_student_name);
		teacherNameText = findViewById(R.id.tv_approval_teacher);
		startTimeText = findViewById(R.id.tv_start_time);
		endTimeText = findViewById(R.id.tv_end_time);
		approvalLayout = findViewById(R.id.rl_approve);
		approvalResultText = findViewById(R.id.tv_approval_result);
		approvalResultDescText = findViewById(R.id.tv_approval_result_desc);
		picContainer = findViewById(R.id.ll_reason_pics);
	}

	private void showDetail() {
		reasonText.setText(detail.getContent());
		typeText.setText(detail.getType_desc());
		studentNameText.setText(detail.getStudent_name());
		teacherNameText.setText(detail.getTeacher_name());
		startTimeText.setText(detail.getStart_time_week());
		endTimeText.setText(detail.getEnd_time_week());

		// Status "0" hides the approval section and offers editing; any other status shows the
		// status description and the approval result.
		if ("0".equals(detail.getStatus())) {
			approvalLayout.setVisibility(View.GONE);
			TextView rightText = findViewById(R.id.tv_right);
			rightText.setText("编辑");
			rightText.setOnClickListener(this);
			rightText.setVisibility(View.VISIBLE);
		} else {
			approvalLayout.setVisibility(View.VISIBLE);
			approvalResultText.setText(detail.getStatus_desc());
			approvalResultDescText.setText(detail.getResult());
		}

		// Clears thumbnails from any earlier call, so a repeated detail response does not
		// duplicate the pictures.
		picContainer.removeAllViews();
		List<LeaveDetailInfo.AttachInfo> attachList = detail.getAttach_list();
		picPaths = new ArrayList<>();
		// Keeps at most the first three attachments; with two attachments the loop adds two paths
		// and skips i = 2.
		for (int i = 0; i < 3; i ++) {
			if (i < attachList.size()) {
				picPaths.add(attachList.get(i).file_path);
			}
		}
		for (int i = 0; i < picPaths.size(); i ++) {
			String filePath = picPaths.get(i);
			Log.d("LeaveCertificate", "filePath"+i+":"+filePath);
			ImageView iv = new ImageView(this);
			iv.setScaleType(ImageView.ScaleType.CENTER_CROP);

			int margin = ScreenUtils.dpToPx(getApplicationContext(), 10);
			// Width leaves room for twelve margins. On a 1080 px wide screen where 10 dp is 30 px,
			// this gives (1080 - 180 - 180) / 3 = 240 px square thumbnails.
			int itemWidth = (screenWidth - margin*3*2 - margin*3*2)/3;
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(itemWidth, itemWidth);
			params.setMargins(margin, margin, margin, margin);
			iv.setLayoutParams(params);

			Glide.with(this).load(filePath).into(iv);
			picContainer.addView(iv);

			// Copy of the loop index for the listener, so the preview opens at the picture that
			// was tapped.
			final int position = i;
			iv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showPicPreview(picPaths, position);
				}
			});
		}
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Only the detail-success message is handled; any other message code is ignored.
			switch (msg.what) {
				// 请假详情加载成功
				case 212:
					LeaveDetailResult obj = (LeaveDetailResult) msg.obj;
					detail = obj.getResult();
					showDetail();
					break;
			}
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.iv_back:
				this.finish();
				break;
			case R.id.tv_right:
				// Opens the edit screen with the same leave id; this button is only shown after
				// showDetail found status "0".
				UiHelper.startActivityWithExtra(this, AddLeaveActivity.class, leaveId);
				break;
		}
	}

	private void showPicPreview(final List<String> paths, final int position) {
		// The dialog is sized to the whole screen, converted from pixels to dp.
		int width = (int) DensityUtil.px2dp(screenWidth);
		int height = (int) DensityUtil.px2dp(screenHeight);

		CommonDialog.newInstance().setLayoutId(R.layout.cp_dialog_pic_detail)
				.setConvertListener(new CommonDialog.ViewConvertListener() {
					@Override
					public void convertView(BaseDialog.ViewHolder holder, final BaseDialog dialog) {
						List<ImageView> imageViews = new ArrayList<>();
						ViewPager viewPager = holder.getView(R.id.vp_pic_detail);

						// Builds a fresh zoomable view for each path every time the dialog opens;
						// tapping any of them closes the dialog.
						for (int i = 0; i < paths.size(); i++) {
							PhotoView photoView = new PhotoView(LeaveCertificateActivity.this);
							Glide.with(LeaveCertificateActivity.this).load(paths.get(i)).into(photoView);
							photoView.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									dialog.dismiss();
								}
							});
							imageViews.add(photoView);
						}
						viewPager.setAdapter(new PhotoPagerAdapter(imageViews));
						// Start on the picture that was tapped.
						viewPager.setCurrentItem(position);
					}
				})
				.setDimAmout(0.8f)
				.setSize(width,height)
				.show(getSupportFragmentManager());
	}

	/**
	 * Pager over a fixed list of prebuilt views. Each view is its own page key, so
	 * isViewFromObject compares identity, and destroyItem removes the view so it can be added
	 * again when the page comes back.
	 */
	class PhotoPagerAdapter extends PagerAdapter {
		private List<ImageView> images;

		public PhotoPagerAdapter(List<ImageView> images) {
			this.images = images;
		}

		@Override
		public int getCount() {
			return images.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			ImageView iv = images.get(position);
			container.addView(iv);
			return iv;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView(images.get(position));
		}
	}
}
