package com.elnorio.mengmutong.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.elnorio.mengmutong.MengMuApp;
import com.elnorio.mengmutong.R;
import com.elnorio.mengmutong.adapter.BaseRecyclerAdapter;
import com.elnorio.mengmutong.adapter.GuidanceHeraldAdapter;
import com.elnorio.mengmutong.adapter.SmartViewHolder;
import com.elnorio.mengmutong.bean.AddHotKeywordsRequest;
import com.elnorio.mengmutong.bean.BaseBean;
import com.elnorio.mengmutong.bean.BaseHotkeyBean;
import com.elnorio.mengmutong.bean.BeanResult;
import com.elnorio.mengmutong.bean.HotkeywordsBean;
import com.elnorio.mengmutong.bean.LiveHeraldData;
import com.elnorio.mengmutong.bean.LiveHeraldInfo;
import com.elnorio.mengmutong.bean.LiveHeraldResult;
import com.elnorio.mengmutong.bean.ResultHotkeywordsListBean;
import com.elnorio.mengmutong.database.MengmuDbHelper;
import com.elnorio.mengmutong.listener.ItemClickListener;
import com.elnorio.mengmutong.listener.RecyclerViewClickListener;
import com.elnorio.mengmutong.net.ApiService;
import com.elnorio.mengmutong.util.AppConstants;
import com.elnorio.mengmutong.util.JsonUtils;
import com.elnorio.mengmutong.util.SharedPreferenceHelper;
import com.elnorio.mengmutong.util.UiHelper;
import com.elnorio.mengmutong.widgets.ClearEditText;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * 搜索页面
 *
 */
public class SearchHeartActivity extends BaseActivity implements TextWatcher,
		View.OnClickListener, View.OnKeyListener, TextView.OnEditorActionListener {

	/**
	 * Holds the activity only weakly, so a course response that is still pending does not keep a
	 * finished page in memory.
	 */
	static class LiveHeraldHandler extends Handler {

		WeakReference<SearchHeartActivity> activityRef;

		public LiveHeraldHandler(SearchHeartActivity activity) {
			activityRef = new WeakReference<SearchHeartActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// A `what` of 0 carries a LiveHeraldResult and 1 carries an error string; any other
			// value is ignored.
			switch (msg.what) {
				case 0:
					LiveHeraldResult result = (LiveHeraldResult) msg.obj;
					if (result != null && result.getResult() != null) {
						LiveHeraldData data = result.getResult();
						// A missing or empty list shows the empty view in place of the course
						// list.
						if (data.getList() != null && !data.getList().isEmpty()) {
							activityRef.get().showCourses(true);
							// Each reply replaces the items of `courses`, the list the adapter was
							// built with, so the adapter has to be notified afterwards.
							activityRef.get().courses.clear();
							activityRef.get().courses.addAll(data.getList());
							activityRef.get().courseAdapter.notifyDataSetChanged();
						} else {
							activityRef.get().showCourses(false);
						}
					} else {
						activityRef.get().showCourses(false);
					}
					break;
				case 1:
					final String error = (String) msg.obj;
					// An empty error string gives no toast.
					if (!TextUtils.isEmpty(error)) {
						UiHelper.showToastOnce(activityRef.get(), error);
					}
					break;
				default:
					break;
			}
		}
	}

	/** 热门搜索关键字*/
	private RecyclerView hotKeywordsView;
	/** 搜索记录列表 */
	private RecyclerView searchResultView;
	/** 课程列表 */
	private RecyclerView courseView;
	/** 通过接口获取的快捷关键字 */
	private List<HotkeywordsBean> hotKeywordBeans;
	/** 快捷关键字数据 */
	private List<String> hotKeywords = new ArrayList<>();
	/** 历史搜索记录数据 */
	private List<String> historyKeywords = new ArrayList<>();
	/** 搜索记录适配器 */
	private BaseRecyclerAdapter<String> searchResultAdapter;
	private GuidanceHeraldAdapter courseAdapter;
	private BaseRecyclerAdapter<String> hotKeywordsAdapter;
	/** 课程数据 */
	private List<LiveHeraldInfo> courses = new ArrayList<>();
	/** 历史记录数据库 */
	private MengmuDbHelper searchHistory = new MengmuDbHelper(this);
	/** 搜索关键字 */
	private String keyword;
	/** 空视图*/
	private View emptyView;
	/** 热门关键字布局*/
	private View hotLayout;
	/** 删除记录布局*/
	private View deleteLayout;
	/** 令牌*/
	private String token;
	/** 关键字输入框*/
	private ClearEditText searchInput;
	/** 刷新布局*/
	private View refreshLayout;
	/** 刷新快捷关键字*/
	private View switchButton;
	private LiveHeraldHandler liveHeraldHandler = new LiveHeraldHandler(this);

	private ItemClickListener courseClickListener = new ItemClickListener() {
		@Override
		public void onItemClick(View view, int position) {
			UiHelper.showToastOnce(SearchHeartActivity.this, "直播未开始,敬请期待.");
		}
	};

	/**
	 * Setting the input text fires onTextChanged, which shows the history views; searchCourses
	 * runs after it and hides them again, so these two calls must stay in this order.
	 */
	private RecyclerViewClickListener hotKeywordClickListener = new RecyclerViewClickListener(
			getBaseContext(), new RecyclerViewClickListener.ItemClickCallback() {

		@Override
		public void onItemClick(View view, int position) {
			keyword = hotKeywords.get(position);
			searchInput.setText(keyword);
			searchCourses();
		}

		@Override
		public void onItemLongClick(View view, int position) {
		}
	});

	private RecyclerViewClickListener historyClickListener = new RecyclerViewClickListener(
			getBaseContext(), new RecyclerViewClickListener.ItemClickCallback() {
		@Override
		public void onItemClick(View view, int position) {
			// Runs the search with the stored history entry; the text in the input box is left as
			// it is.
			keyword = historyKeywords.get(position);
			searchCourses();
		}

		@Override
		public void onItemLongClick(View view, int position) {
		}
	});

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_search_heart);
		MengMuApp.getInstance().registerActivity(this);
		token = SharedPreferenceHelper.getInstance().getString("token_key_value", "");
		initViews();
		bindListeners();
		// Needs `token`, so it runs after the token is read; the hot keyword list starts empty
		// until the response arrives.
		loadHotKeywords();
	}

	private void bindListeners() {
		findViewById(R.id.btn_cancel).setOnClickListener(this);
		switchButton.setOnClickListener(this);
		findViewById(R.id.ibtn_del).setOnClickListener(this);
		findViewById(R.id.iv_search).setOnClickListener(this);
		findViewById(R.id.ibtn_del).setOnClickListener(this);

		// 添加Item点击事件
		hotKeywordsView.addOnItemTouchListener(hotKeywordClickListener);
		searchResultView.addOnItemTouchListener(historyClickListener);

		searchInput.setOnKeyListener(this);
		searchInput.setOnEditorActionListener(this);
		searchInput.addTextChangedListener(this);
	}

	/** 搜索课程 */
	private void searchCourses() {
		courseView.setVisibility(View.VISIBLE);
		searchResultView.setVisibility(View.GONE);
		hotLayout.setVisibility(View.GONE);
		deleteLayout.setVisibility(View.GONE);
		if ( UiHelper.isNetworkAvailable(this)) {
			ApiService.getInstance().getForecastCourses(0, 0, keyword,
					liveHeraldHandler);
		} else {
			UiHelper.showToastOnce(this, "无网络");
		}
	}

	private void initViews() {
		searchInput = (ClearEditText) findViewById(R.id.et_search);
		searchInput.clearFocus();
		switchButton = findViewById(R.id.btn_switch);
		refreshLayout = findViewById(R.id.refreshLayout);
		emptyView = findViewById(R.id.iv_null);
		hotLayout = findViewById(R.id.rlt_hot);
		deleteLayout = findViewById(R.id.rlt_del);

		hotKeywordsView = (RecyclerView) findViewById(R.id.rv_hotkeywords);
		searchResultView = (RecyclerView) findViewById(R.id.rv_search);
		courseView = (RecyclerView) findViewById(R.id.rv_course);

		// 设置RecyclerView的布局管理器
		hotKeywordsView.setLayoutManager(new LinearLayoutManager(this,
				LinearLayoutManager.HORIZONTAL, false));
		// 设置RecyclerView的动画
		hotKeywordsView.setItemAnimator(new DefaultItemAnimator());

		// 设置RecyclerView的布局管理器
		searchResultView.setLayoutManager(new LinearLayoutManager(this,
				LinearLayoutManager.VERTICAL, false));
		// 设置RecyclerView的动画
		searchResultView.setItemAnimator(new DefaultItemAnimator());
		// 设置RecyclerView的布局管理器
		courseView.setLayoutManager(new LinearLayoutManager(this));

		// Must run before bindListeners, which uses the views and adapters created here.
		initHotKeywords();
		initSearchResults();

		courseAdapter = new GuidanceHeraldAdapter(courses, this,
				courseClickListener);
		courseView.setAdapter(courseAdapter);
	}


	private void initSearchResults() {
		searchResultAdapter = new BaseRecyclerAdapter<String>(historyKeywords,
				android.R.layout.simple_list_item_1) {
			@Override
			protected void onBindViewHolder(
					SmartViewHolder holder,
					String model, int pos) {
				holder.setText(android.R.id.text1, model);
				holder.setTextColor(android.R.id.text1,R.color.grayDark);
			}
		};

		searchResultView.setAdapter(searchResultAdapter);
		refreshHistory();
	}

	/** 刷新历史搜索记录数据 */
	private void refreshHistory() {
		// If getNames returns null, the current history list is left unchanged.
		List<String> names = searchHistory.getNames();
		if (names != null) {
			historyKeywords.clear();
			historyKeywords.addAll(names);
			searchResultAdapter.refresh(historyKeywords);
		}
	}

	/** 初始化快捷关键字数据 */
	private void initHotKeywords() {
		hotKeywordsAdapter = new BaseRecyclerAdapter<String>(hotKeywords,
				R.layout.item_hotkeywords) {
			@Override
			protected void onBindViewHolder(SmartViewHolder holder,
							 String model, int pos) {
				if (!TextUtils.isEmpty(model)) {
					holder.setText(R.id.tv_hotkeywords,model);
				}
			}
		};

		hotKeywordsView.setAdapter(hotKeywordsAdapter);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_cancel:
				finish();
				break;
			case R.id.iv_search: // 搜索
				submitSearch();
				break;
			case R.id.btn_switch: // 换一换
				// Disabled until a hot keyword response or error arrives, which stops repeated
				// taps from sending overlapping requests.
				if (UiHelper.isNetworkAvailable(this)) {
					disableView(switchButton);
				}
				loadHotKeywords();
				break;
			case R.id.ibtn_del: // 删除搜索记录
				// Clears the stored names as well as the list shown, so a later refreshHistory
				// stays empty.
				searchHistory.clearNames();
				historyKeywords.clear();
				searchResultAdapter.refresh(historyKeywords);
				break;
		}

	}

	/** 提交搜索信息 */
	private void submitSearch() {
		// The input is trimmed, so an entry of only spaces counts as empty.
		keyword = searchInput.getText().toString().trim();
		if (!TextUtils.isEmpty(keyword)) {
			// 上传输入的关键字
			addHotKeyword(keyword);
			searchCourses();
			// 如果历史记录中不存在此关键字 添加至数据库
			if (!searchHistory.hasName(keyword)) {
				searchHistory.addName(keyword);
			}
			// 刷新历史搜索记录
			refreshHistory();
		} else {
			UiHelper.showToastOnce(this, "请输入关键字");
		}
	}

	/**
	 * 添加热门搜索关键字 至服务器
	 *
	 */
	private void addHotKeyword(String keyWord) {
		AddHotKeywordsRequest keysRequestInfo = new AddHotKeywordsRequest(
				keyWord);
		BaseBean hotKeywordsInfo = new BaseBean(
				"HotKeywords.add", token, keysRequestInfo);
		String json = JsonUtils.getInstance().toJson(hotKeywordsInfo);
		if (UiHelper.isNetworkAvailable(this)) {
			ApiService.getInstance().postJsonToUrl(AppConstants.areaDomain + "/service/mengmu/api/json/",
					json, searchHandler);
		} else {
			UiHelper.showToast(this, R.string.no_net);
		}
	}

	@SuppressLint("HandlerLeak")
	private Handler searchHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case 0:
					BeanResult result = (BeanResult) msg.obj;
					// Only a nonzero error code shows the server message; success needs no UI
					// change.
					if (result.getErrorCode() != 0) {
						// 出现错误
						UiHelper.showToastOnce(SearchHeartActivity.this, result.getErrorMessage());
					}
					break;
				case 1:
					String error = (String) msg.obj;
					UiHelper.showToastOnce(SearchHeartActivity.this, error);
					break;
				default:
					break;
			}
		}
	};

	/** 请求快捷关键字 */
	private void loadHotKeywords() {
		// The random list request differs on each call, which is what lets the switch button show
		// new keywords.
		BaseHotkeyBean hotInfo = new BaseHotkeyBean("HotKeywords.randomList",
				token);
		String body = JsonUtils.getInstance().toJson(hotInfo);
		if (!UiHelper.isNetworkAvailable(this)) {
			UiHelper.showToast(this, R.string.no_net);
		} else {
			ApiService.getInstance().getHotKeywords(body, hotKeywordsHandler);
		}
	}

	@SuppressLint("HandlerLeak")
	private Handler hotKeywordsHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Re-enabled before the switch, so every reply, success or failure, undoes the
			// disableView from the switch button.
			enableView(switchButton);
			switch (msg.what) {
				case 0:
					ResultHotkeywordsListBean listBean = (ResultHotkeywordsListBean) msg.obj;
					if (listBean.getErrorCode() == 0) {
						hotKeywordBeans = listBean.getResult();
						// The old keywords are replaced, not added to, so each response shows a
						// single fresh set.
						hotKeywords.clear();
						for (HotkeywordsBean bean : hotKeywordBeans) {
							hotKeywords.add(bean.getKeywords());
						}
						hotKeywordsAdapter.refresh(hotKeywords);

					} else {
						// 错误处理
						UiHelper.showToastOnce(SearchHeartActivity.this, listBean.getErrorMessage());
					}
					break;
				case 1:
					String error = (String) msg.obj;
					UiHelper.showToastOnce(SearchHeartActivity.this, error);
					break;
				default:
					break;

			}
		}

	};

	/** 显示课程列表或者空视图 */
	private void showCourses(boolean isShow) {
		// The course list and the empty view are always shown one at a time.
		refreshLayout.setVisibility(isShow ? View.VISIBLE : View.GONE);
		emptyView.setVisibility(isShow ? View.GONE : View.VISIBLE);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Drops any pending replies, so responses that arrive while the page is paused never
		// update its views.
		if (searchHandler != null) {
			searchHandler.removeCallbacksAndMessages(null);
		}
		if (hotKeywordsHandler != null) {
			hotKeywordsHandler.removeCallbacksAndMessages(null);
			enableView(switchButton);
		}
		if (liveHeraldHandler != null) {
			liveHeraldHandler.removeCallbacksAndMessages(null);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		// Only the keyboard's search action is handled and consumed; other actions pass through to
		// the default handling.
		if (actionId == EditorInfo.IME_ACTION_SEARCH) {
			((InputMethodManager) searchInput.getContext().getSystemService(
					Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(
					SearchHeartActivity.this.getCurrentFocus().getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
			submitSearch();
			return true;
		}
		return false;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// Any edit to the input goes back to the history and hot keyword views and hides the
		// course list and the empty view; searchCourses switches back.
		courseView.setVisibility(View.GONE);
		searchResultView.setVisibility(View.VISIBLE);
		emptyView.setVisibility(View.GONE);
		hotLayout.setVisibility(View.VISIBLE);
		deleteLayout.setVisibility(View.VISIBLE);
	}

	@Override
	public void afterTextChanged(Editable s) {
	}

	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		return false;
	}
}
