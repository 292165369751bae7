// Stand-in for the Baidu location SDK (locSDK 3.x) class com.baidu.location.LocationClientOption,
// which is not available here. Keeps what the setters give; LocationClient reads openGps and
// scanSpan. POI search and Baidu's own coordinate systems are not part of this stand-in.
package com.baidu.location;

public class LocationClientOption {
	boolean openGps;
	int scanSpan;
	String addrType;
	String coorType;
	boolean disableCache;
	int poiNumber;
	float poiDistance;
	int priority;
	boolean poiExtraInfo;

	public void setOpenGps(boolean open) {
		openGps = open;
	}

	public void setAddrType(String type) {
		addrType = type;
	}

	public void setCoorType(String type) {
		coorType = type;
	}

	public void setScanSpan(int span) {
		scanSpan = span;
	}

	public void disableCache(boolean disable) {
		disableCache = disable;
	}

	public void setPoiNumber(int number) {
		poiNumber = number;
	}

	public void setPoiDistance(float distance) {
		poiDistance = distance;
	}

	public void setPriority(int p) {
		priority = p;
	}

	public void setPoiExtraInfo(boolean extra) {
		poiExtraInfo = extra;
	}
}
