package com.zennomex.alt399.userinfo.model;

import com.zennomex.alt399.common.model.CommonResponseModel;

/**
 * 设置通知返回对象
 */
public class SettingUserInfoResponModel extends CommonResponseModel<SettingUserInfoRetDataModel> {
}
