// Stand-in for the ShareSDK 2.x OnekeyShare interface
// cn.sharesdk.onekeyshare.ShareContentCustomizeCallback, which is not available here.
package cn.sharesdk.onekeyshare;

import cn.sharesdk.framework.Platform;

public interface ShareContentCustomizeCallback {
	void onShare(Platform platform, Platform.ShareParams paramsToShare);
}
