/*
 * Response type for LoginDto.changeBind, typed on ChangeBindRetDataModel.
 */
package com.zennomex.alt399.login.model;

import com.zennomex.alt399.common.model.CommonResponseModel;

public class ChangeBindResponeModel extends CommonResponseModel<ChangeBindRetDataModel> {

}
