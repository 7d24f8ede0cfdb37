/*
 * General-purpose client for BaseRequest. execute takes the token from the request's auth_token,
 * or derives an MD5 token when that is absent. It then optionally signs the request with the
 * private key and encrypts it with the secret, and sends it through the same RequestBuilder and
 * post flow as the card client. The reply is then optionally decrypted and its signature checked
 * against the public certificate. setPrivateKeypath turns on signFlag and setPublicCertpath turns
 * on keyFlag. Connection pooling follows PoolInitFlag, and a failure or a failed validation
 * returns null.
 */
package com.cydavan.openapi.client.impl;

import com.cydavan.openapi.client.RequestBuilder;
import com.cydavan.openapi.common.http.TopHttpRequest;
import com.cydavan.openapi.common.http.httpclient.pool.PoolManager;
import com.cydavan.openapi.common.security.SDKUtil;
import com.cydavan.openapi.common.security.SignatureUtil;
import com.cydavan.openapi.common.utils.SDKConst;
import com.cydavan.openapi.vo.request.BaseRequest;
import com.cydavan.openapi.vo.response.BaseResponse;
import com.google.gson.Gson;

import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.impl.conn.PoolingHttpClientConnectionManager;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DefaultTopClient extends AbstractTopClient<BaseRequest, BaseResponse> {

    private static final Logger logger = LoggerFactory.getLogger(DefaultTopClient.class);

    /* 标识敏感信息是否加密 */
    private Boolean keyFlag;
    /* 标识是否验签 */
    private Boolean signFlag;

    private Boolean md5tokenFlag;

    //初始化连接池对象
    private PoolingHttpClientConnectionManager poolingHttpClientConnectionManager;
    private String PrivateKeypath;
    private String PublicCertpath;
    private Boolean PoolInitFlag = false;


    public Boolean getKeyFlag() {
        return keyFlag;
    }

    public void setKeyFlag(Boolean keyFlag) {
        this.keyFlag = keyFlag;
    }

    public Boolean getSignFlag() {
        return signFlag;
    }

    public void setSignFlag(Boolean signFlag) {
        this.signFlag = signFlag;
    }

    public Boolean getMd5tokenFlag() {
        return md5tokenFlag;
    }

    public void setMd5tokenFlag(Boolean md5tokenFlag) {
        this.md5tokenFlag = md5tokenFlag;
    }

    public String getPrivateKeypath() {
        return PrivateKeypath;
    }

    public void setPrivateKeypath(String privateKeypath) {
        PrivateKeypath = privateKeypath;
        // Enables signing of outgoing requests and validation of responses; validation reads
        // PublicCertpath.
        this.signFlag = true;
    }

    public String getPublicCertpath() {
        return PublicCertpath;
    }

    public void setPublicCertpath(String publicCertpath) {
        PublicCertpath = publicCertpath;
        // Enables encryption of the request and decryption of the response, both done with the
        // secret rather than this path.
        this.keyFlag = true;
    }

    //创建非连接池客户端
    public DefaultTopClient(String url, String secret) {
        this.url = url;
        this.secret = secret;
        keyFlag = false;
        signFlag = false;
        md5tokenFlag = true;
        initPoolManager();
    }

    //创建连接池客户端
    public DefaultTopClient(String url, String secret, String keystorePath) throws Exception {
        this.url = url;
        this.secret = secret;
        keyFlag = false;
        signFlag = false;
        md5tokenFlag = false;
        initPoolManager(keystorePath);
    }

    //非连接池模式下的默认连接管理器
    private void initPoolManager() {
        this.poolingHttpClientConnectionManager = new PoolingHttpClientConnectionManager();
    }

    private void initPoolManager(String keystorePath) throws Exception {
        this.PoolInitFlag = true;
        // Builds an HTTPS pool from the keystore with 200 total connections and the SDKConst
        // per-route limit.
        this.poolingHttpClientConnectionManager = PoolManager.createHttpsPoolManager(keystorePath);
        this.poolingHttpClientConnectionManager.setMaxTotal(200);
        this.poolingHttpClientConnectionManager.setDefaultMaxPerRoute(SDKConst.DEFAULTMAXCONPERROUTE);
    }

    //基于共享连接池创建客户端
    private CloseableHttpClient getPooledHttpClient() {
        // The shared flag keeps the pool alive when send closes the client built over it.
        return HttpClients.custom().setConnectionManager(this.poolingHttpClientConnectionManager).setConnectionManagerShared(true).build();
    }

    /**
     * Turns on pooled mode and resets both connection limits on the existing manager.
     */
    public void initDefaultPool(int maxTotal, int defaultMaxPerRoute) {
        this.PoolInitFlag = true;
        this.poolingHttpClientConnectionManager.setMaxTotal(maxTotal);
        this.poolingHttpClientConnectionManager.setDefaultMaxPerRoute(defaultMaxPerRoute);
    }

    private CloseableHttpClient getHttpClient() {
        return this.PoolInitFlag ? this.getPooledHttpClient() : HttpClients.createDefault();
    }

    public BaseResponse execute(BaseRequest request) {

        String token = null;
        try {
            // If the reflective getter throws, the exception is logged and token stays null, which
            // leads to MD5 derivation below.
            token = SDKUtil.getFieldValue(request, "getAuth_token");
        } catch (Exception e) {
            logger.info("MD5 token enable");
        }
        // 请求未携带token时，使用md5生成token
        if (token == null) {
            token = getMD5Token(request);
        }

        try {
            // 若定义了签名标识，则对数据进行签名
            if (signFlag)
                SDKUtil.sign(PrivateKeypath, request); // 将request作为builder，赋签名。

            // 若定义了加密标识，则对数据进行加密
            if (keyFlag)
                SDKUtil.encrypt(secret, request);
            //发送请求，获取响应数据，接收同步应答数据
            BaseResponse respData = send(request, token);
            // 若定义了加密标识，则对数据进行解密响应数据
            if (keyFlag)
                SDKUtil.decrypt(secret, respData);
            // 若定义了签名标识，则对应答数据进行验签
            if (signFlag) {
                boolean status = SDKUtil.validate(PublicCertpath, respData);
                if (status) {
                    logger.info("发送成功");
                    return respData;
                } else {
                    // A failed validation returns null without any log entry.
                    return null;
                }
            } else {
                return respData;
            }
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
            // Exceptions from signing, encryption, sending, decryption or validation all end here
            // as null.
            return null;
        }
    }

    private BaseResponse send(BaseRequest reqData, String token) throws Exception {

        //设计到请求连接池需要在此初始化httpClient信息
        try (CloseableHttpClient httpClient = getHttpClient()) {

            //设置认证token
            SDKUtil.setFieldValue(reqData, "setAuth_token", token);
            // 将请求封装到 TopHttpRequest
            TopHttpRequest topHttpRequest = RequestBuilder.createRequest(reqData, this);

            String result;
            //判断是否加载超时配置
            if (this.topHttpConfig != null && this.topHttpConfig.getHttpConfig() != null) {
                result = this.post(httpClient, topHttpRequest, this.toApacheHttpConfig());
            } else {
                result = this.post(httpClient, topHttpRequest, null);
            }
            logger.info("发出请求返回：" + result);

            Gson gson = new Gson();
            return gson.fromJson(result, BaseResponse.class);
        } catch (Exception e) {
            throw new Exception("发送请求失败", e);
        }
    }

    private String getMD5Token(BaseRequest request) {
        try {
            // Uses the same field order and MD5 digest as the card client.
            String md5param = SDKUtil.getFieldValue(request, "getApp_id") + this.secret + SDKUtil.getFieldValue(request, "getMethod") + SDKUtil.getFieldValue(request, "getVersion") + SDKUtil.getFieldValue(request, "getTimestamp") + SDKUtil.getFieldValue(request, "getOrder_no") + SDKUtil.getFieldValue(request, "getBank");
            return SignatureUtil.encrypt(md5param, "MD5");
        } catch (Exception e) {
            logger.error("获取MD5 token失败", e);
        }
        return null;

    }

}
