/*
 * Contract for a client that sends one request type and returns one result type, with settable
 * timeout configuration.
 */
package com.cydavan.openapi.client;

import com.cydavan.openapi.common.http.TopHttpConfig;

/**
 * 客户端接口：构建请求客户端
 */
public interface TopClient<T,K> {
    // 核心方法
    K execute(T request);

    TopHttpConfig getTopHttpConfig();

    void setTopHttpConfig(TopHttpConfig topHttpConfig);

    // 设置超时时间
    void setHttpConfig(int connectionRequestTimeout, int connectTimeout, int socketTimeout);
}
