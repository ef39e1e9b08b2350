package com.zennomex.alt399.order.model;

//评价Dto返回Model
public class OrderAppraiseRetDataModel {

}
