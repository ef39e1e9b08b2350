/*
 * Concrete response type for mc.carpool.item, whose data part is CarpoolItemRetDataModel.
 */
package com.zennomex.alt399.carpool.model;

import com.zennomex.alt399.common.model.CommonResponseModel;

public class CarpoolItemResponeModel extends CommonResponseModel<CarpoolItemRetDataModel> {

}
