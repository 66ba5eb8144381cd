/*
 * Runs HttpRequestCommand and HttpUtil against an HttpServer on a free local port. One handler on
 * the root path records the headers, raw query and body of the latest request and counts calls. It
 * replies with the status and text held in static fields, which are reset to 200 and "ok" before
 * each test. Each test sets those fields, makes its calls and then reads back what the server saw.
 * The cases cover result mapping, retry and fallback counts, queries and headers, post bodies and
 * content types, and AES-encrypted login tokens.
 */
package com.galtaro.commom.hystrix.command;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.galtaro.commom.hystrix.command.HttpRequestCommand.TestGetHttpRequestData;
import com.galtaro.commom.hystrix.command.HttpRequestCommand.UserInfo;
import com.galtaro.commom.hystrix.command.http.HttpUtil;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.Base64;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * HttpRequestCommand and HttpUtil against a server started here, which records the last request
 * and answers with {@link #status} and {@link #answer}.
 */
class HttpRequestCommandTest {

    private static HttpServer server;
    private static String base;
    /**
     * Counts requests that reached the handler, so a retry test can tell how many attempts were
     * made.
     */
    private static final AtomicInteger calls = new AtomicInteger();
    /**
     * These fields are volatile because server threads write them while the test thread reads
     * them.
     */
    private static volatile int status;
    private static volatile String answer;
    private static volatile Headers headers;
    private static volatile String query;
    private static volatile String body;

    @BeforeAll
    static void start() throws Exception {
        // Port 0 lets the system pick a free port, which is read back into base below.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            headers = exchange.getRequestHeaders();
            query = exchange.getRequestURI().getRawQuery();
            body = new String(exchange.getRequestBody().readAllBytes(), UTF_8);
            calls.incrementAndGet();
            byte[] bytes = answer.getBytes(UTF_8);
            // A length of -1 tells HttpServer that no body follows, so an empty answer is sent
            // without one; otherwise the exact byte count is declared.
            exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @AfterAll
    static void stop() {
        server.stop(0);
    }

    @BeforeEach
    void reset() {
        calls.set(0);
        status = 200;
        answer = "ok";
    }

    /**
     * Every request parameter comes from a field a test can change, while sign, token and traceId
     * are fixed. aesKey has 16 characters, giving 16 UTF-8 bytes, which is an AES-128 key.
     */
    static class Data extends DefaultHttpRequestData {
        String url = base + "/path";
        Map<String, String> map;
        String json;
        String contentType;
        String aesKey = "0123456789abcdef";
        String loginUser = "{\"userId\":1}";

        @Override public String getRequestUrl() { return url; }
        @Override public Map<String, String> getMapParams() { return map; }
        @Override public String getJsonParams() { return json; }
        @Override public String getContentType() { return contentType; }
        @Override public String getAesKey() { return aesKey; }
        @Override public String getLoginUserStr() { return loginUser; }
        @Override public String getSign() { return "s1"; }
        @Override public String getToken() { return "t1"; }
        @Override public String getTraceId() { return "tr1"; }
    }

    private static HttpReqestData doGet(boolean supportFallback) {
        // The URL already carries userId=1. supportFallback decides whether a failure yields the
        // fallback user or null.
        return new TestGetHttpRequestData("doGet", base + "/hystrix/user?userId=1", supportFallback, "fallback");
    }

    @Test
    void commandMapsTheBodyToTheResultType() {
        answer = "{\"userId\":1,\"name\":\"alice\"}";
        // The third argument is the retry count, and 0 means one request. The JSON body is mapped
        // onto UserInfo.
        UserInfo user = new HttpRequestCommand<>("test", doGet(false), 0, UserInfo.class).execute();
        assertEquals("UserInfo [userId=1, name=alice]", user.toString());
        answer = "42";
        // With Integer as the result type, the same call parses the body "42" as a number.
        assertEquals(42, new HttpRequestCommand<>("test", doGet(false), 0, Integer.class).execute());
    }

    @Test
    void commandRetriesThenFallsBack() {
        status = 500;
        // With status 500 and a retry count of 2, the server sees 3 requests before the fallback
        // user is returned.
        UserInfo user = new HttpRequestCommand<>("test", doGet(true), 2, UserInfo.class).execute();
        assertEquals("UserInfo [userId=9999, name=fallbackUser]", user.toString());
        assertEquals(3, calls.get());
        calls.set(0);
        // Without fallback the same failure gives null, here after 1 + 1 = 2 requests.
        assertNull(new HttpRequestCommand<>("test", doGet(false), 1, UserInfo.class).execute());
        assertEquals(2, calls.get());
    }

    @Test
    void getsSendQueryAndHeaders() throws Exception {
        Data data = new Data();
        data.map = Map.of("userId", "1");
        // doGetByMap puts the map into the query string and sends sign, token and traceId as
        // headers.
        assertEquals("ok", HttpUtil.doGetByMap(data));
        assertEquals("userId=1", query);
        assertEquals("s1", headers.getFirst("sign"));
        assertEquals("t1", headers.getFirst("token"));
        assertEquals("tr1", headers.getFirst("traceId"));

        // A query already in the URL goes out as it stands.
        data.url = base + "/path?as=given";
        data.contentType = HttpUtil.JSON;
        assertEquals("ok", HttpUtil.doGetByJson(data));
        assertEquals("as=given", query);
        assertEquals("application/json", headers.getFirst("content-type"));

        status = 404;
        // A 404 makes doGet throw an exception whose message starts as asserted.
        Exception e = assertThrows(Exception.class, () -> HttpUtil.doGet(data));
        assertTrue(e.getMessage().startsWith("Invalide response from Api!"));
    }

    @Test
    void postsSendBodyAndContentType() throws Exception {
        Data data = new Data();
        data.json = "{\"a\":1}";
        data.contentType = HttpUtil.JSON;
        assertEquals("ok", HttpUtil.doPostByJson(data));
        assertEquals("{\"a\":1}", body);
        assertEquals("application/json", headers.getFirst("content-type"));
        assertEquals("tr1", headers.getFirst("traceId"));

        // With FORM as the content type, doPostByJson sends that header in place of JSON.
        data.json = "a=1";
        data.contentType = HttpUtil.FORM;
        HttpUtil.doPostByJson(data);
        assertEquals("application/x-www-form-urlencoded", headers.getFirst("content-type"));

        // doPostForm form-encodes the map, so the space becomes a plus sign.
        data.map = Map.of("name", "a b");
        HttpUtil.doPostForm(data);
        assertEquals("name=a+b", body);
        assertEquals("application/x-www-form-urlencoded", headers.getFirst("content-type"));

        // doPost hands back the body whatever the status
        status = 500;
        answer = "failed";
        assertEquals("failed", HttpUtil.doPost(data));
        // The body sent is the json field set earlier, not the map.
        assertEquals("a=1", body);
    }

    @Test
    void cpsCoreCallsSendTheEncryptedLoginUser() throws Exception {
        Data data = new Data();
        data.map = Map.of("userId", "1");
        // The CPS core calls put the login user into the token header, AES-encrypted with aesKey
        // and Base64-encoded, instead of getToken's value.
        HttpUtil.doCPSCoreGetByMap(data);
        assertEquals(data.loginUser, decrypt(headers.getFirst("token"), data.aesKey));

        data.json = "{\"a\":1}";
        HttpUtil.doCPSCorePostByJson(data);
        assertEquals(data.loginUser, decrypt(headers.getFirst("token"), data.aesKey));
        assertEquals("{\"a\":1}", body);
    }

    private static String decrypt(String token, String key) throws Exception {
        // Undoes Base64 and then AES/ECB/PKCS5Padding with the key's UTF-8 bytes, the same scheme
        // that AESUtil.encrypt applies.
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key.getBytes(UTF_8), "AES"));
        return new String(cipher.doFinal(Base64.getDecoder().decode(token)), UTF_8);
    }

    @Test
    void postByUrlWithTimeoutAndRetries() throws Exception {
        // The overload that takes a URL, a body and a timeout sets application/json itself, with
        // no Data object.
        assertEquals("ok", HttpUtil.doPostByJson(base + "/path", "{\"a\":1}", 1000));
        assertEquals("{\"a\":1}", body);
        assertEquals("application/json", headers.getFirst("content-type"));

        int closedPort;
        // Binding port 0 and then closing the socket gives a port that normally has no listener,
        // so connections to it are refused.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        // Even with the trailing retry count of 3, the call ends in an IOException once the
        // connections fail.
        assertThrows(IOException.class, () -> HttpUtil.doPostByJson("http://127.0.0.1:" + closedPort + "/path", "{}", 1000, 3));
    }
}
