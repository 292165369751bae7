package com.app.tanqo.nativejni;

public interface iJniMeCallback {
	void MeCallback(int msgType, String uid, int rescode, String content);
}
