package com.zennomex.alt399.order.model;

import com.zennomex.alt399.common.model.CommonResponseModel;

//评价Dto返回model
public class OrderAppraiseResponeModel extends CommonResponseModel<OrderAppraiseRetDataModel>{
}
