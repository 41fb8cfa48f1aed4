/*
 * Shows live classes in a RecyclerView with one extra footer row after the last class.
 * getItemCount adds one to the class count, and getItemViewType returns 1 for class positions and
 * 2 for the footer position. onCreateViewHolder picks the row or footer layout from that type. For
 * example, 3 classes give 4 items: positions 0–2 are type 1 and position 3 is type 2. A class row
 * shows "class-student", the teacher name and a thumbnail. The thumbnail comes from a saved file
 * under THUMBNAIL_DIR, or from the cover URL when that file cannot be decoded. The look icon opens
 * ToDayCourseActivity with the class id.
 */
package com.elnorio.mengmutong.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnorio.mengmutong.R;
import com.elnorio.mengmutong.activity.ToDayCourseActivity;
import com.elnorio.mengmutong.listener.ItemClickListener;
import com.elnorio.mengmutong.bean.LiveClazzInfo;
import com.elnorio.mengmutong.util.AppConstants;
import com.elnorio.mengmutong.util.UiHelper;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class SuperintendentListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    private List<LiveClazzInfo> classes;
    private LayoutInflater inflater;

    private ItemClickListener listener;

    public SuperintendentListAdapter(Context context, List<LiveClazzInfo> classes) {
        this.context = context;
        this.classes = classes;
        this.inflater = LayoutInflater.from(this.context);
    }

    /**
     * Holders copy the listener when they are created, so a later call does not reach holders that
     * already exist.
     */
    public void setListener(ItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder;
        // Type 2 is the footer and gets its own layout and holder; any other type gets a class
        // row.
        if (viewType == 2) {
            View viewFoot = inflater.inflate(R.layout.superintendent_foot_view, parent, false);
            viewHolder = new FootViewHolder(viewFoot, listener);
        } else {
            View item = inflater.inflate(R.layout.fragment_superintendent_home_item, parent, false);
            viewHolder = new SuperintendentViewHolder(item, listener);
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        int datumCount = (classes == null ? 0: classes.size());
        // The footer position is never below datumCount, so the footer is not bound. The casts
        // below run only for class rows.
        if (position < datumCount && datumCount > 0) {
            // The row text is joined as class + "-" + student, for example "ClassA-Tom". A null
            // part prints as "null".
            String className = classes.get(position).getClassname();
            String studentName = classes.get(position).getStudentname();
            ((SuperintendentViewHolder) holder).studentNameView.setText(className + "-" + studentName);
            //教师姓名
            ((SuperintendentViewHolder) holder).teacherNameView.setText(classes.get(position).getTeachername());
            //缩略图
            ((SuperintendentViewHolder) holder).thumbnailView.setImageResource(R.drawable.default_unload);

            // The file path is built from the student id, for example id 42 gives THUMBNAIL_DIR +
            // "student42.png".
            int student_id = classes.get(position).getStudentid();
            String imageShot = AppConstants.THUMBNAIL_DIR + "student" + student_id + ".png";
            Log.e("thumbnail", "onBindViewHolder: imageShot=" + imageShot);
            // decodeFile returns null for a missing or unreadable file, which sends this bind to
            // the cover-URL branch. The decode runs on the calling thread at every bind.
            final Bitmap bitmap = decodeBitmap(imageShot);
            if (bitmap != null) {
                ((SuperintendentViewHolder) holder).thumbnailView.setTag(imageShot);
                if (imageShot.equals(((SuperintendentViewHolder) holder).thumbnailView.getTag())) {
                    ((SuperintendentViewHolder) holder).thumbnailView.setImageBitmap(bitmap);
                }

            } else {
                // With no saved thumbnail and no cover URL, the default_unload image set above
                // stays in place.
                if (classes.get(position).getCoverimg() != null) {
                    ((SuperintendentViewHolder) holder).thumbnailView.setTag(classes.get(position).getCoverimg());
                    if (classes.get(position).getCoverimg().equals(((SuperintendentViewHolder) holder).thumbnailView.getTag())) {
                        ImageLoader.getInstance().displayImage(classes.get(position).getCoverimg(), ((SuperintendentViewHolder) holder).thumbnailView);
                    }
                }
            }

            ((SuperintendentViewHolder) holder).lookView.setOnClickListener(new View.OnClickListener() {
                // The class id is read at tap time from the position captured at bind.
                @Override
                public void onClick(View v) {
                    //观看学生课程
                    int classId = classes.get(position).getClassid();
                    // The class id goes to ToDayCourseActivity under the key "class_id".
                    Bundle bundle = new Bundle();
                    bundle.putInt("class_id", classId);
                    UiHelper.startActivityWithBundle(context, ToDayCourseActivity.class, bundle);
                }
            });
        }
    }

    @Override
    public int getItemViewType(int position) {
        int datumCount = (classes == null ? 0: classes.size());
        int t = 1;
        // With an empty or null list, datumCount is 0, so position 0 is the footer.
        if (datumCount > 0 && position < datumCount) {
            //普通试图
            t = 1;
        } else {
            //footView
            t = 2;
        }
        return t;
    }

    @Override
    public int getItemCount() {
        // The footer is counted even when there are no classes, so a null or empty list still
        // gives 1 item.
        int count= (classes == null ? 0: classes.size());
        count ++;
        return count;
    }

    /**
     * Holds one class row's views and passes whole-row taps to the optional listener.
     */
    class SuperintendentViewHolder extends RecyclerView.ViewHolder
            implements View.OnClickListener{

        private ItemClickListener listener;

        private ImageView thumbnailView;
        private ImageView lookView;
        //学生姓名
        private TextView studentNameView;
        //教师姓名
        private TextView teacherNameView;

        public SuperintendentViewHolder(View itemView, ItemClickListener listener) {
            super(itemView);

            this.listener = listener;

            thumbnailView = (ImageView) itemView.findViewById(R.id.superintendent_home_item_img);
            lookView = (ImageView) itemView.findViewById(R.id.superintendent_home_item_look_img);
            studentNameView = (TextView) itemView.findViewById(R.id.superintendent_student_name_tv);
            teacherNameView = (TextView) itemView.findViewById(R.id.superintendent_teacher_name_tv);

            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (listener != null)
                listener.onItemClick(v, getPosition());
        }
    }

    /**
     * The footer has no child views to find; it only forwards taps, with its position, to the
     * listener.
     */
    class FootViewHolder extends RecyclerView.ViewHolder
            implements View.OnClickListener {

        private ItemClickListener listener;

        public FootViewHolder(View itemView, ItemClickListener listener) {
            super(itemView);

            this.listener = listener;
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (listener != null)
                listener.onItemClick(v, getPosition());
        }
    }

    /**
     * With no decode options, the file is decoded at full resolution.
     */
    private Bitmap decodeBitmap(String filePath) {
        return BitmapFactory.decodeFile(filePath);
    }

}
