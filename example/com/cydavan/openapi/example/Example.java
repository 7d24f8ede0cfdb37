/*
 * Runs three kinds of call against a running gateway, in order. It first fetches an API token over
 * plain HTTP, then queries a card over HTTPS with its own trust store, then repeats the query over
 * HTTP with the fetched token, a signature and a checked reply. The third call needs the token
 * from the first, and fill gives both queries the same card.query fields.
 */
package com.cydavan.openapi.example;

import com.cydavan.openapi.client.impl.CardTopClient;
import com.cydavan.openapi.client.impl.DefaultTopClient;
import com.cydavan.openapi.client.impl.TokenTopClient;
import com.cydavan.openapi.common.security.SecureUtil;
import com.cydavan.openapi.common.utils.SDKConst;
import com.cydavan.openapi.vo.request.BaseRequest;
import com.cydavan.openapi.vo.request.CardRequest;
import com.cydavan.openapi.vo.request.TokenRequest;

import gateway.GatewayStub;

/**
 * 示例：对运行中的网关替身（stubs/）获取token、查询卡信息、发送签名加密请求
 * 参数：http地址（默认 http://localhost:8080）、https地址（默认 https://localhost:8443）
 */
public class Example {
    public static void main(String[] args) throws Exception {
        // With no arguments the URLs point at the ports that GatewayStub.main listens on by
        // default.
        String httpUrl = args.length > 0 ? args[0] : "http://localhost:8080";
        String httpsUrl = args.length > 1 ? args[1] : "https://localhost:8443";

        TokenRequest tokenRequest = new TokenRequest();
        tokenRequest.setRandom_uuid(SecureUtil.getRandomUuid());
        String token = new TokenTopClient(httpUrl + "/token", GatewayStub.APP_ID, GatewayStub.SECRET).execute(tokenRequest);
        System.out.println("token: " + token);

        CardRequest cardRequest = new CardRequest();
        fill(cardRequest);
        // No auth_token is set on this request, because the card client supplies its own. HTTPS
        // here trusts only the certificates in truststore.jks.
        CardTopClient cardClient = new CardTopClient(httpsUrl + "/api", GatewayStub.SECRET, "stubs/truststore.jks");
        System.out.println("card reply: " + SDKConst.gson.toJson(cardClient.execute(cardRequest)));

        BaseRequest request = new BaseRequest();
        fill(request);
        request.setAuth_token(token);
        DefaultTopClient client = new DefaultTopClient(httpUrl + "/api", GatewayStub.SECRET);
        // With both paths set, the request is signed with the app key and the reply's sign is
        // checked against the gateway certificate.
        client.setPrivateKeypath("stubs/app-key.pem");
        client.setPublicCertpath("stubs/gateway-cert.pem");
        System.out.println("signed, encrypted card reply: " + SDKConst.gson.toJson(client.execute(request)));
    }

    private static void fill(BaseRequest request) {
        request.setApp_id(GatewayStub.APP_ID);
        request.setMethod("card.query");
        request.setVersion(SDKConst.VERSION_1_0);
        request.setTimestamp(SecureUtil.getTimestamp());
        request.setOrder_no(SecureUtil.getOrderID());
        request.setBank("ICBC");
        request.setBusiness_data("{\"card_no\":\"6222020200112233446\"}");
    }
}
