/*
 * Builds and toggles bottom-anchored popups for an Activity: a blind-date prompt, a photo source
 * chooser, two share sheets, a screening prompt, a two-wheel range picker and a single-wheel value
 * picker. Each public get method dismisses its popup if it is showing and otherwise calls the
 * matching init method. That method inflates a layout, sizes the window from the screen size read
 * in the constructor, shows it at the bottom and wires its buttons. Choices leave through
 * selectListener (selectHeight, selectAge) and ShareListenter (TouchEvent codes). The two pickers
 * share popupWindowheight and keep the last confirmed wheel positions in fields, so reopening
 * restores them.
 */
package com.app.tanqo.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.tanqo.Adpter.adpSexAdapterHeight;
import com.app.tanqo.R;
import com.app.tanqo.SendBlindDateAct;
import com.app.tanqo.tools.AnimUtils;
import com.example.widget.OnWheelScrollListener;
import com.example.widget.WheelView;

public class  PopwindowUtils {
	/**
	 * Shared by the range picker and the value picker, so getPopupWindowAge dismisses a showing
	 * value picker instead of opening, and getPopupWindowHeight does the same to a showing range
	 * picker.
	 */
	private PopupWindow popupWindowheight;
	/**
	 * Defaults only; the constructor overwrites both with the screen's pixel size, and every popup
	 * takes a fraction of it, e.g. a height of 800 gives heith / 4 = 200 for the prompt popups.
	 */
	private int heith = 800;
	private int witht = 480;
	private Context mContext;
	private PopupWindow popupWindowphoto;
	private PopupWindow popupWindowShare;
	private PopupWindow mpopupWindowShare;
	private selectListener mSelectListener;
	public static Boolean isRunNian=true;
	private int Syear =53;
	private int Smoth =0;
	private int Stady =0;
	/**
	 * Set by getPopupWindowShare and getmpopupWindowShare and used by both share sheets, so
	 * opening one sheet replaces the listener the other was given.
	 */
	ShareListenter mShareListenter;
	public WheelView todayWheel = null;
	public adpSexAdapterHeight todayAdapter = null;
	private PopupWindow popupWindowAge;
	private PopupWindow popupWindowBlind;
	PopupWindow popupWindowScreing;

	/**
	 * Wheel item positions, not values: they go to setCurrentItem when a value picker opens and
	 * are overwritten from getCurrentItem on confirm, per key (weight, height, money).
	 */
	private int heightcurent=20;
	private int moneycurent=20;
	private int weightcurent=20;
	/**
	 * Stays -1 until a confirm in either picker stores a wheel position here; while it is -1,
	 * initPopuptWindowHeight resets heightcurent from sexID on every open.
	 */
	private int fistHeightCurent=-1;
	/**
	 * Saved left and right wheel positions for the range picker: downCount/upCount for key 1,
	 * downCountTwo/upCountTwp for key 2, downWeight/upWeight for key 3, written only on confirm.
	 */
	private int downCount=10;
	private int upCount=11;
	private int downCountTwo=10;
	private int upCountTwp=11;
	
	private int downWeight=10;
	private int upWeight=11;
	
	/**
	 * The context is cast to Activity to reach its WindowManager, so passing any other Context
	 * throws ClassCastException here.
	 */
	public PopwindowUtils(Context context) {
		this.mContext = context;
		DisplayMetrics dm = new DisplayMetrics();
		((Activity) mContext).getWindowManager().getDefaultDisplay().getMetrics(dm);
		// Read once; popups created later keep using these sizes even if the screen changes.
		heith = dm.heightPixels;
		witht = dm.widthPixels;
	}

	public void setOnSelectListener(selectListener listener) {
		this.mSelectListener = listener;
	}

	/**
	 * Toggle: a showing popup is dismissed and the field cleared; otherwise a new popup is built,
	 * so every open inflates a fresh layout.
	 */
	public void getPopupWindowBlind() {
		if (null != popupWindowBlind && popupWindowBlind.isShowing()) {
			popupWindowBlind.dismiss();
			popupWindowBlind = null;
		} else {
			initPopuptWindowBlind();
		}
	}
	public void getPopupWindowPoto() {
		if (null != popupWindowphoto && popupWindowphoto.isShowing()) {
			popupWindowphoto.dismiss();
			popupWindowphoto = null;
		} else {
			initPopuptWindowPhoto();
		}
	}

	/**
	 * Quarter-screen prompt: btn_search only closes it, while the send row starts SendBlindDateAct
	 * and then closes it, without calling either listener.
	 */
	protected void initPopuptWindowBlind() {
		View popupWindow_view = LayoutInflater.from(mContext).inflate(R.layout.pop_blinder, null, false);
		RelativeLayout takePhoto = (RelativeLayout) popupWindow_view.findViewById(R.id.send);

		popupWindowBlind = new PopupWindow(popupWindow_view, witht, heith / 4, true);
		popupWindowBlind.setAnimationStyle(R.style.mystyle);
		// Options set after showAtLocation (focus, the empty BitmapDrawable background that lets
		// outside touches close the window, outside touchability) are pushed to the shown window
		// by the update() call below.
		popupWindowBlind.showAtLocation(new Button(mContext), Gravity.BOTTOM, 0, 0);
		popupWindowBlind.setFocusable(true);
		popupWindowBlind.setBackgroundDrawable(new BitmapDrawable());
		popupWindowBlind.setOutsideTouchable(true);
		popupWindowBlind.update();
		// Returning false lets touches on the content reach its child views; unlike the other
		// prompts, this one does not dismiss on touch.
		popupWindow_view.setOnTouchListener(new android.view.View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return false;
			}
		});
		popupWindow_view.findViewById(R.id.btn_search).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				popupWindowBlind.dismiss();
				popupWindowBlind = null;
			}
		});
		takePhoto.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent  i =new Intent(mContext,
						SendBlindDateAct.class);
				mContext.startActivity(i);
				popupWindowBlind.dismiss();
				popupWindowBlind = null;
			}

		});
	}
	
	/**
	 * The listener is kept only while the sheet is open; the toggle-close path nulls it, so
	 * TouchEvent calls need s to be non-null.
	 */
	public void getPopupWindowShare(ShareListenter s) {
		if (null != popupWindowShare && popupWindowShare.isShowing()) {
			popupWindowShare.dismiss();
			popupWindowShare = null;
			mShareListenter=null;
		} else {
			this.mShareListenter=s;
			initPopuptWindowShare();
		}
	}

	/**
	 * Quarter-screen share prompt: btn_search reports selectHeight(2, "0") then TouchEvent(1), and
	 * the send row reports TouchEvent(0) then selectHeight(1, "0").
	 */
	protected void initPopuptWindowShare() {
		View popupWindow_view = LayoutInflater.from(mContext).inflate(R.layout.pop_share, null, false);
		RelativeLayout takePhoto = (RelativeLayout) popupWindow_view.findViewById(R.id.send);

		popupWindowShare = new PopupWindow(popupWindow_view, witht, heith / 4, true);
		popupWindowShare.setAnimationStyle(R.style.mystyle);
		popupWindowShare.showAtLocation(new Button(mContext), Gravity.BOTTOM, 0, 0);
		popupWindowShare.setFocusable(true);
		popupWindowShare.setBackgroundDrawable(new BitmapDrawable());
		popupWindowShare.setOutsideTouchable(true);
		popupWindowShare.update();
		popupWindow_view.setOnTouchListener(new android.view.View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Any touch on the popup's root view closes it; the null check matters because a
				// click handler may already have dismissed and cleared the field.
				if (popupWindowShare != null) {
					popupWindowShare.dismiss();
					popupWindowShare = null;
				}
				return false;
			}
		});
		popupWindow_view.findViewById(R.id.btn_search).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// mSelectListener is called without a null check, so
				// setOnSelectListener must run before this popup is shown.
				mSelectListener.selectHeight(2, "0");
				popupWindowShare.dismiss();
				popupWindowShare = null;
				// Runs after the field is cleared, so the listener sees the sheet already closed.
				mShareListenter.TouchEvent(1);
			}
		});
		takePhoto.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The share listener fires before selectHeight here, the reverse of the btn_search
				// handler above.
				mShareListenter.TouchEvent(0);

				mSelectListener.selectHeight(1, "0");
				if (popupWindowShare != null) {
					popupWindowShare.dismiss();
					popupWindowShare = null;
				}
			}
		});
	}
	
	/**
	 * Same layout pattern as the share prompt but without ShareListenter: btn_search reports
	 * selectHeight(2, "0") and the send row selectHeight(1, "0"), each followed by dismissal.
	 */
	protected void initPopuptWindowScring() {
		View popupWindow_view = LayoutInflater.from(mContext).inflate(R.layout.pop_scring, null, false);
		RelativeLayout takePhoto = (RelativeLayout) popupWindow_view.findViewById(R.id.send);

		popupWindowScreing = new PopupWindow(popupWindow_view, witht, heith / 4, true);
		popupWindowScreing.setAnimationStyle(R.style.mystyle);
		popupWindowScreing.showAtLocation(new Button(mContext), Gravity.BOTTOM, 0, 0);
		popupWindowScreing.setFocusable(true);
		popupWindowScreing.setBackgroundDrawable(new BitmapDrawable());
		popupWindowScreing.setOutsideTouchable(true);
		popupWindowScreing.update();
		popupWindow_view.setOnTouchListener(new android.view.View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (popupWindowScreing != null) {
					popupWindowScreing.dismiss();
					popupWindowScreing = null;
				}
				return false;
			}
		});
		popupWindow_view.findViewById(R.id.btn_search).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				mSelectListener.selectHeight(2, "0");
				popupWindowScreing.dismiss();
				popupWindowScreing = null;
				
			}
		});
		takePhoto.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				mSelectListener.selectHeight(1, "0");
				if (popupWindowScreing != null) {
					popupWindowScreing.dismiss();
					popupWindowScreing = null;
				}
			}
		});
	}
	
	/**
	 * Public toggle for the screening prompt.
	 */
	public void getPopupWindowScreing() {
		if (null != popupWindowScreing && popupWindowScreing.isShowing()) {
			popupWindowScreing.dismiss();
			popupWindowScreing = null;
			
		} else {
			
			initPopuptWindowScring();
		}
	}
	
	
	/**
	 * Toggle for the half-screen share sheet; as with getPopupWindowShare, the given listener
	 * replaces mShareListenter before the sheet is built.
	 */
	public void getmpopupWindowShare(ShareListenter s) {
		if (null != mpopupWindowShare && mpopupWindowShare.isShowing()) {
			mpopupWindowShare.dismiss();
			mpopupWindowShare = null;
			mShareListenter=null;
		} else {
			this.mShareListenter=s;
			initmpopupWindowShare();
		}
	}
	/**
	 * Row listeners are attached before the PopupWindow exists, which works because clicks can
	 * only arrive once it is shown; the four rows map to TouchEvent codes 2 to 5, each sent after
	 * the sheet is closed.
	 */
	protected void initmpopupWindowShare() {
		View popupWindow_view = LayoutInflater.from(mContext).inflate(R.layout.show_popwindow, null, false);
		RelativeLayout weixin = (RelativeLayout) popupWindow_view.findViewById(R.id.weixin);
		weixin.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {
				mpopupWindowShare.dismiss();
				mpopupWindowShare = null;
				mShareListenter.TouchEvent(2);
			}
		});
		RelativeLayout weixinfriend = (RelativeLayout) popupWindow_view.findViewById(R.id.weixinfriend);
		weixinfriend.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mpopupWindowShare.dismiss();
				mpopupWindowShare = null;
				mShareListenter.TouchEvent(3);
			}
		});
		RelativeLayout xinliangweibo = (RelativeLayout) popupWindow_view.findViewById(R.id.xinliangweibo);
		xinliangweibo.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mpopupWindowShare.dismiss();
				mpopupWindowShare = null;
				mShareListenter.TouchEvent(4);
			}
		});
		RelativeLayout qqzone = (RelativeLayout) popupWindow_view.findViewById(R.id.qqzone);
		qqzone.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mpopupWindowShare.dismiss();
				mpopupWindowShare = null;
				mShareListenter.TouchEvent(5);
			}
		});
		// Half the screen height, taller than the quarter-height prompts, to fit four share rows.
		mpopupWindowShare = new PopupWindow(popupWindow_view, witht,heith / 2, true);
		mpopupWindowShare.setAnimationStyle(R.style.mystyle);
		mpopupWindowShare.showAtLocation(new Button(mContext), Gravity.BOTTOM, 0, 0);
		mpopupWindowShare.setFocusable(true);
		mpopupWindowShare.setBackgroundDrawable(new BitmapDrawable());
		mpopupWindowShare.setOutsideTouchable(true);
		mpopupWindowShare.update();
		popupWindow_view.setOnTouchListener(new android.view.View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(mpopupWindowShare!=null){
					mpopupWindowShare.dismiss();
					mpopupWindowShare = null;
				}
				return false;
			}

		});
	}


	/**
	 * Third-of-screen photo chooser: takePhoto sends selectHeight(1, "") and selectPhoto
	 * selectHeight(2, ""), while button_true_mydialog only closes it.
	 */
	protected void initPopuptWindowPhoto() {
		View popupWindow_view = LayoutInflater.from(mContext).inflate(R.layout.pop_lookphoto, null, false);
		TextView takePhoto = (TextView) popupWindow_view.findViewById(R.id.takePhoto);
		TextView selectPhoto = (TextView) popupWindow_view.findViewById(R.id.selectPhoto);

		popupWindowphoto = new PopupWindow(popupWindow_view, witht, heith / 3, true);
		popupWindowphoto.setAnimationStyle(R.style.mystyle);
		popupWindowphoto.showAtLocation(new Button(mContext), Gravity.BOTTOM, 0, 0);
		popupWindowphoto.setFocusable(true);
		popupWindowphoto.setBackgroundDrawable(new BitmapDrawable());
		popupWindowphoto.setOutsideTouchable(true);
		popupWindowphoto.update();
		Button button_true_mydialog = (Button) popupWindow_view.findViewById(R.id.button_true_mydialog);

		button_true_mydialog.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				popupWindowphoto.dismiss();
				popupWindowphoto = null;
			}
		});
		takePhoto.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				mSelectListener.selectHeight(1, "");
				popupWindowphoto.dismiss();
				popupWindowphoto = null;
			}
		});

		selectPhoto.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				mSelectListener.selectHeight(2, "");
				popupWindowphoto.dismiss();
				popupWindowphoto = null;
			}
		});

	}

	/**
	 * Toggle for the range picker; see popupWindowheight for the sharing with the value picker.
	 */
	public void getPopupWindowAge( int key) {
		if (null != popupWindowheight && popupWindowheight.isShowing()) {
			popupWindowheight.dismiss();
			popupWindowheight = null;
		} else {
			initPopuptWindowAge(key);
		}
	}
	/**
	 * Toggle for the value picker; sexID and isOpen are only used when a new popup is built.
	 */
	public void getPopupWindowHeight( int key, int sexID,boolean isOpen) {
		if (null != popupWindowheight && popupWindowheight.isShowing()) {
			popupWindowheight.dismiss();
			popupWindowheight = null;
		} else {
			initPopuptWindowHeight(key,sexID,isOpen);
		}
	}

	/**
	 * Two-wheel range picker. key picks the unit, the range and which saved positions are
	 * restored: 1 gives 18 to 98, 2 gives 100 to 230, 3 gives 30 to 120, all with step 1. Any
	 * other key leaves start and end at 0, sets no units and restores no positions.
	 */
	protected void initPopuptWindowAge( final int key) {
		Log.i("picooc", "heightcurent==" + heightcurent);
		Log.i("wheeltag2", "wiht==" + witht + "height==" + heith);
		View popupWindow_view = LayoutInflater.from(mContext).inflate(R.layout.pop_age, null);

		TextView textTitel = (TextView) popupWindow_view.findViewById(R.id.HeightText);
		if(key==1){
			textTitel.setText(R.string.ageText);
		}else{
			// Keys 2 and 3 both get this title first; key 3 replaces it with weightText just
			// below.
			textTitel.setText(R.string.heightfanweiText);
		}
		final WheelView mSexWheelleft = (WheelView) popupWindow_view.findViewById(R.id.acount_left);
		final WheelView mSexWheelright = (WheelView) popupWindow_view.findViewById(R.id.acount_right);
		if(key==1){
			mSexWheelleft.setRightText("岁");
			mSexWheelright.setRightText("岁");
		}else if(key==2){
			mSexWheelleft.setRightText("cm");
			mSexWheelright.setRightText("cm");
		}else if(key==3){
			mSexWheelleft.setRightText("kg");
			mSexWheelright.setRightText("kg");	
			textTitel.setText(R.string.weightText);
		}
		mSexWheelleft.setRightTextMaging(AnimUtils.dip2px(mContext, 20));
		mSexWheelright.setRightTextMaging(AnimUtils.dip2px(mContext, 20));
		int StartValue=0,endValue=0,changeValue=1;
		if(key==1){
			 StartValue = 18;
			 endValue = 98;
		}else if(key==2){
			 StartValue = 100;
			 endValue = 230;
		}else if(key==3){
			 StartValue = 30;
			 endValue = 120;
		}
		// The two adapters get the same range and step and differ only in the last constructor
		// flag.
		final adpSexAdapterHeight adpsex = new adpSexAdapterHeight(mContext, changeValue,StartValue, endValue, true,true);
		mSexWheelleft.setViewAdapter(adpsex);
		final adpSexAdapterHeight adpsexright = new adpSexAdapterHeight(mContext, changeValue,StartValue, endValue, true,false);
		mSexWheelright.setViewAdapter(adpsexright);
		if(key==1){
			mSexWheelleft.setCurrentItem(downCount);
			mSexWheelright.setCurrentItem(upCount);
		}else if(key==2){
			mSexWheelleft.setCurrentItem(downCountTwo);
			mSexWheelright.setCurrentItem(upCountTwp);
		}else if(key==3){
			mSexWheelleft.setCurrentItem(downWeight);
			mSexWheelright.setCurrentItem(upWeight);
		}
		mSexWheelleft.addScrollingListener(new OnWheelScrollListener() {

			@Override
			public void onScrollingStarted(WheelView wheel) {
				Log.i("wheeltag2", "onScrollingStarted");
			}

			@Override
			public void onScrollingFinished(WheelView wheel) {

				Log.i("wheeltag2", "onScrollingFinished itemCount==" + mSexWheelleft.getCurrentItem());
				// When the left wheel lands on the adapter's 不限 entry, the unit suffix is removed;
				// any other item restores the key's unit.
				if (adpsex.getItemText(mSexWheelleft.getCurrentItem()).equals("不限")) {
					Log.i("wheeltag2", "" + adpsex.getItemText(mSexWheelleft.getCurrentItem()));
					mSexWheelleft.setRightText("");
					mSexWheelleft.invalidate();
				}else {
					if(key==1){
						mSexWheelleft.setRightText("岁");
					}else if(key==2){
						mSexWheelleft.setRightText("cm");
					}else if(key==3){
						mSexWheelleft.setRightText("kg");
					}
				}
				// keep the upper bound above the lower bound
				if(mSexWheelleft.getCurrentItem()==0){
					// Keeps the upper bound above the lower bound; left at position 0 pulls right
					// to 0, and left 15 with right 12 moves right to 16, which is the same +1 in
					// all three key branches.
					mSexWheelright.setCurrentItem(0, true);
				}else if(mSexWheelleft.getCurrentItem()>mSexWheelright.getCurrentItem()){
					if(key==1){
						mSexWheelright.setCurrentItem(mSexWheelleft.getCurrentItem()+1, true);
					}else if(key==2){
						mSexWheelright.setCurrentItem(mSexWheelleft.getCurrentItem()+1, true);
					}else if(key==3){
						mSexWheelright.setCurrentItem(mSexWheelleft.getCurrentItem()+1, true);
					}
				}
			}
		});
		mSexWheelright.addScrollingListener(new OnWheelScrollListener() {
			@Override
			public void onScrollingStarted(WheelView wheel) {
				Log.i("wheeltag2", "onScrollingStarted");
			}
			@Override
			public void onScrollingFinished(WheelView wheel) {
				Log.i("wheeltag2", "onScrollingFinished itemCount==" + mSexWheelleft.getCurrentItem());
				// Same unit-suffix rule for the right wheel, using its own adapter's text.
				if (adpsexright.getItemText(mSexWheelright.getCurrentItem()).equals("不限")) {
					mSexWheelright.setRightText("");
				}else {
					if(key==1){
						mSexWheelright.setRightText("岁");
					}else if(key==2){
						mSexWheelright.setRightText("cm");
					}else if(key==3){
						mSexWheelright.setRightText("kg");
					}
					mSexWheelright.invalidate();
				}
				
				// Mirror rule for the right wheel: right at 0 pulls left to 0, and right 12 with
				// left 15 moves left to 11, the same -1 in every key branch.
				if(mSexWheelright.getCurrentItem()==0){
					mSexWheelleft.setCurrentItem(0, true);
				}else if(mSexWheelleft.getCurrentItem()>mSexWheelright.getCurrentItem()){
					if(key==1){
						mSexWheelleft.setCurrentItem(mSexWheelright.getCurrentItem()-1, true);
					}else if(key==2){
						mSexWheelleft.setCurrentItem(mSexWheelright.getCurrentItem()-1, true);
					}else if(key==3){
						mSexWheelleft.setCurrentItem(mSexWheelright.getCurrentItem()-1, true);
					}
				}
				
				
			}
		});

		// Half-screen window built after the wheels are set up; dismissal is left to the confirm
		// and back buttons and to outside touches.
		popupWindowheight = new PopupWindow(popupWindow_view, witht, heith / 2, true);
		popupWindowheight.setAnimationStyle(R.style.mystyle);
		popupWindowheight.showAtLocation(new Button(mContext), Gravity.BOTTOM, 0, 0);
		popupWindowheight.setFocusable(true);
		popupWindowheight.setBackgroundDrawable(new BitmapDrawable());
		popupWindowheight.setOutsideTouchable(true);
		popupWindowheight.update();
		Button button_true_mydialog = (Button) popupWindow_view.findViewById(R.id.button_true_mydialog);
		Button button_back_mydialog = (Button) popupWindow_view.findViewById(R.id.button_back_mydialog);

		button_true_mydialog.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Confirm closes the picker, saves both positions under the current key and
				// reports the texts of both selected items; the "" + concatenation turns the
				// adapter's item text into a String.
				popupWindowheight.dismiss();
				popupWindowheight = null;
				if(key==1){
					downCount=mSexWheelleft.getCurrentItem();
					upCount = mSexWheelright.getCurrentItem();
				}else if(key==2){
					downCountTwo=mSexWheelleft.getCurrentItem();
					 upCountTwp = mSexWheelright.getCurrentItem();
				}else if(key==3){
					downWeight=mSexWheelleft.getCurrentItem();
					upWeight = mSexWheelright.getCurrentItem();
				}
				// Writing any position here also stops initPopuptWindowHeight from resetting
				// heightcurent by sexID on later opens.
				fistHeightCurent=mSexWheelleft.getCurrentItem();
				mSelectListener.selectAge(key, "" + adpsex.getItemText(mSexWheelleft.getCurrentItem()),
						"" + adpsexright.getItemText(mSexWheelright.getCurrentItem()));
				
			}
		});
		button_back_mydialog.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Back reports the literal string "null" for both bounds so callers can tell a
				// cancel from a choice; the guards allow a listener that was never set.
				if(popupWindowheight!=null){
					popupWindowheight.dismiss();
					popupWindowheight = null;
				}
				if(mSelectListener!=null){
					mSelectListener.selectAge(key, "null", "null");
				}
			}
		});
	}

	/**
	 * Single-wheel value picker. Key 1 is weight 30 to 120 step 1, key 2 is height 100 to 230 step
	 * 1, and key 3 is money 50 to 5000 step 50; isOpen is passed to both adapter flags.
	 */
	protected void initPopuptWindowHeight(final int key,int sexID,boolean isOpen) {
		Log.i("picooc", "heightcurent==" + heightcurent);
		// Until the first confirm, the height position is reset on every open: sexID 1 starts at
		// 30, any other sexID at 20.
		if(fistHeightCurent==-1){
			if(sexID==1){
				heightcurent=30;
			}else{
				heightcurent=20;
			}
		}
		
		Log.i("wheeltag2", "wiht==" + witht + "height==" + heith);
		View popupWindow_view = LayoutInflater.from(mContext).inflate(R.layout.pop_lookheight, null);

		TextView textTitel = (TextView) popupWindow_view.findViewById(R.id.HeightText);
		if(key==1){
			textTitel.setText(R.string.weightText);
		}else{
			textTitel.setText(R.string.heightText);
		}
		final WheelView mSexWheel = (WheelView) popupWindow_view.findViewById(R.id.acount_sex);
		if(key==1){
			mSexWheel.setRightText("kg");
		}else if(key==2){
			mSexWheel.setRightText("cm");
		}else if(key==3){
			mSexWheel.setRightText("元");
			// Key 3 also overrides the heightText title set above with a literal string.
			textTitel.setText("金额");
		}
		mSexWheel.setRightTextMaging(AnimUtils.dip2px(mContext, 40));
		int StartValue=0,endValue=0,changeValue=1;
		if(key==1){
			 StartValue = 30;
			 endValue = 120;
			 changeValue=1;
		}else if(key==2){
			 StartValue = 100;
			 endValue = 230;
			 changeValue=1;
		}else if(key==3){
			 changeValue=50;
			 StartValue = 50;
			 endValue = 5000;
		}
		final adpSexAdapterHeight adpsex = new adpSexAdapterHeight(mContext, changeValue,StartValue, endValue, isOpen,isOpen);
		mSexWheel.setViewAdapter(adpsex);
		// Restores the position saved for this key; weight and money keep their own fields, so
		// only height is affected by the sexID reset.
		if(key==1){
			mSexWheel.setCurrentItem(weightcurent);
		}else if(key==2){
			mSexWheel.setCurrentItem(heightcurent);
		}else if(key==3){
			mSexWheel.setCurrentItem(moneycurent);
		}
		
		
		popupWindowheight = new PopupWindow(popupWindow_view, witht, heith / 2, true);
		// The background is set both before showing and again after; the later call, followed by
		// update(), is the one the shown window ends with.
		popupWindowheight.setBackgroundDrawable(new BitmapDrawable());
		popupWindowheight.setAnimationStyle(R.style.mystyle);
		popupWindowheight.showAtLocation(new Button(mContext), Gravity.BOTTOM, 0, 0);
		popupWindowheight.setFocusable(true);
		popupWindowheight.setBackgroundDrawable(new BitmapDrawable());
		popupWindowheight.setOutsideTouchable(true);
		popupWindowheight.update();
		Button button_true_mydialog = (Button) popupWindow_view.findViewById(R.id.button_true_mydialog);
		Button button_back_mydialog = (Button) popupWindow_view.findViewById(R.id.button_back_mydialog);

		button_true_mydialog.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Confirm saves the wheel position under the key, marks the first confirm through
				// fistHeightCurent and reports the selected item's text through selectHeight.
				popupWindowheight.dismiss();
				popupWindowheight = null;
				if(key==1){
					weightcurent=mSexWheel.getCurrentItem();
				}else if(key==2){
					heightcurent=mSexWheel.getCurrentItem();
				}else if(key==3){
					moneycurent=mSexWheel.getCurrentItem();
				}
				fistHeightCurent=mSexWheel.getCurrentItem();
				mSelectListener.selectHeight(key, "" + adpsex.getItemText(mSexWheel.getCurrentItem()));
				
			}
		});
		button_back_mydialog.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Back only closes the picker; unlike the range picker, it sends no cancel
				// callback.
				popupWindowheight.dismiss();
				popupWindowheight = null;
			}
		});
	}
	

	/**
	 * Callback for every chooser: selectHeight gets key 1 or 2 from the photo, share and screening
	 * prompts and the picker key from the value picker; selectAge gets the range picker key and
	 * both bound texts, or "null" twice on cancel.
	 */
	public interface selectListener {
		public void selectHeight(int key, String mString);

		public void selectAge(int key, String age, String age1);
	}

	/**
	 * TouchEvent codes: 0 and 1 come from the quarter-height share prompt, 2 to 5 from the four
	 * rows of the half-height share sheet.
	 */
	public interface ShareListenter {
		public void TouchEvent(int type);
	}

}
