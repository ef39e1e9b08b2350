package com.zennomex.alt399.order.model;

import com.zennomex.alt399.common.model.CommonResponseModel;

//订单Dto返回Model
public class OrderResponeModel extends CommonResponseModel<OrderRetDataModel>{
}
