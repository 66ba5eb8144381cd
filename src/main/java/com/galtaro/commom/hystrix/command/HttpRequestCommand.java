/*
 * Runs one HTTP call as a Hystrix command and turns its text result into type T. run finds a
 * public HttpUtil method by the name in the request data and calls it on a new HttpUtil. It
 * converts the returned String with stringToBean. When a run fails, Hystrix calls getFallback.
 * That method builds and executes a fresh command with one fewer retry. When no retries remain, it
 * calls the configured no-arg fallback method on a new instance of T, or returns null.
 */
package com.galtaro.commom.hystrix.command;

import com.alibaba.fastjson.JSON;
import com.galtaro.commom.hystrix.command.http.HttpUtil;
import com.netflix.hystrix.HystrixCommand;
import com.netflix.hystrix.HystrixCommandGroupKey;
import com.netflix.hystrix.HystrixCommandProperties;
import com.netflix.hystrix.HystrixThreadPoolProperties;

import java.lang.reflect.Method;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * @Description: HTTP客户端命令
 */
public class HttpRequestCommand<T> extends HystrixCommand<T> {

	private static final Logger LOGGER = LoggerFactory.getLogger(HttpRequestCommand.class);

	private String interfaceKey;

	private HttpReqestData httpReqestData;

	/**
	 * Each fallback uses one, so 3 allows up to four run attempts before the fallback method is
	 * used; a negative count acts like 0.
	 */
	private int retryCount;

	private Class<T> clazz;

	/**
	 * HTTP客户端命令执行类
	 * 
	 * @param interfaceKey HTTP请求所属分组，服务名称
	 * @param httpReqestData HTTP请求数据
	 * @param retryCount 重试次数
	 * @param clazz 返回值类型
	 */
	public HttpRequestCommand(String interfaceKey, HttpReqestData httpReqestData, int retryCount, Class<T> clazz) {
		// Defaults: a 5000 ms timeout; the circuit opens once a window has at least 50 requests
		// with 20% failing. Threads grow from 10 to 40, with up to 100 queued.
		super(HystrixCommand.Setter.withGroupKey(HystrixCommandGroupKey.Factory.asKey(interfaceKey))
				.andCommandPropertiesDefaults(HystrixCommandProperties.Setter().withExecutionTimeoutInMilliseconds(5000)
						// 断路器失败请求百分比
						.withCircuitBreakerErrorThresholdPercentage(20)
						// 断路器开启前请求数量阈值
						.withCircuitBreakerRequestVolumeThreshold(50)
						// 断路器从开启到半开放（等待）接受新的请求的时间
						.withCircuitBreakerSleepWindowInMilliseconds(5000)
						// 隔离策略：线程池
						.withExecutionIsolationStrategy(HystrixCommandProperties.ExecutionIsolationStrategy.THREAD)
						// 使用SEMAPHORE的时候,它限制了允许通过hystrix并发请的线程数量
						.withExecutionIsolationSemaphoreMaxConcurrentRequests(0))
				.andThreadPoolPropertiesDefaults(HystrixThreadPoolProperties.Setter()
						// 核心线程数
						.withCoreSize(10)
						// 最大线程数
						.withMaximumSize(40)
						// 最大队列数量
						.withMaxQueueSize(100)
						// 空闲线程保留时间1个小时，单位分钟
						.withKeepAliveTimeMinutes(60)
						// 队列排队控制阀值
						.withQueueSizeRejectionThreshold(100)
						// 自动扩展
						.withAllowMaximumSizeToDivergeFromCoreSize(true)));
		// Checked after super because the super call must come first.
		if (StringUtils.isEmpty(interfaceKey) || httpReqestData == null || clazz == null) {
			throw new NullPointerException("构造参数为空！");
		}
		this.interfaceKey = interfaceKey;
		this.httpReqestData = httpReqestData;
		this.retryCount = retryCount;
		this.clazz = clazz;
	}

	@Override
	protected T run() throws Exception {
		LOGGER.info(httpReqestData.printInfo());
		// The name must match a public HttpUtil method taking exactly one HttpReqestData;
		// otherwise the lookup throws, which counts as a failure and leads to getFallback.
		Method method = HttpUtil.class.getMethod(httpReqestData.getHttpUtilRequestMethodName(), HttpReqestData.class);
		String result = (String) method.invoke(HttpUtil.class.newInstance(), httpReqestData);
		if (clazz == null) {
			return (T) result;
		}
		return stringToBean(result, clazz);

	}

	@Override
	protected T getFallback() {
		// 如果支持重试调用，会进行重试调用，如果重试请求次数失败，开启降级方案
		if (retryCount > 0) {
			int newRetryCount = retryCount - 1;
			HttpRequestCommand<T> retryCommand = new HttpRequestCommand<T>(interfaceKey, httpReqestData, newRetryCount,
					clazz);
			// execute blocks until the nested command finishes; its own getFallback handles the
			// next retry, so the chain returns the last attempt's result.
			return retryCommand.execute();
		} else {
			// 如果配置降级接口，则调用降级接口，否则不开启降级
			if (httpReqestData.isSupportFallback()) {
				try {
					if (clazz == null) {
						return null;
					}
					// Needs a public no-arg method on clazz, called on an instance made by its
					// no-arg constructor; for UserInfo, "fallback" yields userId 9999, name
					// "fallbackUser".
					Method method = this.clazz.getMethod(httpReqestData.getFallbackMethodName());
					return (T) method.invoke(clazz.newInstance());
				} catch (Exception e) {
					// 调用服务降级接口失败
					LOGGER.error(String.format("调用降级接口失败{%s}！", httpReqestData.printInfo()), e);
				}
			} else {
				// 不支持调用服务降级
				LOGGER.info(String.format("调用远程服务失败{%s}！", httpReqestData.printInfo()));
			}
			// Reached when fallback is not supported or the fallback call threw.
			return null;
		}
	}

	/**
	 * 字符串转为实体
	 * 
	 * @param <T>
	 * 
	 * @param str
	 * @param clazz Class<T>
	 * @return <T> T
	 */
	@SuppressWarnings("unchecked")
	private static <T> T stringToBean(String str, Class<T> clazz) {
		// An empty or null response yields null rather than an exception.
		if (null == str || str.length() <= 0 || clazz == null) {
			return null;
		}
		// A non-numeric body such as "abc" throws NumberFormatException, which in run counts as a
		// failure.
		if (clazz == int.class || clazz == Integer.class) {
			return (T) Integer.valueOf(str);
		} else if (clazz == String.class) {
			return (T) str;
		} else if (clazz == long.class || clazz == Long.class) {
			return (T) Long.valueOf(str);
		} else {
			// Other types are bound from a JSON object, e.g. {"userId":1,"name":"a"} becomes
			// UserInfo [userId=1, name=a]; a JSON array or non-JSON text fails.
			return JSON.toJavaObject(JSON.parseObject(str), clazz);
		}
	}

	public static void main(String[] args) {
		String requstUrl = "http://127.0.0.1:8080/hystrix/user?userId=1";
		// Calls HttpUtil.doGet; after three failed retries the result comes from
		// UserInfo.fallback.
		HttpReqestData httpReqestData = new TestGetHttpRequestData("doGet", requstUrl, true, "fallback");
		HttpRequestCommand<UserInfo> httpRequestCommand = new HttpRequestCommand<UserInfo>("test", httpReqestData, 3,
				UserInfo.class);
		UserInfo userInfo = httpRequestCommand.execute();
		System.out.println(userInfo.toString());
	}

	/**
	 * Overrides only the four getters the command needs; the rest keep the base nulls and 5000
	 * timeouts.
	 */
	static class TestGetHttpRequestData extends DefaultHttpRequestData {
		private String httpUtilRequestMethodName;
		private String requestUrl;
		private boolean isSupportFallback;
		private String fallbackMethodName;

		public TestGetHttpRequestData(String httpUtilRequestMethodName, String requestUrl, boolean isSupportFallback,
				String fallbackMethodName) {
			this.httpUtilRequestMethodName = httpUtilRequestMethodName;
			this.requestUrl = requestUrl;
			this.isSupportFallback = isSupportFallback;
			this.fallbackMethodName = fallbackMethodName;
		}

		@Override
		public String getHttpUtilRequestMethodName() {
			return httpUtilRequestMethodName;
		}

		@Override
		public String getRequestUrl() {
			return requestUrl;
		}

		@Override
		public boolean isSupportFallback() {
			return isSupportFallback;
		}

		@Override
		public String getFallbackMethodName() {
			return fallbackMethodName;
		}
	}

	/**
	 * The public no-arg constructor is what getFallback needs to create the instance it calls
	 * fallback on.
	 */
	static class UserInfo {
		private int userId;
		private String name;

		public UserInfo() {
		}

		public UserInfo(int userId, String name) {
			this.userId = userId;
			this.name = name;
		}

		public int getUserId() {
			return userId;
		}

		public void setUserId(int userId) {
			this.userId = userId;
		}

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public UserInfo fallback() {
			return new UserInfo(9999, "fallbackUser");
		}

		@Override
		public String toString() {
			return "UserInfo [userId=" + userId + ", name=" + name + "]";
		}
	}

}
