/*
 * Shows the comment list of one notice inside PublicNotifyDetailActivity and handles liking,
 * unliking and posting comments. setNoticeId must be called before onActivityCreated, which builds
 * the list and requests comments for that id. All results arrive through messageHandler by
 * msg.what: 106/107 for the list reply, 101 for a like or unlike request, 109/110 for its outcome,
 * 128 for comment text to send, and 117/118 for the send outcome. Like and send requests show the
 * host activity's loading dialog, their replies hide it, and successful changes trigger a fresh
 * loadComments.
 */
package com.elnorio.mengmutong.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.elnorio.mengmutong.R;
import com.elnorio.mengmutong.activity.PublicNotifyDetailActivity;
import com.elnorio.mengmutong.adapter.NoticesNewCommentAdapter;
import com.elnorio.mengmutong.bean.NewCommentInfo;
import com.elnorio.mengmutong.bean.NewCommentResult;
import com.elnorio.mengmutong.bean.ResponseInfo;
import com.elnorio.mengmutong.util.UiHelper;
import com.elnorio.mengmutong.listener.TouchMarker;
import com.elnorio.mengmutong.net.ApiService;
import com.elnorio.mengmutong.widgets.CommentDialog;

import java.util.ArrayList;
import java.util.List;

public class NewCommentFragment extends Fragment {

    private View rootView;
    private RecyclerView recyclerView;
    private NoticesNewCommentAdapter adapter;

    private RelativeLayout emptyView;
    private CommentDialog commentDialog;

    private PublicNotifyDetailActivity activity;
    /**
     * Stays 0 until setNoticeId is called; every list and send request uses it.
     */
    private int noticeId;
    private String replyTargetName;

    /**
     * Shared with the adapter, so it is cleared and refilled in place rather than replaced.
     */
    private List<NewCommentInfo> comments = new ArrayList<>();

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast throws ClassCastException if the fragment is attached to any other activity.
        activity = (PublicNotifyDetailActivity) context;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Keeps the first inflated layout and returns it again when the view is recreated.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_new_comment, container, false);
        }
        return rootView;
    }

    public void setNoticeId(int noticeId) {
        this.noticeId = noticeId;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initRecyclerView();
        loadComments();
    }

    private void showEmpty() {
        // Switches only by alpha; both views stay in the layout.
        emptyView.setAlpha(1);
        recyclerView.setAlpha(0);
    }

    private void hideEmpty() {
        emptyView.setAlpha(0);
        recyclerView.setAlpha(1);
    }

    public void loadComments() {
        ApiService.getInstance().getNoticeCommentList(messageHandler, noticeId);
    }

    public void showNewCommentDialog() {
        showCommentDialog(1);
    }

    public void initRecyclerView() {
        emptyView = (RelativeLayout) rootView.findViewById(R.id.empty_view);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.new_comment_recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        adapter = new NoticesNewCommentAdapter(getActivity(), commentListener, comments, messageHandler);
        recyclerView.setAdapter(adapter);
        // The empty view stays up until a non-empty list arrives.
        showEmpty();
    }

    private TouchMarker commentListener = new TouchMarker() {

    };

    private void showCommentDialog(int type) {
        // A new dialog is created after every dismissCommentDialog, since that method nulls the
        // field.
        if (commentDialog == null) {
            commentDialog = new CommentDialog(getActivity(), messageHandler);
        }
        commentDialog.setType(type);
        commentDialog.show();
        // Type 1 is a new comment; any other type is a reply whose hint uses replyTargetName, with
        // null shown as an empty name.
        if (type == 1) {
            commentDialog.setHint("评论一下吧!");
        } else {
            if (replyTargetName == null) {
                replyTargetName = "";
            }
            commentDialog.setHint("回复" + replyTargetName);
        }
    }

    public void dismissCommentDialog() {
        if (commentDialog != null) {
            commentDialog.dismiss();
            commentDialog = null;
        }
    }

    @SuppressLint("HandlerLeak")
    private Handler messageHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Every message, whatever its code, closes the comment dialog first, including the 128
            // that carries the dialog's own text.
            dismissCommentDialog();
            if (msg.what == 101) {
                // Expected as {position in comments, operation}, where 1 means like and 2 means
                // unlike; for example {3, 2} unlikes the fourth comment.
                int[] data = (int[]) msg.obj;
                if (data == null || data.length < 2) {
                    UiHelper.showToastOnce(getActivity(), "操作失败");
                    return;
                }
                int oper = data[1];
                NewCommentInfo info = comments.get(data[0]);
                if (info == null) {
                    UiHelper.showToastOnce(getActivity(), "操作失败");
                    return;
                }
                int commentId = info.getComment_id();

                if (activity != null) {
                    activity.showLoadDialog("请稍后...");
                }
                // The handler itself is passed, so the outcome comes back to this same
                // handleMessage.
                if (oper == 1) {
                    // 点赞
                    ApiService.getInstance().assistComment(this, commentId);
                } else if (oper == 2) {
                    // 取消点赞
                    ApiService.getInstance().cancelAssist(this, commentId);
                }
            } else if (msg.what == 106) {
                NewCommentResult result = (NewCommentResult) msg.obj;
                // Only a non-empty list replaces comments; an empty or failed reply shows the
                // empty view and leaves the old items in the list.
                if (result != null && result.getErrorCode() == 0) {
                    List<NewCommentInfo> infos = result.getResult();
                    if (infos != null && infos.size() > 0) {
                        comments.clear();
                        comments.addAll(infos);
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                        hideEmpty();
                    } else {
                        showEmpty();
                    }
                } else {
                    showEmpty();
                }
            } else if (msg.what == 107) {
                showEmpty();
            } else if (msg.what == 109) {
                final ResponseInfo info = (ResponseInfo) msg.obj;
                if (activity != null) {
                    activity.dismissLoadDialog();
                }
                // A failed reply only closes the loading dialog; a successful one reloads the
                // list.
                if (info != null && info.getErrorCode() == 0) {
                    // 加载
                    loadComments();
                }
            } else if (msg.what == 110) {
                String error = (String) msg.obj;
                if (activity != null) {
                    activity.dismissLoadDialog();
                }
                if (!TextUtils.isEmpty(error)) {
                    UiHelper.showToastOnce(getActivity(), error);
                }
                // The list is reloaded even after an error.
                loadComments();
            } else if (msg.what == 117) {
                ResponseInfo responseInfo = (ResponseInfo) msg.obj;
                if (activity != null) {
                    activity.dismissLoadDialog();
                }
                if (responseInfo != null) {
                    if (responseInfo.getErrorCode() == 0) {
                        UiHelper.showToastOnce(getActivity(), "评论成功");
                        // 加载
                        loadComments();
                    } else {
                        UiHelper.showToastOnce(getActivity(), "评论失败");
                    }
                }
            } else if (msg.what == 118) {
                if (activity != null) {
                    activity.dismissLoadDialog();
                }
                String error = (String) msg.obj;
                if (!TextUtils.isEmpty(error)) {
                    UiHelper.showToastOnce(getActivity(), error);
                }
            } else if (msg.what == 128) {
                // 发送评论
                if (activity != null) {
                    activity.showLoadDialog("评论中...");
                }
                String text = (String) msg.obj;
                ApiService.getInstance().sendNoticeComment(messageHandler, noticeId, text);
            }
        }
    };

}
