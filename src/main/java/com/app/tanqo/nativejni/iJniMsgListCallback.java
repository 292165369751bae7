/*
 * Callback contract with one method taking a result code, string data, a size and a tag.
 */
package com.app.tanqo.nativejni;

public interface iJniMsgListCallback {
	void MsgListCallback(int ret, String data, int size, String tag);
}
