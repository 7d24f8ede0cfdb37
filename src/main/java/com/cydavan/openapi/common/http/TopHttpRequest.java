/*
 * Holds one outgoing HTTP call: the target URL, the JSON body text in param and the header
 * name/value pairs in head. Each field stays null until it is set.
 */
package com.cydavan.openapi.common.http;

import java.util.HashMap;

/**
 * http请求包装类：请求地址、json报文、请求头
 */
public class TopHttpRequest {
    private String url;
    private String param;
    private HashMap<String, String> head;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getParam() {
        return param;
    }

    public void setParam(String param) {
        this.param = param;
    }

    public HashMap<String, String> getHead() {
        return head;
    }

    public void setHead(HashMap<String, String> head) {
        this.head = head;
    }
}
