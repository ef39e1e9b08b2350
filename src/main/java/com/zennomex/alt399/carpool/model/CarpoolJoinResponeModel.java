/*
 * Concrete response type for mc.carpool.join, whose data part is CarpoolJoinRetDataModel.
 */
package com.zennomex.alt399.carpool.model;

import com.zennomex.alt399.common.model.CommonResponseModel;

public class CarpoolJoinResponeModel extends CommonResponseModel<CarpoolJoinRetDataModel> {

}
