/*
 * Response type for LoginDto.getSalaryPwd, typed on GetSalaryPwdRetDataModel.
 */
package com.zennomex.alt399.login.model;

import com.zennomex.alt399.common.model.CommonResponseModel;

public class GetSalaryPwdResponeModel extends CommonResponseModel<GetSalaryPwdRetDataModel> {
}
