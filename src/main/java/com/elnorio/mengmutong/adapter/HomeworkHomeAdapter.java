/*
 * Binds a list of HomeworkInfo entries to RecyclerView rows, one row per element.
 * onCreateViewHolder inflates a row and builds a holder that looks up its child views once and
 * reports row clicks, with the position, to the ItemClickListener given to the constructor.
 * onBindViewHolder fills that holder from the entry at the position: a subject badge colored by
 * setSubjectColor, student name, submit status, content, display time, and the first attachment
 * image loaded through Glide. Holders are reused for other positions, so most fields are written
 * on both sides of their empty check so a row does not keep the previous entry's text or
 * visibility.
 */
package com.elnorio.mengmutong.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.elnorio.mengmutong.R;
import com.elnorio.mengmutong.bean.HomeworkInfo;
import com.elnorio.mengmutong.listener.ItemClickListener;
import com.elnorio.mengmutong.widgets.TextViewBorder;

import java.util.List;

public class HomeworkHomeAdapter extends RecyclerView.Adapter<HomeworkHomeAdapter.HomeworkHomeViewHolder> {
    /**
     * Shared with every holder; it may be null, and the holder checks for that before calling it.
     */
    private ItemClickListener listener;
    private Context context;
    private LayoutInflater inflater;
    //布局文件中显示的作业简介
    private List<HomeworkInfo> items;
    /**
     * Built once in the constructor and reused for every attachment load, so all thumbnails are
     * center-cropped the same way.
     */
    private RequestOptions requestOptions;

    public HomeworkHomeAdapter(Context context, List<HomeworkInfo> items, ItemClickListener listener){
        this.context = context;
        this.items = items;
        this.listener = listener;
        // Created once from the context instead of once per row.
        inflater = LayoutInflater.from(context);
        requestOptions = new RequestOptions().centerCrop();
    }

    @Override
    public HomeworkHomeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Passing the parent with attachToRoot false lets the row's layout params resolve against
        // the RecyclerView while leaving the attaching to the RecyclerView itself.
        View view = inflater.inflate(R.layout.item_homework_home, parent, false);
        return new HomeworkHomeViewHolder(view, listener);
    }

    @Override
    public void onBindViewHolder(HomeworkHomeViewHolder holder, int position) {
        // A null entry is skipped entirely, so that row keeps whatever the holder showed for its
        // last bound position.
        HomeworkInfo item = items.get(position);
        if (item != null){
            /***作业科目***/
            String shortSubject = item.getSubject_short_name();
            // A null or empty short name hides the badge with GONE, so it also takes no space in
            // the row.
            if (!TextUtils.isEmpty(shortSubject)){
                //设置作业科目边框和字体颜色
                setSubjectColor(holder.shortSubjectText,item.getSubject());
                // The color is applied before the text, so the badge never shows new text in an
                // old subject's color.
                holder.shortSubjectText.setText(shortSubject);
                holder.shortSubjectText.setVisibility(View.VISIBLE);
            }else {
                holder.shortSubjectText.setVisibility(View.GONE);
            }

            /***作业学生名称***/
            String studentName = item.getStudent_real_name();
            // An empty name is written as "" so a reused row does not show the previous student.
            if (!TextUtils.isEmpty(studentName)){
                holder.studentNameText.setText(studentName);
            }else {
                holder.studentNameText.setText("");
            }

            /****作业完成状态****/
            if (item.getStatus() == 1){
                // Only status 1 gets the submitted label and its color; every other value,
                // including 0 or an unknown code, shows the not-submitted label in red.
                holder.statusText.setTextColor(Color.parseColor("#50CC30"));
                holder.statusText.setText("已提交");
            }else {
                holder.statusText.setTextColor(Color.parseColor("#FF0000"));
                holder.statusText.setText("未提交");
            }

            /****作业内容****/
            String content = item.getContent();
            // Cleared to "" on empty for the same reason as the student name.
            if (!TextUtils.isEmpty(content)){
                holder.contentText.setText(content);
            }else {
                holder.contentText.setText("");
            }

            /****作业时间****/
            String time = item.getDisplay_time_text();
            if (!TextUtils.isEmpty(time)){
                holder.timeText.setText(time);
                // 时间颜色标记为1时显示红色
                if (item.getDisplay_time_color() == 1){
                    // display_time_color 1 selects red; any other value selects grayDark.
                    holder.timeText.setTextColor(context.getResources().getColor(R.color.red));
                }else {
                    holder.timeText.setTextColor(context.getResources().getColor(R.color.grayDark));
                }
            }else {
                // Only the text is cleared here; the color keeps its previous value, which has
                // nothing to show while the text is empty.
                holder.timeText.setText("");
            }

            //显示第一张附件图片
            List<String> attach = item.getAttach();
            // Only the first URL is used; a null or empty list hides the image view with GONE.
            if (attach != null && attach.size() > 0){
                holder.avatarImage.setVisibility(View.VISIBLE);
                // Loading into a view that Glide is already loading for replaces the earlier
                // request, so a reused row ends up with this entry's image.
                Glide.with(context)
                        .load(attach.get(0))
                        .apply(requestOptions)
                        .into(holder.avatarImage);
            }else {
                holder.avatarImage.setVisibility(View.GONE);
            }
        }

    }

    /**
     * Maps a subject code to a color resource and applies it to both the badge border and its
     * text. Codes 11 to 27, 40 to 43, 49 and 60 to 62 each have their own color, e.g. s = 13
     * selects subject_color_13; any other code, e.g. 28 or 0, keeps black.
     */
    private void setSubjectColor(TextViewBorder shortSubjectText, int s) {
        // Black is assigned first so the default branch needs no code of its own.
        int add =context.getResources().getColor(R.color.black);
        switch (s) {
            case 11:
                add = context.getResources().getColor(R.color.subject_color_11);
                break;
            case 12:
                add = context.getResources().getColor(R.color.subject_color_12);
                break;
            case 13:
                add = context.getResources().getColor(R.color.subject_color_13);
                break;
            case 14:
                add = context.getResources().getColor(R.color.subject_color_14);
                break;
            case 15:
                add = context.getResources().getColor(R.color.subject_color_15);
                break;
            case 16:
                add = context.getResources().getColor(R.color.subject_color_16);
                break;
            case 17:
                add = context.getResources().getColor(R.color.subject_color_17);
                break;
            case 18:
                add = context.getResources().getColor(R.color.subject_color_18);
                break;
            case 19:
                add = context.getResources().getColor(R.color.subject_color_19);
                break;
            case 20:
                add = context.getResources().getColor(R.color.subject_color_20);
                break;
            case 21:
                add = context.getResources().getColor(R.color.subject_color_21);
                break;
            case 22:
                add = context.getResources().getColor(R.color.subject_color_22);
                break;
            case 23:
                add = context.getResources().getColor(R.color.subject_color_23);
                break;
            case 24:
                add = context.getResources().getColor(R.color.subject_color_24);
                break;
            case 25:
                add = context.getResources().getColor(R.color.subject_color_25);
                break;
            case 26:
                add = context.getResources().getColor(R.color.subject_color_26);
                break;
            case 27:
                add = context.getResources().getColor(R.color.subject_color_27);
                break;
            case 40:
                add = context.getResources().getColor(R.color.subject_color_40);
                break;
            case 41:
                add = context.getResources().getColor(R.color.subject_color_41);
                break;
            case 42:
                add = context.getResources().getColor(R.color.subject_color_42);
                break;
            case 43:
                add = context.getResources().getColor(R.color.subject_color_43);
                break;
            case 49:
                add = context.getResources().getColor(R.color.subject_color_49);
                break;
            case 60:
                add = context.getResources().getColor(R.color.subject_color_60);
                break;
            case 61:
                add = context.getResources().getColor(R.color.subject_color_61);
                break;
            case 62:
                add = context.getResources().getColor(R.color.subject_color_62);
                break;
            default:
                break;
        }
        // The same color is used for the border and the text so the badge reads as one unit.
        shortSubjectText.setBorderColor(add);
        shortSubjectText.setTextColor(add);
    }

    @Override
    public int getItemCount() {
        // A null list gives zero rows instead of a NullPointerException.
        return items == null ? 0 : items.size();
    }

    /**
     * Holds the looked-up child views of one row plus the click listener, so binding does no view
     * lookups.
     */
    class HomeworkHomeViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
        private ItemClickListener listener;
        private TextViewBorder shortSubjectText;
        private TextView studentNameText;
        private TextView statusText;
        private TextView contentText;
        private TextView timeText;
        private ImageView avatarImage;

        public HomeworkHomeViewHolder(View itemView, ItemClickListener listener) {
            super(itemView);
            this.listener = listener;
            avatarImage = (ImageView) itemView.findViewById(R.id.item_homework_iv);
            studentNameText = (TextView) itemView.findViewById(R.id.item_homework_student_name_tv);
            statusText = (TextView) itemView.findViewById(R.id.item_homework_status_tv);
            contentText = (TextView) itemView.findViewById(R.id.item_homework_content_tv);
            timeText = (TextView) itemView.findViewById(R.id.item_homework_time_tv);
            shortSubjectText = (TextViewBorder) itemView.findViewById(R.id.item_homework_short_subject_tv);
            // The whole row is the click target, not any single child view.
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            if (listener != null){
                // The position is read at click time, so it reflects the row's place when tapped
                // rather than when it was bound.
                listener.onItemClick(view, getPosition());
            }
        }
    }
}
