/*
 * Format checks for email and mobile numbers; both trim the input first and treat null as invalid.
 */
package com.app.tanqo.tools;

import java.util.regex.Pattern;

/**
 * 账号格式校验
 */
public class StringUtil {
	/**
	 * Requires at least one dot after the @, so a domain without a dot fails.
	 */
	private static final Pattern EMAIL = Pattern.compile("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$");
	// 大陆手机号：1 开头的 11 位数字
	private static final Pattern MOBILE = Pattern.compile("^1\\d{10}$");

	public static boolean isEmail(String email) {
		return email != null && EMAIL.matcher(email.trim()).matches();
	}

	public static boolean isMobileNum(String mobile) {
		return mobile != null && MOBILE.matcher(mobile.trim()).matches();
	}
}
