// Stand-in for ShareSDK 2.x class cn.sharesdk.yixin.utils.YixinHandlerActivity, which is not
// available here. Yixin is not reachable, so no message ever arrives.
package cn.sharesdk.yixin.utils;

import android.app.Activity;

public class YixinHandlerActivity extends Activity {
	public void onReceiveMessageFromYX(YXMessage msg) {
	}
}
