/*
 * Sends single HTTP GET and POST requests with Apache HttpClient and returns the response body as
 * a string. Each public method builds a fresh default client and fills one request from an
 * HttpReqestData object or from plain arguments. It executes the request once and closes the
 * client in a finally block, most often through closeClient. Most methods read the body only on
 * status 200 and otherwise return an empty string; doGet throws instead, and doPost and doPostForm
 * read whatever body comes back. I/O failures are mostly logged and rethrown as a RuntimeException
 * naming the URL, while the url-and-string overloads let the original exception reach the caller.
 */
package com.galtaro.commom.hystrix.command.http;

import com.galtaro.commom.hystrix.command.HttpReqestData;
import com.galtaro.commom.util.AESUtil;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.utils.URIBuilder;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class HttpUtil {
    /**
     * Matched case-sensitively against getContentType() by doPostByJson(HttpReqestData) and
     * doGetByJson to choose application/json; any other value, including null, sets no
     * content-type header at all.
     */
    public static final String JSON="json";
    /**
     * Selects application/x-www-form-urlencoded in the same two methods; in doPostByJson the body
     * bytes are still sent unchanged, not re-encoded as form fields.
     */
    public static final String FORM="form";
    /**
     * 日志
     */
    private final static Logger LOGGER = LoggerFactory.getLogger(HttpUtil.class);


    /**
     * getMapParams() must not be null: the loop runs before the try block, so a null map throws
     * NullPointerException before any client is created.
     */
    public static String doGetByMap(HttpReqestData httpReqestData) {
        //参数
        ArrayList<NameValuePair> pairs = new ArrayList<NameValuePair>();
        for (Map.Entry<String, String> entry : httpReqestData.getMapParams().entrySet()) {
            pairs.add(new BasicNameValuePair(entry.getKey(), entry.getValue()));
        }
        CloseableHttpClient httpClient = HttpClients.createDefault();
        String responStr = "";
        CloseableHttpResponse response = null;
        try {
            // setParameters replaces any query already in the URL, so the map becomes the whole
            // query string, for example /a with {id=7} is requested as /a?id=7.
            URIBuilder builder = new URIBuilder(httpReqestData.getRequestUrl());
            builder.setParameters(pairs);
            HttpGet httpGet = new HttpGet(builder.build());
            httpGet.setHeader("sign", httpReqestData.getSign());
            httpGet.setHeader("token", httpReqestData.getToken());
            httpGet.setHeader("traceId", httpReqestData.getTraceId());
            // 调用HttpGet
            response = httpClient.execute(httpGet);
            // A non-200 reply is not an error: the body is left unread and the empty string is
            // returned, so callers cannot tell it from an empty 200 body.
            if (response != null && response.getStatusLine().getStatusCode() == 200) {
                HttpEntity entity = response.getEntity();
                responStr = EntityUtils.toString(entity);
            }
            return responStr;
        } catch (Exception e) {
            LOGGER.error(String.format("调用：%s 远程地址失败！", httpReqestData.getRequestUrl()), e);
            throw new RuntimeException(String.format("调用：%s 远程地址失败,失败原因：%s ！", httpReqestData.getRequestUrl(), e.getMessage()));
        } finally {
            // Runs on success and failure alike; if closing fails, the RuntimeException thrown
            // from here replaces the return value or any exception already in flight.
            closeClient(httpClient, response);
        }
    }


    /**
     * The client is closed before the response, and response is null whenever execute never
     * returned, which the null check covers. A close failure is logged and turned into a
     * RuntimeException rather than swallowed.
     */
    private static void closeClient(CloseableHttpClient httpClient, CloseableHttpResponse response) {
        try {
            httpClient.close();
            if (response != null) {
                response.close();
            }
        } catch (IOException e) {
            LOGGER.error(String.format("关闭http失败，失败原因：%s", e.getMessage()), e);
            throw new RuntimeException(String.format("关闭http失败，失败原因：%s", e.getMessage()));
        }
    }

    /**
     * 以json的方式发送
     */
    public static String doPostByJson(HttpReqestData httpReqestData) {
        CloseableHttpClient httpClient = HttpClients.createDefault();
        String responStr = "";
        CloseableHttpResponse response = null;
        try {
            // The JSON string is sent as its UTF-8 bytes; a null getJsonParams() fails here and is
            // caught and wrapped below just like a network error.
            HttpPost httpPost = new HttpPost(httpReqestData.getRequestUrl());
            httpPost.setEntity(new ByteArrayEntity(httpReqestData.getJsonParams().getBytes(StandardCharsets.UTF_8)));
            if(JSON.equals(httpReqestData.getContentType())){
                httpPost.setHeader("content-type", "application/json");
            }else if(FORM.equals(httpReqestData.getContentType())){
                httpPost.setHeader("content-type", "application/x-www-form-urlencoded");
            }
            // traceId, sign and token are copied from the request data unchanged, unlike the
            // doCPSCore methods, which build the token themselves.
            httpPost.setHeader("traceId", httpReqestData.getTraceId());
            httpPost.setHeader("sign", httpReqestData.getSign());
            httpPost.setHeader("token", httpReqestData.getToken());

            // 调用HttpPost
            response = httpClient.execute(httpPost);
            if (response != null && response.getStatusLine().getStatusCode() == 200) {
                HttpEntity entity = response.getEntity();

                responStr = EntityUtils.toString(entity);
            }
            return responStr;
        } catch (Exception e) {
            LOGGER.error(String.format("调用：%s 远程地址失败！", httpReqestData.getRequestUrl()), e);
            throw new RuntimeException(String.format("调用：%s 远程地址失败,失败原因：%s ！", httpReqestData.getRequestUrl(), e.getMessage()));
        } finally {
            closeClient(httpClient, response);
        }
    }

    /**
     * 以GET方式发送map参数，token为加密后的登录用户信息
     */
    public static String doCPSCoreGetByMap(HttpReqestData httpReqestData) {
        //参数
        ArrayList<NameValuePair> pairs = new ArrayList<NameValuePair>();
        for (Map.Entry<String, String> entry : httpReqestData.getMapParams().entrySet()) {
            pairs.add(new BasicNameValuePair(entry.getKey(), entry.getValue()));
        }
        CloseableHttpClient httpClient = HttpClients.createDefault();

        String responStr = "";
        CloseableHttpResponse response = null;
        try {
            URIBuilder builder = new URIBuilder(httpReqestData.getRequestUrl());
            builder.setParameters(pairs);
            HttpGet httpGet = new HttpGet(builder.build());
            // The token header is derived here by AES-encrypting the login-user string with the
            // key carried in the request data, instead of using getToken(); sign and traceId are
            // not sent. Encryption runs inside the try, so its failure surfaces as the same
            // wrapped RuntimeException as a network error.
            String content = httpReqestData.getLoginUserStr();
            String token = AESUtil.encrypt(content, httpReqestData.getAesKey());
            httpGet.setHeader("token", token);
            // 调用HttpGet
            response = httpClient.execute(httpGet);
            if (response != null && response.getStatusLine().getStatusCode() == 200) {
                HttpEntity entity = response.getEntity();
                responStr = EntityUtils.toString(entity);
            }
            return responStr;
        } catch (Exception e) {
            LOGGER.error(String.format("调用：%s 远程地址失败！", httpReqestData.getRequestUrl()), e);
            throw new RuntimeException(String.format("调用：%s 远程地址失败,失败原因：%s ！", httpReqestData.getRequestUrl(), e.getMessage()));
        } finally {
            closeClient(httpClient, response);
        }
    }

    /**
     * 以json的方式发送
     */
    public static String doCPSCorePostByJson(HttpReqestData httpReqestData) {
        CloseableHttpClient httpClient = HttpClients.createDefault();
        String responStr = "";
        CloseableHttpResponse response = null;
        try {
            // The token is encrypted before the request is built, so an encryption failure aborts
            // the call before any connection is made; content-type is always application/json
            // here, ignoring getContentType().
            String content = httpReqestData.getLoginUserStr();
            String token = AESUtil.encrypt(content, httpReqestData.getAesKey());
            HttpPost httpPost = new HttpPost(httpReqestData.getRequestUrl());
            httpPost.setEntity(new ByteArrayEntity(httpReqestData.getJsonParams().getBytes(StandardCharsets.UTF_8)));
            httpPost.setHeader("content-type", "application/json");
            httpPost.setHeader("token", token);
            // 调用HttpPost
            response = httpClient.execute(httpPost);
            if (response != null && response.getStatusLine().getStatusCode() == 200) {
                HttpEntity entity = response.getEntity();

                responStr = EntityUtils.toString(entity);
            }
            return responStr;
        } catch (Exception e) {
            LOGGER.error(String.format("调用：%s 远程地址失败！", httpReqestData.getRequestUrl()), e);
            throw new RuntimeException(String.format("调用：%s 远程地址失败,失败原因：%s ！", httpReqestData.getRequestUrl(), e.getMessage()));
        } finally {
            closeClient(httpClient, response);
        }
    }

    /**
     * 以GET方式发送，content-type按请求数据设置
     */
    public static String doGetByJson(HttpReqestData httpReqestData) {
        CloseableHttpClient httpClient = HttpClients.createDefault();
        String responStr = "";
        CloseableHttpResponse response = null;
        try {
            // The URL is used exactly as given: no map parameters are appended and no body is
            // attached, so only headers carry request data.
            HttpGet httpGet = new HttpGet(httpReqestData.getRequestUrl());
            if(JSON.equals(httpReqestData.getContentType())){
                httpGet.setHeader("content-type", "application/json");
            }else if(FORM.equals(httpReqestData.getContentType())){
                httpGet.setHeader("content-type", "application/x-www-form-urlencoded");
            }
            httpGet.setHeader("sign", httpReqestData.getSign());
            httpGet.setHeader("token", httpReqestData.getToken());
            httpGet.setHeader("traceId", httpReqestData.getTraceId());

            // 调用HttpGet
            response = httpClient.execute(httpGet);
            if (response != null && response.getStatusLine().getStatusCode() == 200) {
                HttpEntity entity = response.getEntity();

                responStr = EntityUtils.toString(entity);
            }
            return responStr;
        } catch (Exception e) {
            LOGGER.error(String.format("调用：%s 远程地址失败！", httpReqestData.getRequestUrl()), e);
            throw new RuntimeException(String.format("调用：%s 远程地址失败,失败原因：%s ！", httpReqestData.getRequestUrl(), e.getMessage()));
        } finally {
            closeClient(httpClient, response);
        }
    }

    public static String doGet(HttpReqestData httpReqestData) throws Exception {
        String result = "";
        CloseableHttpClient httpClient = HttpClients.createDefault();
        HttpGet get = new HttpGet(httpReqestData.getRequestUrl());
        // charset is sent as an ordinary header of that name, not as part of content-type;
        // decoding below uses UTF-8 only when the response names no charset.
        get.setHeader("charset", "UTF-8");
        CloseableHttpResponse response = null;
        try {
            response = httpClient.execute(get);
            if (200 == response.getStatusLine().getStatusCode()) {
                result = EntityUtils.toString(response.getEntity(), "UTF-8");
            } else {
                // This plain Exception is not an IOException, so it skips the catch below and
                // reaches the caller unwrapped through the throws clause, carrying the response's
                // string form.
                throw new Exception("Invalide response from Api!" + response.toString());
            }
            return result;
        } catch (IOException e) {
            LOGGER.error(String.format("调用：%s 远程地址失败！", httpReqestData.getRequestUrl()), e);
            throw new RuntimeException(String.format("调用：%s 远程地址失败,失败原因：%s ！", httpReqestData.getRequestUrl(), e.getMessage()));
        } finally {
            closeClient(httpClient, response);
        }
    }

    /**
     * 以application/json的方式发送
     *
     * @param url        远程地址
     * @param timeOut    超时时间
     * @param jsonParams 参数
     */
    public static String doPostByJson(String url, String jsonParams, int timeOut) throws Exception {
        CloseableHttpClient httpClient = HttpClients.createDefault();
        String responStr = "";
        CloseableHttpResponse response = null;
        // There is no catch, so I/O and encoding failures reach the caller as the original checked
        // exception instead of being wrapped.
        try {
            HttpPost httpPost = new HttpPost(url);
            // Only the connect timeout is set, in milliseconds; connection-request and socket
            // timeouts keep the client defaults, so a slow response is not bounded by timeOut.
            RequestConfig config = RequestConfig.custom().setConnectTimeout(timeOut).build();
            httpPost.setConfig(config);
            httpPost.setEntity(new ByteArrayEntity(jsonParams.getBytes(StandardCharsets.UTF_8)));
            httpPost.setHeader("content-type", "application/json");

            // 调用HttpPost
            response = httpClient.execute(httpPost);
            if (response != null && response.getStatusLine().getStatusCode() == 200) {
                HttpEntity entity = response.getEntity();

                // The body is decoded as UTF-8 when the response declares no charset of its own.
                responStr = EntityUtils.toString(entity, StandardCharsets.UTF_8);
            }
            return responStr;
        } finally {
            closeClient(httpClient, response);
        }
    }

    /**
     * 以application/json的方式发送
     *
     * @param url        远程地址
     * @param timeOut    超时时间
     * @param retryCount 重试次数
     * @param jsonParams 参数
     */
    public static String doPostByJson(String url, String jsonParams, int timeOut, int retryCount) throws Exception {
        CloseableHttpClient httpClient = HttpClients.createDefault();
        String result = "";
        CloseableHttpResponse response = null;
        try {
            HttpPost httpPost = new HttpPost(url);
            RequestConfig config = RequestConfig.custom().setConnectTimeout(timeOut).build();
            httpPost.setConfig(config);
            httpPost.setEntity(new ByteArrayEntity(jsonParams.getBytes(StandardCharsets.UTF_8)));
            httpPost.setHeader("content-type", "application/json");

            // 调用HttpPost
            response = httpClient.execute(httpPost);
            // A non-200 status raises no exception, so it returns an empty string without using
            // any retries.
            if (response != null && response.getStatusLine().getStatusCode() == 200) {
                HttpEntity entity = response.getEntity();

                result = EntityUtils.toString(entity);
            }
            return result;
        } catch (Exception e) {
            // Every failed attempt, including one that fails while reading the body, is logged at
            // info level and retried by a recursive call with retryCount lowered by one, so
            // retryCount counts total attempts: with 3, attempts run with 3, 2 and 1, and the
            // third failure is thrown. A retryCount of 1 or less gives a single attempt.
            LOGGER.info("调用远程地址失败,远程地址： " + url, e);
            retryCount--;
            if (retryCount > 0) {
                result = doPostByJson(url, jsonParams, timeOut, retryCount);
            } else {
                // The last failure is thrown, so the caller can tell it from an empty reply.
                throw e;
            }
            return result;
        } finally {
            // Each attempt's client is closed only when its own call unwinds, after the retries
            // beneath it return or throw, so up to retryCount clients can be open together.
            closeClient(httpClient, response);
        }
    }

    public static String doPost(HttpReqestData httpReqestData) throws Exception {
        CloseableHttpClient httpClient = HttpClients.createDefault();

        CloseableHttpResponse response = null;
        try {
            HttpPost httpost = new HttpPost(httpReqestData.getRequestUrl());
            // All three timeouts come from accessors on the request data rather than from a
            // parameter.
            httpost.setConfig(RequestConfig.custom()
                    .setConnectTimeout(httpReqestData.connetionTimeout())
                    .setConnectionRequestTimeout(httpReqestData.connectionRequestTimout())
                    .setSocketTimeout(httpReqestData.socketTimeout()).build());
            // The body string is encoded as UTF-8, and no content-type header is set explicitly.
            StringEntity urlEntity = new StringEntity(httpReqestData.getJsonParams(), "utf-8");
            httpost.setEntity(urlEntity);
            // The body is returned for any status code, so callers must inspect the text itself to
            // detect an error reply.
            CloseableHttpResponse httpResponse = httpClient.execute(httpost);
            HttpEntity httpEntity = httpResponse.getEntity();
            return EntityUtils.toString(httpEntity);
        } catch (IOException e) {
            // Only IOException is wrapped; other exceptions leave through the throws clause
            // unchanged.
            LOGGER.error(String.format("调用：%s 远程地址失败！", httpReqestData.getRequestUrl()), e);
            throw new RuntimeException(String.format("调用：%s 远程地址失败,失败原因：%s ！", httpReqestData.getRequestUrl(), e.getMessage()));
        } finally {
            closeClient(httpClient, response);
        }
    }

    public static String doPostForm(HttpReqestData httpReqestData) {
        CloseableHttpClient httpClient = HttpClients.createDefault();
        try {
            HttpPost httpPost = new HttpPost(httpReqestData.getRequestUrl());
            String result = null;
            httpPost.setHeader("content-type", "application/x-www-form-urlencoded");
            // 创建参数列表
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
            // A null map sends an empty form instead of failing, and String.valueOf turns a null
            // value into the text null.
            if (httpReqestData.getMapParams() != null) {
                for (Map.Entry<String, String> entry : httpReqestData.getMapParams().entrySet()) {
                    //给参数赋值
                    nameValuePairs.add(new BasicNameValuePair(entry.getKey(), String.valueOf(entry.getValue())));
                }
            }
            //url格式编码
            UrlEncodedFormEntity uefEntity = new UrlEncodedFormEntity(nameValuePairs, "utf-8");
            httpPost.setEntity(uefEntity);
            CloseableHttpResponse httpResponse = httpClient.execute(httpPost);
            HttpEntity entity = httpResponse.getEntity();
            // result stays null when the response has no entity, so this method can return null
            // where most others return an empty string.
            if (entity != null) {
                result = EntityUtils.toString(entity, "utf-8");
            }
            return result;
        } catch (IOException e) {
            LOGGER.error(String.format("调用：%s 远程地址失败！", httpReqestData.getRequestUrl()), e);
            throw new RuntimeException(String.format("调用：%s 远程地址失败,失败原因：%s ！", httpReqestData.getRequestUrl(), e.getMessage()));
        } finally {
            // Only the client is closed here, not through closeClient, and a close failure is
            // printed rather than rethrown, so it never replaces the result or an exception in
            // flight.
            try {
                httpClient.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

}
