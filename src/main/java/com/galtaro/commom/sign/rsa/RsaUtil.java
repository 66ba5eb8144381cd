/*
 * Signs and verifies JSON parameters with MD5WithRSA and encrypts and decrypts text with the RSA
 * cipher. Keys arrive as strings passed through Base64.decode: public ones as X.509 specs, private
 * ones as PKCS#8. Signing, verifying and public-key encryption first run the data through
 * getParam, which rebuilds the JSON with keys sorted and "sign" removed, so both sides must start
 * from the same fields. Encryption URL-encodes that text and encrypts it in 116-byte slices;
 * decryption splits the ciphertext into 128-byte blocks and URL-decodes the result.
 */
package com.galtaro.commom.sign.rsa;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.security.Key;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.Map;

import javax.crypto.Cipher;

import net.sf.json.JSONObject;

import org.apache.commons.lang.ArrayUtils;
import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 功 能: RSA签名验证/生成工具
 *
 */
public class RsaUtil {

	private static final String ALGORITHM = "RSA";
	private static final Logger LOGGER = LoggerFactory.getLogger(RsaUtil.class);



	/**
	 * RSA私钥签名
	 *
	 * @param data
	 *            json格式的参数字符串
	 * @param key
	 *            私钥
	 * @return 生成的RSA签名值
	 * @throws Exception
	 */
	public static String encryptByPriKey(String data, String key) throws Exception {
		// Despite the name, this produces a signature, not ciphertext. What gets signed is the
		// canonical JSON, not the raw input.
		data= getParam(data);
		PrivateKey privateKey = getPrivateKey(key);
		Signature signature = Signature.getInstance("MD5WithRSA");
		signature.initSign(privateKey);
		signature.update(data.getBytes("UTF-8"));
		return Base64.encode(signature.sign());
	}

	/**
	 * [公钥加密]<br/>
	 * 
	 * @param data
	 * @param publicKey
	 * @return
	 */
	public static String encryptByPubKey(String data, String publicKey) throws Exception {
		data= getParam(data);
		// URL encoding turns the text into ASCII, so each decrypted block can be turned back into
		// characters on its own without splitting a multibyte character.
		data = URLEncoder.encode(data, "utf-8");
		PublicKey key = getPublicKey(publicKey);
		Cipher cipher = Cipher.getInstance(ALGORITHM);
		cipher.init(Cipher.ENCRYPT_MODE, key);
		byte[] b = data.getBytes("UTF-8");
		byte[] enBytes = null;
		// Each slice is encrypted separately and the outputs are concatenated. subarray clamps the
		// last slice, so 300 bytes become slices of 116, 116 and 68. enBytes starts as null, which
		// addAll accepts.
		for (int i = 0; i < b.length; i += 116) {
			byte[] doFinal = cipher.doFinal(ArrayUtils.subarray(b, i, i + 116));
			enBytes = ArrayUtils.addAll(enBytes, doFinal);
		}
		return Base64.encode(enBytes);
	}

	/**
	 * [私钥解密]<br/>
	 * @param data
	 * @param key
	 * @return
	 */
	public static String decryptByPivKey(String data, String key) throws Exception {

		Key privateKey = getPrivateKey(key);
		Cipher cipher = Cipher.getInstance(ALGORITHM);
		cipher.init(Cipher.DECRYPT_MODE, privateKey);
		byte[] b1 = Base64.decode(data);

		StringBuilder sb = new StringBuilder();
		// Splits the ciphertext into 128-byte blocks, so it reads back only output whose blocks
		// have that size.
		for (int i = 0; i < b1.length; i += 128) {
			byte[] doFinal = cipher.doFinal(ArrayUtils.subarray(b1, i, i + 128));
			sb.append(new String(doFinal));
		}
		// Reverses the URL encoding applied before encryption.
		return URLDecoder.decode(sb.toString(), "utf-8");
	}

	/**
	 * 验证签名
	 *
	 * @param data
	 *            json格式的参数字符串
	 * @param sign
	 *            签名值
	 * @param key
	 *            公钥
	 * @return
	 */
	public static boolean verify(String data,String sign,String key) {

		boolean resulet = false;
		// A null or empty signature returns false without parsing the data or the key.
		if(StringUtils.isNotEmpty(sign)) {
			try {
				data = getParam(data);
				PublicKey publicKey = getPublicKey(key);
				Signature signature = Signature.getInstance("MD5WithRSA");
				signature.initVerify(publicKey);
				signature.update(data.getBytes("UTF-8"));
				resulet = signature.verify(Base64.decode(sign));
			}catch (Exception e){
				resulet = false;
				LOGGER.error("rsa签名验证失败！",e);
			}
		}

		return resulet;
	}

	private static PublicKey getPublicKey(String key) throws Exception {
		byte[] keyBytes = Base64.decode(key);
		X509EncodedKeySpec keySpec = new X509EncodedKeySpec(keyBytes);
		KeyFactory keyFactory = KeyFactory.getInstance(ALGORITHM);
		return keyFactory.generatePublic(keySpec);
	}

	private static PrivateKey getPrivateKey(String key) throws Exception {
		byte[] keyBytes = Base64.decode(key);
		PKCS8EncodedKeySpec keySpec = new PKCS8EncodedKeySpec(keyBytes);
		KeyFactory keyFactory = KeyFactory.getInstance(ALGORITHM);
		return keyFactory.generatePrivate(keySpec);
	}

	private static String getParam(String param) {

		JSONObject jobj = JSONObject.fromObject(param);

		@SuppressWarnings("unchecked")
		Iterator<String> it = jobj.keys();
		LinkedList<String> source = new LinkedList<String>();
		while (it.hasNext()){
			source.add(it.next());
		}

		String[] keys = source.toArray(new String[source.size()]);
		Arrays.sort(keys);

		return getSignParam(keys, jobj,"sign");
	}

	private static String getSignParam(String[] keys, JSONObject jobj,String otherKey) {

		Map<String,String> map = new LinkedHashMap<String,String>();
		for (int i = 0; i < keys.length; i++) {

			// Unlike the MD5 canonical form, empty values are kept and only the sign key is left
			// out. Values are stored as the strings getString returns.
			if(jobj.getString(keys[i]) != null && !keys[i].equals(otherKey)){
				map.put(keys[i],jobj.getString(keys[i]));
			}
		}
		return JSONObject.fromObject(map).toString();
	}
}
