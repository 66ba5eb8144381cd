/*
 * Builds and checks MD5 signatures by appending a key to a string and hashing the result with
 * commons-codec's md5Hex, which yields lowercase hex. The JSON variants first flatten the object
 * into a canonical string through the two getSignParam methods. The string variants hash the
 * caller's text as given. Every check method compares its computed hash with the supplied one
 * through signEquals.
 */
package com.galtaro.commom.sign.md5;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedList;

import net.sf.json.JSONObject;

import org.apache.commons.codec.digest.DigestUtils;
import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 功 能: MD5签名验证/生成工具
 *
 */
public class MD5Utils {

	private static final Logger LOGGER = LoggerFactory.getLogger(MD5Utils.class);

	/**
	 * 生成MD5签名
	 *
	 * @param params
	 *            json格式的参数字符串
	 * @param appKey
	 *            密钥key
	 * @return 生成的MD5签名值
	 * @throws Exception
	 */
	public static String signBuild(String params, String appKey) throws Exception {
		String param = getSignParam(params);
		if (LOGGER.isInfoEnabled()) {
			LOGGER.info("md5生成签名数据: " + param);
		}
		// The key goes after the canonical text: {"b":"2","a":"1","sign":"x"} with key K hashes
		// "a1b2K".
		param += appKey;
		return DigestUtils.md5Hex(param);
	}

	/**
	 * 验证签名
	 *
	 * @param params
	 *            json格式的参数字符串
	 * @param signSource
	 *            签名值
	 * @param appKey
	 *            密钥key
	 * @return
	 */
	public static boolean signCheck(String params, String signSource, String appKey)  {
		String param = getSignParam(params);
		if (LOGGER.isInfoEnabled()) {
			LOGGER.info("md5验证签名数据: " + param);
		}
		param += appKey;
		String sign = DigestUtils.md5Hex(param);
		return signEquals(sign, signSource);
	}

	/**
	 * Collects the keys and sorts them in natural String order, so the signed text does not depend
	 * on the order the JSON was written in.
	 */
	private static String getSignParam(String param) {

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

		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < keys.length; i++) {
			// Drops the sign key and any value that is empty after trimming. The emptiness test
			// trims, but the appended value is the untrimmed text. Keys and values are joined with
			// no separator.
			if(!StringUtils.isEmpty(jobj.getString(keys[i]).trim()) && !keys[i].equals(otherKey)){
				sb.append(keys[i])
				.append(jobj.getString(keys[i]));
			}
		}
		return sb.toString();
	}

	/**
	 * 生成MD5签名
	 * @param paramStr 需要签名的key1=value1，key2=value2排好序的参数字符串
	 * @param key 密钥
	 * @return
	 */
	public static String signBuildByStr(String paramStr,String key) {
		if (LOGGER.isInfoEnabled()) {
			LOGGER.info("md5生成签名数据: " + paramStr);
		}
		String param = paramStr + key;
		return DigestUtils.md5Hex(param);
	}

	/**
	 * md5签名验证
	 * @param paramStr 需要签名的key1=value1，key2=value2排好序的参数字符串
	 * @param key 密钥
	 * @param signSource 原始签名
	 * @return
	 */
	public static boolean signBuildByStrCheck(String paramStr,String key,String signSource) {
		if (LOGGER.isInfoEnabled()) {
			LOGGER.info("md5验证签名数据: " + paramStr);
		}
		String param = paramStr + key;
		String sign = DigestUtils.md5Hex(param);
		return signEquals(sign, signSource);
	}

	/**
	 * signCheckByStr:md5签名校验. <br/>
	 *
	 * @param content
	 * @param signSource
	 * @param appKey
	 * @return
	 */
	public static boolean signCheckByStr(String content, String signSource, String appKey) {
		if (LOGGER.isInfoEnabled())
			LOGGER.info("md5验证签名数据: " + content);
		content += appKey;
		String sign = DigestUtils.md5Hex(content);
		return signEquals(sign, signSource);
	}

	private static boolean signEquals(String sign, String signSource) {
		// A missing signature fails here, before getBytes could be called on null.
		if (signSource == null) {
			return false;
		}
		// The byte comparison is case-sensitive, so an uppercase hex signature never matches the
		// lowercase md5Hex output.
		return MessageDigest.isEqual(sign.getBytes(StandardCharsets.UTF_8),
				signSource.getBytes(StandardCharsets.UTF_8));
	}

}
