package com.cydavan.openapi.client;

/**
 * 返回封装类
 */
public class ResponseBuilder {
}
