package com.zennomex.alt399.userinfo.model;

import com.zennomex.alt399.common.model.CommonResponseModel;

/**
 * 获取设置通知
 */
public class GetSettingUserInfoResponeModel extends CommonResponseModel<GetSettingUserInfoRetDataModel> {
}
