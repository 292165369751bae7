/*
 * Serializable holder for one blind-date party record. Every field is kept as a String exactly as
 * it was set, and there is no logic beyond get/set pairs. Any parsing of counts, times or min-max
 * ranges therefore happens in the callers.
 */
package com.app.tanqo.entity;

import java.io.Serializable;

/**
 * 相亲会（party）信息
 */
public class MyBlindDateEntity implements Serializable {
	/**
	 * Kept fixed so that instances serialized with this field layout still deserialize; change it
	 * only when the layout changes incompatibly.
	 */
	private static final long serialVersionUID = 1L;

	private String name;	// 发起人昵称
	private String goal;	// 主题
	/**
	 * Stored as text with no numeric check, so callers must parse it and handle malformed values.
	 */
	private String money;
	private String time;	// create_time，秒
	/**
	 * Has a setter but no getter in this class.
	 */
	private String pepopeCount;	// 红包个数
	private String pid;
	private String status;	// "8" 报名已结束
	private String sex;
	private String age;	// min-max
	private String height;	// min-max
	private String address;
	private String user_id;
	private String marital;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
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

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public void setPepopeCount(String pepopeCount) {
		this.pepopeCount = pepopeCount;
	}

	public String getPid() {
		return pid;
	}

	public void setPid(String pid) {
		this.pid = pid;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getSex() {
		return sex;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public String getAge() {
		return age;
	}

	public void setAge(String age) {
		this.age = age;
	}

	public String getHeight() {
		return height;
	}

	public void setHeight(String height) {
		this.height = height;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getUser_id() {
		return user_id;
	}

	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}

	public String getMarital() {
		return marital;
	}

	public void setMarital(String marital) {
		this.marital = marital;
	}
}
