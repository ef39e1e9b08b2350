/*
 * Wraps the framework's async POST and GET so each successful response is checked for the server
 * code "9002" before it reaches the caller's handler. Both methods give doService an inner handler
 * that passes failures through unchanged. On success, the inner handler casts the parsed object to
 * CommonResponseModel. On "9002" it shows a toast saying the account logged in on another device,
 * sends the user back to login through exitAllAndLogin, and skips the caller's onSuccess. Any
 * other code is passed through as is.
 */
package com.zennomex.alt399.common.model;

import android.util.Log;
import android.widget.Toast;

import com.zennomex.alt399.AltApplication;

import cz.msebera.android.httpclient.Header;

import java.util.HashMap;

import org.melmerel.ttframework.requestmodel.AsyncHttpRequestModel;
import org.melmerel.ttframework.requestmodel.RequestModelHandler;

public class CommonDtoModel extends AsyncHttpRequestModel{

    @Override
    public <T> void post(String pActionName, HashMap<String, String> pRequestParams,final RequestModelHandler pRequestHandler, Class<T> pRequestModel) {

        doService(pActionName, pRequestParams, RequestEnum.post, new RequestModelHandler() {

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
                                  Throwable error, Object responseObject) {
                pRequestHandler.onFailure(statusCode, headers, responseBody, error, responseObject);

            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody,
                                  Object responseObject) {

                // Logs the raw body at error level before any check, decoding it with the platform
                // default charset. Only the POST path logs the body.
                Log.e("399", new String(responseBody));
                // The cast holds only when pRequestModel is CommonResponseModel or a subclass. Any
                // other response class throws ClassCastException here.
                CommonResponseModel commonResponseModel = (CommonResponseModel) responseObject;

                if (commonResponseModel.code.equals("9002")) {
                    // CommonDtoModel.this reaches the outer model's inherited isNeedCallDelegate
                    // field from inside the anonymous handler. The flag is set to false for this
                    // request before the app leaves for login.
                    CommonDtoModel.this.isNeedCallDelegate = false;
                    Toast.makeText(AltApplication.mApplication, "账号在其他设备登录，请重新登录", Toast.LENGTH_SHORT).show();
                    AltApplication.mApplication.exitAllAndLogin();
                }else {
                    pRequestHandler.onSuccess(statusCode, headers, responseBody, responseObject);
                }
            }

        }, pRequestModel);
    }

    @Override
    public <T> void get(String pActionName, HashMap<String, String> pRequestParams,final RequestModelHandler pRequestHandler, Class<T> pRequestModel) {
        doService(pActionName, pRequestParams, RequestEnum.get, new RequestModelHandler(){
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
                                  Throwable error, Object responseObject) {
                pRequestHandler.onFailure(statusCode, headers, responseBody, error, responseObject);

            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody,
                                  Object responseObject) {
                // Same "9002" check as in post. This path does not log the body.
                CommonResponseModel commonResponseModel = (CommonResponseModel) responseObject;

                if (commonResponseModel.code.equals("9002")) {
                    CommonDtoModel.this.isNeedCallDelegate = false;
                    Toast.makeText(AltApplication.mApplication, "账号在其他设备登录，请重新登录", Toast.LENGTH_SHORT).show();
                    AltApplication.mApplication.exitAllAndLogin();
                }else {
                    pRequestHandler.onSuccess(statusCode, headers, responseBody, responseObject);
                }
            }

        }, pRequestModel);

    }

}
