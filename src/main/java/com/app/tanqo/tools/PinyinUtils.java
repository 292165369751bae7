/*
 * Converts the first character of a string into lowercase, toneless pinyin through pinyin4j, with
 * ü written as v.
 */
package com.app.tanqo.tools;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

/**
 * 汉字转拼音（pinyin4j）
 */
public class PinyinUtils {

	/**
	 * 第一个字的拼音（小写、无声调）；非汉字原样返回，空串返回 "#"
	 */
	public static String getFirstHanyuPinyin(String str) throws BadHanyuPinyinOutputFormatCombination {
		if (str == null || str.length() == 0) {
			return "#";
		}
		char c = str.charAt(0);
		HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();
		format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
		format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
		format.setVCharType(HanyuPinyinVCharType.WITH_V);
		// pinyin4j returns null for a character with no pinyin, such as a digit or Latin letter,
		// and that character then comes back unchanged.
		String[] pinyin = PinyinHelper.toHanyuPinyinStringArray(c, format);
		if (pinyin == null || pinyin.length == 0) {
			return String.valueOf(c);
		}
		// A character with several readings yields several entries, and only the first is used.
		return pinyin[0];
	}
}
