// Stand-in for the Baidu location SDK (locSDK 3.x) interface com.baidu.location.BDLocationListener,
// which is not available here. Only the members the app calls.
package com.baidu.location;

public interface BDLocationListener {
	void onReceiveLocation(BDLocation location);

	void onReceivePoi(BDLocation location);
}
