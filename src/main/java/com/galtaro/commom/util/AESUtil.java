package com.galtaro.commom.util;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.apache.commons.codec.binary.Base64;

/**
 * 功 能: AES加密工具
 */
public class AESUtil {

	/**
	 * AES加密（AES/ECB/PKCS5Padding）
	 *
	 * @param content
	 *            明文
	 * @param key
	 *            密钥，取其UTF-8字节
	 * @return Base64编码的密文
	 * @throws Exception
	 */
	public static String encrypt(String content, String key) throws Exception {
		Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
		cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"));
		return Base64.encodeBase64String(cipher.doFinal(content.getBytes(StandardCharsets.UTF_8)));
	}
}
