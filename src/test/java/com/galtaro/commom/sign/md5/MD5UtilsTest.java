/*
 * Checks that MD5Utils builds and verifies signatures for JSON and string parameters. A signature
 * matches only for the same parameters and appKey, and a null signature fails. The sign entry and
 * blank values are skipped, and the JSON form equals the string form of the sorted key+value
 * pairs.
 */
package com.galtaro.commom.sign.md5;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class MD5UtilsTest {

	private static final String PARAMS = "{\"b\":\"2\",\"a\":\"1\"}";

	@Test
	void signBuildThenCheck() throws Exception {
		String sign = MD5Utils.signBuild(PARAMS, "key");
		assertTrue(MD5Utils.signCheck(PARAMS, sign, "key"));
		// Changing one value or the appKey breaks the match.
		assertFalse(MD5Utils.signCheck("{\"b\":\"3\",\"a\":\"1\"}", sign, "key"));
		assertFalse(MD5Utils.signCheck(PARAMS, sign, "other"));
		assertFalse(MD5Utils.signCheck(PARAMS, null, "key"));
	}

	@Test
	void signKeyAndEmptyValuesAreLeftOut() throws Exception {
		// An extra sign entry, a blank c and a different key order all give the same signature.
		assertEquals(MD5Utils.signBuild(PARAMS, "key"),
				MD5Utils.signBuild("{\"a\":\"1\",\"sign\":\"x\",\"c\":\" \",\"b\":\"2\"}", "key"));
		// keys sorted, then key+value joined, then the appKey
		assertEquals(MD5Utils.signBuildByStr("a1b2", "key"), MD5Utils.signBuild(PARAMS, "key"));
	}

	@Test
	void stringVariantsAgree() {
		String sign = MD5Utils.signBuildByStr("a=1&b=2", "key");
		assertTrue(MD5Utils.signBuildByStrCheck("a=1&b=2", "key", sign));
		assertTrue(MD5Utils.signCheckByStr("a=1&b=2", sign, "key"));
		assertFalse(MD5Utils.signBuildByStrCheck("a=1&b=3", "key", sign));
		// A null signature gives false rather than an exception.
		assertFalse(MD5Utils.signCheckByStr("a=1&b=2", null, "key"));
	}
}
