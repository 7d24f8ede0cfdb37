package com.cydavan.openapi.vo.request;

/**
 * @description: token接口请求报文对象
 */
public class TokenRequest {
    /**
     * Underscored field names are the JSON keys. signature_str is md5(app_id + secret + random_uuid),
     * set by TokenTopClient.
     */
    private String app_id;
    private String random_uuid;
    private String signature_str;

    public String getApp_id() {
        return app_id;
    }

    public void setApp_id(String app_id) {
        this.app_id = app_id;
    }

    public String getRandom_uuid() {
        return random_uuid;
    }

    public void setRandom_uuid(String random_uuid) {
        this.random_uuid = random_uuid;
    }

    public String getSignature_str() {
        return signature_str;
    }

    public void setSignature_str(String signature_str) {
        this.signature_str = signature_str;
    }
}
