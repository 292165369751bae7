/*
 * Wraps an AlertDialog whose content is replaced with dlg_alertdialog on every show and set up for
 * one of three uses: amount or password entry, single value entry, or a plain message. open resets
 * the views and the cancel listener; each show method then reveals its rows and installs its own
 * confirm handler. confirm closes the dialog and passes the key and text to updateListener. Only
 * showDialog also reports cancellation.
 */
package com.app.tanqo.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.InputType;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.app.tanqo.R;

/**
 * 资金、红包、相亲会用的对话框（布局 dlg_alertdialog）：
 * showDialog 输入金额或登录密码（可带余额与手续费明细），showDialogTwo 输入一个值，
 * showMessage 只显示一段提示。确定时回调 trueUpdate(key, 输入的文字)，
 * showDialog 取消时回调 trueUpdate(key, "null")
 */
public class TanqoAlertDialog extends AlertDialog {

	/** 对话框结果的接收者 */
	public interface updateListener {
		void trueUpdate(int key, String value);
	}

	private final Context mContext;
	private final String mTitle, mTrueText, mCancelText;
	/**
	 * May stay null; results are then dropped.
	 */
	private updateListener mListener;

	/**
	 * Looked up again in every open, because setContentView replaces the previous views.
	 */
	private TextView mTitleView, mMessage, mBalanceLabel, mBalance, mText1, mText2, mText3, mTip;
	private EditText mInput;
	private Button mTrue, mCancel;

	/**
	 * @param title  标题（各 show 方法没给标题时用）
	 * @param ok     确定按钮的文字，空时为"确定"
	 * @param cancel 取消按钮的文字，空时为"取消"
	 */
	public TanqoAlertDialog(String title, String ok, String cancel, Context context) {
		super(context);
		mContext = context;
		mTitle = title;
		mTrueText = ok == null || ok.length() == 0 ? "确定" : ok;
		mCancelText = cancel == null || cancel.length() == 0 ? "取消" : cancel;
		// Only the cancel button or the back key close it without confirming.
		setCanceledOnTouchOutside(false);
	}

	public void setUpdateListener(updateListener listener) {
		mListener = listener;
	}

	/**
	 * show 之后才能换布局（AlertDialog 第一次 show 时会装上自己的布局）；每次都重新装，
	 * 先全部隐藏，由各 show 方法打开需要的部分
	 */
	private void open(String title) {
		// Clears the previous show method's cancel handler, so only showDialog reports
		// cancellation.
		setOnCancelListener(null);
		show();
		getWindow().setContentView(R.layout.dlg_alertdialog);
		// 内容里有输入框，要让软键盘能弹出
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
				| WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
		mTitleView = (TextView) findViewById(R.id.dialog_title2);
		mMessage = (TextView) findViewById(R.id.dialog_title3);
		mBalanceLabel = (TextView) findViewById(R.id.textid);
		mBalance = (TextView) findViewById(R.id.meneyValue);
		mText1 = (TextView) findViewById(R.id.Text1);
		mText2 = (TextView) findViewById(R.id.Text2);
		mText3 = (TextView) findViewById(R.id.Text3);
		mTip = (TextView) findViewById(R.id.tixingText);
		mInput = (EditText) findViewById(R.id.et_pwd1);
		mTrue = (Button) findViewById(R.id.button_true_mydialog);
		mCancel = (Button) findViewById(R.id.button_back_mydialog);
		// A null or empty title falls back to the constructor title.
		mTitleView.setText(title == null || title.length() == 0 ? mTitle : title);
		mTrue.setText(mTrueText);
		mCancel.setText(mCancelText);
		mCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// cancel runs the current OnCancelListener, if any, then closes.
				cancel();
			}
		});
	}

	/** 文字为空时隐藏该行 */
	private static void showLine(TextView view, String text) {
		// Only null hides the row; an empty string leaves it visible and blank.
		view.setVisibility(text == null ? View.GONE : View.VISIBLE);
		view.setText(text);
	}

	/**
	 * 输入金额（key 1 充值、2 提现，max>0 时不能超过 max）或登录密码（key 3，附手续费明细）
	 */
	public void showDialog(int titleRes, int hintRes, final int key, String balance, boolean editable,
			String money, String brokerageMoney, String payMoney, String feeTip, final float max) {
		open(mContext.getString(titleRes));
		// A null balance hides both the label and the value.
		showLine(mBalanceLabel, balance == null ? null : mContext.getString(R.string.myCapita_zhanghukeyongyue));
		showLine(mBalance, balance);
		showLine(mText1, money == null ? null : mContext.getString(R.string.myCapita_tixianjine) + money);
		showLine(mText2, brokerageMoney == null ? null : mContext.getString(R.string.myCapita_shouxufei) + brokerageMoney);
		showLine(mText3, payMoney == null ? null : mContext.getString(R.string.myCapita_daozhangjine) + payMoney);
		showLine(mTip, feeTip);
		mInput.setVisibility(View.VISIBLE);
		mInput.setEnabled(editable);
		mInput.setHint(hintRes);
		// Key 3 takes a masked text password; every other key takes a decimal number.
		mInput.setInputType(key == 3 ? InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD
				: InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
		setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				if (mListener != null) {
					// Cancellation sends the text "null", not a null reference.
					mListener.trueUpdate(key, "null");
				}
			}
		});
		mTrue.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String value = input();
				if (value == null) {
					return;
				}
				if (key != 3) {
					float amount;
					try {
						// Example with max 100: "abc" (parsed as -1) and "0" are rejected as
						// invalid, "150" is over the limit, and "50" is confirmed. A max of 0 or
						// less means no limit.
						amount = Float.parseFloat(value);
					} catch (NumberFormatException e) {
						amount = -1;
					}
					if (amount <= 0) {
						Toast.makeText(mContext, "请输入正确的金额", Toast.LENGTH_SHORT).show();
						return;
					}
					if (max > 0 && amount > max) {
						Toast.makeText(mContext, "金额不能超过" + max, Toast.LENGTH_SHORT).show();
						return;
					}
				}
				confirm(key, value);
			}
		});
	}

	/** 输入框的内容；为空时提示并返回 null */
	private String input() {
		String value = mInput.getText().toString().trim();
		if (value.length() == 0) {
			// The field's hint doubles as the empty-input message.
			Toast.makeText(mContext, mInput.getHint(), Toast.LENGTH_SHORT).show();
			return null;
		}
		return value;
	}

	/** 只有一个输入框：key 1 红包金额，key 2 充值金额 */
	public void showDialogTwo(String title, String hint, final int key) {
		open(title);
		mInput.setVisibility(View.VISIBLE);
		mInput.setHint(hint);
		// Only emptiness is checked here, with no numeric or limit check, and cancelling reports
		// nothing.
		mInput.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
		mTrue.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String value = input();
				if (value == null) {
					return;
				}
				confirm(key, value);
			}
		});
	}

	/**
	 * 只显示提示：0 相亲会红包已拒收，2 红包已拒收，1 照片验证成功（text 为对方手机号），
	 * 4 报名成功，5 报名失败（text 为原因）。确定时回调 trueUpdate(type, text)
	 */
	public void showMessage(final int type, final String text) {
		String title, message;
		switch (type) {
		case 0:
			title = "拒收成功";
			message = "您已拒收该相亲会红包";
			break;
		case 2:
			title = "拒收成功";
			message = "您已拒收该红包";
			break;
		case 1:
			title = "验证成功";
			message = "照片验证成功，对方的手机号：" + text;
			break;
		case 4:
			title = "报名成功";
			message = "您已成功报名该相亲会";
			break;
		case 5:
			title = "报名失败";
			message = text;
			break;
		default:
			// Unknown types use the constructor title, with text as the message.
			title = mTitle;
			message = text;
			break;
		}
		open(title);
		showLine(mMessage, message);
		// With the cancel button hidden, only confirm reports back; the back key closes the dialog
		// silently.
		mCancel.setVisibility(View.GONE);
		mTrue.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				confirm(type, text);
			}
		});
	}

	private void confirm(int key, String value) {
		// Dismissed before the callback, so if the listener opens another show method, that dialog
		// is not closed afterwards.
		dismiss();
		if (mListener != null) {
			mListener.trueUpdate(key, value);
		}
	}
}
