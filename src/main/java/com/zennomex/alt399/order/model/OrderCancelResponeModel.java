package com.zennomex.alt399.order.model;

import com.zennomex.alt399.common.model.CommonResponseModel;

//取消订单返回Model
public class OrderCancelResponeModel  extends CommonResponseModel<OrderCancelRetDataModel>{
}
