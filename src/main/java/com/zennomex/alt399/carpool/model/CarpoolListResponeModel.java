/*
 * Concrete response type for mc.carpool.list, whose data part is CarpoolListRetDataModel.
 */
package com.zennomex.alt399.carpool.model;

import com.zennomex.alt399.common.model.CommonResponseModel;

public class CarpoolListResponeModel extends CommonResponseModel<CarpoolListRetDataModel> {

}
