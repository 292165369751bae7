// Stand-in for the old Alipay MSP SDK class com.alipay.android.app.sdk.AliPay, which is not
// available here. A billing service: no payment service is reachable, so pay() answers unpaid
// (status 6002). Only a test's own call of answerPaidForTest makes it answer paid; nothing in
// the app calls it.
package com.alipay.android.app.sdk;

import android.app.Activity;
import android.os.Handler;

public class AliPay {
	private static volatile boolean sPaidForTest;

	public AliPay(Activity activity, Handler handler) {
	}

	public String pay(String orderInfo) {
		if (sPaidForTest) {
			return "resultStatus={9000};memo={};result={" + orderInfo + "&success=\"true\"}";
		}
		return "resultStatus={6002};memo={网络连接出错};result={}";
	}

	/** Test hook only: true makes every later pay() answer paid, false restores unpaid. */
	public static void answerPaidForTest(boolean paid) {
		sPaidForTest = paid;
	}
}
