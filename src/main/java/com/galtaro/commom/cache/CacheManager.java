/*
 * Keeps Cache entries in one static ConcurrentHashMap that every caller shares.
 */
package com.galtaro.commom.cache;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 内存缓存管理：按键存取缓存条目
 */
public class CacheManager {
	private static final Map<String, Cache> CACHES = new ConcurrentHashMap<>();

	/* 存入缓存 */
	public static void putCache(String key, Cache cache) {
		// A second put under the same key replaces the entry; ConcurrentHashMap rejects a null key
		// or cache with NullPointerException.
		CACHES.put(key, cache);
	}

	/* 按键取出缓存，没有时返回null */
	public static Cache getCacheInfo(String key) {
		return CACHES.get(key);
	}
}
