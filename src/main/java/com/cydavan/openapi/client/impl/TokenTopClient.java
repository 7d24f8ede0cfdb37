/*
 * Obtains an API token. execute fills in app_id and an MD5 signature built from appId, secret and
 * the request's random_uuid, then posts through a new unpooled client. It reads apiToken from the
 * business_data of the JSON reply.
 */
package com.cydavan.openapi.client.impl;

import com.cydavan.openapi.client.RequestBuilder;
import com.cydavan.openapi.common.http.TopHttpRequest;
import com.cydavan.openapi.common.security.SecureUtil;
import com.cydavan.openapi.vo.request.TokenRequest;
import com.cydavan.openapi.vo.response.TokenResponse;
import com.google.gson.Gson;

import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * token：获取token
 */
public class TokenTopClient extends AbstractTopClient<TokenRequest, String>{

    /**
     * A single Gson instance is reused across calls; Gson instances are thread-safe.
     */
    private Gson gson = new Gson();

    private static final Logger logger = LoggerFactory.getLogger(TokenTopClient.class);

    public TokenTopClient(String url, String appId, String secret){
        this.url = url;
        this.appId = appId;
        this.secret = secret;
    }

    public String execute(TokenRequest request){
        // The value "-1" is returned whenever any step throws.
        String token = "-1";

        //apache无连接池
        try (CloseableHttpClient httpClient = HttpClients.createDefault()) {

            //设置签名
            request.setApp_id(this.getappId());

            // The signature concatenates appId, secret and the caller-supplied random_uuid, in
            // that order.
            request.setSignature_str(
                    SecureUtil.encodeByMD5(
                            this.getappId() + this.getSecret() + request.getRandom_uuid()));

            TopHttpRequest topHttpRequest = RequestBuilder.createRequest(request,this);

            String result;
            //判断是否加载超时配置
            if (this.topHttpConfig != null && this.topHttpConfig.getHttpConfig() != null) {
                result = this.post(httpClient, topHttpRequest, this.toApacheHttpConfig());
            } else {
                result = this.post(httpClient, topHttpRequest, null);
            }
            logger.info("获取token返回："+result);


            //解析
            TokenResponse obj = gson.fromJson(result,TokenResponse.class);

            // A reply without business_data throws here, and the method then returns "-1".
            token = obj.getBusiness_data().getApiToken();

        } catch (Exception e) {
            logger.error("获取token异常",e);
        }
        return token;
    }

}
