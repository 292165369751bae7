// Stand-in for the Baidu map SDK v2 class com.baidu.mapapi.BMapManager, which is not available
// here. It stands for Baidu's key (licence) server, so it always refuses: init reports the key as
// refused (key error 300) through the listener's onGetPermissionState, and runs no map engine.
package com.baidu.mapapi;

import android.content.Context;

public class BMapManager {
	/** The key error that onGetPermissionState reports. */
	private static final int KEY_ERROR = 300;

	public BMapManager(Context context) {
	}

	/**
	 * The listener hears back inside init, before init returns; the Baidu SDK answers later, after
	 * checking the key with its server.
	 */
	public boolean init(String strKey, MKGeneralListener listener) {
		listener.onGetPermissionState(KEY_ERROR);
		return true;
	}
}
