/*
 * Upgrade check reply: the common response envelope carrying UpgradeRetDataModel.
 */
package com.zennomex.alt399.loading.model;

import com.zennomex.alt399.common.model.CommonResponseModel;

public class UpgradeResponeModel extends CommonResponseModel<UpgradeRetDataModel> {

}
