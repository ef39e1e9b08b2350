/*
 * Response type for LoginDto.getCheckCode, typed on GetCheckCodeRetDataModel.
 */
package com.zennomex.alt399.login.model;

import com.zennomex.alt399.common.model.CommonResponseModel;

public class GetCheckCodeResponeModel extends CommonResponseModel<GetCheckCodeRetDataModel> {
}
