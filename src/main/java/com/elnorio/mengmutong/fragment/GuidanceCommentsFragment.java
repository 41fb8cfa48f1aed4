/*
 * Shows a lesson's comments in a paged, pull-to-refresh list and lets the user like or unlike each
 * comment. Once the view exists, initViews wires the RecyclerView and refresh layout.
 * requestComments then posts a JSON request for 5 comments per page, and the reply arrives on
 * commentsHandler, which replaces or appends to commentList and rebuilds the adapter. Tapping a
 * row's like box goes through checkListener to addLike or cancelLike, whose handlers update the
 * tapped box and the model at selectedPosition. pageIndex, loadingMore and totalPage are shared by
 * the refresh callbacks and the reply handler to decide between replacing and appending.
 */
package com.elnorio.mengmutong.fragment;

import android.annotation.SuppressLint;
import android.graphics.drawable.Drawable;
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
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.RatingBar;
import android.widget.TextView;

import com.elnorio.mengmutong.R;
import com.elnorio.mengmutong.adapter.BaseRecyclerAdapter;
import com.elnorio.mengmutong.adapter.SmartViewHolder;
import com.elnorio.mengmutong.bean.AddLikeComment;
import com.elnorio.mengmutong.bean.AddLikeResult;
import com.elnorio.mengmutong.bean.BaseBean;
import com.elnorio.mengmutong.bean.BeanCommentsListResult;
import com.elnorio.mengmutong.bean.CommentRequestBean;
import com.elnorio.mengmutong.bean.CommentsBean;
import com.elnorio.mengmutong.bean.LessonBean;
import com.elnorio.mengmutong.bean.ResultCommentsListBean;
import com.elnorio.mengmutong.listener.CheckListener;
import com.elnorio.mengmutong.net.ApiService;
import com.elnorio.mengmutong.ui.ListViewHolder;
import com.elnorio.mengmutong.util.AppConstants;
import com.elnorio.mengmutong.util.JsonUtils;
import com.elnorio.mengmutong.util.SharedPreferenceHelper;
import com.elnorio.mengmutong.util.UiHelper;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadmoreListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 导学评论页面
 */

public class GuidanceCommentsFragment extends Fragment implements OnRefreshListener, OnRefreshLoadmoreListener {

    private String TAG = "CommentsFragment";
    private Drawable netErrorDrawable, defaultImageDrawable;
    private RecyclerView recyclerView;
    private SmartRefreshLayout refreshLayout;
    private ListViewHolder loadingDialog;
    /**
     * Backing list given to every adapter that setupAdapter builds. The reply handlers change it
     * in place, and the like handlers index it by selectedPosition.
     */
    private List<CommentsBean> commentList = new ArrayList<>();
    private CheckListener checkListener;
    /**
     * A new instance is created on every setupAdapter call and handed to that adapter.
     */
    private SparseArray<Integer> checkStates;
    private BaseRecyclerAdapter<CommentsBean> adapter;
    private View emptyView;
    /**
     * Only onLoadmore advances this; reload() and onRefresh set it back to 1.
     */
    private int pageIndex = 1;
    /**
     * Set by onLoadmore and cleared by refresh or reload. While it is true, replies are appended
     * instead of replacing the list, and a failed or offline request steps pageIndex back by one.
     */
    private boolean loadingMore = false;
    private View rootView;
    /**
     * Total page count from the latest reply. It stays 0 until a reply arrives, so a load-more
     * before then reports no more data at once.
     */
    private int totalPage;
    private String commentsRequest, token, likeRequest, cancelLikeRequest;
    private List<LessonBean> lessonList = new ArrayList<>();
    private int lessonId;
    private TextView contentTextView;
    private TextView moreTextView;
    /**
     * Overwritten on every bind, so it holds the box of the most recently bound row.
     */
    private CheckBox itemLikeBox;
    /**
     * The box from the last tap. The like and cancel handlers set its checked state and count text
     * when their reply comes back.
     */
    private CheckBox likeCheckBox;
    private CommentsBean selectedComment;
    private int commentId;
    /**
     * Adapter position of the last tapped like box. The like handlers update the commentList entry
     * at this index.
     */
    private int selectedPosition;

    public void setLessonId(int lessonId) {
        this.lessonId = lessonId;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loadDrawables();
    }

    private void loadDrawables() {
        defaultImageDrawable = getActivity().getResources().getDrawable(R.mipmap.ic_def_img);
        netErrorDrawable = getActivity().getResources().getDrawable(R.drawable.net_error);
        // setCompoundDrawables needs explicit bounds, so both drawables are sized to their
        // intrinsic dimensions here.
        netErrorDrawable.setBounds(0, 0, netErrorDrawable.getIntrinsicWidth(), netErrorDrawable.getIntrinsicHeight());
        defaultImageDrawable.setBounds(0, 0, defaultImageDrawable.getIntrinsicWidth(), defaultImageDrawable.getIntrinsicHeight());
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d(TAG, "onCreateView");
        // The inflated view is kept when the view is created again. Returning it early skips
        // re-inflating and creating a second loadingDialog.
        if (rootView != null) return rootView;
        rootView = inflater.inflate(R.layout.frg_comment_daoxue, container, false);
        loadingDialog = new ListViewHolder(getActivity());
        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Log.d(TAG, "onViewCreated");
        initViews();
        requestComments(1);
    }

    public void reload() {
        pageIndex = 1;
        loadingMore = false;
        requestComments(1);
    }

    private void requestComments(int pageNo) {
        // The token is reread from preferences on every request, and is an empty string when none
        // is stored.
        token = SharedPreferenceHelper.getInstance().getString("token_key_value", "");
        int pageSize = 5;
        CommentRequestBean bean = new CommentRequestBean(lessonId, pageNo, pageSize);
        commentsRequest = JsonUtils.getInstance().toJson(new BaseBean("LuboCourseComment.comments", token, bean));
        // Offline, a load-more attempt undoes the page increment from onLoadmore and leaves the
        // screen as it is. A first load or refresh instead shows the no-network empty state, whose
        // exact text showState matches to pick the network-error image.
        if (UiHelper.isNetworkAvailable(getContext())) {
            // Switches to the list before the request, so an earlier empty state is hidden while
            // waiting.
            showState(true, "");
            ApiService.getInstance().getCommentsList(commentsRequest, commentsHandler);
        } else if (loadingMore) pageIndex--;
        else showState(false, "无网络");
    }

    @SuppressLint("HandlerLeak")
    private Handler commentsHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    BeanCommentsListResult obj = (BeanCommentsListResult) (msg.obj);
                    if (obj == null) {
                        showState(false, "无评论信息");
                        break;
                    }
                    if (obj.getErrorCode() != 0) {
                        Log.d(TAG, "异常" + obj.getErrorMessage());
                        showState(false, obj.getErrorMessage());
                        break;
                    }
                    ResultCommentsListBean result = obj.getResult();
                    if (result == null) {
                        // An empty later page keeps the rows already shown. The empty state
                        // appears only on a first load or refresh, or when nothing has been loaded
                        // yet.
                        if (!loadingMore || commentList.isEmpty()) showState(false, "无评论信息");
                        break;
                    }
                    // totalPage is updated from every successful reply, so onLoadmore compares
                    // against the latest count.
                    totalPage = result.getTotal_page();
                    List<CommentsBean> resultList = result.getList();
                    if (resultList == null || resultList.size() == 0) {
                        if (!loadingMore || commentList.isEmpty()) showState(false, "无评论信息");
                    } else {
                        showState(true, "");
                        if (loadingMore) {
                            // Example: with 5 rows shown and page 2 returning 5 more, position is
                            // 5 and the list scrolls to index 4, the last row of the previous
                            // page.
                            int position = commentList.size();
                            commentList.addAll(resultList);//加载下一页
                            if (position > 0) {
                                recyclerView.scrollToPosition(position - 1);
                                Log.e("pinglun", "handleMessage: position=" + position + " ,size=" + commentList.size());
                            }
                        } else {
                            // A refresh or first load replaces the whole list instead of
                            // appending.
                            commentList.clear();
                            commentList.addAll(resultList);
                        }
                        // A new adapter is built over commentList on every non-empty reply; the
                        // existing one is not notified.
                        setupAdapter();
                    }
                    break;
                case 1:
                    // Undoing the increment makes the next load-more retry the same page.
                    if (loadingMore) pageIndex--;
                    UiHelper.showToastOnce(getContext(), (String) msg.obj);
                    break;
            }
        }
    };

    private void setupAdapter() {
        checkStates = new SparseArray<>();
        // The listener must exist before the adapter is built, because it is passed to the
        // constructor.
        initListener();
        adapter = new BaseRecyclerAdapter<CommentsBean>(commentList, R.layout.item_comment, checkListener, checkStates) {
            @Override
            protected void onBindViewHolder(SmartViewHolder holder, CommentsBean model, int position) {
                // Null entries are skipped, so that row is left unbound.
                if (model != null) bindItem(holder, model, position);
            }
        };
        recyclerView.setAdapter(adapter);
    }

    private void showState(boolean showList, String text) {
        // This does nothing until initViews has set emptyView.
        if (emptyView != null) {
            emptyView.setVisibility(showList ? View.GONE : View.VISIBLE);
            recyclerView.setVisibility(showList ? View.VISIBLE : View.GONE);
            if (!showList) {
                ((TextView) emptyView).setText(text);
                // Only the exact no-network text from requestComments gets the network-error
                // image. Server messages and the no-comments text get the default image.
                if (text.equals("无网络")) {
                    ((TextView) emptyView).setCompoundDrawables(null, netErrorDrawable, null, null);
                } else
                    ((TextView) emptyView).setCompoundDrawables(null, defaultImageDrawable, null, null);
            }
        }
    }

    private void initViews() {
        emptyView = rootView.findViewById(R.id.iv);
        refreshLayout = (SmartRefreshLayout) rootView.findViewById(R.id.refreshLayout);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.rv);
        // Because rootView is reused, the RecyclerView may already have a layout manager from an
        // earlier view creation. Checking for it keeps the divider from being added twice.
        if (recyclerView.getLayoutManager() == null)
            recyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL));
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setOnRefreshLoadmoreListener(this);
        // An adapter over the current list is attached right away, before the first reply arrives.
        setupAdapter();
    }

    private void initListener() {
        checkListener = new CheckListener() {
            @Override
            public void onItemClick(View v, int position, boolean isChecked) {
                // Only CheckBox clicks act. The more-text click in bindItem arrives here with a
                // TextView and is ignored.
                if (v instanceof CheckBox) {
                    likeCheckBox = (CheckBox) v;
                    if (commentList.size() > 0) {
                        selectedComment = commentList.get(position);
                        if (selectedComment != null) {
                            commentId = Integer.valueOf(selectedComment.getId());
                            // The box has already toggled when its click fires. Checked therefore
                            // means the user just liked, and unchecked means they just unliked;
                            // the isChecked argument is not used.
                            if (likeCheckBox.isChecked()) {
                                addLike();
                            } else {
                                cancelLike();
                            }
                        }
                    }
                }
            }
        };
    }

    private void bindItem(SmartViewHolder holder, CommentsBean c, final int position) {
        itemLikeBox = (CheckBox) holder.findChild(R.id.cb_num);
        if (c.getIs_like() == 1) {
            itemLikeBox.setChecked(true);
        } else {
            itemLikeBox.setChecked(false);
        }
        holder.setText(R.id.tv_commentname, c.getUsername());
        holder.setText(R.id.tv_time, c.getCreate_time());
        // The like count is written into the like box's own text.
        holder.setText(R.id.cb_num, c.getLike_num());
        RatingBar ratingBar = (RatingBar) holder.findChild(R.id.bar_comment);
        float rating = Float.valueOf(c.getScore());
        // The score is halved for the star bar; for example, a score of 8 shows 4.0 stars.
        float gradeRating = rating * 0.5f;
        ratingBar.setRating(gradeRating);
        // An is_anonymity of "1" shows a fixed image instead of loading the user's avatar.
        if (c.getIs_anonymity().equals("1")) {
            holder.setImageResource(R.id.iv_comment, R.mipmap.ic_teacher);
        } else {
            String areaDomain = AppConstants.areaDomain;
            // The avatar is a path relative to areaDomain.
            String url = areaDomain + c.getAvatar();
            holder.setImageUrl(R.id.iv_comment, url);
        }
        holder.setText(R.id.tv_comment_content, c.getContent());
        moreTextView = (TextView) holder.findChild(R.id.tv_more);
        contentTextView = (TextView) holder.findChild(R.id.tv_comment_content);
        itemLikeBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (checkListener != null) {
                    // Records the row, so the like handlers know which model to update when the
                    // reply arrives.
                    selectedPosition = position;
                    Log.d(TAG, "cb_num.pos===" + selectedPosition);
                    // position is captured when the row is bound.
                    checkListener.onItemClick(v, position, itemLikeBox.isChecked());
                }
            }
        });

        moreTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (checkListener != null) checkListener.onItemClick(v, position, false);
            }
        });
    }

    /**
     * Sends an unlike for commentId, which the listener sets just before calling this. Offline,
     * the box is set back to checked, because the tap had already unchecked it.
     */
    private void cancelLike() {
        token = SharedPreferenceHelper.getInstance().getString("token_key_value", "");
        AddLikeComment addLikeComment = new AddLikeComment(commentId);
        cancelLikeRequest = JsonUtils.getInstance().toJson(new BaseBean("LuboCourseComment.cancelLike", token, addLikeComment));
        if (UiHelper.isNetworkAvailable(getContext())) {
            // Unlike requests go through addLikeRecord, and replies are delivered to
            // cancelLikeHandler.
            ApiService.getInstance().addLikeRecord(cancelLikeRequest, cancelLikeHandler);
        } else {
            likeCheckBox.setChecked(true);
            UiHelper.showToast(getContext(), R.string.no_net);
        }
    }

    @SuppressLint("HandlerLeak")
    private Handler cancelLikeHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0: {
                    int code;
                    AddLikeResult obj = (AddLikeResult) msg.obj;
                    code = obj.getErrorCode();
                    // On success, the box and the model at selectedPosition are both set to
                    // unliked with the server's new count, so a later rebind shows the same state.
                    // A nonzero error code only shows a toast and leaves the box as the user left
                    // it.
                    if (code == 0) {
                        Log.d(TAG, "cancleLikeHandler.pos===" + selectedPosition);
                        likeCheckBox.setChecked(false);
                        if (obj.getResult() != null) {
                            likeCheckBox.setText(obj.getResult().getLike_num() + "");
                            commentList.get(selectedPosition).setIs_like(0);
                            commentList.get(selectedPosition).setLike_num(obj.getResult().getLike_num() + "");
                        }
                    } else UiHelper.showToastOnce(getContext(), obj.getErrorMessage());
                }
                break;

                case 1: {
                    String errorMessage = (String) msg.obj;
                    // A failed request restores the liked state that the tap had cleared.
                    likeCheckBox.setChecked(true);
                    UiHelper.showToastOnce(getContext(), errorMessage);
                }
                break;
            }
        }
    };

    /**
     * Same as cancelLike but for liking: it sends the same comment id body under a different
     * method name, and unchecks the box again when offline.
     */
    private void addLike() {
        token = SharedPreferenceHelper.getInstance().getString("token_key_value", "");
        AddLikeComment comment = new AddLikeComment(commentId);
        likeRequest = JsonUtils.getInstance().toJson(new BaseBean("LuboCourseComment.like", token, comment));
        if (UiHelper.isNetworkAvailable(getContext())) {
            ApiService.getInstance().addLike(likeRequest, likeHandler);
        } else {
            likeCheckBox.setChecked(false);
            UiHelper.showToast(getContext(), R.string.no_net);
        }
    }

    @SuppressLint("HandlerLeak")
    private Handler likeHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0: {
                    int code;
                    AddLikeResult obj = (AddLikeResult) msg.obj;
                    code = obj.getErrorCode();
                    // Success sets the model's is_like to 1, so the row stays liked after a
                    // rebind. An empty server message is replaced by "error" in the toast.
                    if (code == 0) {
                        likeCheckBox.setChecked(true);
                        if (obj.getResult() != null) {
                            likeCheckBox.setText(obj.getResult().getLike_num() + "");
                            commentList.get(selectedPosition).setIs_like(1);
                            commentList.get(selectedPosition).setLike_num(obj.getResult().getLike_num() + "");
                        }
                    } else
                        UiHelper.showToastOnce(getContext(), TextUtils.isEmpty(obj.getErrorMessage()) ? "error" : obj.getErrorMessage());
                }
                break;

                case 1: {
                    String errorMessage = (String) msg.obj;
                    // A failed request reverts the box to unliked.
                    likeCheckBox.setChecked(false);
                    UiHelper.showToastOnce(getContext(), errorMessage);
                }
                break;
            }
        }
    };

    @Override
    public void onPause() {
        super.onPause();
        // Drops queued list and like replies that have not been handled yet; cancelLikeHandler's
        // queue is left as it is.
        if (commentsHandler != null) commentsHandler.removeCallbacksAndMessages(null);
        if (likeHandler != null) likeHandler.removeCallbacksAndMessages(null);
    }

    // 下拉刷新
    @Override
    public void onRefresh(RefreshLayout refreshlayout) {
        // Both branches close the header after 1000 ms, re-enable load-more and reload page 1.
        if (pageIndex > totalPage) {
            refreshlayout.finishRefresh(1000);
            refreshlayout.resetNoMoreData();
            reload();
        } else {
            refreshlayout.finishRefresh(1000);
            refreshlayout.resetNoMoreData();
            pageIndex = 1;
            loadingMore = false;//返回列表第一页
            requestComments(1);
        }
    }

    // 上拉加载
    @Override
    public void onLoadmore(RefreshLayout refreshlayout) {
        // The page number advances before the check. With totalPage 3 and pageIndex 3, it becomes
        // 4, no request is sent, and it stays 4 until a refresh resets it.
        pageIndex += 1;
        if (pageIndex > totalPage) {
            loadingMore = false;
            refreshlayout.finishLoadmoreWithNoMoreData();
        } else {
            loadingMore = true;
            requestComments(pageIndex);
            // The footer closes after 1000 ms, whenever the reply arrives.
            refreshlayout.finishLoadmore(1000);
        }
    }


}
