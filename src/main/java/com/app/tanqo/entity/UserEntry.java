/*
 * Profile data for a user. Every field defaults to the empty string rather than null. Three
 * derived views are built from the stored fields: age from birthday, a region string joined from
 * province, city and district, and a phone-verified flag. The derived getters read only what the
 * setters last stored. The address and phone checks treat the literal text "null" the same as an
 * empty value.
 */
package com.app.tanqo.entity;

import com.app.tanqo.tools.AnimUtils;

/**
 * 用户资料（登录用户或红包详情中的对方）
 */
public class UserEntry {
	/**
	 * Must follow yyyy-MM-dd for getAge to work; any other form makes the age come out as 0.
	 */
	private String birthday = "";	// 生日 yyyy-MM-dd
	private String camera = "";	// "1" 表示头像是真人拍照
	private String car = "";
	private String city = "";
	private String dist = "";	// 区县
	private String education = "";
	private String goal = "";	// 交友目的
	private String height = "";
	private String house = "";
	private String intro = "";
	private String jid = "";	// 聊天账号
	private String large_photo = "";
	private String longitude = "";
	private String mail = "";
	private String marital = "";
	private String menoney = "";	// 红包金额
	private String mobile = "";
	private String mobile_time = "";	// 手机验证时间
	private String nickname = "";
	private String prov = "";
	private String salary = "";
	private String sex = "";	// "男" / "女"
	private String small_photo = "";
	private String status = "";
	private String time = "";	// create_time
	private String uid = "";
	private String weight = "";
	private String alipay_account = "";	// 支付宝账号
	private String alipay_name = "";	// 支付宝收款人
	private String mUserName = "";	// 登录名
	private String mPassword = "";	// 登录密码

	public String getBirthday() {
		return birthday;
	}

	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}

	public String getCamera() {
		return camera;
	}

	public void setCamera(String camera) {
		this.camera = camera;
	}

	public String getCar() {
		return car;
	}

	public void setCar(String car) {
		this.car = car;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public void setDist(String dist) {
		this.dist = dist;
	}

	public String getEducation() {
		return education;
	}

	public void setEducation(String education) {
		this.education = education;
	}

	public String getGoal() {
		return goal;
	}

	public void setGoal(String goal) {
		this.goal = goal;
	}

	public String getHeight() {
		return height;
	}

	public void setHeight(String height) {
		this.height = height;
	}

	public String getHouse() {
		return house;
	}

	public void setHouse(String house) {
		this.house = house;
	}

	public void setIntro(String intro) {
		this.intro = intro;
	}

	public String getJid() {
		return jid;
	}

	public void setJid(String jid) {
		this.jid = jid;
	}

	public String getLarge_photo() {
		return large_photo;
	}

	public void setLarge_photo(String large_photo) {
		this.large_photo = large_photo;
	}

	public void setLongitude(String longitude) {
		this.longitude = longitude;
	}

	public void setMail(String mail) {
		this.mail = mail;
	}

	public String getMarital() {
		return marital;
	}

	public void setMarital(String marital) {
		this.marital = marital;
	}

	public String getMenoney() {
		return menoney;
	}

	public void setMenoney(String menoney) {
		this.menoney = menoney;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	/**
	 * Capitalized setter name; mobile_time has no getter and is read only by isPhoneVerfi.
	 */
	public void Setmobile_time(String mobile_time) {
		this.mobile_time = mobile_time;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getProv() {
		return prov;
	}

	public void setProv(String prov) {
		this.prov = prov;
	}

	public String getSalary() {
		return salary;
	}

	public void setSalary(String salary) {
		this.salary = salary;
	}

	public String getSex() {
		return sex;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public String getSmall_photo() {
		return small_photo;
	}

	public void setSmall_photo(String small_photo) {
		this.small_photo = small_photo;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getWeight() {
		return weight;
	}

	public void setWeight(String weight) {
		this.weight = weight;
	}

	public String getalipay_account() {
		return alipay_account;
	}

	public void setalipay_account(String alipay_account) {
		this.alipay_account = alipay_account;
	}

	public String getalipay_name() {
		return alipay_name;
	}

	public void setalipay_name(String alipay_name) {
		this.alipay_name = alipay_name;
	}

	public String getmUserName() {
		return mUserName;
	}

	public void setmUserName(String mUserName) {
		this.mUserName = mUserName;
	}

	public String getmPassword() {
		return mPassword;
	}

	public void setmPassword(String mPassword) {
		this.mPassword = mPassword;
	}

	/**
	 * 由生日算出的年龄
	 */
	public int getAge() {
		// Delegates to AnimUtils.getAge, which returns 0 for an empty, unparsable or future
		// birthday, so 0 can also mean unknown.
		return AnimUtils.getAge(birthday, "yyyy-MM-dd");
	}

	/**
	 * 地区：省-市[-区]
	 */
	public String getAdress() {
		// Province and city are always joined even when empty, so an empty profile yields "-". For
		// example, prov "A", city "B" and dist "" give "A-B".
		String adress = prov + "-" + city;
		// District is added only when it is non-empty and not the text "null", so dist "C" turns
		// "A-B" into "A-B-C".
		if (dist != null && dist.length() > 0 && !dist.equals("null")) {
			adress += "-" + dist;
		}
		return adress;
	}

	/**
	 * 手机是否已验证：有手机号且有验证时间
	 */
	public boolean isPhoneVerfi() {
		// All conditions must hold: mobile is non-empty and not "null", and mobile_time is
		// non-empty and neither "0" nor "null". A mobile number paired with mobile_time "0"
		// therefore returns false.
		return mobile != null && mobile.length() > 0 && !mobile.equals("null")
				&& mobile_time != null && mobile_time.length() > 0
				&& !mobile_time.equals("0") && !mobile_time.equals("null");
	}
}
