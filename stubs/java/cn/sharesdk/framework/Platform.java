// Stand-in for ShareSDK 2.x class cn.sharesdk.framework.Platform, which is not available here.
// A social platform known by its name ("Wechat", "SinaWeibo", ...); none is reachable here.
package cn.sharesdk.framework;

import java.util.HashMap;

public class Platform {
	private final String mName;

	public Platform(String name) {
		mName = name;
	}

	public String getName() {
		return mName;
	}

	/** The content of one share, as the OnekeyShare setters gave it. */
	public static class ShareParams {
		private final HashMap<String, Object> mParams;

		/**
		 * Only holds the map, with none of the field setters or getters that ShareSDK's
		 * ShareParams has.
		 */
		public ShareParams(HashMap<String, Object> params) {
			mParams = params;
		}
	}
}
