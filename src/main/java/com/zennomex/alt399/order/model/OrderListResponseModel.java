package com.zennomex.alt399.order.model;

//订单列表Dto返回Model
public class OrderListResponseModel {
	
}
