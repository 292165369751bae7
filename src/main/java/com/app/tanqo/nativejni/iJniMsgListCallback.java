package com.app.tanqo.nativejni;

public interface iJniMsgListCallback {
	void MsgListCallback(int msgType, String uid, int rescode, String content);
}
