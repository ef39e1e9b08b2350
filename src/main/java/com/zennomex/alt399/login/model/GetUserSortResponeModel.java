/*
 * Response type for LoginDto.getUsersort, typed on GetUserSortRetDataModel.
 */
package com.zennomex.alt399.login.model;

import com.zennomex.alt399.common.model.CommonResponseModel;

public class GetUserSortResponeModel extends CommonResponseModel<GetUserSortRetDataModel> {
}
