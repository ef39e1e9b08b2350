/*
 * Concrete response type for mc.carpool.add, whose data part is CarpoolAddRetDataModel.
 */
package com.zennomex.alt399.carpool.model;

import com.zennomex.alt399.common.model.CommonResponseModel;

public class CarpoolAddReponeModel extends CommonResponseModel<CarpoolAddRetDataModel> {
}
