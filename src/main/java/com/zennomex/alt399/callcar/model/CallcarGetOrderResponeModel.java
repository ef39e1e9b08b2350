/*
 * Typed response for a single-order lookup, with CallcarGetOrderRetDataModel data.
 */
package com.zennomex.alt399.callcar.model;

import com.zennomex.alt399.common.model.CommonResponseModel;

public class CallcarGetOrderResponeModel extends CommonResponseModel<CallcarGetOrderRetDataModel> {
}
