/*
 * Lists the user's favorite courses with title, learner count, price and a cover image loaded
 * through Universal Image Loader. Tapping a row's main area opens GuidanceDetailsActivity for a
 * result with the course id and title; tapping its delete area posts a "Favorite.cancel" request
 * through ApiService. The reply first reaches an anonymous Handler, which stores the item's
 * current index in pendingPosition and then hands the message to the field handler; that handler
 * removes the row on errorCode 0, swaps contentView and emptyView by alpha, or toasts the error.
 * pendingPosition is shared between these two handlers, so it must be set right before the field
 * handler reads it.
 */
package com.elnorio.mengmutong.adapter;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnorio.mengmutong.R;
import com.elnorio.mengmutong.activity.GuidanceDetailsActivity;
import com.elnorio.mengmutong.activity.MyLoveActivity;
import com.elnorio.mengmutong.bean.BaseBean;
import com.elnorio.mengmutong.bean.BeanResult;
import com.elnorio.mengmutong.bean.FavoriteBean;
import com.elnorio.mengmutong.bean.LoveCourseDetailResultInfo;
import com.elnorio.mengmutong.net.ApiService;
import com.elnorio.mengmutong.util.AppConstants;
import com.elnorio.mengmutong.util.JsonUtils;
import com.elnorio.mengmutong.util.SharedPreferenceHelper;
import com.elnorio.mengmutong.util.UiHelper;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.List;

public class MyLoveAdapter extends RecyclerView.Adapter<MyLoveAdapter.MyLoveViewHolder> {
    private Context context;
    private List<LoveCourseDetailResultInfo> items;
    /**
     * Index of the item a cancel reply refers to, looked up when the reply arrives; it is -1 when
     * the item is no longer in the list.
     */
    private int pendingPosition;
    /**
     * Holds the JSON request body built by the last cancelFavorite call.
     */
    private String token;
    /**
     * Read once from SharedPreferenceHelper at construction, with "" as the default, so later
     * changes to the stored value are not seen here.
     */
    private String userToken;
    /**
     * contentView and emptyView are switched by alpha, not visibility, so both stay in the layout.
     */
    private View contentView;
    private View emptyView;

    public MyLoveAdapter(List<LoveCourseDetailResultInfo> items, Context context,
                         View contentView, View emptyView){
        this.items = items;
        this.context = context;
        this.contentView = contentView;
        this.emptyView = emptyView;
        //用户的唯一标识
        userToken = SharedPreferenceHelper.getInstance().getString("token_key_value","");
    }

    @Override
    public MyLoveViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(this.context).inflate(R.layout.activity_my_love_item_view, parent, false);
        return new MyLoveViewHolder(v);
    }

    @Override
    public void onBindViewHolder(MyLoveViewHolder holder, int position) {
        holder.titleText.setText(items.get(position).getTitle());
        String numberLevel = context.getString(R.string.num_study);
        // The member count is followed by the num_study string, e.g. 25 becomes "25" plus that
        // text.
        holder.numberText.setText(items.get(position).getCourse_members()+numberLevel);

        String price = items.get(position).getAmount();
        if (price != null){
            holder.priceText.setText(price);
        }
        String coverPic =items.get(position).getCoverpic();
        //全路径链接完成
        String completeUrl;
        // Cover paths are joined to AppConstants.areaDomain with exactly one separator:
        // "img/a.jpg" becomes areaDomain + "/" + "img/a.jpg", while "/img/a.jpg" is appended as
        // is. An empty path is appended unchanged.
        if (TextUtils.isEmpty(coverPic)){
            completeUrl = AppConstants.areaDomain + coverPic;
        }else {
            if (coverPic.startsWith(File.separator))
                completeUrl = AppConstants.areaDomain + coverPic;
            else
                completeUrl = AppConstants.areaDomain + File.separator + coverPic;
        }
        //设置ImageView的Tag是为了防止错位显示
        holder.coverImage.setTag(completeUrl);
        // ImageLoader fills the view asynchronously; the tag records which URL this view was last
        // asked to show.
        if (holder.coverImage.getTag().equals(completeUrl)) {
            ImageLoader.getInstance().displayImage(completeUrl, holder.coverImage);
        }

    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    class MyLoveViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
        private View mainView;
        private View deleteView;
        private ImageView coverImage;
        private TextView titleText;
        private TextView numberText;
        private TextView priceText;

        public MyLoveViewHolder(View view) {
            super(view);
            this.coverImage = (ImageView) view.findViewById(R.id.my_love_item_img);
            this.titleText = (TextView) view.findViewById(R.id.my_love_item_title_tv);
            this.numberText = (TextView) view.findViewById(R.id.my_love_item_number_tv);
            this.priceText = (TextView) view.findViewById(R.id.my_love_item_price_tv);
            this.mainView = (View) view.findViewById(R.id.main);
            this.deleteView = (View) view.findViewById(R.id.delete);
            // Only the main and delete areas respond to taps, not the whole row view.
            mainView.setOnClickListener(this);
            deleteView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            switch (view.getId()){
                //跳转到课程详情
                case R.id.main:
                    // The receiving screen reads the keys "courseid", which is passed as a String,
                    // and "coursetitle".
                    Bundle bundle = new Bundle();
                    //课程的ID和课程的名字
                    bundle.putString("courseid",
                            String.valueOf(items.get(getAdapterPosition()).getCourseid()));
                    bundle.putString("coursetitle",
                            items.get(getAdapterPosition()).getTitle());
                    // Casting the context requires the adapter to be built with a MyLoveActivity;
                    // 101 is the request code that activity's result handling receives.
                    UiHelper.startActivityForResult((MyLoveActivity) context, GuidanceDetailsActivity.class, bundle,
                            101);
                    break;
                // getAdapterPosition gives the row's current position, which stays correct after
                // earlier removals.
                case R.id.delete:
                    //用户删除条目
                    cancelFavorite(items.get(getAdapterPosition()));
                    break;
            }
        }
    }

    /*************************取消 请求**************************/
    //  取消收藏
    private void cancelFavorite(final LoveCourseDetailResultInfo item) {
        // The request body is the method name, userToken and a FavoriteBean holding the course id,
        // serialized to JSON by JsonUtils.
        FavoriteBean data = new FavoriteBean(item.getCourseid());
        BaseBean<FavoriteBean> baseBean = new BaseBean<FavoriteBean>("Favorite.cancel", userToken, data);
        JsonUtils jsonUtils = JsonUtils.getInstance();
        token = jsonUtils.toJson(baseBean);
        // Without a network only a toast is shown; no request is sent and the row stays.
        if (!UiHelper.isNetworkAvailable(context)) {
            UiHelper.showToast(context, R.string.no_net);
        } else {
            // Per the switch in the field handler, the reply uses what 0 with a BeanResult in obj,
            // or what 1 with a failure reason String.
            ApiService.getInstance().postAction(token, new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    // The index is looked up when the reply arrives, not at click time, because
                    // other removals may have shifted positions in between: an item clicked at 3
                    // becomes 2 if row 1 is removed first.
                    pendingPosition = items.indexOf(item);
                    // Failure messages always pass; a what 0 reply passes only while the item is
                    // still in the list, so a success for an item already gone is dropped.
                    if (pendingPosition >= 0 || msg.what != 0) handler.handleMessage(msg);
                }
            });
        }
    }

    /**
     * A no-argument Handler binds to the Looper of the thread that creates the adapter, so list
     * and view changes run on that thread.
     */
    private Handler handler = new Handler(){

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case 0:
                    BeanResult beanResult = (BeanResult) msg.obj;
                    // errorCode 0 means the server cancelled the favorite; any other code shows
                    // the server's message.
                    switch (beanResult.getErrorCode()){
                        case 0:
                            // notifyItemRemoved right after the remove keeps the adapter's count
                            // in step with the list and animates only that row.
                            items.remove(pendingPosition);
                            notifyItemRemoved(pendingPosition);
                            // When the last favorite is removed the list is made fully transparent
                            // and the empty view fully opaque; otherwise the reverse.
                            if (items != null && items.size() == 0){
                                contentView.setAlpha(0);
                                emptyView.setAlpha(1);
                            }else {
                                contentView.setAlpha(1);
                                emptyView.setAlpha(0);
                            }
                            break;
                        // The server message is shown through showToastOnce and the row stays in
                        // the list.
                        default:
                            //请求出错，提示错误信息
                            UiHelper.showToastOnce(context,beanResult.getErrorMessage());
                            break;
                    }
                    break;
                // A failed request carries its reason as a String in obj.
                case 1:
                    //请求服务器失败
                    String failReason = (String) msg.obj;
                    UiHelper.showToastOnce(context,failReason);
                    break;
                default:
                    break;
            }
        }
    };
}
