/*
 * Typed response for order status updates, with an empty data type.
 */
package com.zennomex.alt399.callcar.model;

import com.zennomex.alt399.common.model.CommonResponseModel;

public class CallcarUpdtStatusResponeModel extends CommonResponseModel<CallcarUpdtStatusRetDataModel>{
}
