/*
 * Stores one entry and checks that the same object comes back under its key. The check also covers
 * its text form, which shows both fields.
 */
package com.galtaro.commom.cache;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import org.junit.jupiter.api.Test;

class CacheManagerTest {

	@Test
	void storedEntryComesBackUnderItsKey() {
		Cache cache = new Cache("k", "v");
		CacheManager.putCache("k", cache);
		assertSame(cache, CacheManager.getCacheInfo("k"));
		assertEquals("Cache [key=k, value=v]", CacheManager.getCacheInfo("k").toString());
	}
}
