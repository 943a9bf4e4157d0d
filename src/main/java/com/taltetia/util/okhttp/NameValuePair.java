/*
 * Immutable key and value for one request parameter, both set only in the constructor.
 */
package com.taltetia.util.okhttp;

/**
 * 请求参数
 */
public class NameValuePair {
	private String key;
	private String value;

	public NameValuePair(String key, String value) {
		this.key = key;
		this.value = value;
	}

	public String getKey() {
		return key;
	}

	public String getValue() {
		return value;
	}
}
