package com.zennomex.alt399.userinfo.model;

import com.zennomex.alt399.common.model.CommonResponseModel;

/**
 * 提交建议反馈
 */
public class SuggestionResponseModel extends CommonResponseModel<SuggestionRetDataModel> {
}
