package com.zennomex.alt399.order.model;

//取消订单Dto返回Model
public class OrderCancelRetDataModel {

}
