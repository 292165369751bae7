/*
 * Pairs an image URL with the view object its downloaded picture should go into.
 */
package com.app.tanqo.Adpter;

public class DownLoadList {
	public String mUrl;
	public Object mImage;

	public DownLoadList(String mUrl, Object mImage) {
		super();
		this.mUrl = mUrl;
		this.mImage = mImage;
	}

}
