package com.galtaro.commom.hystrix.command;

import java.util.Map;

/**
 * Base request data whose getters return null or false and whose three timeouts each return 5000.
 * Subclasses such as TestGetHttpRequestData override only what a request needs. HttpRequestCommand
 * calls getHttpUtilRequestMethodName to pick the HttpUtil method, so a subclass must supply it.
 */
public class DefaultHttpRequestData implements HttpReqestData {

	@Override
	public String getAesKey() {
		return null;
	}

	@Override
	public String getHttpUtilRequestMethodName() {
		return null;
	}

	@Override
	public String getRequestUrl() {
		return null;
	}

	@Override
	public Map<String, String> getMapParams() {
		return null;
	}

	@Override
	public String getJsonParams() {
		return null;
	}

	@Override
	public String getToken() {
		return null;
	}

	@Override
	public String getSign() {
		return null;
	}

	@Override
	public String getTraceId() {
		return null;
	}

	@Override
	public String getContentType() {
		return null;
	}

	@Override
	public String getLoginUserStr() {
		return null;
	}

	@Override
	public boolean isSupportFallback() {
		return false;
	}

	@Override
	public String getFallbackMethodName() {
		return null;
	}

	@Override
	public String printInfo() { 
		return null;
	}

	@Override
	public int connectionRequestTimout() {
		return 5000;
	}

	@Override
	public int connetionTimeout() {
		return 5000;
	}

	@Override
	public int socketTimeout() {
		return 5000;
	}

}
