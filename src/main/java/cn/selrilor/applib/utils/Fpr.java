/*
 * Classifies a prepaid card from the lengths of its digit-only number and password, returning one
 * of three codes or "" when no length pair matches.
 */
package cn.selrilor.applib.utils;

/**
 * 根据充值卡卡号和密码判断卡类型（易宝点卡通道编码）：
 * 神州行 SZX 卡号17位、密码18位；联通 UNICOM 卡号15位、密码19位；电信 TELECOM 卡号19位、密码18位（均为数字）。
 */
public class Fpr {

	/**
	 * @return "SZX"、"UNICOM"、"TELECOM"，无法识别时返回""
	 */
	public static String getFpr(String cardNo, String cardPwd) {
		// Null, empty or any non-digit character, including spaces, gives "".
		if (cardNo == null || cardPwd == null || !cardNo.matches("\\d+") || !cardPwd.matches("\\d+")) {
			return "";
		}
		int no = cardNo.length();
		int pwd = cardPwd.length();
		if (no == 17 && pwd == 18) {
			return "SZX";
		} else if (no == 15 && pwd == 19) {
			return "UNICOM";
		} else if (no == 19 && pwd == 18) {
			return "TELECOM";
		}
		return "";
	}
}
