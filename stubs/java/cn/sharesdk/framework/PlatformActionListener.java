// Stand-in for ShareSDK 2.x interface cn.sharesdk.framework.PlatformActionListener, which is not
// available here. Only the members the app implements.
package cn.sharesdk.framework;

import java.util.HashMap;

public interface PlatformActionListener {
	void onComplete(Platform platform, int action, HashMap<String, Object> res);

	void onError(Platform platform, int action, Throwable t);

	void onCancel(Platform platform, int action);
}
