/*
 * Response wrapper for the avatar upload, typed to UploadAvatarRetDataModel data.
 */
package com.zennomex.alt399.userinfo.model;

import com.zennomex.alt399.common.model.CommonResponseModel;

public class UploadAvatarResponeModel extends CommonResponseModel<UploadAvatarRetDataModel> {

}
