/*
 * A plain bean for one API request; Gson turns it into JSON whose keys are the field names.
 * SDKUtil reaches business_data and sign by reflection under the exact names getBusiness_data,
 * setBusiness_data and setSign, so renaming those accessors breaks signing and encryption. The
 * field names also fix the sorted order of the signed content.
 */
package com.cydavan.openapi.vo.request;

/**
 * @description: 接口请求报文基类
 */
public class BaseRequest {
    /**
     * Underscored field names are the JSON keys. business_data is a JSON text, encrypted by
     * SDKUtil.encrypt; sign is set by SDKUtil.sign and auth_token by the client.
     */
    private String app_id;
    private String method;
    private String version;
    private String timestamp;
    private String order_no;
    private String bank;
    /**
     * This holds plaintext JSON until SDKUtil.encrypt replaces it in place with Base64, so after a
     * signed, encrypted execute the caller's object no longer holds the plaintext.
     */
    private String business_data;
    /**
     * Left out of the signed content, so it can be set after signing.
     */
    private String auth_token;
    private String sign;

    public String getApp_id() {
        return app_id;
    }

    public void setApp_id(String app_id) {
        this.app_id = app_id;
    }

    public String getMethod() {
        return method;
    }

    public void setMethod(String method) {
        this.method = method;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public String getOrder_no() {
        return order_no;
    }

    public void setOrder_no(String order_no) {
        this.order_no = order_no;
    }

    public String getBank() {
        return bank;
    }

    public void setBank(String bank) {
        this.bank = bank;
    }

    public String getBusiness_data() {
        return business_data;
    }

    public void setBusiness_data(String business_data) {
        this.business_data = business_data;
    }

    public String getAuth_token() {
        return auth_token;
    }

    public void setAuth_token(String auth_token) {
        this.auth_token = auth_token;
    }

    public String getSign() {
        return sign;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }
}
