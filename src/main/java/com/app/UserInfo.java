/*
 * Holds one user's id, jid, password and name, set once in the constructor and read only through
 * getters, with no setters.
 */
package com.app;

public class UserInfo {

	public UserInfo(String uid, String jid, String password, String userName) {
		mUid = uid;
		mJid = jid;
		mPassword = password;
		mUserName = userName;
	}
	
	private String mUid;
	private String mJid;
	private String mPassword;
	private String mUserName;

	public String getUid() {
		return mUid;
	}

	public String getJid() {
		return mJid;
	}

	public String getPassword() {
		return mPassword;
	}

	public String getUserName() {
		return mUserName;
	}
}
