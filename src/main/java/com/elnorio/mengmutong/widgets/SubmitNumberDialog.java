/*
 * Small notice dialog showing a title, a content line and an image, which the caller sets through
 * the setters. It can be closed by its acknowledge button but not by outside taps. The constructor
 * does not size the window; setSize shrinks it to wrap its content when called.
 */
package com.elnorio.mengmutong.widgets;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnorio.mengmutong.R;

public class SubmitNumberDialog extends Dialog implements View.OnClickListener {

  private TextView yesTv, remarkTv, remarkNumTv;
  private ImageView showImg;
  private Handler handler;
  public SubmitNumberDialog(@NonNull Context context, Handler handler) {
    super(context, R.style.clear_cache_dialog);
    // Requested before setContentView, as the platform requires for window features.
    requestWindowFeature(1);
    setContentView(R.layout.dialog_submit_number);
    this.handler = handler;
    // Outside taps do nothing, so the button and the back key are the ways to close the dialog.
    setCanceledOnTouchOutside(false);
    remarkTv = (TextView) findViewById(R.id.remark_tv);
    remarkNumTv = (TextView) findViewById(R.id.remark_num_tv);
    yesTv = (TextView) findViewById(R.id.know_tv);
    showImg = (ImageView) findViewById(R.id.number_pic_iv);
    yesTv.setOnClickListener(this);
  }

  public void setTitle(String title) {
    remarkTv.setText(title);
  }
  public void setContent(String content) {
    remarkNumTv.setText(content);
  }

  public void setImageResource(int imageResource) {
    showImg.setImageResource(imageResource);
  }

  public void setSize() {
    Window window = getWindow();
    if (window != null) {
      WindowManager.LayoutParams attributes = window.getAttributes();
      attributes.width = WindowManager.LayoutParams.WRAP_CONTENT;
      attributes.height = WindowManager.LayoutParams.WRAP_CONTENT;
      window.setAttributes(attributes);
    }
  }

  @Override
  public void onClick(View v) {
    // No id check is needed, because only the button registers this listener.
    dismiss();
  }
}
