/*
 * ShareSDK callback run before content is shared to a platform; it only logs and leaves the share
 * parameters as they are.
 */
package com.app.tanqo.Adpter;

import android.util.Log;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.onekeyshare.ShareContentCustomizeCallback;

public class ShareContentCustomize implements ShareContentCustomizeCallback {
	public ShareContentCustomize() {

	}

	@Override
	public void onShare(Platform platform, Platform.ShareParams paramsToShare) {
		Log.d("ShareContentCustomize", "weibo onShare");
	}
}
