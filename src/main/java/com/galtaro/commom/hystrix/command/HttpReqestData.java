package com.galtaro.commom.hystrix.command;

import java.util.Map;

/**
 * @Description: HTTP请求数据接口定义
 * 
 */
public interface HttpReqestData {

	/**
	 * HTTP请求方法名称
	 * 
	 * @return String
	 */
	String getHttpUtilRequestMethodName();

	/**
	 * HTTP请求url
	 * 
	 * @return String
	 */
	String getRequestUrl();

	/**
	 * 参数Map集合
	 * 
	 * @return Map<String, String>
	 */
	Map<String, String> getMapParams();

	/**
	 * JSON字符窜参数
	 * 
	 * @return String
	 */
	String getJsonParams();

	/**
	 * token 字符串
	 * 
	 * @return String
	 */
	String getToken();

	/**
	 * 签名字符串
	 * 
	 * @return String
	 */
	String getSign();

	/**
	 * traceId
	 * 
	 * @return String
	 */
	String getTraceId();

	/**
	 * contentType
	 * 
	 * @return String
	 */
	String getContentType();

	/**
	 * 获取AES秘钥
	 * 
	 * @return String
	 */
	String getAesKey();

	/**
	 * 获取用户登录信息
	 * 
	 * @return String
	 */
	String getLoginUserStr();

	/**
	 * 是否支持降级
	 * 
	 * @return boolean
	 */
	boolean isSupportFallback();

	/**
	 * 降级方法名称
	 * 
	 * @return String
	 */
	String getFallbackMethodName();

	/**
	 * 打印信息
	 * 
	 * @return String
	 */
	String printInfo();

	/**
	 * HttpClient 连接请求超时时间： 连接服务超时时间
	 * 
	 * @return
	 */
	int connectionRequestTimout();

	/**
	 * HttpClient 连接超时时间：服务请求超时
	 * 
	 * @return
	 */
	int connetionTimeout();
	
	/**
	 * HttpClient 请求响应超时时间：读超时
	 * 
	 * @return
	 */
	int socketTimeout();
}
