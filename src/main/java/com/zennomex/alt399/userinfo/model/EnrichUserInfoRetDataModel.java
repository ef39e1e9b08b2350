/*
 * Data part of the enrich-user-info response, exposing the returned McUserModel through a getter
 * only.
 */
package com.zennomex.alt399.userinfo.model;

import com.zennomex.alt399.login.model.McUserModel;

public class EnrichUserInfoRetDataModel {
    private McUserModel mUserModel;

    public McUserModel getmUserModel() {
        return mUserModel;
    }
}
