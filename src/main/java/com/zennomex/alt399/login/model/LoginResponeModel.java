/*
 * Response type for LoginDto.login, typed on LoginRetDataModel.
 */
package com.zennomex.alt399.login.model;

import com.zennomex.alt399.common.model.CommonResponseModel;

public class LoginResponeModel extends CommonResponseModel<LoginRetDataModel> {
}
