/*
 * Asks the server whether a newer app build exists. checkAppVersion posts to the upgrade API with
 * the product key ATL_STAFF_APK. The parsed reply is kept in mUpgradeResponeModel only when the
 * request succeeds.
 */
package com.zennomex.alt399.loading.model;

import com.zennomex.alt399.common.model.CommonDtoModel;

import cz.msebera.android.httpclient.Header;

import java.util.HashMap;

import org.melmerel.ttframework.requestmodel.RequestModelHandler;

/**
 * 版本升级检查业务模型
 */
public class LoadingDto  extends CommonDtoModel {

    /**
     * Set only in the success callback, so it stays null after a failed request and until a reply
     * has been handled.
     */
    public UpgradeResponeModel mUpgradeResponeModel;

    public void checkAppVersion() {
        super.post("/atl/api?apiName=mc.comm.upgrade", new HashMap<String, String>() {
            {
                put("pdtKey", "ATL_STAFF_APK");
            }
        }, new RequestModelHandler<UpgradeResponeModel>() {
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
                                  Throwable error, UpgradeResponeModel response) {

            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody,
                                  UpgradeResponeModel response) {
                mUpgradeResponeModel = response;
            }
        }, UpgradeResponeModel.class);
    }

}
