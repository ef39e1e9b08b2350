/*
 * Response type for LoginDto.forgotPassword, typed on ForgotPasswordRetDataModel.
 */
package com.zennomex.alt399.login.model;

import com.zennomex.alt399.common.model.CommonResponseModel;

public class ForgotPasswordResponeModel extends CommonResponseModel<ForgotPasswordRetDataModel> {
}
