/*
 * Immutable chat list entry: a direction type, the text, a time string, and whether
 * ChattingAdapter shows that time above it.
 */
package com.app.tanqo.Adpter;

/**
 * 聊天列表的一条消息。type：0 对方发来，1 我发出
 */
public class ChatMessage {
	/**
	 * Compared against getType. ChattingAdapter treats every type other than MESSAGE_TO as
	 * incoming.
	 */
	public static final int MESSAGE_FROM = 0;
	public static final int MESSAGE_TO = 1;

	private int type;
	private String msg;
	private String time;
	private boolean showTime;	// 是否显示时间

	public ChatMessage(int type, String msg, String time, boolean showTime) {
		this.type = type;
		this.msg = msg;
		this.time = time;
		this.showTime = showTime;
	}

	public int getType() {
		return type;
	}

	public String getMsg() {
		return msg;
	}

	public String getTime() {
		return time;
	}

	public boolean isShowTime() {
		return showTime;
	}
}
