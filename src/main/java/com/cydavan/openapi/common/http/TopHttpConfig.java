/*
 * Generic holder that carries one configuration object of any type through a single getter and
 * setter.
 */
package com.cydavan.openapi.common.http;

/**
 * httpConfig包装类，embedded自己的配置类
 *
 * @param <T> 配置类类型
 */
public class TopHttpConfig<T> {

    private T httpConfig;

    public T getHttpConfig() {
        return httpConfig;
    }

    public void setHttpConfig(T httpConfig) {
        this.httpConfig = httpConfig;
    }
}
