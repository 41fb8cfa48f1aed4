/*
 * Provides the comment form on the lesson details page: text input, rating bar and anonymity
 * checkbox from CommentViewHolder, plus a submit button. updateSubmitState runs again after every
 * text edit and rating change, and enables the button only when the trimmed text is non-empty and
 * the rating progress is non-zero. On submit, a CommentAddRequestBean is built with the chapterId
 * the host set, wrapped as "LuboCourseComment.add" with the stored token, and posted to the area
 * domain. resultHandler resets the form on success and notifies the optional success listener.
 */
package com.elnorio.mengmutong.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RatingBar;

import com.elnorio.mengmutong.R;
import com.elnorio.mengmutong.activity.GuidanceDetailsActivity;
import com.elnorio.mengmutong.listener.CommentSuccessListener;
import com.elnorio.mengmutong.bean.BaseBean;
import com.elnorio.mengmutong.bean.BeanResult;
import com.elnorio.mengmutong.bean.CommentAddRequestBean;
import com.elnorio.mengmutong.bean.LessonBean;
import com.elnorio.mengmutong.ui.CommentViewHolder;
import com.elnorio.mengmutong.util.AppConstants;
import com.elnorio.mengmutong.util.JsonUtils;
import com.elnorio.mengmutong.util.SharedPreferenceHelper;
import com.elnorio.mengmutong.util.UiHelper;
import com.elnorio.mengmutong.net.ApiService;

import java.util.ArrayList;
import java.util.List;

/**
 * 教学详情页-评论
 */
public class GuidanceScanedFragment extends Fragment implements
        TextWatcher, View.OnClickListener{
    private String TAG = "GuidanceScanedFragment";

    private String userToken;
    private View rootView;
    private List<LessonBean> lessons = new ArrayList<LessonBean>();
    private CommentViewHolder commentViews;
    private Button submitButton;
    private EditText contentInput;
    /**
     * Holds the JSON of the last comment submitted.
     */
    private String requestBody;
    /**
     * Stays 0 until the host calls setChapterId, and it is sent unchanged with each comment.
     */
    private int chapterId;
    private CommentSuccessListener successListener;

    /**
     * Optional; when it is null, a successful post only resets the form and shows a toast.
     */
    public void setSuccessListener(CommentSuccessListener successListener) {
        this.successListener = successListener;
    }

    public void setChapterId(int chapterId) {
        this.chapterId = chapterId;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        if (isVisibleToUser && getActivity() instanceof GuidanceDetailsActivity){
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // Inflated once and reused, so the form keeps its views when the fragment's view is
        // recreated.
        if (rootView == null){
            rootView = inflater.inflate(R.layout.frg_comment_add, container, false);
        }
        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs after onCreateView has set rootView, which CommentViewHolder looks up its views
        // from.
        initViews();
    }

    private void initViews() {
        commentViews = new CommentViewHolder(rootView);
        submitButton = commentViews.getSubmitButton();
        contentInput = commentViews.getContentInput();
        submitButton.setOnClickListener(this);
        contentInput.addTextChangedListener(this);
        // Sets the starting state; with empty text the button begins disabled at 0.4 alpha.
        updateSubmitState(contentInput.getText().toString().trim(), commentViews.getRatingBar().getNumStars());
        commentViews.getRatingBar().setOnRatingBarChangeListener(ratingChangeListener);
    }

    private RatingBar.OnRatingBarChangeListener ratingChangeListener = new RatingBar.OnRatingBarChangeListener() {
        @Override
        public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
            // The callback's own arguments are ignored; the current text and the bar are read
            // again.
            updateSubmitState(contentInput.getText().toString().trim(), commentViews.getRatingBar().getNumStars());
        }
    };

    private void updateSubmitState(String content, int starNums) {
        // starNums is the bar's configured star count, so whether a rating was chosen depends on
        // getProgress being 0.
        if (TextUtils.isEmpty(content) || starNums==0||commentViews.getRatingBar().getProgress() ==0){
            submitButton.setEnabled(false);
            submitButton.setAlpha(0.4f);
        } else {
            submitButton.setEnabled(true);
            submitButton.setAlpha(1f);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Pending results are dropped once the fragment stops, so a late response neither touches
        // the form nor shows a toast.
        if (resultHandler!=null){
            resultHandler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn_addcomment:
                // Refreshes the button state, then sends the trimmed text and the checkbox state.
                updateSubmitState(contentInput.getText().toString().trim(), commentViews.getRatingBar().getNumStars());
                submitComment(contentInput.getText().toString().trim(), commentViews.getAnonymityCheckBox().isChecked());
                break;
            default:
                break;
        }
    }

    private void submitComment(String content, boolean isAnonymity) {
        // Read again on every submit; an empty string is used when no token is stored.
        userToken = SharedPreferenceHelper.getInstance().getString("token_key_value", "");
        CommentAddRequestBean params = new CommentAddRequestBean();
        Log.d(TAG,"chapterid==="+chapterId);
        params.setChapterid(chapterId);
        params.setContent(content);
        // The score is the bar's integer progress rather than its float rating.
        params.setScore(commentViews.getRatingBar().getProgress());
        // Sent as 1 for an anonymous comment and 0 otherwise.
        params.setIs_anonymity(isAnonymity? 1:0);
        BaseBean request = new BaseBean("LuboCourseComment.add", userToken, params);
        requestBody = JsonUtils.getInstance().toJson(request);
        if (UiHelper.isNetworkAvailable(getActivity())){
            // The area domain and a fixed path form the URL, and the response comes back on
            // resultHandler.
            ApiService.getInstance().postJsonToUrl(AppConstants.areaDomain + "/service/mengmu/api/json/", requestBody, resultHandler);
        } else {
            // With no network, nothing is sent and the form stays as entered.
            UiHelper.showToast(getContext(), R.string.no_net);
        }
    }

    /**
     * Expects what 0 with a BeanResult and what 1 with an error string.
     */
    private Handler resultHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case 0:
                    BeanResult result = (BeanResult)msg.obj;
                    // Only errorCode 0 counts as success; otherwise the server's message is shown
                    // and the form keeps its input.
                    if (result.getErrorCode() == 0){
                        // The form is cleared before the listener runs, so the host sees a reset
                        // form.
                        resetForm();
                        UiHelper.showToastOnce(getContext(), getString(R.string.comment_success));
                        if (successListener!=null){
                            successListener.onCommentSuccess();
                        }
                    } else {
                        UiHelper.showToastOnce(getContext(), result.getErrorMessage());
                    }
                    break;
                case 1:
                    String errorInfo = (String)msg.obj;
                    UiHelper.showToastOnce(getContext(), errorInfo);
                    break;
                default:
                    break;
            }
        }
    };

    private void resetForm() {
        contentInput.setText("");
        // After a reset, the rating returns to 5 and the emptied text disables the button again
        // through afterTextChanged.
        commentViews.getRatingBar().setRating(5f);
        commentViews.getAnonymityCheckBox().setChecked(false);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // Every edit re-evaluates the button using the trimmed text.
        updateSubmitState(s.toString().trim(), commentViews.getRatingBar().getNumStars());
    }
}
