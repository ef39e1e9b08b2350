package com.zennomex.alt399.userinfo.model;

import com.zennomex.alt399.common.model.CommonResponseModel;

/**
 * 完善用户信息返回对象
 */
public class EnrichUserInfoResponeModel extends CommonResponseModel<EnrichUserInfoRetDataModel> {
}
