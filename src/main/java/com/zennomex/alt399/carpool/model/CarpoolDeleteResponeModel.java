/*
 * Concrete response type for mc.carpool.delete, paired with an empty data class.
 */
package com.zennomex.alt399.carpool.model;

import com.zennomex.alt399.common.model.CommonResponseModel;

public class CarpoolDeleteResponeModel extends CommonResponseModel<CarpoolDeleteRetDataModel> {
}
