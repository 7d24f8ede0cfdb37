/*
 * Builds the TopHttpRequest a client sends: the target URL and header map come from the client,
 * and the request object is serialised to JSON with Gson to form the body.
 */
package com.cydavan.openapi.client;

import com.cydavan.openapi.client.impl.AbstractTopClient;
import com.cydavan.openapi.common.http.TopHttpRequest;
import com.google.gson.Gson;

import java.util.HashMap;

/**
 * 请求封装类：将报文转换成字符串，将字符串放入请求
 */
public class RequestBuilder {
    /**
     * 创建请求
     *
     * @param request 请求参数
     * @param topClient 客户端配置
     */
    public static <T> TopHttpRequest createRequest(T request, AbstractTopClient topClient) {
        Gson gson = new Gson();
        String params = request.toString();
        TopHttpRequest topHttpRequest = new TopHttpRequest();
        topHttpRequest.setUrl(topClient.getUrl());
        // The toString result only decides whether a body is set; the body itself is Gson's JSON
        // of the whole request object, not that text.
        if (params != null) {topHttpRequest.setParam(gson.toJson(request));}
        HashMap<String, String> head = topClient.getHeadList();
        // The client's own header map is handed over, not a copy.
        if (head != null) {topHttpRequest.setHead(head);}
         return topHttpRequest;
    }

}
