/*
 * Keeps one loading dialog in a static field shared by every instance and the static calls.
 * showLoadingDialog creates, shows and locks it unless it is already showing, and dismissDialog
 * closes it and clears the field. setMessage and the frame animation in onWindowFocusChanged both
 * act on that shared dialog, which createDialog builds with the tanqo_loading layout.
 */
package com.app.tanqo.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.util.Log;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.tanqo.R;

public class TanqoLoading extends Dialog {
	
	/**
	 * log tag
	 */
	private static final String TAG ="TanqoLoading";
	
	
	/**
	 * 上下文对象
	 */
	Context context;	
	/**
	 * 记录此dialog
	 */
	private static TanqoLoading customProgressDialog = null;
	
	public TanqoLoading(Context context) {	
		super(context);
		this.context = context;
	}	
	
	public TanqoLoading(Context context, int theme) {
		super(context, theme);
		this.context = context;
	}
	
	/**
	 * Returns false only if the shared dialog exists and is showing. If it exists but is no longer
	 * showing, a new one is created and shown.
	 */
	public static boolean showLoadingDialog(Context context) {
		boolean value = true;
		if (customProgressDialog == null || !customProgressDialog.isShowing()) {
			customProgressDialog = createDialog(context);
			customProgressDialog.show();
			// Set after show, so the user cannot close it by the back key or an outside touch;
			// dismissDialog closes it.
			customProgressDialog.setCancelable(false);		
			customProgressDialog.setCanceledOnTouchOutside(false);		
		} else if (customProgressDialog != null
				&& customProgressDialog.isShowing()) {
			value = false;
		}
		Log.d(TAG, "devuser showLoadingDialog value="+value);
		return value;
	}
	
	public static void dismissDialog() {
		Log.d(TAG, "devuser dismissDialog");
		// A dialog that exists but is not showing is kept here; the next showLoadingDialog
		// replaces it.
		if (customProgressDialog != null && customProgressDialog.isShowing()) {
			customProgressDialog.dismiss();
			customProgressDialog = null;
		}
	}
	
	public static TanqoLoading createDialog(Context context) {
		customProgressDialog = new TanqoLoading(context,
				R.style.tanqoDialog);
		customProgressDialog.setContentView(R.layout.tanqo_loading);
		customProgressDialog.getWindow().getAttributes().gravity = Gravity.CENTER;
		return customProgressDialog;
	}


	/**
	 * 标题参数未使用，直接返回当前dialog
	 * 
	 * @param strTitle
	 *            return
	 */
	public TanqoLoading setTitile(String strTitle) {
	    return customProgressDialog;
	}

	/**
	 * 设置加载提示文字
	 * 
	 * @param strMessage
	 * @return
	 */
	public TanqoLoading setMessage(String strMessage) {
	    // Looks in the shared dialog, not necessarily this instance, so call it after createDialog
	    // or showLoadingDialog; if no text view is found the text stays as it was.
	    TextView tvMsg = (TextView)customProgressDialog
		    .findViewById(R.id.id_tv_loadingmsg);
	    if (tvMsg != null){
		tvMsg.setText(strMessage);		
	    }
	    return customProgressDialog;
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		// After dismissDialog has cleared the field, focus changes do nothing.
		if (customProgressDialog == null){
			return;
		}
		
		ImageView imageView = (ImageView)customProgressDialog.findViewById(R.id.loadingImageView);
		// Assumes the image view's background is a frame AnimationDrawable.
		AnimationDrawable animationDrawable = (AnimationDrawable) imageView.getBackground();
		animationDrawable.start();
	}
}
