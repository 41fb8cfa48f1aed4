/*
 * Lists signature receipts in a RecyclerView. Each row shows the signer's name and avatar, plus
 * either the signature image or a text label. The constructor reads the current user's uid once
 * from the MengMuApp instance. bindSignature compares each receipt's user_id with that uid: a
 * match shows "自己" in place of the time and, when no signature image exists, shows the self-sign
 * label. showDelete decides whether that label is enabled. Tapping the label sends a message with
 * what 99 and the row position as obj to the handler passed in, so the handler's owner performs
 * the action.
 */
package com.elnorio.mengmutong.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnorio.mengmutong.MengMuApp;
import com.elnorio.mengmutong.R;
import com.elnorio.mengmutong.bean.MySelfMsgInfo;
import com.elnorio.mengmutong.bean.SignatureInfo;
import com.elnorio.mengmutong.widgets.CircleImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class SignatureReceiptAdapter extends RecyclerView.Adapter {

    private Context context;
    /**
     * The constructor overwrites this empty list with its argument, which may be null;
     * getItemCount handles that case.
     */
    private List<SignatureInfo> signatures = new ArrayList<>();
    private Handler handler;

    private boolean showDelete = false;
    /**
     * This stays 0 when no self info exists. In that case any receipt whose user_id is 0 is
     * treated as the current user's.
     */
    private int userId;

    @Override
    public SignatureReceiptViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindSignature((SignatureReceiptViewHolder) holder, position);
    }

    public SignatureReceiptAdapter(Context context, List<SignatureInfo> signatures, Handler handler, boolean showDelete) {
        this.context = context;
        this.signatures = signatures;
        this.handler = handler;
        this.showDelete = showDelete;
        // The uid is read only here. A change to the user's info after construction is not seen by
        // this adapter.
        MySelfMsgInfo mySelfMsgInfo = MengMuApp.getInstance().getMySelfInfo();
        if (mySelfMsgInfo != null) {
            userId = mySelfMsgInfo.getUid();
            Log.e("SignatureReceiptAdapter", "SignatureReceiptAdapter: userId = " + userId);
        }
    }

    public SignatureReceiptViewHolder inflateHolder(ViewGroup parent, int viewType) {
        // The row is inflated against the parent with attachToRoot false. Its layout params take
        // effect, and the RecyclerView adds the view itself.
        View viewItem = LayoutInflater.from(context).inflate(R.layout.item_signature_receipt, parent, false);
        return new SignatureReceiptViewHolder(viewItem);
    }

    public void bindSignature(SignatureReceiptViewHolder holder, final int position) {
        SignatureInfo signatureInfo = signatures.get(position);
        // A null entry is skipped, so none of the row's views or listeners are set for that
        // position.
        if (signatureInfo != null) {
            //签名人姓名
            String name = signatureInfo.getPerson_name();
            //签名时间
            String time = signatureInfo.getSignature_time();

            int user_id = signatureInfo.getUser_id();
            if (!TextUtils.isEmpty(name)) {
                holder.nameView.setText(name);
            } else {
                holder.nameView.setText("");
            }

            // The user's own receipt shows "自己" in the time slot; other receipts show their
            // signature time, or empty text.
            if (user_id == userId) {
                holder.timeView.setText("自己");
            } else {
                if (!TextUtils.isEmpty(time)) {
                    holder.timeView.setText(time);
                } else {
                    holder.timeView.setText("");
                }
            }

            //头像地址
            String head_img_url = signatureInfo.getHeader_img();
            // The avatar is reset to the default before loading, so a recycled row does not show
            // the previous signer's picture while the new one loads or when there is no URL.
            holder.userImg.setImageResource(R.drawable.user_default);
            if (!TextUtils.isEmpty(head_img_url)) {
                ImageLoader.getInstance().displayImage(head_img_url, holder.userImg);
            }

            //签名图片地址
            String signature_img_url = signatureInfo.getSignature_img();
            // There are three states. No image on the user's own row shows the self label. No
            // image on someone else's row shows the not-signed label. An image present shows the
            // image. Each branch sets all three visibilities, so a recycled row carries no state
            // over.
            if (TextUtils.isEmpty(signature_img_url)) {
                if (user_id == userId) {
                    holder.signatureImg.setVisibility(View.GONE);
                    holder.selfSignalBtn.setVisibility(View.VISIBLE);
                    holder.notSignalBtn.setVisibility(View.GONE);

                    // When showDelete is false, the self label is disabled and dimmed to 40%
                    // opacity. A disabled view does not fire its click listener.
                    if (showDelete) {
                        holder.selfSignalBtn.setEnabled(true);
                        holder.selfSignalBtn.setAlpha(1.0F);
                    } else {
                        holder.selfSignalBtn.setEnabled(false);
                        holder.selfSignalBtn.setAlpha(0.4F);
                    }
                } else {
                    holder.signatureImg.setVisibility(View.GONE);
                    holder.selfSignalBtn.setVisibility(View.GONE);
                    holder.notSignalBtn.setVisibility(View.VISIBLE);
                }
            } else {
                holder.signatureImg.setVisibility(View.VISIBLE);
                holder.selfSignalBtn.setVisibility(View.GONE);
                holder.notSignalBtn.setVisibility(View.GONE);

                // A placeholder is shown until ImageLoader replaces it with the loaded signature.
                holder.signatureImg.setImageResource(R.mipmap.unload_def_signature);
                if (!TextUtils.isEmpty(signature_img_url)) {
                    ImageLoader.getInstance().displayImage(signature_img_url, holder.signatureImg);
                }
            }
            // Each bind replaces the listener. The position in the message is the one captured at
            // this bind.
            holder.selfSignalBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Message.obtain takes a message from the system pool; the position goes into
                    // obj as a boxed Integer.
                    Message msg = Message.obtain();
                    msg.what = 99;
                    msg.obj = position;
                    handler.sendMessage(msg);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return signatures == null ? 0: signatures.size();
    }

    /**
     * Holds the row's avatar, name, time, signature image and the two alternative text labels.
     */
    class SignatureReceiptViewHolder extends RecyclerView.ViewHolder
            implements View.OnClickListener{

        private CircleImageView userImg;
        private TextView nameView;
        private TextView timeView;
        private ImageView signatureImg;
        //"自己"文本按钮
        private TextView selfSignalBtn;
        //"未签"文本按钮
        private TextView notSignalBtn;

        /**
         * The view lookups run once per inflated row; bindSignature only switches visibility and
         * content.
         */
        public SignatureReceiptViewHolder(View itemView) {
            super(itemView);

            nameView = (TextView) itemView.findViewById(R.id.signature_receipt_name_tv);
            timeView = (TextView) itemView.findViewById(R.id.signature_receipt_time_tv);
            selfSignalBtn = (TextView) itemView.findViewById(R.id.myself_signal_btn);
            notSignalBtn = (TextView) itemView.findViewById(R.id.not_signal_btn);
            userImg = (CircleImageView) itemView.findViewById(R.id.signature_receipt_user_img);
            signatureImg = (ImageView) itemView.findViewById(R.id.signature_img);

            //点击事件
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {

        }
    }
}
