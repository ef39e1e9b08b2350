/*
 * Wraps the user-profile endpoints: image upload to the file server, profile enrichment, avatar
 * selection, salary lookup and feedback submission through /atl/api apiName calls. Every method
 * except uploadImage builds its parameters from AppUtil.getCommonParams() and adds its own keys.
 * uploadImage passes the caller's params and files to uploadBytes as given. Each method sets tag
 * to its own name before its request goes out. The upload response data carries an md5, and both
 * enrichUserinfo and setAvatar send an md5 under the avatarMd5 key.
 */
package com.zennomex.alt399.userinfo.model;

import android.util.Log;

import com.zennomex.alt399.common.model.CommonDtoModel;
import com.zennomex.alt399.util.AppUtil;

import cz.msebera.android.httpclient.Header;

import java.io.FileNotFoundException;
import java.util.HashMap;

import org.melmerel.ttframework.requestmodel.RequestModelHandler;

/**
 * User profile requests; each call stores its result in its own field, while mstatusCode and
 * mError are shared by all calls.
 */
public class UserInfoDto extends CommonDtoModel {
    /**
     * Each response field is written only by its own method's success handler and stays null until
     * that first success; other calls never touch it.
     */
    public EnrichUserInfoResponeModel mEnrichUserInfoResponeModel;
    public GetSalaryUserInfoResponeModel mGetSalaryUserInfoResponeModel;
    public SetAvatarResponeModel mSetAvatarResponeModel;
    public UploadAvatarResponeModel mUploadAvatarResponeModel;
    public SuggestionResponseModel mSuggestionResponseModel;
    /**
     * Overwritten by every reply of every method, so after several calls it reflects whichever
     * reply arrived last.
     */
    public int mstatusCode;
    /**
     * Set only by failure handlers and never reset on success, so it can outlive the request that
     * caused it.
     */
    public Throwable mError;

    /**
     * 上传头像图片
     *
     * @param params
     * @param files
     * @throws FileNotFoundException
     */
    public void uploadImage(HashMap<String, String> params,
                            HashMap<String, Object> files) throws FileNotFoundException {
        // tag is assigned before the upload so it names this operation while the request is
        // pending.
        tag = "uploadImage";
        // Unlike the other methods, params come straight from the caller, so any common fields
        // must already be in the map; the upload goes to /atlFileServer/upload rather than
        // /atl/api.
        uploadBytes("/atlFileServer/upload", params, files, new RequestModelHandler<UploadAvatarResponeModel>() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody, UploadAvatarResponeModel responseObject) {
                mstatusCode = statusCode;
                // The decoded upload response, whose data holds the md5 of the stored file.
                mUploadAvatarResponeModel = responseObject;
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error, UploadAvatarResponeModel responseObject) {
                mstatusCode = statusCode;
                mError = error;
            }
        }, UploadAvatarResponeModel.class);
    }

    /**
     * 完善用户信息
     *
     * @param name
     * @param nickName
     * @param mobilePhone
     * @param email
     * @param sex
     * @param sourceCity
     * @param birthday
     * @param md5
     * @param checkCode
     */
    public void enrichUserinfo(
            String name,
            String nickName,
            String mobilePhone,
            String email,
            String sex,
            String sourceCity,
            String birthday,
            String md5,
            String checkCode) {
        // tag is assigned first, before parameters are built and the request is posted.
        tag = "enrichUserinfo";
        // Common parameters come first, so a profile key with the same name as a common one would
        // replace it.
        HashMap<String, String> params = AppUtil.getCommonParams();
        params.put("name", name);
        params.put("nickName", nickName);
        // The sourceCity argument is sent as "city".
        params.put("mobilePhone", mobilePhone);
        params.put("email", email);
        params.put("sex", sex);
        params.put("city", sourceCity);
        params.put("birthday", birthday);
        // The md5 argument goes out as avatarMd5, the same key setAvatar uses.
        params.put("avatarMd5", md5);
        params.put("checkCode", checkCode);
        // On success only mEnrichUserInfoResponeModel is replaced; the other response fields keep
        // their values.
        super.post("/atl/api?apiName=mc.user.enrichInfo", params, new RequestModelHandler<EnrichUserInfoResponeModel>() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody, EnrichUserInfoResponeModel responseObject) {
                mstatusCode = statusCode;
                mEnrichUserInfoResponeModel = responseObject;
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error, EnrichUserInfoResponeModel responseObject) {
                mstatusCode = statusCode;
                mError = error;
            }
        }, EnrichUserInfoResponeModel.class);
    }

    /**
     * 设置头像
     *
     * @param md5
     */
    public void setAvatar(String md5) {
        // tag is set before the request, as in every method here.
        tag = "setAvatar";
        HashMap<String, String> params = AppUtil.getCommonParams();
        // Only the md5 is added to the common parameters, under avatarMd5.
        params.put("avatarMd5", md5);
        super.post("/atl/api?apiName=mc.user.setAvatar", params, new RequestModelHandler<SetAvatarResponeModel>() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody, SetAvatarResponeModel responseObject) {
                mstatusCode = statusCode;
                mSetAvatarResponeModel = responseObject;
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error, SetAvatarResponeModel responseObject) {
                mstatusCode = statusCode;
                mError = error;
            }
        }, SetAvatarResponeModel.class);
    }

    /**
     * 获取个人薪资信息
     *
     * @param key
     */
    public void getSalary(String key) {
        // The key argument is forwarded as "key" without any checking.
        tag = "getSalary";
        HashMap<String, String> params = AppUtil.getCommonParams();
        params.put("key", key);
        super.post("/atl/api?apiName=mc.salary.get", params, new RequestModelHandler<GetSalaryUserInfoResponeModel>() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody, GetSalaryUserInfoResponeModel responseObject) {
                // Logs the raw body before storing the decoded response.
                Log.i("399", " getSalary response body :  " + new String(responseBody));
                mstatusCode = statusCode;
                mGetSalaryUserInfoResponeModel = responseObject;
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error, GetSalaryUserInfoResponeModel responseObject) {
                System.out.println("this");
                mstatusCode = statusCode;
                mError = error;
            }
        }, GetSalaryUserInfoResponeModel.class);
    }

    /**
     * 提交建议和反馈
     *
     * @param content
     * @param moduleType
     * @param userType
     * @param os
     * @param orderId
     * @param orderType
     */
    public void submitSuggestion(String content,
                                 String moduleType,
                                 String userType,
                                 String os,
                                 String orderId,
                                 String orderType) {
        // All six arguments are put under keys matching their parameter names; HashMap accepts
        // null values, and nothing here checks for null.
        tag = "submitSuggestion";
        HashMap<String, String> params = AppUtil.getCommonParams();
        params.put("content", content);
        params.put("moduleType", moduleType);
        params.put("userType", userType);
        params.put("os", os);
        params.put("orderId", orderId);
        params.put("orderType", orderType);
        // Posts to mc.feedback.add; the decoded reply lands in mSuggestionResponseModel only on
        // success.
        super.post("/atl/api?apiName=mc.feedback.add", params, new RequestModelHandler<SuggestionResponseModel>() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody, SuggestionResponseModel responseObject) {
                mstatusCode = statusCode;
                mSuggestionResponseModel = responseObject;
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error, SuggestionResponseModel responseObject) {
                mstatusCode = statusCode;
                mError = error;
            }
        }, SuggestionResponseModel.class);
    }
}
