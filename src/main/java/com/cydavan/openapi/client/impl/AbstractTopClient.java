/*
 * Base for the concrete clients. It holds the URL, the credentials, the headers and an optional
 * timeout config, and it runs the shared HTTP POST flow. Subclasses build a TopHttpRequest and
 * call post, which picks a RequestConfig (falling back to a static default), copies the headers,
 * attaches the JSON body, executes the call and returns the body text. On status 200 post returns
 * that text; on any other status it throws. Timeouts set through setHttpConfig are stored as an
 * Apache RequestConfig wrapped in a TopHttpConfig, and toApacheHttpConfig casts them back.
 */
package com.cydavan.openapi.client.impl;

import com.cydavan.openapi.client.TopClient;
import com.cydavan.openapi.common.http.TopHttpConfig;
import com.cydavan.openapi.common.http.TopHttpRequest;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Iterator;

import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.util.EntityUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 请求模板：设置基础参数
 */
public abstract class AbstractTopClient<T, K> implements TopClient<T, K> {
    private static final Logger logger = LoggerFactory.getLogger(AbstractTopClient.class);

    protected AbstractTopClient() {
    }

    //请求服务器地址
    protected String url;
    //token
    protected String token;
    //appId
    protected String appId;
    //秘钥
    protected String secret;
    // 请求头head
    protected HashMap<String, String> headList = new HashMap<>();
    //超时设置
    protected TopHttpConfig topHttpConfig;

    /**
     * 每种client的核心流程
     * @param request 传入request
     * @return 原生response
     */
    @Override
    public abstract K execute(T request);

    // 转成apache超时配置对象
    protected RequestConfig toApacheHttpConfig(){
        // The cast assumes the wrapped value is an Apache RequestConfig, as setHttpConfig stores
        // it. Subclasses check that topHttpConfig and its inner value are non-null before calling
        // this.
        return (RequestConfig) this.topHttpConfig.getHttpConfig();
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    @Override
    public TopHttpConfig getTopHttpConfig() {
        return topHttpConfig;
    }

    @Override
    public void setTopHttpConfig(TopHttpConfig topHttpConfig) {
        this.topHttpConfig = topHttpConfig;
    }

    @Override
    public void setHttpConfig(int connectionRequestTimeout, int connectTimeout, int socketTimeout) {
        // Each call builds a fresh config and replaces any earlier TopHttpConfig entirely. Apache
        // takes these values in milliseconds.
        RequestConfig.Builder builder = RequestConfig.custom()
                .setConnectionRequestTimeout(connectionRequestTimeout)
                .setConnectTimeout(connectTimeout)
                .setSocketTimeout(socketTimeout);
        RequestConfig requestConfig = builder.build();
        TopHttpConfig<RequestConfig> httpConfig =  new TopHttpConfig<>();
        httpConfig.setHttpConfig(requestConfig);
        this.setTopHttpConfig(httpConfig);
    }

    public void setHeader(String key,String value){
        // A repeated key overwrites the earlier value. The map is sent with every later request,
        // because RequestBuilder passes this same map on.
        this.headList.put(key,value);
    }

    /**
     * Returns the live map, so changes made by a caller affect later requests.
     */
    public HashMap<String, String> getHeadList() {
        return headList;
    }

    public String getappId() {
        return appId;
    }

    public void setappId(String appId) {
        this.appId = appId;
    }

    public String getSecret() {
        return secret;
    }

    public void setSecret(String secret) {
        this.secret = secret;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    // apache httpclient 请求
    // 默认配置
    protected static RequestConfig defaultRequestConfig = RequestConfig.custom()
            .setSocketTimeout(480000)
            .setConnectTimeout(480000)
            .build();

    /**
     * A null config selects the shared default: 480000 ms socket and connect timeouts (eight
     * minutes), with the connection-request timeout left unset.
     */
    protected RequestConfig findRequestConfig(RequestConfig config){
        return config==null?defaultRequestConfig:config;
    }

    /**
     * 获取默认超时配置的副本
     */
    public static RequestConfig getDefaultRequestConfig(){
        // Returns a copy built from the default, so a caller can change the copy without altering
        // the shared static instance.
        return RequestConfig.copy(defaultRequestConfig).build();
    }

    /**
     * apache post请求 添加头信息
     */
    protected static void addPostHead(HttpPost httpPost,TopHttpRequest httpRequest){
        // A null map adds nothing. addHeader appends rather than replaces, and the send order
        // follows HashMap iteration, which is unspecified.
        HashMap<String, String> head = httpRequest.getHead();
        if (head == null) {
            return;
        }
        Iterator<String> iterator = head.keySet().iterator();
        while (iterator.hasNext()) {
            String key = iterator.next();
            httpPost.addHeader(key, head.get(key));
        }
    }

    /**
     * apache post请求 添加json string
     */
    protected static void addPostParam(HttpPost httpPost,TopHttpRequest httpRequest) throws UnsupportedEncodingException {
        String param = httpRequest.getParam();
        String charset = null;
        try {
            // Reads the charset from the Content-Type header added by addPostHead, for example
            // "application/json;charset=GBK" gives "GBK". With no header the null result throws,
            // and with no "charset=" part the index is out of range. Both are caught and leave
            // charset null.
            charset = httpPost.getFirstHeader("Content-Type").
                    getValue().split("charset=")[1];
        } catch (Exception e){
            logger.debug("Charset not set");
        }
        charset = charset != null ? charset : "UTF-8";
        // With a null param no entity is set and the POST has no body. The entity is always typed
        // application/json, and an unknown charset name makes Charset.forName throw.
        if (param != null){
            httpPost.setEntity(new StringEntity(param, ContentType.create
                    (ContentType.APPLICATION_JSON.getMimeType(),
                            Charset.forName(charset))));
        }
    }

    /**
     * 处理请求返回
     */
    protected static String getContent(CloseableHttpResponse response) throws Exception{
        String str = null;
        // Only exactly 200 counts as success, and the body is decoded as UTF-8 whatever charset
        // the request used. Any other status throws, with the response body as the message if one
        // exists, or else the response's toString.
        if(response.getStatusLine().getStatusCode() == 200){
            str = EntityUtils.toString(response.getEntity(),"UTF-8");
        }else {
            if(response.getEntity() != null){
                throw new Exception(EntityUtils.toString(response.getEntity(),"UTF-8"));
            }else{
                throw new Exception(response.toString());
            }
        }
        return str;
    }

    /**
     * 发送post请求
     * @param httpRequest 请求数据封装对象
     * @param config 连接配置
     */
    protected String post(CloseableHttpClient httpclient,TopHttpRequest httpRequest,RequestConfig config) throws Exception {
        // Headers must be added before the body, because addPostParam reads the Content-Type
        // header that addPostHead sets.
        HttpPost httpPost = new HttpPost(httpRequest.getUrl());
        httpPost.setConfig(findRequestConfig(config));
        addPostHead(httpPost,httpRequest);
        addPostParam(httpPost,httpRequest);
        logger.info("请求地址：["+httpRequest.getUrl()+"] 请求参数："+httpRequest.getParam());
        CloseableHttpResponse response = null;
        try{
            response = httpclient.execute(httpPost);
            return getContent(response);
        }catch (IOException e) {
            httpPost.abort();
            throw e;
        }finally{
            if(httpPost != null){httpPost.releaseConnection();}
            if(response != null){response.close();}
        }
    }
}
