/*
 * Puts a Cache under key "test" through CacheManager, then prints getCacheInfo for that key.
 */
package com.galtaro.commom.cache;

public class CacheTest {
	public static void main(String[] args) {
		Cache cache = new Cache("test", "value");
		CacheManager.putCache("test", cache);
		System.out.println(CacheManager.getCacheInfo("test").toString());

	}

}
