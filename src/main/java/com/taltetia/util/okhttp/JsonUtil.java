/*
 * Converts JSON with Jackson through one shared ObjectMapper that ignores unknown properties.
 * Every method catches errors and returns a fallback instead of throwing.
 */
package com.taltetia.util.okhttp;

import org.codehaus.jackson.map.DeserializationConfig;
import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.map.type.TypeFactory;
import org.codehaus.jackson.type.TypeReference;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Json与对象的转换(不认识的字段忽略)
 */
public class JsonUtil {
	private static final ObjectMapper mapper = new ObjectMapper();

	static {
		// This is set once when the class loads, before any call uses the mapper, so extra fields
		// in incoming JSON do not fail parsing.
		mapper.configure(DeserializationConfig.Feature.FAIL_ON_UNKNOWN_PROPERTIES, false);
	}

	public static String writeMapJSON(Map<String, String> map) {
		return beanToJSON(map);
	}

	public static String beanToJSON(Object bean) {
		try {
			return mapper.writeValueAsString(bean);
		} catch (Exception e) {
			e.printStackTrace();
			// A serialization failure yields an empty string.
			return "";
		}
	}

	/**
	 * 解析失败时返回一个空的对象
	 */
	public static <T> T parse(String json, Class<T> cls) {
		try {
			return mapper.readValue(json, cls);
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			// The fallback needs an accessible no-argument constructor; if that also fails, the
			// result is null.
			return cls.newInstance();
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * 解析失败时返回空的列表
	 */
	public static <T> List<T> parseList(String json, Class<T> cls) {
		try {
			// The element type is passed explicitly because, with erasure, Jackson would otherwise
			// build maps instead of cls objects.
			return mapper.readValue(json, TypeFactory.defaultInstance().constructCollectionType(ArrayList.class, cls));
		} catch (Exception e) {
			e.printStackTrace();
			return new ArrayList<T>();
		}
	}

	public static Map<String, Object> readJson2Map(String json) {
		try {
			return mapper.readValue(json, new TypeReference<HashMap<String, Object>>() {
			});
		} catch (Exception e) {
			e.printStackTrace();
			return new HashMap<String, Object>();
		}
	}
}
