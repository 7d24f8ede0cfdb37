package com.cydavan.openapi.vo.response;

/**
 * @description: 接口返回报文基类
 */
public class BaseResponse {
    /**
     * Underscored field names are the JSON keys. business_data is a JSON text, decrypted by
     * SDKUtil.decrypt; sign is checked by SDKUtil.validate.
     */
    private String rsp_code;
    private String msg;
    private String business_data;
    private String sign;

    public String getRsp_code() {
        return rsp_code;
    }

    public void setRsp_code(String rsp_code) {
        this.rsp_code = rsp_code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public String getBusiness_data() {
        return business_data;
    }

    public void setBusiness_data(String business_data) {
        this.business_data = business_data;
    }

    public String getSign() {
        return sign;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }
}
