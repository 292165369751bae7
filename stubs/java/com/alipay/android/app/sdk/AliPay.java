// Stand-in for the old Alipay MSP SDK class com.alipay.android.app.sdk.AliPay, which is not
// available here. A billing service: no payment service is reachable, so pay() always answers
// unpaid (status 6002).
package com.alipay.android.app.sdk;

import android.app.Activity;
import android.os.Handler;

public class AliPay {

	public AliPay(Activity activity, Handler handler) {
	}

	/**
	 * Fixed answer with no payment screen, unlike the Alipay SDK, which runs the payment.
	 */
	public String pay(String orderInfo) {
		return "resultStatus={6002};memo={网络连接出错};result={}";
	}
}
