package com.cydavan.openapi.vo.request;

/**
 * @description: 卡信息查询请求报文对象
 */
public class CardRequest extends BaseRequest {
}
