/*
 * Response type for LoginDto.verifyCheckCode, typed on VerifyCheckCodeRetDataModel.
 */
package com.zennomex.alt399.login.model;

import com.zennomex.alt399.common.model.CommonResponseModel;

public class VerifyCheckCodeResponeModel extends CommonResponseModel<VerifyCheckCodeRetDataModel> {
}
