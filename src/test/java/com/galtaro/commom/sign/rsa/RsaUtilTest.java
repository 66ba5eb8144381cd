/*
 * Generates one 1024-bit RSA key pair before all tests and Base64-encodes it, the private key as
 * PKCS#8 bytes and the public key as X.509 bytes. These keys drive RsaUtil's signing,
 * verification, encryption and decryption.
 */
package com.galtaro.commom.sign.rsa;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.Base64;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class RsaUtilTest {

	private static String priKey;
	private static String pubKey;

	@BeforeAll
	static void keys() throws Exception {
		KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
		generator.initialize(1024);
		KeyPair pair = generator.generateKeyPair();
		priKey = Base64.getEncoder().encodeToString(pair.getPrivate().getEncoded());
		pubKey = Base64.getEncoder().encodeToString(pair.getPublic().getEncoded());
	}

	@Test
	void signThenVerify() throws Exception {
		String params = "{\"b\":\"2\",\"a\":\"1\"}";
		String sign = RsaUtil.encryptByPriKey(params, priKey);
		// Verification passes for the same pairs in another order with a sign entry added, so it
		// works on the pairs without sign and regardless of their order.
		assertTrue(RsaUtil.verify("{\"a\":\"1\",\"b\":\"2\",\"sign\":\"x\"}", sign, pubKey));
		// A changed value makes verification fail.
		assertFalse(RsaUtil.verify("{\"a\":\"1\",\"b\":\"3\"}", sign, pubKey));
		// An empty signature fails verification rather than throwing.
		assertFalse(RsaUtil.verify(params, "", pubKey));
	}

	@Test
	void encryptThenDecryptOverSeveralBlocks() throws Exception {
		StringBuilder longValue = new StringBuilder();
		// Thirty pieces, each "value " plus one or two digits, give 230 characters. That is more
		// than one 128-byte block of a 1024-bit key holds.
		for (int i = 0; i < 30; i++) {
			longValue.append("value ").append(i);
		}
		String params = "{\"z\":\"" + longValue + "\",\"sign\":\"s\",\"a\":\"1\"}";
		String encrypted = RsaUtil.encryptByPubKey(params, pubKey);
		// Decryption returns the pairs sorted by key with sign dropped, not the text as it was
		// given.
		assertEquals("{\"a\":\"1\",\"z\":\"" + longValue + "\"}", RsaUtil.decryptByPivKey(encrypted, priKey));
		// text broken into 76-character lines, as older encoders wrote it, decrypts the same
		String wrapped = encrypted.replaceAll("(.{76})", "$1\n");
		// This works because the Base64 decoding skips the inserted line breaks.
		assertEquals(RsaUtil.decryptByPivKey(encrypted, priKey), RsaUtil.decryptByPivKey(wrapped, priKey));
	}
}
