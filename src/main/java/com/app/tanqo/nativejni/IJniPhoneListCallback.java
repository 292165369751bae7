/*
 * Callback contract with one method taking a result code, string data, a size and a tag.
 */
package com.app.tanqo.nativejni;

/**
 * JNI与Java交互(通讯录)回调接口
 *
 */
public interface IJniPhoneListCallback {
	void PhoneListCallback(int ret, String data, int size, String tag);
}
