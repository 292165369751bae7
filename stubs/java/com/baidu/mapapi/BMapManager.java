// Stand-in for the Baidu map SDK v2 class com.baidu.mapapi.BMapManager, which is not available
// here. Plain: init checks nothing remote (no key check, no engine) and reports success.
package com.baidu.mapapi;

import android.content.Context;

public class BMapManager {
	public BMapManager(Context context) {
	}

	public boolean init(String strKey, MKGeneralListener listener) {
		return true;
	}
}
