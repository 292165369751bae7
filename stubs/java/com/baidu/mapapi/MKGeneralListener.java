// Stand-in for the Baidu map SDK v2 interface com.baidu.mapapi.MKGeneralListener, which is not
// available here. Only the members the app implements.
package com.baidu.mapapi;

public interface MKGeneralListener {
	void onGetNetworkState(int iError);

	void onGetPermissionState(int iError);
}
