/*
 * Binds the common response envelope to EventListRetDataModel as its retData payload.
 */
package com.zennomex.alt399.event.model;

import com.zennomex.alt399.common.model.CommonResponseModel;

public class EventListResponseModel extends CommonResponseModel<EventListRetDataModel> {

}
