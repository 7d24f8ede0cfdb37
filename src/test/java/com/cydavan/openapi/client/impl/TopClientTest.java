/*
 * Integration tests that run the real clients against one GatewayStub, started once for the class
 * on free loopback ports. Every test builds fresh requests with cardQuery, so each has its own
 * timestamp and order number. The tests cover issuing and refusing tokens, MD5-token queries,
 * pooled clients, signing with encryption, wrong certificates, keystore trust, body charsets,
 * timeouts, connection closing and concurrent use. Paths under stubs/ are relative to the working
 * directory.
 */
package com.cydavan.openapi.client.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.cydavan.openapi.client.TopClient;
import com.cydavan.openapi.common.security.SecureUtil;
import com.cydavan.openapi.common.utils.SDKConst;
import com.cydavan.openapi.vo.request.BaseRequest;
import com.cydavan.openapi.vo.request.CardRequest;
import com.cydavan.openapi.vo.request.TokenRequest;
import com.cydavan.openapi.vo.response.BaseResponse;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import gateway.GatewayStub;

import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.function.Consumer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

public class TopClientTest {
    private static final String CARD = "{\"card_no\":\"6222020200112233446\"}";
    private static GatewayStub gateway;
    private static String api;

    @BeforeClass
    public static void startGateway() throws Exception {
        gateway = new GatewayStub();
        // Port 0 lets the OS pick free ports. api must be read after start, because httpUrl asks
        // the bound server for its port.
        gateway.start(0, 0);
        api = gateway.httpUrl() + "/api";
    }

    @AfterClass
    public static void stopGateway() {
        gateway.stop();
    }

    /**
     * The generic return keeps the caller's type, so a CardRequest can go straight to a
     * CardTopClient.
     */
    private static <T extends BaseRequest> T cardQuery(T request, String businessData) {
        request.setApp_id(GatewayStub.APP_ID);
        request.setMethod("card.query");
        request.setVersion(SDKConst.VERSION_1_0);
        request.setTimestamp(SecureUtil.getTimestamp());
        request.setOrder_no(SecureUtil.getOrderID());
        request.setBank("ICBC");
        request.setBusiness_data(businessData);
        return request;
    }

    private static JsonObject card(BaseResponse response) {
        // The code is checked first, so a refused call fails this assertion instead of failing to
        // parse a null business_data.
        assertEquals(SDKConst.STATUS_OK, response.getRsp_code());
        return JsonParser.parseString(response.getBusiness_data()).getAsJsonObject();
    }

    private static String token(String secret) {
        TokenRequest request = new TokenRequest();
        request.setRandom_uuid(SecureUtil.getRandomUuid());
        return new TokenTopClient(gateway.httpUrl() + "/token", GatewayStub.APP_ID, secret).execute(request);
    }

    @Test
    public void issuedTokenOpensTheGateway() {
        BaseRequest request = cardQuery(new BaseRequest(), CARD);
        // The client's secret is wrong, so only the issued token, which the gateway remembers, can
        // let this call through.
        request.setAuth_token(token(GatewayStub.SECRET));
        // a wrong secret makes a wrong MD5 token: only the issued token lets this call in
        assertEquals("6222020200112233446", card(new DefaultTopClient(api, "wrong").execute(request)).get("card_no").getAsString());
    }

    @Test
    public void wrongSecretIsRefused() {
        // A refused token call comes back as "-1" rather than an exception.
        assertEquals("-1", token("wrong"));
        // With the wrong secret the card client's own MD5 token does not match the one the gateway
        // computes.
        assertEquals(SDKConst.TOKEN_ERROR, new CardTopClient(api, "wrong").execute(cardQuery(new CardRequest(), CARD)).getRsp_code());
    }

    @Test
    public void cardQueryWithMd5Token() {
        JsonObject card = card(new CardTopClient(api, GatewayStub.SECRET).execute(cardQuery(new CardRequest(), CARD)));
        assertEquals("UNIONPAY", card.get("brand").getAsString());
        // The prefix 62 gives UNIONPAY, and this number passes the Luhn check.
        assertTrue(card.get("luhn").getAsBoolean());
    }

    @Test
    public void cardQueryWithoutCardNo() {
        BaseResponse response = new CardTopClient(api, GatewayStub.SECRET).execute(cardQuery(new CardRequest(), "{}"));
        // "{}" has no card_no, so the gateway answers with its own parameter error code.
        assertEquals(GatewayStub.PARAM_ERROR, response.getRsp_code());
    }

    @Test
    public void defaultClientWithoutTokenOnPooledHttp() {
        DefaultTopClient client = new DefaultTopClient(api, GatewayStub.SECRET);
        client.initDefaultPool(1, 1);
        // Two calls in a row on the same small pool show that the pooled connection can be used
        // again after a call.
        for (int i = 0; i < 2; i++) {
            card(client.execute(cardQuery(new BaseRequest(), CARD)));
        }
    }

    @Test
    public void signedEncryptedCall() {
        DefaultTopClient client = new DefaultTopClient(api, GatewayStub.SECRET);
        client.setPrivateKeypath("stubs/app-key.pem");
        client.setPublicCertpath("stubs/gateway-cert.pem");
        BaseRequest request = cardQuery(new BaseRequest(), CARD);
        BaseResponse response = client.execute(request);
        // Encryption rewrote the request's own business_data.
        assertNotEquals(CARD, request.getBusiness_data());
        assertEquals("ICBC", card(response).get("bank").getAsString());
    }

    @Test
    public void replySignedByAnotherKeyIsNull() {
        DefaultTopClient client = new DefaultTopClient(api, GatewayStub.SECRET);
        client.setPrivateKeypath("stubs/app-key.pem");
        // app-cert.pem is not the gateway's certificate, so the reply's sign fails to verify and
        // execute returns null instead of throwing.
        client.setPublicCertpath("stubs/app-cert.pem");
        assertNull(client.execute(cardQuery(new BaseRequest(), CARD)));
    }

    @Test
    public void httpsTrustsOnlyTheKeystore() throws Exception {
        String httpsApi = gateway.httpsUrl() + "/api";
        card(new CardTopClient(httpsApi, GatewayStub.SECRET, "stubs/truststore.jks").execute(cardQuery(new CardRequest(), CARD)));
        String javaCacerts = System.getProperty("java.home") + "/lib/security/cacerts";
        // The JVM's default trust store lacks the gateway's certificate, so the handshake fails
        // and execute returns null.
        assertNull(new CardTopClient(httpsApi, GatewayStub.SECRET, javaCacerts).execute(cardQuery(new CardRequest(), CARD)));
    }

    @Test
    public void contentTypeCharsetEncodesTheBody() {
        CardTopClient client = new CardTopClient(api, GatewayStub.SECRET);
        client.setHeader("Content-Type", "application/json;charset=GBK");
        CardRequest request = cardQuery(new CardRequest(), CARD);
        // The value survives only if the client encodes the body in the header's GBK charset, the
        // same charset the gateway decodes with.
        request.setBank("中国银行");
        assertEquals("中国银行", card(client.execute(request)).get("bank").getAsString());
    }

    @Test(timeout = 10000)
    public void httpConfigTimeoutReachesThePost() throws Exception {
        // A backlog of 1 lets the OS take the connection, but nothing ever answers. The call
        // returns null within the 10-second limit only if the configured timeouts reach the post.
        try (ServerSocket silent = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            CardTopClient client = new CardTopClient("http://localhost:" + silent.getLocalPort() + "/api", GatewayStub.SECRET);
            client.setHttpConfig(1000, 1000, 300);
            assertNull(client.execute(cardQuery(new CardRequest(), CARD)));
        }
    }

    // one keep-alive reply; the call must close the connection itself (else the read times out)
    private static void closesItsConnection(Consumer<String> call) throws Exception {
        // The server sends one HTTP/1.1 reply with no Connection: close. Reading to end of stream
        // then succeeds only if the client closed its side; otherwise the 3-second read timeout
        // throws and the test fails.
        try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            Thread caller = new Thread(() -> call.accept("http://localhost:" + server.getLocalPort() + "/api"));
            caller.start();
            try (Socket socket = server.accept()) {
                socket.setSoTimeout(3000);
                InputStream in = socket.getInputStream();
                // One read is taken as the whole request and is not parsed; only the reply
                // matters.
                in.read(new byte[8192]);
                socket.getOutputStream().write("HTTP/1.1 200 OK\r\nContent-Length: 2\r\n\r\n{}".getBytes("UTF-8"));
                caller.join();
                while (in.read() != -1) {
                }
            }
        }
    }

    @Test
    public void eachCallClosesItsConnection() throws Exception {
        closesItsConnection(url -> new TokenTopClient(url, GatewayStub.APP_ID, GatewayStub.SECRET).execute(new TokenRequest()));
        closesItsConnection(url -> new CardTopClient(url, GatewayStub.SECRET).execute(cardQuery(new CardRequest(), CARD)));
        closesItsConnection(url -> new DefaultTopClient(url, GatewayStub.SECRET).execute(cardQuery(new BaseRequest(), CARD)));
    }

    /**
     * 200 requests share one client across 8 threads. Each future is compared with its own card
     * number, for example 6222020200110000007 for i = 7, so any reply mixed up between threads
     * fails. get also rethrows assertion errors raised inside card.
     */
    private static void servesManyThreads(TopClient<? super CardRequest, ? extends BaseResponse> client) throws Exception {
        ExecutorService threads = Executors.newFixedThreadPool(8);
        List<Future<String>> cardNos = new ArrayList<>();
        for (int i = 0; i < 200; i++) {
            CardRequest request = cardQuery(new CardRequest(), "{\"card_no\":\"62220202001" + (10000000 + i) + "\"}");
            cardNos.add(threads.submit(() -> card(client.execute(request)).get("card_no").getAsString()));
        }
        for (int i = 0; i < 200; i++) {
            assertEquals("62220202001" + (10000000 + i), cardNos.get(i).get());
        }
        threads.shutdown();
    }

    @Test
    public void oneClientServesManyThreads() throws Exception {
        DefaultTopClient client = new DefaultTopClient(api, GatewayStub.SECRET);
        // The pool is given the same size, 8, as the thread count.
        client.initDefaultPool(8, 8);
        servesManyThreads(client);
        CardTopClient cardClient = new CardTopClient(api, GatewayStub.SECRET);
        cardClient.initDefaultPool(8, 8);
        servesManyThreads(cardClient);
    }
}
