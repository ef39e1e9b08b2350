package com.zennomex.alt399.order.model;

//订单申诉Dto返回Model
public class OrderComplainRetDataModel {
}
