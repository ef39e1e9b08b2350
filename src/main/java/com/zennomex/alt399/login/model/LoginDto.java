/*
 * Sends the login-module API requests: sign-in, password reset, check-code fetch and verify, phone
 * rebinding, a bind-order query and the salary password fetch. Each method sets the inherited tag
 * to its own name, fills a string map (all but verifyCheckCode start from AppUtil.getCommonParams)
 * and posts it to /atl/api with its apiName in the query. Each post gets an anonymous
 * RequestModelHandler whose callbacks write the HTTP status into mstatusCode and either the typed
 * reply into that method's field or the Throwable into errors. These fields are shared by every
 * method and never reset here, so values from an earlier call remain until overwritten.
 */
package com.zennomex.alt399.login.model;

import android.util.Log;

import com.zennomex.alt399.common.model.CommonDtoModel;
import com.zennomex.alt399.common.util.StringUtils;
import com.zennomex.alt399.util.AppUtil;

import cz.msebera.android.httpclient.Header;

import java.util.HashMap;

import org.melmerel.ttframework.requestmodel.RequestModelHandler;

public class LoginDto extends CommonDtoModel {
    /**
     * Returns the status of whichever callback wrote last; as an int field with no initializer it
     * reads 0 until something assigns it.
     */
    public int getMstatusCode() {
        return mstatusCode;
    }

    /**
     * Only onFailure callbacks assign errors and no success path clears it, so a Throwable from
     * one failed call is still returned after a later success.
     */
    public Throwable getErrors() {
        return errors;
    }

    //外部获取到的数据
    public int mstatusCode;
    public Throwable errors;

    /**
     * Each reply field is assigned only in the onSuccess of its own method; onFailure leaves it
     * alone, so a failed call keeps the previous reply in place.
     */
    public LoginResponeModel loginResponeModel;//参数返回model
    public ForgotPasswordResponeModel forgotPasswordResponeModel;//参数返回model

    public GetCheckCodeResponeModel getcheckCodeResponeModel;//参数返回model
    public VerifyCheckCodeResponeModel verifyCheckCodeResponeModel;//参数返回model

    public ChangeBindResponeModel changeBindResponeModel;//参数返回model
    public GetUserSortResponeModel getUserSortResponeModel;//参数返回model
    public GetSalaryPwdResponeModel mGetSalaryPwdResponeModel;//参数返回model

    /**
     * Sends loginName and an encoded password to mc.user.login; the check code is added only when
     * given, and the typed reply goes to loginResponeModel.
     */
    public void login(String loginName, String password, String checkcode) {
        tag = "login";

        HashMap<String, String> params = AppUtil.getCommonParams();
        params.put("loginName", loginName);
        // The transmissionId used to encode comes from this same map, so the id sent with the
        // request matches the one the password was encoded with.
        params.put("password", AppUtil.getEncodePwd(password,params.get("transmissionId")));
        // An empty checkcode is left out of the map rather than sent as a blank value.
        if (!StringUtils.isEmpty(checkcode)) {
            params.put("checkcode", checkcode);
        }

        super.post("/atl/api?apiName=mc.user.login", params, new RequestModelHandler<LoginResponeModel>() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody, LoginResponeModel responseObject) {
                // Logs the whole response body under the 399 tag before storing the parsed object.
                Log.i("399", "LoginDto login onSuccess  responseBody:" + new String(responseBody));
                mstatusCode = statusCode;
                loginResponeModel = responseObject;

                System.out.println("this " + loginResponeModel.commParam.toTestString());

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error, LoginResponeModel responseObject) {
                mstatusCode = statusCode;
                errors = error;
                System.out.println("this");
            }
        },LoginResponeModel.class);

    }


    /**
     * Unlike login, checkcode is put in unconditionally, and newPassword is encoded with the
     * transmissionId from this call's common parameters.
     */
    public void forgotPassword(String mobilePhone, String loginName, String clientType, String checkcode, String newPassword) {
        tag = "forgotPassword";
        HashMap<String, String> params = AppUtil.getCommonParams();
        params.put("mobilePhone", mobilePhone);
        params.put("clientType", clientType);
        params.put("checkcode", checkcode);
        params.put("loginName", loginName);
        params.put("newPassword", AppUtil.getEncodePwd(newPassword,params.get("transmissionId")));
        super.post("/atl/api?apiName=mc.user.forgotPassword", params, new RequestModelHandler<ForgotPasswordResponeModel>() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody, ForgotPasswordResponeModel responseObject) {

                mstatusCode = statusCode;
                forgotPasswordResponeModel = responseObject;
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error, ForgotPasswordResponeModel responseObject) {
                mstatusCode = statusCode;
                errors = error;
            }
        },ForgotPasswordResponeModel.class);
    }

    /**
     * Requests a check code of the given type for mobilePhone; neither value is checked before it
     * is put into the map.
     */
    public void getCheckCode(String type, String mobilePhone) {
        tag = "getCheckCode";
        HashMap<String, String> params = AppUtil.getCommonParams();
        params.put("type", type);
        params.put("mobilePhone", mobilePhone);
        super.post("/atl/api?apiName=mc.comm.checkcode.get", params, new RequestModelHandler<GetCheckCodeResponeModel>() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody, GetCheckCodeResponeModel responseObject) {

                // Decodes the body with the platform default charset, for logging only.
                Log.i("399", "LoginDto getCheckCode onSuccess responseBody: " + new String(responseBody));

                mstatusCode = statusCode;
                getcheckCodeResponeModel = responseObject;
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error, GetCheckCodeResponeModel responseObject) {

                // 连接失败时没有响应体
                Log.i("399", "LoginDto getCheckCode onFailure responseBody: " + (responseBody == null ? "" : new String(responseBody)));
                mstatusCode = statusCode;
                errors = error;
            }
        },GetCheckCodeResponeModel.class);
    }


    /**
     * Unlike the other methods, the map holds only these three values, so no getCommonParams
     * entries, transmissionId among them, go with this request.
     */
    public void verifyCheckCode(String checkcode, String type, String mobilePhone) {
        tag = "verifyCheckCode";
        // The double-brace map is an anonymous HashMap subclass whose initializer captures the
        // three parameters, which Java requires to be effectively final.
        super.post("/atl/api?apiName=mc.comm.checkcode.verify", new HashMap<String, String>() {{
            put("checkcode", checkcode);//验证码
            put("type", type);//验证码类型
            put("mobilePhone", mobilePhone);//手机号
        }}, new RequestModelHandler<VerifyCheckCodeResponeModel>() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody, VerifyCheckCodeResponeModel responseObject) {
                mstatusCode = statusCode;
                verifyCheckCodeResponeModel = responseObject;
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error, VerifyCheckCodeResponeModel responseObject) {

                mstatusCode = statusCode;
                errors = error;
            }
        },VerifyCheckCodeResponeModel.class);
    }

    /**
     * Both passwords are encoded with the one transmissionId from this map; needCode, newBindPhone
     * and checkcode are sent as given.
     */
    public void changeBind(String needCode, String newPassword, String oldPassword, String newBindPhone, String checkcode) {
        tag = "changeBind";

        HashMap<String, String> params = AppUtil.getCommonParams();

        params.put("needCode", needCode);//是否需要老手机验证码
        params.put("oldPassword", AppUtil.getEncodePwd(oldPassword,params.get("transmissionId")));//原密码
        params.put("newBindPhone", newBindPhone);//新手机
        params.put("checkcode", checkcode);//验证码
        params.put("newPassword", AppUtil.getEncodePwd(newPassword,params.get("transmissionId")));//新密码

        super.post("/atl/api?apiName=mc.user.changeBind", params, new RequestModelHandler<ChangeBindResponeModel>() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody, ChangeBindResponeModel responseObject) {

                mstatusCode = statusCode;
                changeBindResponeModel = responseObject;
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error, ChangeBindResponeModel responseObject) {

                mstatusCode = statusCode;
                errors = error;

            }
        },ChangeBindResponeModel.class);
    }

    /**
     * Posts staffNo to mc.activity.bindOrder; the reply is typed on GetUserSortRetDataModel, which
     * carries bindOrder and doWin.
     */
    public void getUsersort(String staffNo) {
        tag = "getUsersort";
        HashMap<String, String> params = AppUtil.getCommonParams();

        params.put("staffNo", staffNo);//工号

        super.post("/atl/api?apiName=mc.activity.bindOrder", params, new RequestModelHandler<GetUserSortResponeModel>() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody, GetUserSortResponeModel responseObject) {

                mstatusCode = statusCode;
                getUserSortResponeModel = responseObject;
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error, GetUserSortResponeModel responseObject) {
                mstatusCode = statusCode;
                errors = error;
            }
        },GetUserSortResponeModel.class);
    }

    /**
     * Adds only checkcode to the common parameters; the reply, typed on GetSalaryPwdRetDataModel
     * with its lv2Pwd field, is kept in mGetSalaryPwdResponeModel.
     */
    public void getSalaryPwd(String checkcode) {
        tag = "getSalaryPwd";
        HashMap<String, String> params = AppUtil.getCommonParams();
        params.put("checkcode", checkcode);//验证码

        super.post("/atl/api?apiName=mc.salary.getPwd", params,
                new RequestModelHandler<GetSalaryPwdResponeModel>() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody, GetSalaryPwdResponeModel responseObject) {

                        mstatusCode = statusCode;
                        mGetSalaryPwdResponeModel = responseObject;
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error, GetSalaryPwdResponeModel responseObject) {

                        mstatusCode = statusCode;
                        errors = error;
                    }
                },GetSalaryPwdResponeModel.class);
    }
}
