/*
 * Splits a payment result string into its resultStatus, memo and result parts, and maps status
 * codes to tips for the user. Every field starts as an empty string, so null or malformed input
 * leaves blanks rather than failing.
 */
package com.app;

/**
 * 解析支付宝 pay() 返回的结果串，形如
 * resultStatus={9000};memo={...};result={...}
 * 任何字符串（包括 null）都可以解析，缺少的部分为空串。
 */
public class Result {
	private String resultStatus = "";
	private String memo = "";
	private String result = "";

	public Result(String raw) {
		if (raw == null) {
			return;
		}
		resultStatus = getValue(raw, "resultStatus");
		memo = getValue(raw, "memo");
		result = getValue(raw, "result");
	}

	// 取 key={...} 中的内容
	private static String getValue(String raw, String key) {
		int start = raw.indexOf(key + "={");
		if (start < 0) {
			return "";
		}
		// Skips past the key and "={". In resultStatus={9000};memo={} start lands on 14, and the
		// next "};" at 18 gives 9000.
		start += key.length() + 2;
		int end = raw.indexOf("};", start);
		if (end < 0) {
			// The last part has no trailing semicolon, so its end falls back to the final closing
			// brace.
			end = raw.lastIndexOf("}");
		}
		if (end < start) {
			return "";
		}
		return raw.substring(start, end);
	}

	public String getResultStatus() {
		return resultStatus;
	}

	public String getResult() {
		return result;
	}

	/**
	 * 支付宝状态码对应的提示
	 */
	public String getTipByCode(String status) {
		if ("9000".equals(status)) {
			return "支付成功";
		} else if ("8000".equals(status)) {
			return "正在处理中";
		} else if ("4000".equals(status)) {
			return "订单支付失败";
		} else if ("6001".equals(status)) {
			return "用户中途取消";
		} else if ("6002".equals(status)) {
			return "网络连接出错";
		}
		return "支付失败";
	}
}
