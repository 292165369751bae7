/*
 * Serializable red-packet record whose fields are plain strings. The one derived value is getWeek,
 * which turns the seconds timestamp in time into a weekday name through
 * AnimUtils.getWeekendByTimestamp.
 */
package com.app.tanqo.entity;

import com.app.tanqo.tools.AnimUtils;

import java.io.Serializable;

/**
 * 红包信息
 */
public class MyPacketEntity implements Serializable {
	private static final long serialVersionUID = 1L;

	private String gid;	// 红包 gid
	private String user_id;
	private String goal;	// 主题
	private String money;
	private String name;
	private String time;	// create_time，秒
	private String type;	// "party" / "give"
	private String party_id;

	public String getGid() {
		return gid;
	}

	public void setGid(String gid) {
		this.gid = gid;
	}

	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}

	public String getGoal() {
		return goal;
	}

	public void setGoal(String goal) {
		this.goal = goal;
	}

	public String getMoney() {
		return money;
	}

	public void setMoney(String money) {
		this.money = money;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getparty_id() {
		return party_id;
	}

	public void setparty_id(String party_id) {
		this.party_id = party_id;
	}

	/**
	 * 由 time 得到星期几
	 */
	public String getWeek() {
		// time holds seconds, so it is multiplied by 1000 to get the milliseconds AnimUtils
		// expects, e.g. "86400" becomes 86400000 ms. A null or non-numeric time makes
		// Long.parseLong throw NumberFormatException.
		return AnimUtils.getWeekendByTimestamp(Long.parseLong(time) * 1000);
	}
}
