/*
 * Rewrites every img tag in an HTML string as a caller-given prefix and suffix around the tag's
 * src value.
 */
package cn.selrilor.applib.utils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * html正则处理
 */
public class HtmlRegexpUtil {

	/**
	 * Group 1 takes the src value with or without quotes and stops at a quote, whitespace or '>',
	 * so a src containing a space is cut there.
	 */
	private static final Pattern IMG = Pattern.compile("<img\\b[^>]*?\\bsrc\\s*=\\s*['\"]?([^'\"\\s>]+)['\"]?[^>]*>",
			Pattern.CASE_INSENSITIVE);

	/**
	 * 把每个img标签改写成 prefix + 图片地址 + suffix（如"<img src=" url " >"），其它属性去掉
	 */
	public static String replaceImgTag(String html, String prefix, String suffix) {
		if (html == null) {
			return null;
		}
		Matcher m = IMG.matcher(html);
		StringBuffer sb = new StringBuffer();
		while (m.find()) {
			// quoteReplacement keeps any '$' or '\' in the URL literal instead of treating it as a
			// group reference.
			m.appendReplacement(sb, Matcher.quoteReplacement(prefix + m.group(1) + suffix));
		}
		m.appendTail(sb);
		return sb.toString();
	}
}
