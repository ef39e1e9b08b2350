/*
 * Typed response for driver lists; ChooseDriverActivity reads its code, desc and retData.
 */
package com.zennomex.alt399.callcar.model;

import com.zennomex.alt399.common.model.CommonResponseModel;

public class CallcarMyDriversResponeModel extends CommonResponseModel<CallcarMyDriversRetDataModel> {
}
