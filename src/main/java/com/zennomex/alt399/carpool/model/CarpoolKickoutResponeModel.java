/*
 * Concrete response type for mc.carpool.kickout, whose data part is CarpoolKickoutRetDataModel.
 */
package com.zennomex.alt399.carpool.model;

import com.zennomex.alt399.common.model.CommonResponseModel;

public class CarpoolKickoutResponeModel extends CommonResponseModel<CarpoolKickoutRetDataModel> {
}
