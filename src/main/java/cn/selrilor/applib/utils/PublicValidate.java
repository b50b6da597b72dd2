/*
 * Builds random strings by drawing characters from a given set.
 */
package cn.selrilor.applib.utils;

import java.util.Random;

/**
 * 公用校验/生成工具
 */
public class PublicValidate {

	private static final Random random = new Random();

	/**
	 * 从chars中随机取length个字符组成字符串
	 */
	public static String getRandomString(String chars, int length) {
		StringBuilder sb = new StringBuilder(length);
		for (int i = 0; i < length; i++) {
			// Characters may repeat; length 0 gives "", and an empty chars string with a positive
			// length makes nextInt throw.
			sb.append(chars.charAt(random.nextInt(chars.length())));
		}
		return sb.toString();
	}
}
