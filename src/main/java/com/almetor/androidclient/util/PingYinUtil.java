package com.almetor.androidclient.util;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;

/** Lower-case toneless pinyin of names, for the letter index and search. */
public class PingYinUtil {
	private static final HanyuPinyinOutputFormat FORMAT = new HanyuPinyinOutputFormat();
	static {
		FORMAT.setCaseType(HanyuPinyinCaseType.LOWERCASE);
		FORMAT.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
		FORMAT.setVCharType(HanyuPinyinVCharType.WITH_V);
	}

	/** Pinyin of one character, or the character itself when it has none. */
	private static String spell(char ch) {
		try {
			String[] py = PinyinHelper.toHanyuPinyinStringArray(ch, FORMAT);
			if (py != null && py.length > 0) {
				return py[0];
			}
		} catch (Exception e) {
		}
		return String.valueOf(ch).toLowerCase();
	}

	/** Full pinyin: "张三" gives "zhangsan". */
	public static String getPingYin(String src) {
		StringBuilder sb = new StringBuilder();
		for (char ch : src.toCharArray()) {
			sb.append(spell(ch));
		}
		return sb.toString();
	}

	/** First letter of each character: "张三" gives "zs". */
	public static String converterToFirstSpell(String src) {
		StringBuilder sb = new StringBuilder();
		for (char ch : src.toCharArray()) {
			sb.append(spell(ch).charAt(0));
		}
		return sb.toString();
	}

	/** First letter of the first character. */
	public static String getPingyinOne(String src) {
		return spell(src.charAt(0)).substring(0, 1);
	}
}
