/*
 * Static validators for user input: most checks hand a pattern to regex(), which compiles it and
 * tests the whole string, returning false for null or empty input and for any exception.
 * isMobileNO() compiles its own pattern instead, and isDigitalAndCharPwd() repeats regex()'s logic
 * with a fixed pattern.
 */
package cn.selrilor.applib.utils;

import android.text.TextUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 
 * @ClassName: RegexUtils
 * @Description: 正则匹配
 */
public class RegexUtils {
	/**
	 * 判断整个字符串是否匹配正则，空字符串或正则无效时返回false
	 */
	public static boolean regex(String str, String regxStr) {
		boolean isMatcher = true;
		// TextUtils.isEmpty treats null and "" alike, so both return false without compiling any
		// pattern.
		if (!TextUtils.isEmpty(str)) {
			try {
				Pattern pattern = Pattern.compile(regxStr);
				Matcher matcher = pattern.matcher(str);
				// matches() must consume the whole string: "a1" against "[A-Za-z]+" fails even
				// though "a" matches.
				isMatcher = matcher.matches();
			} catch (Exception e) {
				// Any exception, such as a PatternSyntaxException from an invalid pattern, is
				// reported as a failed match.
				isMatcher = false;
			}
		} else {
			isMatcher = false;
		}

		return isMatcher;
	}

	/**
	 * 判断是否正整数
	 * 
	 * @param Str
	 * @return
	 */
	public static boolean isNumeric(String Str) {
		// "105" passes; "0" and "012" fail because the first digit must be 1-9.
		return regex(Str, "^[1-9]\\d*$");
	}

	/**
	 * 判断是否11位手机号码
	 * 
	 * @param mobiles
	 * @return
	 */
	public static boolean isMobileNO(String mobiles) {
		// Does not go through regex(), so an empty string reaches the matcher and simply fails the
		// match.
		Pattern p = Pattern.compile("^1[0-9]{10}$");
		Matcher m = p.matcher(mobiles);
		return m.matches();
	}

	/**
	 * 判断是否英文或数字
	 * 
	 * @param Str
	 * @return
	 */
	public static boolean isAccount(String Str) {

		return regex(Str, "^[A-Za-z0-9]+$");
	}

	/**
	 * 判断是否汉字
	 * 
	 * @param Str
	 * @return
	 */
	public static boolean isChinese(String Str) {

		// Because regex() uses matches(), only a single character in U+4E00–U+9FA5 passes: "中" is
		// true, "中文" is false.
		return regex(Str, "[\u4e00-\u9fa5]");
	}

	/**
	 * 判断是否字母
	 * 
	 * @param Str
	 * @return
	 */
	public static boolean isLetters(String Str) {

		return regex(Str, "^[A-Za-z]+$");
	}

	/**
	 * 判断是否手机号码
	 * 
	 * @param Str
	 * @return
	 */
	public static boolean isPhoneOrMobile(String Str) {
		// The second digit must be 3-9, with 11 digits in all: "13812345678" passes, "12812345678"
		// fails.
		return regex(Str, "^[1][3-9][0-9]{9}$");
	}

	/**
	 * 判断是否同时包含字母和数字
	 * 
	 * @param str
	 * @return
	 */
	public static boolean isDigitalAndCharPwd(String str) {
		boolean isMatcher = true;
		if (!TextUtils.isEmpty(str)) {
			try {
				// The lookaheads need a letter followed by a digit, or a digit followed by a
				// letter, with only letters and digits between them: "abc123" passes, "abc" and
				// "a-1" fail.
				String regxStr = "^.*?((?=[a-zA-Z][a-zA-Z0-9]*[0-9])|(?=[0-9][a-zA-Z0-9]*[a-zA-Z])).*$";
				Pattern pattern = Pattern.compile(regxStr);
				Matcher matcher = pattern.matcher(str);
				isMatcher = matcher.matches();
			} catch (Exception e) {
				isMatcher = false;
			}
		} else {
			isMatcher = false;
		}

		return isMatcher;
	}
}
