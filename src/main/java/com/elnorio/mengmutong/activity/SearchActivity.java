/*
 * Runs the course search screen: a text box, a row of hot keywords fetched from the server, a
 * search history stored in a local database, and a two-column grid of results. The launching
 * intent's courseType is read once in onCreate and picks whether the grid holds quality courses
 * (0) or live courses (any other value); that choice decides the adapter, the request method name
 * and the reply handler. Submitting text posts the keyword to the hot keyword service, sends the
 * search and saves it to history. Replies arrive through Handlers, where what 0 carries a result
 * bean and what 1 an error string. Editing the text switches the screen back from results to
 * history and hot keywords, and search switches it the other way.
 */
package com.elnorio.mengmutong.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnorio.mengmutong.MengMuApp;
import com.elnorio.mengmutong.R;
import com.elnorio.mengmutong.adapter.BaseRecyclerAdapter;
import com.elnorio.mengmutong.adapter.SmartViewHolder;
import com.elnorio.mengmutong.bean.AddHotKeywordsRequest;
import com.elnorio.mengmutong.bean.BaseBean;
import com.elnorio.mengmutong.bean.BaseHotkeyBean;
import com.elnorio.mengmutong.bean.BeanLiveCourseListResult;
import com.elnorio.mengmutong.bean.BeanQualityCourseListResult;
import com.elnorio.mengmutong.bean.BeanResult;
import com.elnorio.mengmutong.bean.CourseBean;
import com.elnorio.mengmutong.bean.CourseLiveBean;
import com.elnorio.mengmutong.bean.HotkeywordsBean;
import com.elnorio.mengmutong.bean.PageBean;
import com.elnorio.mengmutong.bean.ResultCourseListBean;
import com.elnorio.mengmutong.bean.ResultHotkeywordsListBean;
import com.elnorio.mengmutong.bean.ResultLiveCourseListBean;
import com.elnorio.mengmutong.database.MengmuDbHelper;
import com.elnorio.mengmutong.util.AppConstants;
import com.elnorio.mengmutong.util.JsonUtils;
import com.elnorio.mengmutong.util.SharedPreferenceHelper;
import com.elnorio.mengmutong.util.UiHelper;
import com.elnorio.mengmutong.listener.RecyclerViewClickListener;
import com.elnorio.mengmutong.net.ApiService;
import com.elnorio.mengmutong.widgets.ClearEditText;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * @class SearchActivity
 * 搜索页面
 */
public class SearchActivity extends BaseActivity implements TextWatcher, View.OnClickListener, View.OnKeyListener, TextView.OnEditorActionListener {

    private String TAG = "SearchActivity";
    // 搜索关键字
    private ClearEditText searchEdit;
    private RecyclerView searchHistoryList;
    private RecyclerView hotKeywordsList;
    private RecyclerView courseList;
    private BaseRecyclerAdapter<String> historyAdapter;
    private BaseRecyclerAdapter<CourseBean> courseAdapter;
    private BaseRecyclerAdapter<CourseLiveBean> liveAdapter;
    /**
     * Raw hot keyword beans from the last successful reply; only their keyword strings are copied
     * into hotKeywordList for display.
     */
    private List<HotkeywordsBean> hotKeywords;
    /**
     * Backing data for the quality course grid. The reply handler replaces this reference with the
     * server's list, and clicks index into it, so it must stay the list the adapter was last
     * refreshed with.
     */
    private List<CourseBean> courses = new ArrayList<>();
    private List<CourseLiveBean> liveCourses = new ArrayList<>();
    /**
     * Display strings for the hot keyword row. It is cleared and refilled in place, so the adapter
     * and the click listener share one list.
     */
    private List<String> hotKeywordList = new ArrayList<>();
    /**
     * Shared by historyAdapter and historyClickListener; loadHistory refills it in place from the
     * database.
     */
    private List<String> historyList = new ArrayList<>();
    private BaseRecyclerAdapter<String> hotKeywordsAdapter;
    // 热点关键词开关
    private View switchButton;

    /**
     * Total reported by the server for the last quality course search; an empty count is read as
     * 0.
     */
    private int courseCount;
    private int liveCourseCount;
    private String searchRequest;

    /**
     * Session token read once in onCreate (empty string if none is stored) and placed in every
     * request this screen builds.
     */
    private String token;
    private int pageIndex = 1;
    private int livePage = 1;
    /**
     * Database helper holding the search history names; submitSearch adds to it and the delete
     * button clears it.
     */
    private MengmuDbHelper searchHistory = new MengmuDbHelper(this);
    private View hotLayout;
    private View deleteLayout;
    /**
     * Container for the history delete button; shown while typing and hidden during a search.
     */
    private View clearLayout;
    private View emptyView;
    private View refreshLayout;
    private String keyword;
    private String addKeywordRequest;
    private String hotKeywordRequest;
    /**
     * 0 selects the quality course list; any other value selects the live course list in initViews
     * and search.
     */
    private int courseType;
    private String selectedKeyword;
    private Intent courseIntent;
    private Intent liveIntent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "onCreate");
        setContentView(R.layout.act_search);
        MengMuApp.getInstance().registerActivity(this);
        token = SharedPreferenceHelper.getInstance().getString("token_key_value", "");

        // Must run before initViews, which picks the course or live adapter from courseType.
        readCourseType();
        initViews();
        // Runs after initViews because it attaches listeners to views and lists found there.
        bindListeners();
        // Fills the hot keyword row right away; without network only a toast is shown and the row
        // stays empty.
        loadHotKeywords();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        Log.d(TAG, "onRestart");
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void bindListeners() {
        findViewById(R.id.btn_cancel).setOnClickListener(this);  // 取消按钮
        switchButton.setOnClickListener(this);                   // 轮换热搜关键词
        findViewById(R.id.ibtn_del).setOnClickListener(this);    // 清空历史记录
        findViewById(R.id.iv_search).setOnClickListener(this);
        findViewById(R.id.ibtn_del).setOnClickListener(this);
        hotKeywordsList.addOnItemTouchListener(hotKeywordClickListener);  // 热搜项点击事件
        searchHistoryList.addOnItemTouchListener(historyClickListener);   // 搜索记录点击事件
        courseList.addOnItemTouchListener(courseClickListener);  // 课程项点击事件
        searchEdit.setOnKeyListener(this);
        searchEdit.setOnEditorActionListener(this);
        searchEdit.addTextChangedListener(this);               // 搜索输入框文本监听
    }

    private void openCourseDetail(CourseBean course){
        // Created on first use and then reused; the course id and title extras are overwritten on
        // each call before starting the activity.
        if(courseIntent == null){
            courseIntent = new Intent(this, GuidanceDetailsActivity.class);
        }
        courseIntent.putExtra("courseid", course.getCourseid());
        courseIntent.putExtra("coursetitle", course.getTitle());
        startActivity(courseIntent);
    }

    private void openLiveCourse(CourseLiveBean liveCourse){
        // The t value selects the screen: "simple_lubo" opens GuidanceLiveActivity with the id in
        // a bundle, "lesson_lubo" opens the details screen with is_live set to 1, and an empty or
        // any other value only shows a toast.
        String courseType = liveCourse.getT();
        if (TextUtils.isEmpty(courseType)){
            UiHelper.showToastOnce(this, "未知的直播类型");
        }else{
            if (courseType.equals("simple_lubo")){
                Bundle bundle = new Bundle();
                bundle.putString("id", liveCourse.getCourseid());
                UiHelper.startActivityWithBundle(this, GuidanceLiveActivity.class, bundle);
            }else if (courseType.equals("lesson_lubo")){
                if(liveIntent == null){
                    liveIntent = new Intent(this, GuidanceDetailsActivity.class);
                }
                liveIntent.putExtra("courseid", liveCourse.getCourseid());
                liveIntent.putExtra("is_live", 1);
                liveIntent.putExtra("coursetitle", liveCourse.getTitle());
                startActivity(liveIntent);
            }else{
                UiHelper.showToastOnce(this, "直播类型错误");
            }
        }
    }

    private void readCourseType() {
        Intent intent = getIntent();
        if(intent != null){
            // A missing extra defaults to 0, so the quality course list is used.
            courseType = intent.getIntExtra("courseType", 0);
        }
    }

    /**
     * @method initViews
     * 初始化视图
     */
    private void initViews() {
        searchEdit = (ClearEditText) findViewById(R.id.et_search);
        searchEdit.clearFocus();
        switchButton = findViewById(R.id.btn_switch);
        refreshLayout = findViewById(R.id.refreshLayout);
        deleteLayout = findViewById(R.id.rlt_del);
        emptyView = findViewById(R.id.iv_null);
        hotLayout = findViewById(R.id.rlt_hot);
        clearLayout = findViewById(R.id.rlt_del);
        hotKeywordsList = (RecyclerView) findViewById(R.id.rv_hotkeywords);
        searchHistoryList = (RecyclerView) findViewById(R.id.rv_search);
        courseList = (RecyclerView) findViewById(R.id.rv_course);
        hotKeywordsList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        hotKeywordsList.setItemAnimator(new DefaultItemAnimator());
        searchHistoryList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        searchHistoryList.setItemAnimator(new DefaultItemAnimator());
        // Results show as a vertical grid with two columns.
        courseList.setLayoutManager(new GridLayoutManager(this, 2, GridLayoutManager.VERTICAL, false));
        setupHotKeywordList();
        setupHistoryList();
        // The grid gets exactly one adapter, so only the matching list, courses or liveCourses,
        // ever reaches the screen.
        if(courseType == 0){
            setupCourseList();
        }else{
            setupLiveList();
        }
    }

    /**
     * 搜索记录列表
     */
    private void setupHistoryList() {
        // Uses the platform's simple_list_item_1 layout, binding each history string to its text1
        // view.
        historyAdapter = new BaseRecyclerAdapter<String>(historyList, android.R.layout.simple_list_item_1) {
            @Override
            protected void onBindViewHolder(SmartViewHolder holder, String model, int position) {
                holder.setText(android.R.id.text1, model);
                holder.setTextColor(android.R.id.text1, R.color.grayDark);
            }
        };
        searchHistoryList.setAdapter(historyAdapter);
        // Fills the list from the database immediately, so past searches appear when the screen
        // opens.
        loadHistory();
    }

    private void loadHistory() {
        // A null result leaves the current list untouched; otherwise the list is replaced in place
        // and the adapter refreshed.
        List<String> names = searchHistory.getNames();
        if(names != null){
            historyList.clear();
            historyList.addAll(names);
            historyAdapter.refresh(historyList);
        }
    }

    /**
     * 精品课列表
     */
    private void setupCourseList(){
        courseAdapter = new BaseRecyclerAdapter<CourseBean>(courses, R.layout.item_guidance) {
            @Override
            protected void onBindViewHolder(SmartViewHolder holder, CourseBean model, int position) {
                bindCourseItem(holder, model);
            }
        };
        courseList.setAdapter(courseAdapter);
    }

    private void bindCourseItem(SmartViewHolder holder, CourseBean model){
        holder.setText(R.id.tv_guidance_name, model.getTitle());
        holder.setText(R.id.tv_guidance_num, model.getCount_study() + getString(R.string.num_study));
        // An amount of exactly "0.00" shows the free label; any other string, for example "19.90",
        // is shown as it is.
        holder.setText(R.id.tv_guidance_price, model.getAmount().equals("0.00") ? getString(R.string.free) : model.getAmount());
        String qualitypicPath = model.getCoverpic();
        Log.d(TAG, "qualitypicPath===" + AppConstants.areaDomain + File.separator + qualitypicPath);
        // The cover URL joins the area domain and the cover path with File.separator, which is "/"
        // on Android: a cover path "img/a.jpg" becomes the domain followed by "/img/a.jpg".
        ImageLoader.getInstance().displayImage(AppConstants.areaDomain + File.separator + model.getCoverpic(),
                (ImageView) holder.findChild(R.id.iv_guidance_item));
    }

    private void setupLiveList(){
        liveAdapter = new BaseRecyclerAdapter<CourseLiveBean>(liveCourses, R.layout.item_guidance) {
            @Override
            protected void onBindViewHolder(SmartViewHolder holder, CourseLiveBean model, int position) {
                bindLiveItem(holder, model);
            }
        };
        courseList.setAdapter(liveAdapter);
    }

    private void bindLiveItem(SmartViewHolder holder, CourseLiveBean model){
        holder.setText(R.id.tv_guidance_name, model.getTitle());
        // Live items show the member count with the watching label instead of the study count.
        holder.setText(R.id.tv_guidance_num, model.getCourse_members()+getString(R.string.num_watching));
        holder.setText(R.id.tv_guidance_price, model.getAmount().equals("0.00") ? getString(R.string.free) : model.getAmount());
        ImageView img = (ImageView) holder.findChild(R.id.iv_guidance_item);
        ImageLoader.getInstance().displayImage(AppConstants.areaDomain + File.separator + model.getCoverpic(), img);
    }

    /**
     * 热搜关键词列表
     */
    private void setupHotKeywordList() {
        hotKeywordsAdapter = new BaseRecyclerAdapter<String>(hotKeywordList, R.layout.item_hotkeywords) {
            @Override
            protected void onBindViewHolder(SmartViewHolder holder, String model, int position) {
                if(!TextUtils.isEmpty(model)){
                    holder.setText(R.id.tv_hotkeywords, model);
                }
            }
        };
        hotKeywordsList.setAdapter(hotKeywordsAdapter);
    }

    /**
     * 热搜关键词点击事件
     */
    private RecyclerViewClickListener hotKeywordClickListener = new RecyclerViewClickListener(
            getBaseContext(), new RecyclerViewClickListener.ItemClickCallback() {
        @Override
        public void onItemClick(View itemView, int position) {
            // setText fires onTextChanged, which switches to the history view; search runs after
            // it so the result grid ends up visible.
            selectedKeyword = hotKeywordList.get(position);
            searchEdit.setText(selectedKeyword);
            search(selectedKeyword);
        }

        @Override
        public void onItemLongClick(View itemView, int position) {

        }
    });

    /**
     * 搜索记录点击事件
     */
    private RecyclerViewClickListener historyClickListener = new RecyclerViewClickListener(
        getBaseContext(), new RecyclerViewClickListener.ItemClickCallback() {
        @Override
        public void onItemClick(View itemView, int position) {
            // Unlike a hot keyword click, the text box is not filled, so it keeps its current
            // text.
            search(historyList.get(position));
        }

        @Override
        public void onItemLongClick(View itemView, int position) {

        }
    });

    /**
     * 课程点击事件
     */
    private RecyclerViewClickListener courseClickListener = new RecyclerViewClickListener(getBaseContext(), new RecyclerViewClickListener.ItemClickCallback() {
        @Override
        public void onItemClick(View view, int position) {
            // Picks the backing list by courseType, the same value that chose the adapter, so the
            // position maps into the list currently shown.
            switch (courseType){
                case 0:
                    openCourseDetail(courses.get(position));
                    break;
                case 1:
                    openLiveCourse(liveCourses.get(position));
                    break;
            }
        }

        @Override
        public void onItemLongClick(View view, int position) {

        }
    });

    private void search(String key){
        // Switches to the result view before the request so the grid shows as soon as the reply
        // arrives; the empty view is set later by showResults.
        courseList.setVisibility(View.VISIBLE);
        searchHistoryList.setVisibility(View.GONE);
        hotLayout.setVisibility(View.GONE);
        clearLayout.setVisibility(View.GONE);
        PageBean bean = new PageBean();
        // The keyword is the only field set on the page request.
        bean.setKeywords(key);

        // Without network only a toast is shown; no request is sent, but the view has already
        // switched.
        if (!UiHelper.isNetworkAvailable(this)) {
            UiHelper.showToast(this, R.string.no_net);
        } else {
            // Both branches wrap the PageBean with the token and a method name in a BaseBean,
            // serialize it to JSON and send it; the reply goes to the handler matching the
            // adapter.
            if(courseType == 0){
                searchRequest = JsonUtils.getInstance().toJson(
                        new BaseBean("Course.qualityCourses", token, bean));
                ApiService.getInstance().getQualityCourseList(searchRequest, courseListHandler);
            }else{
                searchRequest = JsonUtils.getInstance().toJson(
                        new BaseBean("Course.liveCourses", token, bean));
                ApiService.getInstance().getLiveCourseList(searchRequest, liveListHandler);
            }

        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_cancel:    // 点击取消按钮退出当前搜索页面
                finish();
                break;
            case R.id.iv_search:     // 点击搜索按钮搜索关键字
                submitSearch();
                break;
            case R.id.btn_switch:    // 点击轮换热搜关键词
                // The button is disabled only when a request will go out, because
                // hotKeywordsHandler is what enables it again; without network loadHotKeywords
                // sends nothing.
                if (UiHelper.isNetworkAvailable(this)) {
                    disableView(switchButton);
                }
                loadHotKeywords();
                break;
            case R.id.ibtn_del:      // 清除搜索记录
                // Clears the stored names first, then empties the shared list and refreshes the
                // adapter so the screen matches the database.
                searchHistory.clearNames();
                historyList.clear();
                historyAdapter.refresh(historyList);
                break;
            default:
                break;
        }
    }

    /**
     * 搜索课程
     */
    private void submitSearch() {
        // 获取搜索栏内容
        keyword = searchEdit.getText().toString().trim();
        // Trimming first means input of only spaces counts as empty; "  math " is searched as
        // "math".
        if(!TextUtils.isEmpty(keyword)){
            // 添加关键字到热搜列表
            addKeyword(keyword);
            // 搜索课程
            search(keyword);
            // 保存搜索记录
            if(!searchHistory.hasName(keyword)){
                // The hasName check keeps duplicate keywords out of the stored history.
                searchHistory.addName(keyword);
            }
            // Reloads from the database so the shown list matches what is stored.
            loadHistory();
        }else{
            UiHelper.showToastOnce(this, "请输入关键字");
        }
    }

    /**
     * 添加关键字到热搜列表
     * @param keywords 热搜关键字
     */
    private void addKeyword(String keywords) {
        // The request JSON is built before the network check, but it is only posted when a
        // connection is available.
        addKeywordRequest = JsonUtils.getInstance().toJson(
                new BaseBean("HotKeywords.add", token, new AddHotKeywordsRequest(keywords)));
        if (UiHelper.isNetworkAvailable(this)) {
            // Posted to the area domain plus the JSON API path; the reply comes to
            // addKeywordHandler.
            ApiService.getInstance().postJsonToUrl(AppConstants.areaDomain + "/service/mengmu/api/json/", addKeywordRequest,
                    addKeywordHandler);
        } else {
            UiHelper.showToast(this, R.string.no_net);
        }

    }

    /**
     * 添加热搜关键字异步消息处理
     */
    private Handler addKeywordHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    BeanResult result = (BeanResult) msg.obj;
                    // A non-zero error code shows the server's message; success shows nothing.
                    if (result.getErrorCode() != 0) {
                        UiHelper.showToastOnce(SearchActivity.this, result.getErrorMessage());
                    }
                    break;
                case 1:
                    // what 1 carries an error text as the message object.
                    UiHelper.showToastOnce(SearchActivity.this, (String) msg.obj);
                    break;
            }
        }
    };

    /**
     * 加载热搜关键字
     */
    private void loadHotKeywords() {
        // The request carries only the method name and the token.
        hotKeywordRequest = JsonUtils.getInstance().toJson(
                new BaseHotkeyBean("HotKeywords.randomList", token));

        if (!UiHelper.isNetworkAvailable(this)) {
            UiHelper.showToast(this, R.string.no_net);
        } else {
            ApiService.getInstance().getHotKeywords(hotKeywordRequest, hotKeywordsHandler);
        }
    }

    private Handler courseListHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    BeanQualityCourseListResult result = (BeanQualityCourseListResult) msg.obj;
                    ResultCourseListBean resultBody = result.getResult();
                    // The field is swapped for the server's list so later clicks index the same
                    // list the adapter is refreshed with.
                    courses = resultBody.getList();
                    // An empty or null count is read as "0"; a non-numeric count would make
                    // Integer.valueOf throw NumberFormatException.
                    courseCount = Integer.valueOf(TextUtils.isEmpty(resultBody.getCount()) ? "0" : resultBody.getCount());
                    // An empty list hides the results and shows the empty view instead of
                    // refreshing the adapter.
                    if(courses.size() > 0){
                        showResults(true);
                        courseAdapter.refresh(courses);
                    }else{
                        showResults(false);
                    }
                    break;
                case 1:
                    UiHelper.showToastOnce(SearchActivity.this, (String) msg.obj);
                    break;
            }
        }
    };

    private Handler liveListHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    BeanLiveCourseListResult result = (BeanLiveCourseListResult) msg.obj;
                    ResultLiveCourseListBean resultBody = result.getResult();
                    // Parsed the same way as the quality course count: empty or null becomes 0.
                    liveCourseCount = Integer.valueOf(TextUtils.isEmpty(resultBody.getCount()) ? "0" : resultBody.getCount());
                    // Replaced by the server's list so clicks on live items index what the adapter
                    // shows.
                    liveCourses = resultBody.getList();
                    if(liveCourses.size() > 0){
                        showResults(true);
                        liveAdapter.refresh(liveCourses);
                    }else{
                        showResults(false);
                    }
                    break;
                case 1:
                    UiHelper.showToastOnce(SearchActivity.this, (String) msg.obj);
                    break;
            }
        }
    };

    private void showResults(boolean hasResults) {
        // The two views are always opposite: one visible, the other gone.
        refreshLayout.setVisibility(hasResults ? View.VISIBLE : View.GONE);
        emptyView.setVisibility(hasResults ? View.GONE : View.VISIBLE);
    }

    /**
     * 加载热搜关键字异步消息处理
     */
    private Handler hotKeywordsHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // The switch button is enabled again after onClick disabled it (onPause also does so).
            // It runs for both success and error replies.
            enableView(switchButton);
            switch (msg.what) {
                case 0:
                    ResultHotkeywordsListBean result = (ResultHotkeywordsListBean) msg.obj;
                    // On error code 0 the keyword row is rebuilt from the bean list; otherwise the
                    // old keywords stay and the server message is shown.
                    if (result.getErrorCode() == 0) {
                        hotKeywords = result.getResult();
                        hotKeywordList.clear();
                        // Copies only the keyword strings, in reply order, so positions in
                        // hotKeywordList match the beans.
                        for(HotkeywordsBean keyword : hotKeywords){
                            hotKeywordList.add(keyword.getKeywords());
                        }
                        hotKeywordsAdapter.refresh(hotKeywordList);
                    } else {
                        UiHelper.showToastOnce(SearchActivity.this, result.getErrorMessage());
                    }
                    break;
                case 1:
                    UiHelper.showToastOnce(SearchActivity.this, (String) msg.obj);
                    break;
            }
        }
    };

    @Override
    protected void onPause() {
        super.onPause();
        // Removes queued messages from each handler so pending replies are not handled while the
        // screen is paused.
        if(addKeywordHandler != null){
            addKeywordHandler.removeCallbacksAndMessages(null);
        }
        if(hotKeywordsHandler != null){
            hotKeywordsHandler.removeCallbacksAndMessages(null);
            // Needed because removing the queued messages may drop the hot keyword reply that
            // would otherwise enable the button.
            enableView(switchButton);
        }
        if(courseListHandler != null){
            courseListHandler.removeCallbacksAndMessages(null);
        }
        if(liveListHandler != null){
            liveListHandler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Only the keyboard's search action is handled: the keyboard is hidden and the search
        // submitted.
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            // 隐藏软键盘
            ((InputMethodManager)searchEdit.getContext().getSystemService(INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(
                    getCurrentFocus().getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
            // 提交搜索
            submitSearch();
            // Returning true consumes the action; other actions return false and keep their
            // default handling.
            return true;
        }
        return false;
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        // Returning false leaves every key event to the text box's normal handling.
        return false;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Any change to the text, including setText from a hot keyword click or clearing the box,
        // returns the screen to history and hot keywords and hides the result grid and the empty
        // view.
        courseList.setVisibility(View.GONE);
        searchHistoryList.setVisibility(View.VISIBLE);
        emptyView.setVisibility(View.GONE);
        hotLayout.setVisibility(View.VISIBLE);
        clearLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void afterTextChanged(Editable s) {
    }
}
