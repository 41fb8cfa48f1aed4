/*
 * Shows one notice, fetched by the id passed in the launch extras, with its text, its pictures or
 * a video, and tabs for signature receipts and comments. onCreate measures the screen, reads the
 * id, wires the views and asks ApiService for the detail. Results come back to messageHandler,
 * which dispatches on msg.what: 102 binds the detail and 103 reports a load error. Signing is a
 * chain through the same handler: a Bitmap arrives as what 0 and is uploaded as PNG, then 74 calls
 * signNotice, then 119 or 120 ends it. allowComment, signEnabled and currentFragment are set while
 * binding and read later by the tab clicks.
 */
package com.elnorio.mengmutong.activity;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.elnorio.mengmutong.R;
import com.elnorio.mengmutong.bean.PicUrlInfo;
import com.elnorio.mengmutong.bean.PublicNoticeDetailData;
import com.elnorio.mengmutong.bean.PublicNoticeDetailResult;
import com.elnorio.mengmutong.bean.ResponseInfo;
import com.elnorio.mengmutong.fragment.NewCommentFragment;
import com.elnorio.mengmutong.fragment.SignatureReceiptFragment;
import com.elnorio.mengmutong.util.MediaFileUtils;
import com.elnorio.mengmutong.util.UiHelper;
import com.elnorio.mengmutong.net.ApiService;
import com.elnorio.mengmutong.nicevideoplayer.NiceVideoPlayer;
import com.elnorio.mengmutong.nicevideoplayer.TxVideoPlayerController;
import com.elnorio.mengmutong.nicevideoplayer.base.CompatHomeKeyActivity;
import com.elnorio.mengmutong.widgets.SignatureDialog;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

import java.io.ByteArrayOutputStream;
import java.util.List;

public class PublicNotifyDetailActivity extends CompatHomeKeyActivity implements
		View.OnClickListener {

	/**
	 * Holds either one ImageView per picture or a single video player, added at runtime; onDestroy
	 * empties it.
	 */
	private LinearLayout picVideoGroup;

	private TextView titleView;
	private TextView timeView;
	private TextView personView;
	private TextView contentView;
	private TextView readCountView;
	private TextView signalTab;
	private TextView commentTab;
	private TextView signalButton;
	private View signalLineLeft;
	private View commentLineRight;
	private View line2;
	
	private ImageView commentImg;

	private FragmentManager fragmentManager;
	private Fragment currentFragment;
	private SignatureReceiptFragment receiptFragment;
	private NewCommentFragment commentFragment;

	/**
	 * Stays 0 when the intent has no extras, and becomes -1 when the extras lack "notice_id".
	 */
	private int noticeId;
	private String noticeTitle;
	/**
	 * Set only by a successful bindNoticeDetail; sharing refuses while it is empty.
	 */
	private String detailLink;

	private RequestOptions glideOptions;
	/**
	 * Computed once in initWindowParams and applied to picVideoGroup only when a video is shown.
	 */
	private int videoHeight;
	private NiceVideoPlayer videoPlayer;

	private SignatureDialog signatureDialog;

	/**
	 * Decides whether the floating comment icon comes back when the comment tab is selected; it
	 * mirrors allow_message == 1.
	 */
	private boolean allowComment = false;
	/**
	 * True only when signing is allowed and not yet done; passed to the receipt fragment through
	 * setSigned.
	 */
	private boolean signEnabled = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_notify_detail);

		// Must run before any detail is bound, because playVideo sizes the group from videoHeight.
		initWindowParams();

		readIntentData();
		fragmentManager = getSupportFragmentManager();
		findViews();
		bindClickListeners();
		// Created before loadNoticeDetail, because loadPictures passes these options to Glide once
		// the response is bound.
		glideOptions = new RequestOptions().centerInside();
		loadNoticeDetail();
	}

	/**
	 * Height is a 16:9 share of the screen width with a floor of 350 px; e.g. 1080 wide gives 1080
	 * * 9 / 16 = 607, while 480 wide gives 270, which is raised to 350.
	 */
	private void initWindowParams() {
		DisplayMetrics dm = new DisplayMetrics();
		this.getWindowManager().getDefaultDisplay().getMetrics(dm);
		int windowWidth = dm.widthPixels;
		if (windowWidth <= 0) {
			videoHeight = 350;
		} else {
			videoHeight = windowWidth * 9 / 16;
			if (videoHeight < 350) videoHeight = 350;
		}
		Log.e("NotifyDetailActivity", "getWindowParams: viewHeight = " + videoHeight);
	}

	/**
	 * The progress dialog stays up until the handler gets 102 or 103, and both paths dismiss it.
	 */
	private void loadNoticeDetail() {
		showLoadDialog("正在加载");
		ApiService.getInstance().getNoticeDetail(messageHandler, noticeId);
	}

	/**
	 * Applied on every failed load: it hides both tabs, their underlines and the separator, and
	 * clears both flags so the tab clicks and the comment icon stay inert.
	 */
	private void resetDetailViews() {
		disableView(signalButton);
		allowComment = false;
		signEnabled = false;
		commentTab.setVisibility(View.GONE);
		commentLineRight.setVisibility(View.GONE);
		signalTab.setVisibility(View.GONE);
		signalLineLeft.setVisibility(View.GONE);
		line2.setVisibility(View.GONE);
	}

	private void readIntentData() {
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			noticeId = bundle.getInt("notice_id", -1);
			Log.e("NotifyDetailActivity", "getIntentData: noticeId = " + noticeId);
		}
	}

	/**
	 * The receipt fragment, when wanted, is shown at once; the comment fragment is only created
	 * here and is added later by switchFragment when its tab is clicked, unless it is the only
	 * fragment.
	 */
	private void showFragments(boolean showSignate, boolean showComment) {
		if (showSignate) {
			receiptFragment = new SignatureReceiptFragment();
			receiptFragment.setNoticeId(noticeId);
			receiptFragment.setSigned(signEnabled);
			switchFragment(receiptFragment);
		}

		if (showComment) {
			commentFragment = new NewCommentFragment();
			commentFragment.setNoticeId(noticeId);
			// receiptFragment is assigned only in the branch above, so it is null here exactly
			// when signatures are off and comments become the sole, visible content.
			if (receiptFragment == null) {
				switchFragment(commentFragment);
				commentImg.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Hides the current fragment, adds the new one the first time only, then shows it, so each
	 * fragment keeps its state across tab switches; commitAllowingStateLoss lets this run from the
	 * async handler even after state was saved.
	 */
	private void switchFragment(Fragment fragment) {
		FragmentTransaction fragmentTransaction = fragmentManager
				.beginTransaction();
		if (null != currentFragment && currentFragment.isAdded()) {
			fragmentTransaction.hide(currentFragment);
		}

		if (!fragment.isAdded()) {
			fragmentTransaction
					.add(R.id.notices_detail_frame_layout, fragment);
		}

		fragmentTransaction.show(fragment);
		currentFragment = fragment;
		fragmentTransaction.commitAllowingStateLoss();
	}

	/**
	 * Must follow findViews, since every listener is set on a field that findViews fills.
	 */
	private void bindClickListeners() {
		signalTab
				.setOnClickListener(this);
		commentTab.setOnClickListener(this);
		signalButton
				.setOnClickListener(this);
		commentImg
				.setOnClickListener(this);
		findViewById(R.id.ibtn_back).setOnClickListener(this);
		findViewById(R.id.share_img).setOnClickListener(this);
	}

	private void findViews() {
		signalTab = findViewById(R.id.notices_detail_signal_fr_tv);
		commentTab = findViewById(R.id.notices_detail_comment_fr_tv);
		signalLineLeft = findViewById(R.id.notices_detail_line_3_left);
		commentLineRight = findViewById(R.id.notices_detail_line_3_right);

		picVideoGroup = findViewById(R.id.pic_video_group);

		signalButton = findViewById(R.id.signal_btn);
		titleView = findViewById(R.id.notices_detail_title_tv);
		timeView = findViewById(R.id.notices_detail_time_tv);
		personView = findViewById(R.id.notices_detail_person_tv);
		contentView = findViewById(R.id.notices_detail_content_tv);
		readCountView = findViewById(R.id.notices_detail_read_num_tv);
		line2 = findViewById(R.id.notices_detail_line_2);

		commentImg = findViewById(R.id.notices_detail_comment_img);
	}

	/**
	 * Each picture first shows the placeholder drawable; Glide replaces it only when the URL is
	 * non-empty, so an entry with an empty URL keeps the placeholder.
	 */
	private void loadPictures(List<PicUrlInfo> picUrlInfoList) {
		int count = picUrlInfoList.size();
		for (int i = 0; i < count; i++) {
			String picUrl = picUrlInfoList.get(i).getPic_url();
			ImageView imageView = new ImageView(this);
			imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
			imageView.setAdjustViewBounds(true);

			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			// 20 px spacing below each picture.
			params.bottomMargin = 20;
			params.gravity = Gravity.CENTER_HORIZONTAL;
			imageView.setLayoutParams(params);

			imageView.setImageResource(R.drawable.default_unload);
			
			if (!TextUtils.isEmpty(picUrl)) {
				Log.e("NotifyDetailActivity", "loadPictureUI: " + picUrl);
				Glide.with(this).load(picUrl).apply(glideOptions).into(imageView);
			}
			
			picVideoGroup.addView(imageView);
		}
	}

	/**
	 * The group is resized to full width and videoHeight, e.g. 607 px tall on a 1080 px wide
	 * screen, before the player is added.
	 */
	private void playVideo(String videoUrl, String title) {
		initVideoPlayer(videoUrl, title);
		ViewGroup.LayoutParams layoutParams = picVideoGroup.getLayoutParams();
		layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
		layoutParams.height = videoHeight;
		picVideoGroup.setLayoutParams(layoutParams);
		picVideoGroup.addView(videoPlayer);
	}

	/**
	 * A new player and controller are made on every call; the cover keeps the controller's default
	 * when getVideoFrame returns null.
	 */
	private void initVideoPlayer(String videoUrl, String title) {
		videoPlayer = new NiceVideoPlayer(this);

		videoPlayer.setPlayerType(NiceVideoPlayer.TYPE_IJK);
		TxVideoPlayerController controller = new TxVideoPlayerController(this, videoUrl);
		controller.setTitle(title);
		final Bitmap videoFrame = MediaFileUtils.getVideoFrame(videoUrl);
		if (videoFrame != null) {
			controller.getCoverImage().setImageBitmap(videoFrame);
		}
		videoPlayer.setController(controller);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.ibtn_back :
				finish();
				break;
			case R.id.share_img : {
				// detailLink is empty until the detail has loaded, so a tap before that only shows
				// the failure toast.
				if (TextUtils.isEmpty(detailLink)) {
					UiHelper.showToastOnce(this, "分享失败");
					return;
				}

				Log.e("NotifyDetailActivity", "onClick: shareUrl = " + detailLink);
				// Thumbnail URL and description are always empty strings, so only the link and
				// title vary.
				String title = noticeTitle == null ? "" : noticeTitle;
				String imgUrl = "";
				String desc = "";
				shareNotice(detailLink, title, imgUrl, desc);
			}
				break;
			case R.id.signal_btn :
				showSignatureDialog();
				break;
			case R.id.notices_detail_signal_fr_tv :
				// Reacts only when the comment tab is also visible; with a single tab there is
				// nothing to switch to.
				if (commentTab.getVisibility() == View.GONE) return;
				highlightSignalTab();
				switchFragment(receiptFragment);
				if (commentImg.getVisibility() == View.VISIBLE){
					commentImg.setVisibility(View.GONE);
				}
				break;
			case R.id.notices_detail_comment_fr_tv :
				// Same guard in reverse: switching to comments needs the signature tab to be
				// visible too.
				if (signalTab.getVisibility() == View.GONE) return;
				highlightCommentTab();
				switchFragment(commentFragment);
				// The icon returns only when comments are allowed, keeping it hidden on the
				// signature tab and for notices without comments.
				if (commentImg.getVisibility() == View.GONE && allowComment){
					commentImg.setVisibility(View.VISIBLE);
				}
				break;
			case R.id.notices_detail_comment_img :
				commentFragment.showNewCommentDialog();
				break;
		}
	}

	/**
	 * Errors surface as a toast of the throwable's message; the other callbacks only log.
	 */
	private UMShareListener shareListener = new UMShareListener() {
		@Override
		public void onStart(SHARE_MEDIA share_media) {
			Log.e("NotifyDetailActivity", "onStart: UMShareListener");
		}

		@Override
		public void onResult(SHARE_MEDIA share_media) {
			Log.e("NotifyDetailActivity", "onResult: UMShareListener");
		}

		@Override
		public void onError(SHARE_MEDIA share_media, Throwable throwable) {
			Log.e("NotifyDetailActivity", "onError: UMShareListener");
			UiHelper.showToastOnce(PublicNotifyDetailActivity.this, throwable.getMessage());
		}

		@Override
		public void onCancel(SHARE_MEDIA share_media) {
			Log.e("NotifyDetailActivity", "onCancel: UMShareListener");
		}
	};

	/**
	 * Offers only the two WEIXIN targets in the share panel; results go to shareListener.
	 */
	private void shareNotice(String url, String title, String imgUrl, String desc) {
		UMWeb shareWeb = new UMWeb(url);
		shareWeb.setTitle(title);
		shareWeb.setThumb(new UMImage(this, imgUrl));
		shareWeb.setDescription(desc);

		new ShareAction(PublicNotifyDetailActivity.this)
				.withMedia(shareWeb)
				.setDisplayList(SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE)
				.setCallback(shareListener)
				.open();
	}

	/**
	 * Three guards, for no result, a non-zero error code and no payload, each reset the views, so
	 * a failed load leaves no tabs or sign button.
	 */
	private void bindNoticeDetail(PublicNoticeDetailResult publicNoticeDetailResult) {
		dismissLoadDialog();
		if (publicNoticeDetailResult == null) {
			resetDetailViews();
			return;
		}
		
		if (publicNoticeDetailResult.getErrorCode() != 0) {
			resetDetailViews();
			return;
		}

		PublicNoticeDetailData result = publicNoticeDetailResult.getResult();
		if (result == null) {
			resetDetailViews();
			return;
		}

		noticeTitle = result.getTitle();
		String noticeContent = result.getNotify_content();
		String createTime = result.getCreate_time();
		String releasePerson = result.getPerson_name();
		String videoPath = result.getVideo_path();
		int readCount = result.getRead_count();
		int allowMessage = result.getAllow_message();
		int allowSignature = result.getAllow_sign();
		int haveSignature = result.getDid_signature();
		detailLink = result.getDetail_link();
		List<PicUrlInfo> picUrlInfoList = result.getPictures();

		if (!TextUtils.isEmpty(noticeTitle)) titleView.setText(noticeTitle);
		if (!TextUtils.isEmpty(noticeContent)) contentView.setText(noticeContent);
		if (!TextUtils.isEmpty(createTime)) timeView.setText(createTime);
		if (!TextUtils.isEmpty(releasePerson)) personView.setText	(releasePerson);

		// e.g. readCount 12 shows "阅读12".
		readCountView.setText("阅读" + readCount);

		boolean mShowSignatureFragment = true;
		boolean mShowCommentFragment = true;

		// Pictures take precedence: when both pictures and a video path are present, only the
		// pictures appear.
		if (picUrlInfoList != null && picUrlInfoList.size() > 0) {
			loadPictures(picUrlInfoList);
		} else if (!TextUtils.isEmpty(videoPath)) {
			Log.e("NotifyDetailActivity", "flushUI: videoPath=" + videoPath);
			playVideo(videoPath, "");
		}
		// Only the value 1 enables comments; any other value hides the comment tab and its
		// underline.
		if (allowMessage == 1) {
			allowComment = true;
			mShowCommentFragment = true;
		} else {
			allowComment = false;
			commentTab.setVisibility(View.GONE);
			commentLineRight.setVisibility(View.GONE);
			mShowCommentFragment = false;
		}
		// Three cases: allow_sign 1 and not signed enables the button and shows the tab;
		// allow_sign 1 and did_signature 1 disables the button but keeps the tab for viewing
		// receipts; any other allow_sign disables the button and hides the tab.
		if (allowSignature == 1 && haveSignature != 1) {
			enableView(signalButton);
			signEnabled = true;
			mShowSignatureFragment = true;
		} else {
			disableView(signalButton);
			signEnabled = false;
			if (allowSignature == 1) mShowSignatureFragment = true;
			else {
				signalTab.setVisibility(View.GONE);
				signalLineLeft.setVisibility(View.GONE);
				mShowSignatureFragment = false;
			}
		}

		// With neither tab present, the separator above the fragment area is hidden too.
		if (!mShowSignatureFragment && !mShowCommentFragment) line2.setVisibility(View.GONE);

		// With only the signature tab left, it is drawn in black without an underline, since there
		// is no other tab to contrast with.
		if (!mShowCommentFragment) {
			signalTab.setTextColor(getResources().getColor(R.color.black));
			signalLineLeft.setVisibility(View.GONE);
		}

		showFragments(mShowSignatureFragment, mShowCommentFragment);
	}

	@SuppressLint("HandlerLeak")
	private Handler messageHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// The Bitmap is compressed to PNG before being recycled; reversing that order would
			// compress a recycled bitmap.
			if (msg.what == 0) {
				dismissSignatureDialog();
				Bitmap bitmap = (Bitmap) msg.obj;
				if (bitmap != null) {
					showLoadDialog("正在上传");
					ByteArrayOutputStream baos = new ByteArrayOutputStream();
					bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
					byte[] bytes = baos.toByteArray();
					// This is the in-memory pixel size, not the PNG length: a 400x200 bitmap at 4
					// bytes per pixel gives 320000, while bytes.length is the compressed size.
					int byteCount = bitmap.getByteCount();
					bitmap.recycle();
					ApiService.getInstance().uploadHeadImage(
							messageHandler, bytes, byteCount, "png");
				} else {
					UiHelper.showToastOnce(getApplicationContext(), "签名失败");
				}
			} else if (msg.what == 102) {
				PublicNoticeDetailResult publicNoticeDetailResult = (PublicNoticeDetailResult) msg.obj;
				bindNoticeDetail(publicNoticeDetailResult);
			} else if (msg.what == 103) {
				dismissLoadDialog();
				resetDetailViews();
				String errorMsg = (String) msg.obj;
				if (!TextUtils.isEmpty(errorMsg)) {
					UiHelper.showToastOnce(getApplicationContext(), errorMsg);
				}
			} else if (msg.what == 74) {
				String picUrl = (String) msg.obj;
				if (TextUtils.isEmpty(picUrl)) {
					dismissLoadDialog();
					UiHelper.showToastOnce(getApplicationContext(), "签名失败");
				} else {
					ApiService.getInstance().signNotice(messageHandler,
							noticeId, picUrl);
				}
			} else if (msg.what == 75) {
				dismissLoadDialog();
				UiHelper.showToastOnce(getApplicationContext(), "签名失败");
			} else if (msg.what == 119) {
				ResponseInfo responseInfo = (ResponseInfo) msg.obj;
				dismissLoadDialog();
				if (responseInfo != null && responseInfo.getErrorCode() == 0) {
					UiHelper.showToastOnce(getApplicationContext(), "签名成功");
					disableView(signalButton);
					receiptFragment.reload();
				} else {
					UiHelper.showToastOnce(getApplicationContext(), "签名失败");
				}
			} else if (msg.what == 120) {
				String errorMsg = (String) msg.obj;
				if (!TextUtils.isEmpty(errorMsg)) {
					UiHelper.showToastOnce(getApplicationContext(), errorMsg);
				}
				dismissLoadDialog();
			} else if (msg.what == 113) {
				ResponseInfo responseInfo = (ResponseInfo) msg.obj;
				if (responseInfo != null && responseInfo.getErrorCode() == 0) {
					UiHelper.showToastOnce(getApplicationContext(), "删除成功");
					setResult(18);
					finish();
				} else {
					UiHelper.showToastOnce(getApplicationContext(), "删除失败");
				}
			} else if (msg.what == 114) {
				String errorMsg = (String) msg.obj;
				if (!TextUtils.isEmpty(errorMsg)) {
					UiHelper.showToastOnce(getApplicationContext(), errorMsg);
				}
			}
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		dismissSignatureDialog();
		this.picVideoGroup.removeAllViews();
	}

	private void highlightSignalTab() {
		signalTab.setTextColor(getResources().getColor(R.color.colorTheme));
		commentTab.setTextColor(getResources().getColor(R.color.black));
		signalLineLeft.setVisibility(View.VISIBLE);
		commentLineRight.setVisibility(View.GONE);
	}

	private void highlightCommentTab() {
		signalTab.setTextColor(getResources().getColor(R.color.black));
		commentTab.setTextColor(getResources().getColor(R.color.colorTheme));
		signalLineLeft.setVisibility(View.GONE);
		commentLineRight.setVisibility(View.VISIBLE);
	}

	/**
	 * Created lazily and reused; because dismissSignatureDialog nulls the field, the next call
	 * after a signing builds a fresh dialog.
	 */
	public void showSignatureDialog() {
		if (signatureDialog == null){
			signatureDialog = new SignatureDialog(this,
					messageHandler);
		}
		signatureDialog.show();
	}

	public void dismissSignatureDialog(){
		if (signatureDialog != null) {
			signatureDialog.dismiss();
			signatureDialog = null;
		}
	}
}
