/*
 * Feeds a RecyclerView that shows one header row followed by one row per StuHomeworkInfo, where
 * adapter position p > 0 maps to homeworkList index p - 1. Rows only render data: each user action
 * on a row (like toggle, comment, comment tap, video, audio, delete) is packed into a Message and
 * sent to the Handler passed in, while whole-row taps go to the ItemClickListener. The header
 * holder is kept in a field so bindHeader can fill it later, which only has an effect once
 * RecyclerView has created that holder. Audio state is shared through playingPosition and each
 * item's playAudio flag: an audio tap records the index, and setPlayingState later updates that
 * item and rebinds so the play animation follows the flag.
 */
package com.elnorio.mengmutong.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.elnorio.mengmutong.R;
import com.elnorio.mengmutong.activity.HomeworkDetailActivity;
import com.elnorio.mengmutong.listener.ItemClickListener;
import com.elnorio.mengmutong.bean.HomeworkDetailInfo;
import com.elnorio.mengmutong.bean.StuHomeworkInfo;
import com.elnorio.mengmutong.bean.StudentCommentInfo;
import com.elnorio.mengmutong.widgets.CircleImageView;
import com.elnorio.mengmutong.widgets.CustomGridView;
import com.elnorio.mengmutong.widgets.CustomListView;
import com.elnorio.mengmutong.widgets.TextViewBorder;

import java.util.List;

public class HomeworkGroupAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private List<StuHomeworkInfo> homeworkList;
    private Context context;
    private LayoutInflater inflater;
    /**
     * Receives every action Message built here and also runs the delayed Runnable that re-enables
     * the audio button; that Runnable touches views, so the Handler needs the main looper.
     */
    private Handler handler;
    private ItemClickListener listener;
    /**
     * centerOptions is used for video thumbnails and header attachments; errorOptions adds
     * user_default as the fallback for avatars that fail to load.
     */
    private RequestOptions centerOptions;
    private RequestOptions errorOptions;
    /**
     * Last header holder made by onCreateViewHolder; bindHeader writes into it and does nothing
     * while it is null.
     */
    private HeaderHolder headerHolder;
    //正在播放音频的位置
    private int playingPosition;
    /**
     * Passed on unchanged to each StudentPictureAdapter.
     */
    private int sourceType;

    /**
     * The list is held by reference, so the caller's later changes appear after a notify call;
     * context must be a HomeworkDetailActivity because the audio animation helpers cast it to one.
     */
    public HomeworkGroupAdapter(Context context, List<StuHomeworkInfo> homeworkList, Handler handler, int sourceType) {
        this.context = context;
        this.homeworkList = homeworkList;
        this.handler = handler;
        this.sourceType = sourceType;
        inflater = LayoutInflater.from(this.context);
        centerOptions = new RequestOptions().centerInside();
        errorOptions = new RequestOptions().centerInside().error(R.drawable.user_default);
    }

    public void setListener(ItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * Type 2 is the header and type 1 a homework row; position 0 is always the header, and with a
     * null or empty list it is the only row.
     */
    @Override
    public int getItemViewType(int position) {
        int homeworkListSize = (homeworkList == null ? 0 : homeworkList.size());
        int headerType = 2;
        int contentType = 1;
        if (homeworkListSize > 0) {
            if (position > 0) return contentType;
            else return headerType;
        } else {
            return headerType;
        }
    }

    /**
     * One extra slot for the header, so a null list still gives 1 and 3 homeworks give 4 rows.
     */
    @Override
    public int getItemCount() {
        int size = (homeworkList == null ? 0 : homeworkList.size()) + 1;
        return size;
    }

    /**
     * Type 2 yields a HeaderHolder that is also stored in headerHolder; any other type yields an
     * ItemHolder.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder vh = null;
        if (viewType == 2) {
            //表头显示
            View headerView = inflater.inflate(R.layout.item_homework_detail_header, parent, false);
            headerHolder = new HeaderHolder(headerView, listener);
            vh = headerHolder;
        } else {
            View itemView = inflater.inflate(R.layout.item_homework_group_detail, parent, false);
            vh = new ItemHolder(itemView, listener);
        }
        return vh;
    }

    /**
     * The header at position 0 is not bound here; its content comes from bindHeader. For p > 0 the
     * row shows homeworkList[p - 1], and each view's visibility is set in both branches because
     * holders are recycled.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder vh, int position) {
        if (position > 0) {
            // The last row gets a 50 px bottom margin and the others restore the margin the layout
            // had when inflated; with 3 homeworks, position 3 equals size 3 and gets 50.
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) ((ItemHolder) vh).parentLayout.getLayoutParams();
            params.bottomMargin = (position == homeworkList.size()) ? 50 : ((ItemHolder) vh).baseBottomMargin;
            ((ItemHolder) vh).parentLayout.setLayoutParams(params);
            StuHomeworkInfo homeworkInfo = homeworkList.get(position - 1);
            if (homeworkInfo != null) {
                // headPic is reused as scratch for the name, content, time and like strings; null
                // values are shown as empty text.
                String headPic;

                headPic = homeworkInfo.getStudent_real_name();
                ((ItemHolder) vh).usernameTv.setText((headPic==null?"":headPic));
                headPic = homeworkInfo.getContent();
                ((ItemHolder) vh).contentTv.setText((headPic==null?"":headPic));
                headPic = homeworkInfo.getSubmit_time();
                ((ItemHolder) vh).timeTv.setText((headPic==null?"":headPic));
                // Set true when likes, a score or comments are shown; it then decides whether
                // commentModeLayout is visible.
                boolean isDisplay = false;//表明点赞和评论数量是否已经显示

                // Only getIs_self() == 1 shows the myself tag and the delete icon; any other value
                // hides both.
                if(homeworkInfo.getIs_self()==1){
                    ((ItemHolder) vh).myselfTv.setVisibility(View.VISIBLE);
                    ((ItemHolder) vh).deleteIcon.setVisibility(View.VISIBLE);
                }else{
                    ((ItemHolder) vh).myselfTv.setVisibility(View.GONE);
                    ((ItemHolder) vh).deleteIcon.setVisibility(View.GONE);
                }

                // A non-empty like string is shown as is in lovesTv; an empty or null one hides
                // the likes area.
                headPic = homeworkInfo.getLike();
                if (!TextUtils.isEmpty(headPic)) {
                    ((ItemHolder) vh).likesLayout.setVisibility(View.VISIBLE);
                    ((ItemHolder) vh).lovesTv.setText(headPic);
                    isDisplay = true;
                } else {
                    ((ItemHolder) vh).likesLayout.setVisibility(View.GONE);
                }

                // Only the value 1 checks the box.
                if (homeworkInfo.getIs_like() == 1) {
                    ((ItemHolder) vh).loveCheck.setChecked(true);
                } else {
                    ((ItemHolder) vh).loveCheck.setChecked(false);
                }

                // Scores above 5 are capped, so 7 draws 5 flowers; 0 or a negative score hides the
                // score area.
                int score = homeworkInfo.getScore();
                if (score > 0) {
                    ((ItemHolder) vh).evaluateLayout.setVisibility(View.VISIBLE);
                    score = score > 5 ? 5 : score;
                    setFlowerScore((ItemHolder) vh, score);
                    isDisplay = true;
                }else{
                    ((ItemHolder) vh).evaluateLayout.setVisibility(View.GONE);
                }

                String headImageUrl = homeworkInfo.getStudent_header_pic();
                ((ItemHolder) vh).avatar.setImageResource(R.drawable.user_default);
                if (!TextUtils.isEmpty(headImageUrl)) {
                    Glide.with(context).load(headImageUrl).apply(errorOptions).into(((ItemHolder) vh).avatar);
                }

                //图片信息
                final List<String> attachs = homeworkInfo.getAttach();
                // A new StudentPictureAdapter is created on every bind.
                if (attachs != null && attachs.size() > 0) {
                    ((ItemHolder) vh).pictureGrid.setVisibility(View.VISIBLE);
                    StudentPictureAdapter mediaAdapter = new StudentPictureAdapter(attachs, context, sourceType);
                    ((ItemHolder) vh).pictureGrid.setAdapter(mediaAdapter);
                } else {
                    ((ItemHolder) vh).pictureGrid.setVisibility(View.GONE);
                }

                final String videoUrl = homeworkInfo.getVideo_path();
                // The video path itself is handed to Glide to fill the thumbnail view.
                if (!TextUtils.isEmpty(videoUrl)) {
                    ((ItemHolder) vh).videoLayout.setVisibility(View.VISIBLE);
                    Glide.with(context).load(videoUrl).apply(centerOptions).into(((ItemHolder) vh).videoThumb);
                } else {
                    ((ItemHolder) vh).videoLayout.setVisibility(View.GONE);
                }

                final String audioUrl = homeworkInfo.getAudio_path();
                if (!TextUtils.isEmpty(audioUrl)) {
                    ((ItemHolder) vh).audioLayout.setVisibility(View.VISIBLE);
                    // getAudio_size is shown as a plain number with no formatting.
                    long timeLong = homeworkInfo.getAudio_size();
                    ((ItemHolder) vh).audioTimeTv.setText(String.valueOf(timeLong));
                } else {
                    ((ItemHolder) vh).audioLayout.setVisibility(View.GONE);
                }

                //评论部分
                final List<StudentCommentInfo> comments = homeworkInfo.getComment();
                // A new StudentCommentAdapter and item listener are set on every bind.
                if (comments != null && comments.size() > 0) {
                    ((ItemHolder) vh).commentList.setVisibility(View.VISIBLE);
                    StudentCommentAdapter adapter = new StudentCommentAdapter(comments, context);
                    ((ItemHolder) vh).commentList.setAdapter(adapter);
                    ((ItemHolder) vh).commentList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int i, long l) {
                            // Comment-row taps send action 1 with that comment's uid and
                            // zuoye_student_id; position - 1 turns the adapter position into the
                            // homework index, and i is the comment index.
                            sendCommentAction(1, comments.get(i).getUcenter_uid(), comments.get(i).getZuoye_student_id(), position - 1, i);
                        }
                    });
                    isDisplay = true;
                }else {
                    ((ItemHolder) vh).commentList.setVisibility(View.GONE);
                }

                // The comment area stays visible if any of likes, score or comments is shown.
                if (isDisplay) {
                    ((ItemHolder) vh).commentModeLayout.setVisibility(View.VISIBLE);
                } else {
                    ((ItemHolder) vh).commentModeLayout.setVisibility(View.GONE);
                }
                ((ItemHolder) vh).commentIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Action 0 targets the homework itself: the student's uid, the homework
                        // id, and a comment index fixed at 0.
                        sendCommentAction(0, homeworkInfo.getStudent_ucenter_uid(), homeworkInfo.getId(), position - 1, 0);
                    }
                });
                ((ItemHolder) vh).loveCheck.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The CheckBox has already flipped when onClick runs, so isChecked is the
                        // new state; loveData is {homework index, 1 if now checked, 2 if now
                        // unchecked}, sent as what 101.
                        Message msg = Message.obtain();
                        msg.what = 101;
                        int[] loveData = new int[2];
                        loveData[0] = position - 1;
                        if (((ItemHolder) vh).loveCheck.isChecked()) {
                            loveData[1] = 1;
                        } else {
                            loveData[1] = 2;
                        }
                        msg.obj = loveData;
                        handler.sendMessage(msg);
                    }
                });
                ((ItemHolder) vh).videoLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Sends what 152 with the video URL captured at bind time.
                        Message msg = Message.obtain();
                        msg.what = 152;
                        msg.obj = videoUrl;
                        handler.sendMessage(msg);
                    }
                });
                ((ItemHolder) vh).audioLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Message msg = Message.obtain();
                        // what is 154 when this item is already flagged as playing and 153
                        // otherwise; the previous item's flag is cleared and playingPosition moved
                        // to this index before sending, so setPlayingState later updates this
                        // item.
                        boolean playAudioStatus = homeworkInfo.isPlayAudio();
                        if (playAudioStatus) {
                            msg.what = 154;
                        } else {
                            msg.what = 153;
                        }
                        homeworkList.get(playingPosition).setPlayAudio(false);
                        msg.obj = audioUrl;
                        playingPosition = position - 1;
                        handler.sendMessage(msg);

                        ((ItemHolder) vh).audioLayout.setEnabled(false);
                        ((ItemHolder) vh).audioLayout.setAlpha(0.5f);
                        // The audio button stays dimmed and disabled for 1000 ms, so taps within
                        // that second are ignored.
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                ((ItemHolder) vh).audioLayout.setEnabled(true);
                                ((ItemHolder) vh).audioLayout.setAlpha(1.0f);
                            }
                        }, 1000);
                    }
                });
                ((ItemHolder) vh).deleteIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Sends what 165 with the homework id; the list itself is not changed
                        // here.
                        Message msg = Message.obtain();
                        msg.what = 165;
                        msg.obj = homeworkInfo.getId();
                        handler.sendMessage(msg);
                    }
                });

                // The animation follows the item's playAudio flag, which setPlayingState and the
                // audio tap change before a rebind.
                boolean playAudioStatus = homeworkInfo.isPlayAudio();
                if (playAudioStatus) {
                    showPlayingAnim(((ItemHolder) vh).audioPlayIcon);
                } else {
                    hidePlayingAnim(((ItemHolder) vh).audioPlayIcon);
                }
            }
        }
    }

    /**
     * Applies isPlaying to the item at playingPosition and rebinds every row; if that index is no
     * longer inside the list, nothing happens.
     */
    public void setPlayingState(boolean isPlaying) {
        if (playingPosition < homeworkList.size()) {
            homeworkList.get(playingPosition).setPlayAudio(isPlaying);
            notifyDataSetChanged();
        }
    }

    /**
     * Both animation helpers cast context to HomeworkDetailActivity, which throws
     * ClassCastException for any other Context.
     */
    private void showPlayingAnim(ImageView imageView) {
        ((HomeworkDetailActivity) context).startFrameAnimation(imageView);
    }

    private void hidePlayingAnim(ImageView imageView) {
        ((HomeworkDetailActivity) context).stopFrameAnimation(imageView);
    }

    /**
     * Packs int[5] = {action, owner uid, owner id, homework index, comment index} into a what 143
     * message; tapping the third comment of the first homework gives {1, uid, id, 0, 2}.
     */
    private void sendCommentAction(int action, int ownerUcenterUid, int ownerId, int parentPosition, int childPosition) {
        Message msg = Message.obtain();
        msg.what = 143;
        int[] params = new int[5];
        params[0] = action;
        params[1] = ownerUcenterUid;
        params[2] = ownerId;
        params[3] = parentPosition;
        params[4] = childPosition;
        msg.obj = params;
        handler.sendMessage(msg);
    }

    /**
     * Looks up every row view once; baseBottomMargin is read from the inflated layout params so a
     * bind can undo the last-row margin after recycling.
     */
    class ItemHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private ItemClickListener listener;

        private CircleImageView avatar;
        private TextView usernameTv;
        private TextView contentTv;
        private TextView timeTv;
        private CheckBox loveCheck;
        private ImageView commentIcon;
        private TextView lovesTv;//喜欢列表
        private LinearLayout flowerLayout;//此处的小红花同评分
        private CustomListView commentList;
        private RelativeLayout likesLayout;

        private CustomGridView pictureGrid;
        private RelativeLayout videoLayout;
        private ImageView videoThumb;
        private RelativeLayout audioLayout;
        private ImageView audioPlayIcon;
        private TextView audioTimeTv;
        private TextView myselfTv;
        private ImageView deleteIcon;

        private RelativeLayout parentLayout;
        private int baseBottomMargin;
        private RelativeLayout evaluateLayout;
        private RelativeLayout commentModeLayout;


        public ItemHolder(View itemView, ItemClickListener listener) {
            super(itemView);
            this.listener = listener;

            avatar = (CircleImageView) itemView.findViewById(R.id.item_homework_detail_user_iv);
            usernameTv = (TextView) itemView.findViewById(R.id.item_homework_detail_username_tv);
            contentTv = (TextView) itemView.findViewById(R.id.item_homework_detail_user_content_tv);
            timeTv = (TextView) itemView.findViewById(R.id.item_homework_detail_time_tv);
            loveCheck = (CheckBox) itemView.findViewById(R.id.item_homework_detail_love_cb);
            commentIcon = (ImageView) itemView.findViewById(R.id.item_homework_detail_comment_iv);
            lovesTv = (TextView) itemView.findViewById(R.id.item_homework_detail_loves_tv);
            flowerLayout = (LinearLayout) itemView.findViewById(R.id.teacher_flower_num_ll);
            commentList = (CustomListView) itemView.findViewById(R.id.comment_lv);
            likesLayout = (RelativeLayout) itemView.findViewById(R.id.likes_rl);
            commentModeLayout = (RelativeLayout) itemView.findViewById(R.id.comment_mode_rl);

            pictureGrid = (CustomGridView) itemView.findViewById(R.id.picture_gv);
            videoLayout = (RelativeLayout) itemView.findViewById(R.id.video_rl);
            videoThumb = (ImageView) itemView.findViewById(R.id.video_thumb_iv);
            audioLayout = (RelativeLayout) itemView.findViewById(R.id.audio_rl);
            audioPlayIcon = (ImageView) itemView.findViewById(R.id.audio_play_iv);
            audioTimeTv = (TextView) itemView.findViewById(R.id.audio_time_tv);

            myselfTv = (TextView) itemView.findViewById(R.id.item_homework_detail_myself_tv);
            deleteIcon = (ImageView) itemView.findViewById(R.id.item_homework_delete_iv);

            parentLayout = (RelativeLayout) itemView.findViewById(R.id.parent_group);
            // parent_group must be the row's root view, since its params are cast to
            // RecyclerView.LayoutParams.
            baseBottomMargin = ((RecyclerView.LayoutParams) parentLayout.getLayoutParams()).bottomMargin;
            evaluateLayout = (RelativeLayout) itemView.findViewById(R.id.evaluate_rl);

            itemView.setOnClickListener(this);
        }

        /**
         * getPosition() is the adapter position including the header, so homework index i is
         * reported as i + 1.
         */
        @Override
        public void onClick(View view) {
            if (listener != null) {
                listener.onItemClick(view, getPosition());
            }
        }
    }

    /**
     * Holds the header views that bindHeader fills; a tap on the header reports position 0 to the
     * listener.
     */
    class HeaderHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private ItemClickListener listener;
        private TextViewBorder subjectTv;
        private TextView titleTv;
        private TextView timeTv;
        private TextView whoTv;
        private LinearLayout mediaLayout;

        public HeaderHolder(View itemView, ItemClickListener listener) {
            super(itemView);
            this.listener = listener;
            subjectTv = (TextViewBorder) itemView.findViewById(R.id.homework_detail_short_subject_tv);
            titleTv = (TextView) itemView.findViewById(R.id.homework_content_title_tv);
            timeTv = (TextView) itemView.findViewById(R.id.homework_detail_time_tv);
            whoTv = (TextView) itemView.findViewById(R.id.who_homework_tv);
            mediaLayout = (LinearLayout) itemView.findViewById(R.id.homework_media_ll);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            if (listener != null) {
                listener.onItemClick(view, getPosition());
            }
        }
    }

    //显示老师评分的分数
    private void setFlowerScore(ItemHolder vh, int flowerNumber) {
        // Old flowers are removed first so a recycled row does not pile them up; then one
        // icon_flower ImageView with an 8 px left margin is added per point.
        vh.flowerLayout.removeAllViews();
        for (int i = 0; i < flowerNumber; i++) {
            ImageView imageView = new ImageView(context);
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            params.leftMargin = 8;
            params.gravity = Gravity.CENTER_VERTICAL;
            imageView.setLayoutParams(params);
            imageView.setImageResource(R.drawable.icon_flower);
            vh.flowerLayout.addView(imageView);
        }
    }

    //设置表头显示
    public void bindHeader(HomeworkDetailInfo homeworkInfo) {
        // Nothing happens until RecyclerView has created the header holder; a field whose value is
        // empty keeps whatever text it already had.
        if (headerHolder != null) {
            String whoStr;
            String shortSubject;
            String timeStr;
            String title;
            whoStr = homeworkInfo.getStudent_real_name();
            if (!TextUtils.isEmpty(whoStr)) {
                // The fixed suffix 的作业 is appended to the student's name.
                headerHolder.whoTv.setText(whoStr+"的作业");
            }
            shortSubject = homeworkInfo.getSubject_short_name();
            if (TextUtils.isEmpty(shortSubject)) {
                headerHolder.subjectTv.setVisibility(View.GONE);
            } else {
                headerHolder.subjectTv.setVisibility(View.VISIBLE);
                setSubjectColor(headerHolder.subjectTv, homeworkInfo.getSubject());
                headerHolder.subjectTv.setText(shortSubject);
            }
            timeStr = homeworkInfo.getDisplay_time_text();
            if (!TextUtils.isEmpty(timeStr)) {
                headerHolder.timeTv.setText(timeStr);
                // Color flag 1 selects red; any other value selects grayDark.
                if (homeworkInfo.getDisplay_time_color() == 1) {
                    headerHolder.timeTv.setTextColor(context.getResources().getColor(R.color.red));
                } else {
                    headerHolder.timeTv.setTextColor(context.getResources().getColor(R.color.grayDark));
                }
            }
            title = homeworkInfo.getContent();
            if (!TextUtils.isEmpty(title)) {
                headerHolder.titleTv.setText(title);
            }

            List<String> urls = homeworkInfo.getAttach();
            // With no attachments showAttachments is skipped, and mediaLayout keeps whatever it
            // held before.
            if (urls != null && urls.size() > 0) {
                showAttachments(urls);
            }
        }
    }

    /**
     * Rebuilds mediaLayout with one horizontally centered ImageView per URL, each starting with
     * default_unload; an empty URL keeps that placeholder, and the rest are loaded by Glide with
     * centerInside.
     */
    private void showAttachments(List<String> attachments) {
        headerHolder.mediaLayout.removeAllViews();
        for (int i = 0; i < attachments.size(); i++) {
            String attachNew = attachments.get(i);
            ImageView imageView = new ImageView(context);
            imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            imageView.setAdjustViewBounds(true);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            params.bottomMargin = 20;
            params.gravity = Gravity.CENTER_HORIZONTAL;
            imageView.setLayoutParams(params);
            imageView.setImageResource(R.drawable.default_unload);
            if (!TextUtils.isEmpty(attachNew)) {
                Log.e("HomeworkGroupAdapter", "loadPictureUI: " + attachNew);
                Glide.with(context).load(attachNew).apply(centerOptions).into(imageView);
            }
            headerHolder.mediaLayout.addView(imageView);
        }
    }

    /**
     * 设置科目颜色
     */
    private void setSubjectColor(TextViewBorder textView, int sub) {
        // Each listed subject code maps to its own subject_color_ resource and any other code to
        // black; the one color is used for both the border and the text.
        int color = 0;
        switch (sub) {
            case 11:
                color = context.getResources().getColor(R.color.subject_color_11);
                break;
            case 12:
                color = context.getResources().getColor(R.color.subject_color_12);
                break;
            case 13:
                color = context.getResources().getColor(R.color.subject_color_13);
                break;
            case 14:
                color = context.getResources().getColor(R.color.subject_color_14);
                break;
            case 15:
                color = context.getResources().getColor(R.color.subject_color_15);
                break;
            case 16:
                color = context.getResources().getColor(R.color.subject_color_16);
                break;
            case 17:
                color = context.getResources().getColor(R.color.subject_color_17);
                break;
            case 18:
                color = context.getResources().getColor(R.color.subject_color_18);
                break;
            case 19:
                color = context.getResources().getColor(R.color.subject_color_19);
                break;
            case 20:
                color = context.getResources().getColor(R.color.subject_color_20);
                break;
            case 21:
                color = context.getResources().getColor(R.color.subject_color_21);
                break;
            case 22:
                color = context.getResources().getColor(R.color.subject_color_22);
                break;
            case 23:
                color = context.getResources().getColor(R.color.subject_color_23);
                break;
            case 24:
                color = context.getResources().getColor(R.color.subject_color_24);
                break;
            case 25:
                color = context.getResources().getColor(R.color.subject_color_25);
                break;
            case 26:
                color = context.getResources().getColor(R.color.subject_color_26);
                break;
            case 27:
                color = context.getResources().getColor(R.color.subject_color_27);
                break;
            case 40:
                color = context.getResources().getColor(R.color.subject_color_40);
                break;
            case 41:
                color = context.getResources().getColor(R.color.subject_color_41);
                break;
            case 42:
                color = context.getResources().getColor(R.color.subject_color_42);
                break;
            case 43:
                color = context.getResources().getColor(R.color.subject_color_43);
                break;
            case 49:
                color = context.getResources().getColor(R.color.subject_color_49);
                break;
            case 60:
                color = context.getResources().getColor(R.color.subject_color_60);
                break;
            case 61:
                color = context.getResources().getColor(R.color.subject_color_61);
                break;
            case 62:
                color = context.getResources().getColor(R.color.subject_color_62);
                break;
            default:
                color = context.getResources().getColor(R.color.black);
                break;
        }
        textView.setBorderColor(color);
        textView.setTextColor(color);
    }
}
