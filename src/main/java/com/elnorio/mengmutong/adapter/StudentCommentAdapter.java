/*
 * Renders each comment as one styled line: "name:content", or "name 回复 target:content" when the
 * comment is a reply with a named target. ForegroundColorSpans color the author name and the reply
 * target. Their ranges are computed from string lengths while the text is built, so any change to
 * the separators must keep those offsets in step. A null entry leaves the row's previous text in
 * place.
 */
package com.elnorio.mengmutong.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.elnorio.mengmutong.R;
import com.elnorio.mengmutong.bean.StudentCommentInfo;

import java.util.List;

/**
 * 评论的适配器
 */
public class StudentCommentAdapter extends BaseAdapter {

    private Context context;
    private List<StudentCommentInfo> comments;
    private LayoutInflater inflater;

    public StudentCommentAdapter(List<StudentCommentInfo> comments, Context context) {
        this.comments = comments;
        this.context = context;
        inflater = LayoutInflater.from(context);
    }
    @Override
    public int getCount() {
        return comments == null ? 0 : comments.size();
    }

    @Override
    public Object getItem(int position) {
        return comments.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        StudentCommentViewHolder holder;
        if (null == convertView) {
            convertView = inflater.inflate(R.layout.item_student_comment,null, false);
            holder = new StudentCommentViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (StudentCommentViewHolder) convertView.getTag();
        }
        StudentCommentInfo info = comments.get(position);
        if (null != info) {
            int is_reply = info.getIs_reply();
            int nameLength = 0; //用户名的长度
            int replyNameLength = 0; //被回复人姓名的长度
            // Start offset of the reply target's name in the final text. It stays 0 when there is
            // no target, which turns off the second span.
            int startIndex = 0;
            String name = "";
            String real_name = info.getReal_name();
            if (!TextUtils.isEmpty(real_name)) {
                name = real_name;
                nameLength = real_name.length();
            }
            // A reply flag of 1 with an empty target name falls back to the plain "name:" form.
            if (is_reply == 1) {
                String to_real_name = info.getTo_real_name();
                if (!TextUtils.isEmpty(to_real_name)) {
                    name = name + " 回复 " + to_real_name + ":";
                    // Example: with an author of 3 characters and a target of 2, the text begins
                    // "abc 回复 de:", so the target starts at 3 + 4 = 7 and its span covers 7 to 9.
                    startIndex = nameLength + 4; //4=" 回复 "的字数
                    replyNameLength = to_real_name.length();
                } else {
                    name = name + ":";
                }
            } else {
                name = name + ":";
            }
            String content = info.getContent();
            if (!TextUtils.isEmpty(content)) {
                name = name + content;
            }
            // The author span set next covers 0 to nameLength; with an empty author name it is
            // zero-length and colors nothing.
            SpannableString spannableString = new SpannableString(name);
            //设置姓名的颜色
            spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#5D6B92")),
                    0, nameLength, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            // With an empty author, startIndex is still 4, so the target name is colored from
            // offset 4.
            if (replyNameLength > 0 && startIndex > 0) {
                spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#5D6B92")),
                        startIndex, replyNameLength + startIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            holder.nameText.setText(spannableString);
        }
        return convertView;
    }

    //内部类
    class StudentCommentViewHolder {
        private TextView nameText;
        public StudentCommentViewHolder(View view) {
            nameText = (TextView) view.findViewById(R.id.item_name_tv);
        }
    }
}
