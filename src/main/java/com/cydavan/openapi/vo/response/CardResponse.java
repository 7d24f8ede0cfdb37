package com.cydavan.openapi.vo.response;

/**
 * @description: 卡信息查询返回报文对象
 */
public class CardResponse extends BaseResponse {
}
