package com.zennomex.alt399.userinfo.model;

import com.zennomex.alt399.common.model.CommonResponseModel;

/**
 * 设置头像
 */
public class SetAvatarResponeModel extends CommonResponseModel<SetAvatarRetDataModel> {
}
