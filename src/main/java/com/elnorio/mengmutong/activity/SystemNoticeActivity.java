package com.elnorio.mengmutong.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.CardView;
import android.view.View;
import android.widget.TextView;

import com.elnorio.mengmutong.MengMuApp;
import com.elnorio.mengmutong.R;
import com.elnorio.mengmutong.bean.MySelfMsgInfo;
import com.elnorio.mengmutong.bean.MySelfResultInfo;
import com.elnorio.mengmutong.net.ApiService;
import com.elnorio.mengmutong.util.SharedPreferenceHelper;
import com.elnorio.mengmutong.util.UiHelper;

import me.leolin.shortcutbadger.ShortcutBadger;

/**
 * 系统通知页面
 *
 */
public class SystemNoticeActivity extends BaseActivity implements View.OnClickListener {

	private CardView systemNoticeCard, publicNoticeCard;

	private TextView systemNoticeCount, publicNoticeCount;

	/**
	 * A positive count sets the launcher badge; zero or a negative count removes it.
	 */
	private void updateBadge(int count) {
		if (count > 0) {
			ShortcutBadger.applyCount(this, count);
		} else {
			ShortcutBadger.removeCount(this);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_system_notice);
		MengMuApp.getInstance().registerActivity(this);
		initViews();
	}

	private void initViews() {
		findViewById(R.id.ibtn_back).setOnClickListener(this);
		((TextView) findViewById(R.id.tv_title)).setText(R.string.system_notify);
		systemNoticeCard = (CardView) findViewById(R.id.system_notice_card_view);
		publicNoticeCard = (CardView) findViewById(R.id.public_notice_card_view);

		systemNoticeCount = (TextView) findViewById(R.id.system_notice_num_tv);
		publicNoticeCount = (TextView) findViewById(R.id.public_notice_num_tv);

		systemNoticeCard.setOnClickListener(this);
		publicNoticeCard.setOnClickListener(this);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Shows the cached system notice count at once; the public count comes from the server
		// request below.
		int count = SharedPreferenceHelper.getInstance().getInt("notices_key", 0);
		setCountText(systemNoticeCount, count);
		loadUnreadCount();
	}

	private void loadUnreadCount() {
		ApiService.getInstance().getMySelfInfo( unreadHandler);
	}

	@SuppressLint("HandlerLeak")
	private Handler unreadHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Only `what` value 4 is handled; errors and any other value leave the counts
			// unchanged.
			if (msg.what == 4) {
				MySelfResultInfo resultInfo = (MySelfResultInfo) msg.obj;
				if (resultInfo != null && resultInfo.getErrorCode() == 0) {
					MySelfMsgInfo myMsg = resultInfo.getResult();
					if(myMsg != null){
						int unreadCount = myMsg.getUnReadCount();
						// The public unread count is cached for other readers of
						// "public_notices_key".
						SharedPreferenceHelper.getInstance().putInt("public_notices_key", unreadCount);
						int count = SharedPreferenceHelper.getInstance().getInt("notices_key", 0);
						setCountText(publicNoticeCount, unreadCount);
						// The badge shows the sum of both counts, for example 3 public plus 5
						// system shows 8.
						updateBadge(unreadCount + count);
					}
				}
			}
		}
	};

	private void setCountText(TextView textView, int count) {
		if (count > 0) {
			textView.setVisibility(View.VISIBLE);
			// Counts from 1 to 99 are shown as is, and 100 or more shows "99+", for example 150
			// shows "99+". Zero or a negative count hides the view.
			textView.setText(count < 100 ? String.valueOf(count) : "99+");
		} else {
			textView.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.ibtn_back:
				finish();
				break;
			case R.id.system_notice_card_view: // 出勤提醒
				Bundle attendance = new Bundle();
				// Both cards pass flag 1 to the page they open.
				attendance.putInt("flag", 1);
				UiHelper.startActivityWithBundle(this, AttendanceNotifyActivity.class, attendance);
				break;
			case R.id.public_notice_card_view: // 公告通知
				Bundle bundle = new Bundle();
				bundle.putInt("flag", 1);
				UiHelper.startActivityWithBundle(this, PublicNoticeActivity.class, bundle);
				break;
		}
	}
}
