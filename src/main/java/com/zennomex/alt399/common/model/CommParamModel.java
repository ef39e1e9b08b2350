/*
 * Holds the common request parameters that come back inside a response as
 * CommonResponseModel.commParam: transaction id, acting user, logged-in user, api name, device,
 * auth string and signature. Only userId and loginUserId have setters, so the other fields can
 * only be read through this class.
 */
package com.zennomex.alt399.common.model;

public class CommParamModel {

    public void setUserId(Long userId) {
        this.userId = userId;
    }

    public Long getLoginUserId() {
        return loginUserId;
    }

    public void setLoginUserId(Long loginUserId) {
        this.loginUserId = loginUserId;
    }

    /**
     * 事务ID
     */
    private String transmissionId;

    /**
     * 当前操作用户ID
     */
    private Long userId;

    /**
     * 当前登录人ID
     */
    private Long loginUserId;

    /**
     * APPNAME
     */
    private String apiName;

    /**
     * 设备Id
     */
    private String deviceId;

    /**
     * 权限串
     */
    private String auth;

    /**
     * 签名
     */
    private String sign;

    /**
     * Joins every field into one space-separated line, api name first. String concatenation prints
     * any unset field as "null".
     */
    public String toTestString(){
         return " "+apiName + "   "+transmissionId+"   " +userId+"   "+loginUserId+"   "+deviceId+"   "+auth+"   "+sign;
     }

    public String getApiName() {
        return apiName;
    }

    public String getTransmissionId() {
        return transmissionId;
    }

    public Long getUserId() {
        return userId;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getAuth() {
        return auth;
    }

    public String getSign() {
        return sign;
    }

}
