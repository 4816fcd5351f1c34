package com.caltetix.entity;

/**
 * One request parameter: a text value, a File or a byte[].
 */
public class KeyValuePair {
	private String key;
	private Object value;

	public KeyValuePair(String key, Object value) {
		this.key = key;
		this.value = value;
	}

	public String getKey() {
		return key;
	}

	public Object getValue() {
		return value;
	}

	/**
	 * The file name a byte[] value is sent under: the key.
	 */
	public Object getData() {
		return key;
	}
}
