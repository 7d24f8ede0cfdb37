/*
 * Queries card information. execute derives an MD5 token from the request fields and the secret,
 * and send writes that token into the request through a reflective setter, wraps the request with
 * RequestBuilder and posts it via AbstractTopClient.post. send then parses the JSON reply into a
 * CardResponse. PoolInitFlag picks the HTTP client for each call: the shared pool manager when
 * set, otherwise a new default client. Any failure is logged and execute returns null.
 */
package com.cydavan.openapi.client.impl;

import com.cydavan.openapi.client.RequestBuilder;
import com.cydavan.openapi.common.http.TopHttpRequest;
import com.cydavan.openapi.common.http.httpclient.pool.PoolManager;
import com.cydavan.openapi.common.security.SDKUtil;
import com.cydavan.openapi.common.security.SignatureUtil;
import com.cydavan.openapi.common.utils.SDKConst;
import com.cydavan.openapi.vo.request.CardRequest;
import com.cydavan.openapi.vo.response.CardResponse;
import com.google.gson.Gson;

import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.impl.conn.PoolingHttpClientConnectionManager;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 卡信息查询：查询银行卡信息
 */
public class CardTopClient extends AbstractTopClient<CardRequest, CardResponse> {
    private static final Logger logger = LoggerFactory.getLogger(CardTopClient.class);

    //初始化连接池对象
    private PoolingHttpClientConnectionManager poolingHttpClientConnectionManager;
    /**
     * Chooses in getHttpClient between a client over the shared manager and a fresh default client
     * on every send.
     */
    private Boolean PoolInitFlag = false;

    //创建非连接池客户端
    public CardTopClient(String url, String secret) {
        this.url = url;
        this.secret = secret;
        // The manager created here is only used once initDefaultPool turns PoolInitFlag on. Until
        // then each send uses HttpClients.createDefault.
        initPoolManager();
    }

    //创建连接池客户端
    public CardTopClient(String url, String secret, String keystorePath) throws Exception {
        this.url = url;
        this.secret = secret;
        initPoolManager(keystorePath);
    }

    //非连接池模式下的默认连接管理器
    private void initPoolManager() {
        this.poolingHttpClientConnectionManager = new PoolingHttpClientConnectionManager();
    }

    private void initPoolManager(String keystorePath) throws Exception {
        this.PoolInitFlag = true;
        // The HTTPS manager allows 200 connections in total, with the per-route limit taken from
        // SDKConst.
        this.poolingHttpClientConnectionManager = PoolManager.createHttpsPoolManager(keystorePath);
        this.poolingHttpClientConnectionManager.setMaxTotal(200);
        this.poolingHttpClientConnectionManager.setDefaultMaxPerRoute(SDKConst.DEFAULTMAXCONPERROUTE);
    }

    //基于共享连接池创建客户端
    private CloseableHttpClient getPooledHttpClient() {
        // Marking the manager as shared means that closing this client in send's
        // try-with-resources leaves the pool running for later calls.
        return HttpClients.custom().setConnectionManager(this.poolingHttpClientConnectionManager).setConnectionManagerShared(true).build();
    }

    /**
     * On a client built with a keystore this overrides the 200-connection limit. On a client built
     * with two arguments it switches to pooled mode over the plain manager.
     */
    public void initDefaultPool(int maxTotal, int defaultMaxPerRoute) {
        this.PoolInitFlag = true;
        this.poolingHttpClientConnectionManager.setMaxTotal(maxTotal);
        this.poolingHttpClientConnectionManager.setDefaultMaxPerRoute(defaultMaxPerRoute);
    }

    private CloseableHttpClient getHttpClient() {
        return this.PoolInitFlag ? this.getPooledHttpClient() : HttpClients.createDefault();
    }

    public  CardResponse execute(CardRequest request) {

        CardResponse respData;

        // The token is null when derivation failed, and it is still passed on to send.
        String token = getMD5Token(request);  // md5获取 token

        // 发送请求，获取响应数据，接收同步应答数据
        try {
            respData = this.send(request, token);
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
            // Every failure collapses to null, so callers must check the result.
            return null;
        }

        //返回response
        return respData;
    }


    private CardResponse send(CardRequest reqData, String token) throws Exception {
        // try-with-resources closes the client after each call, whichever mode produced it.
        try (CloseableHttpClient httpClient = this.getHttpClient()) {

            // 设置token
            SDKUtil.setFieldValue(reqData, "setAuth_token", token);
            // 将请求封装到 TopHttpRequest
            TopHttpRequest topHttpRequest = RequestBuilder.createRequest(reqData, this);

            String result;
            // 判断是否加载超时配置
            if (topHttpConfig != null && topHttpConfig.getHttpConfig() != null) {
                result = post(httpClient, topHttpRequest, toApacheHttpConfig());
            } else {
                result = post(httpClient, topHttpRequest, null);
            }


            logger.info("发出请求返回：" + result);

            Gson gson = new Gson();

            return gson.fromJson(result, CardResponse.class);
        } catch (Exception e) {
            // Wraps every failure, including a non-200 reply thrown by getContent, and keeps the
            // original as the cause.
            throw new Exception("发送请求失败", e);
        }
    }

    private String getMD5Token(CardRequest request) {
        try {
            // Concatenates app_id, secret, method, version, timestamp, order_no and bank in that
            // order. Changing the order changes the digest, and any null value is concatenated as
            // the text "null".
            String md5param = SDKUtil.getFieldValue(request, "getApp_id") + this.secret + SDKUtil.getFieldValue(request, "getMethod") + SDKUtil.getFieldValue(request, "getVersion") + SDKUtil.getFieldValue(request, "getTimestamp") + SDKUtil.getFieldValue(request, "getOrder_no") + SDKUtil.getFieldValue(request, "getBank");
            return SignatureUtil.encrypt(md5param, "MD5");
        } catch (Exception e) {
            logger.error("获取MD5 token失败", e);
        }
        // Reached only when reflection or hashing threw.
        return null;

    }
}
