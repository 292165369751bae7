// Stand-in for the ShareSDK 2.x class cn.sharesdk.onekeyshare.OnekeyShare, which is not
// available here. A social-sharing service, not rebuilt: it keeps what the setters give; show()
// hands the content to the customize callback for the platform chosen and, since no social
// platform is reachable here, reports the share as cancelled to a context that is a
// PlatformActionListener.
package cn.sharesdk.onekeyshare;

import android.content.Context;
import android.view.View;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;

import java.util.HashMap;

public class OnekeyShare {
	/** ShareSDK 的分享动作码 */
	public static final int ACTION_SHARE = 9;

	private final HashMap<String, Object> mParams = new HashMap<String, Object>();
	private int mNotifyIcon;
	private String mNotifyTitle;
	private boolean mDialogMode;
	private boolean mDisableSSO;
	private View mEditPageBackground;
	private ShareContentCustomizeCallback mCustomizeCallback;

	/**
	 * Only stored and never read, while OnekeyShare shows this icon and title in a notification
	 * about the share.
	 */
	public void setNotification(int icon, String title) {
		mNotifyIcon = icon;
		mNotifyTitle = title;
	}

	public void setAddress(String address) {
		mParams.put("address", address);
	}

	public void setTitle(String title) {
		mParams.put("title", title);
	}

	public void setTitleUrl(String titleUrl) {
		mParams.put("titleUrl", titleUrl);
	}

	public void setText(String text) {
		mParams.put("text", text);
	}

	public void setImagePath(String imagePath) {
		mParams.put("imagePath", imagePath);
	}

	public void setUrl(String url) {
		mParams.put("url", url);
	}

	public void setComment(String comment) {
		mParams.put("comment", comment);
	}

	public void setSite(String site) {
		mParams.put("site", site);
	}

	public void setSiteUrl(String siteUrl) {
		mParams.put("siteUrl", siteUrl);
	}

	public void setVenueName(String venueName) {
		mParams.put("venueName", venueName);
	}

	public void setVenueDescription(String venueDescription) {
		mParams.put("venueDescription", venueDescription);
	}

	public void setLatitude(float latitude) {
		mParams.put("latitude", latitude);
	}

	public void setLongitude(float longitude) {
		mParams.put("longitude", longitude);
	}

	public void setSilent(boolean silent) {
		mParams.put("silent", silent);
	}

	public void setPlatform(String platform) {
		mParams.put("platform", platform);
	}

	/**
	 * Recorded and never read; OnekeyShare shows its edit page as a dialog after this call.
	 */
	public void setDialogMode() {
		mDialogMode = true;
	}

	public void disableSSOWhenAuthorize() {
		mDisableSSO = true;
	}

	public void setShareContentCustomizeCallback(ShareContentCustomizeCallback callback) {
		mCustomizeCallback = callback;
	}

	public void setEditPageBackground(View view) {
		mEditPageBackground = view;
	}

	public void show(Context context) {
		String name = (String) mParams.get("platform");
		if (name == null) {	// 没有选定平台：此处没有平台选择界面
			return;
		}
		Platform platform = new Platform(name);
		if (mCustomizeCallback != null) {
			mCustomizeCallback.onShare(platform,
					new Platform.ShareParams(new HashMap<String, Object>(mParams)));
		}
		if (context instanceof PlatformActionListener) {
			((PlatformActionListener) context).onCancel(platform, ACTION_SHARE);
		}
	}
}
