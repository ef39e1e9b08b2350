package com.zennomex.alt399.order.model;

import com.zennomex.alt399.common.model.CommonResponseModel;

//订单申诉Dto返回Model
public class OrderComplainResponseModel extends CommonResponseModel<OrderComplainRetDataModel>{

}
