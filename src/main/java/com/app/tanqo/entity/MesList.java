/*
 * Holds one row of the message screens. The long constructor fills the gift and party fields; the
 * short one fills chat and heading rows with icons. Fields a constructor does not set stay null or
 * 0.
 */
package com.app.tanqo.entity;

import com.app.tanqo.tools.Constant;

/**
 * 消息列表的一行。type：0 聊天，4 聊天（有未读），5 “红包”标题行，6 “相亲会”标题行，
 * 1 相亲会红包，2 个人红包，3 相亲会
 */
public class MesList {
	private int type;
	private String nameOrType;	// 标题
	private String gid;
	private String userid;		// 发出者
	private String party_id;
	private String subject;
	private String msgOrMoney;	// 聊天内容或金额
	private String createTime;	// 服务器时间（秒）或 yyyy-MM-dd HH:mm:ss
	private String state;		// "1" 未读
	private String name;		// 昵称
	private String mType;		// "party" / "give"
	private String mid;
	private String icon_url;
	private int icon_id;

	/**
	 * 红包 / 相亲会消息（giftAcceptMessage、giftGiveMessage 的一项）
	 */
	public MesList(String nameOrType, int type, String gid, String userid, String giftId,
			String partyId, String subject, String money, String message, String createTime,
			String handleTime, String status, String uid, String nickname, String mType, String mid) {
		this.nameOrType = nameOrType;
		this.type = type;
		this.gid = gid;
		this.userid = userid;
		this.party_id = partyId;
		this.subject = subject;
		this.msgOrMoney = money;
		this.createTime = createTime;
		this.state = status;
		this.name = nickname;
		this.mType = mType;
		this.mid = mid;
	}

	/**
	 * 聊天行（type 0/4）和标题行（type 5/6）
	 */
	public MesList(String nameOrType, int type, String userid, String msgOrMoney, String time,
			String iconUrl, int iconId, String status) {
		this.type = type;
		this.nameOrType = nameOrType;
		this.userid = userid;
		this.name = nameOrType;
		this.msgOrMoney = msgOrMoney;
		this.createTime = time;
		this.state = status;
		this.icon_url = iconUrl;
		this.icon_id = iconId;
	}

	public int getType() {
		return type;
	}

	public String getNameOrType() {
		return nameOrType;
	}

	/**
	 * 显示和排序用的时间 yyyy-MM-dd HH:mm:ss
	 */
	public String getTime() {
		// Converted on each call by Constant.utc2Local in mode 1; getCreateTime returns the stored
		// value unchanged.
		return Constant.utc2Local(createTime, 1);
	}

	public String getCreateTime() {
		return createTime;
	}

	public String getMsgOrMoney() {
		return msgOrMoney;
	}

	public String getName() {
		return name;
	}

	public String getSubject() {
		return subject;
	}

	public String getUserid() {
		return userid;
	}

	public String getGid() {
		return gid;
	}

	public String getMType() {
		return mType;
	}

	public String getParty_id() {
		return party_id;
	}

	public String getMid() {
		return mid;
	}

	public String getState() {
		return state;
	}

	public boolean isGiftUnread() {
		// Only the exact string "1" counts as unread; null or any other state is read.
		return "1".equals(state);
	}

	public String getIcon_url() {
		return icon_url;
	}

	public int getIcon_id() {
		return icon_id;
	}
}
