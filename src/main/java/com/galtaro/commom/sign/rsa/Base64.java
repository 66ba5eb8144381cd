/*
 * Passes work to commons-codec: encode writes one line with no breaks, and decode skips characters
 * outside the Base64 alphabet, such as line breaks.
 */
package com.galtaro.commom.sign.rsa;

/**
 * 功 能: Base64编码/解码，交由commons-codec完成
 */
public class Base64 {

	/**
	 * 编码，不换行
	 */
	public static String encode(byte[] data) {
		return org.apache.commons.codec.binary.Base64.encodeBase64String(data);
	}

	/**
	 * 解码，忽略换行等非Base64字符
	 */
	public static byte[] decode(String data) {
		return org.apache.commons.codec.binary.Base64.decodeBase64(data);
	}
}
