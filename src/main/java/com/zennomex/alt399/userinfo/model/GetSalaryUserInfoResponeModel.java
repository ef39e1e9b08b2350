package com.zennomex.alt399.userinfo.model;

import com.zennomex.alt399.common.model.CommonResponseModel;

/**
 * 获取用户薪资等相关信息
 */
public class GetSalaryUserInfoResponeModel extends CommonResponseModel<GetSalaryUserInfoRetDataModel>{
}
