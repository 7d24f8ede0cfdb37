/*
 * Token response object: a response code, a message and nested data with the API token and its
 * expiry time. The underscored field names are kept as they stand because they match the keys of
 * the response body.
 */
package com.cydavan.openapi.vo.response;

/**
 * @description: token接口返回报文对象
 */
public class TokenResponse {
    private String rsp_code;
    private String msg;
    private TokenData business_data;

    /**
     * Non-static inner class, so each instance is tied to an enclosing TokenResponse.
     */
    public class TokenData{
        private String apiToken;
        private String expireTime;

        public String getApiToken() {
            return apiToken;
        }

        public void setApiToken(String apiToken) {
            this.apiToken = apiToken;
        }

        public String getExpireTime() {
            return expireTime;
        }

        public void setExpireTime(String expireTime) {
            this.expireTime = expireTime;
        }
    }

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

    public TokenData getBusiness_data() {
        return business_data;
    }

    public void setBusiness_data(TokenData business_data) {
        this.business_data = business_data;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("TokenResponse{");
        sb.append("rsp_code='").append(rsp_code).append('\'');
        sb.append(", msg='").append(msg).append('\'');
        // TokenData does not override toString, so this prints its class name and hash code rather
        // than the token fields.
        sb.append(", business_data=").append(business_data);
        sb.append('}');
        return sb.toString();
    }
}
