/*
 * Maps JSON text to objects through one static Jackson ObjectMapper. The static block configures
 * it once to ignore unknown properties, so extra response fields don't fail mapping.
 */
package cn.selrilor.applib.json;

import android.text.TextUtils;

import java.io.File;
import java.io.IOException;
import java.util.Map;

import org.codehaus.jackson.map.DeserializationConfig;
import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.type.TypeReference;

/**
 * JSON 转对象（Jackson 1.9）；回应里多出的字段忽略。
 */
public class JsonUtil {

	private static final ObjectMapper mapper = new ObjectMapper();

	static {
		mapper.configure(DeserializationConfig.Feature.FAIL_ON_UNKNOWN_PROPERTIES, false);
	}

	/**
	 * json 转成 cls（可为数组类）；空文字得 null。String 要的是原文，File 是下载的结果（文字即文件路径），都不解析。
	 */
	@SuppressWarnings("unchecked")
	public static <T> T read2Object(String json, Class<T> cls) throws IOException {
		// String is checked before the blank test, so a String target gets null or blank text back
		// unchanged.
		if (cls == String.class) {
			return (T) json;
		}
		if (TextUtils.isEmpty(json) || TextUtils.isEmpty(json.trim())) {
			return null;
		}
		if (cls == File.class) {
			return (T) new File(json);
		}
		// An array class works too: "[{…}]" read with DownloadList[].class yields a DownloadList
		// array.
		return mapper.readValue(json, cls);
	}

	/**
	 * json 对象转 Map，不是 JSON 对象时返回 null。
	 */
	public static Map<String, Object> read2Maps(String json) {
		if (TextUtils.isEmpty(json)) {
			return null;
		}
		try {
			return mapper.readValue(json, new TypeReference<Map<String, Object>>() {
			});
		} catch (IOException e) {
			// Malformed JSON, or JSON that is not an object, yields null; the error is only
			// printed.
			e.printStackTrace();
			return null;
		}
	}
}
