/*
 * Holds a key and a value in final fields, printed as Cache [key=k, value=v].
 */
package com.galtaro.commom.cache;

/**
 * 缓存条目：键和值
 */
public class Cache {
	private final String key;
	private final Object value;

	public Cache(String key, Object value) {
		this.key = key;
		this.value = value;
	}

	@Override
	public String toString() {
		return "Cache [key=" + key + ", value=" + value + "]";
	}
}
