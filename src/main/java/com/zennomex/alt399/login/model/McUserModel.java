/*
 * Holds one user's profile as nineteen private string fields with getters and setters, and
 * implements Serializable; LoginRetDataModel carries it as mcUser and CarpoolUserModel extends it.
 * Beyond the accessors there are four text forms: toString and toJsonString print every field in
 * one order, toShortString joins five of them, and getUserDisplayName returns the nickname or an
 * empty string.
 */
package com.zennomex.alt399.login.model;

import android.text.TextUtils;

import java.io.Serializable;

public class McUserModel implements Serializable {
    /**
     * Changing this value makes instances serialized under the old value fail to deserialize with
     * InvalidClassException.
     */
    private static final long serialVersionUID = 1L;
    /**
     * MALE is the string "1"; sex is a plain string and nothing in this class compares it with
     * MALE.
     */
    public static final String MALE = "1";

    /**
     * Concatenates every field as name='value' pairs in declaration order; a null field prints as
     * the text null inside the quotes, e.g. nickName='null', and lv2pwd is included.
     */
    @Override
    public String toString() {
        return "McUserModel{" +
                "userId='" + userId + '\'' +
                ", name='" + name + '\'' +
                ", nickName='" + nickName + '\'' +
                ", mobilePhone='" + mobilePhone + '\'' +
                ", email='" + email + '\'' +
                ", sex='" + sex + '\'' +
                ", city='" + city + '\'' +
                ", birthday='" + birthday + '\'' +
                ", headImg='" + headImg + '\'' +
                ", isHandPwd='" + isHandPwd + '\'' +
                ", staffNo='" + staffNo + '\'' +
                ", headPicMD5='" + headPicMD5 + '\'' +
                ", headPicUrl='" + headPicUrl + '\'' +
                ", credits='" + credits + '\'' +
                ", rank='" + rank + '\'' +
                ", signature='" + signature + '\'' +
                ", tag='" + tag + '\'' +
                ", isFirstLogin='" + isFirstLogin + '\'' +
                ", lv2pwd='" + lv2pwd + '\'' +
                '}';
    }

    /**
     * Produces the toString body without the McUserModel prefix, e.g. userId 7 and name unset
     * gives {userId='7', name='null', ...}, with keys unquoted and values in single quotes.
     */
    public String toJsonString() {

        return "{" +
                "userId='" + userId + '\'' +
                ", name='" + name + '\'' +
                ", nickName='" + nickName + '\'' +
                ", mobilePhone='" + mobilePhone + '\'' +
                ", email='" + email + '\'' +
                ", sex='" + sex + '\'' +
                ", city='" + city + '\'' +
                ", birthday='" + birthday + '\'' +
                ", headImg='" + headImg + '\'' +
                ", isHandPwd='" + isHandPwd + '\'' +
                ", staffNo='" + staffNo + '\'' +
                ", headPicMD5='" + headPicMD5 + '\'' +
                ", headPicUrl='" + headPicUrl + '\'' +
                ", credits='" + credits + '\'' +
                ", rank='" + rank + '\'' +
                ", signature='" + signature + '\'' +
                ", tag='" + tag + '\'' +
                ", isFirstLogin='" + isFirstLogin + '\'' +
                ", lv2pwd='" + lv2pwd + '\'' +
                '}';
    }

    /**
     * All profile values are strings, including flags, dates and counts; no field is parsed or
     * validated in this class.
     */
    private String userId; //用户id
    private String name; //姓名
    private String nickName; //昵称
    private String mobilePhone; //手机号
    private String email; //邮箱
    private String sex; //性别
    private String city; //所在城市
    private String birthday; //生日
    private String headImg; //系统头像
    private String isHandPwd; //是否手势密码
    private String staffNo; //工号
    private String headPicMD5; //头像MD5
    private String headPicUrl; //头像URL
    private String credits; //积分
    private String rank; //用户等级
    private String signature; //个性签名
    private String tag; //个人标签（用,号隔开）
    private String isFirstLogin; //是否初次登录
    private String lv2pwd; //二级密码

    /**
     * Joins userId, name, nickName, isFirstLogin and mobilePhone with spaces of uneven width
     * (three, two, three, three), e.g. 7, A, a, 1 and an unset phone give "7   A  a   1   null".
     */
    public String toShortString() {
        String res = "";
        res = res + userId + "   " + name + "  " + nickName + "   " + isFirstLogin + "   " + mobilePhone;
        return res;
    }

    /**
     * Setters store the reference as given, with no trimming or null check.
     */
    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public void setMobilePhone(String mobilePhone) {
        this.mobilePhone = mobilePhone;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public void setHeadImg(String headImg) {
        this.headImg = headImg;
    }

    public void setIsHandPwd(String isHandPwd) {
        this.isHandPwd = isHandPwd;
    }

    public void setStaffNo(String staffNo) {
        this.staffNo = staffNo;
    }

    public void setHeadPicMD5(String headPicMD5) {
        this.headPicMD5 = headPicMD5;
    }

    public void setHeadPicUrl(String headPicUrl) {
        this.headPicUrl = headPicUrl;
    }

    public void setCredits(String credits) {
        this.credits = credits;
    }

    public void setRank(String rank) {
        this.rank = rank;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public void setIsFirstLogin(String isFirstLogin) {
        this.isFirstLogin = isFirstLogin;
    }

    public void setLv2pwd(String lv2pwd) {
        this.lv2pwd = lv2pwd;
    }

    /**
     * Getters return the stored reference, null for any field never set.
     */
    public String getUserId() {
        return userId;
    }

    public String getName() {
        return name;
    }

    public String getNickName() {
        return nickName;
    }

    public String getMobilePhone() {
        return mobilePhone;
    }

    public String getEmail() {
        return email;
    }

    public String getSex() {
        return sex;
    }

    public String getCity() {
        return city;
    }

    public String getBirthday() {
        return birthday;
    }

    public String getHeadImg() {
        return headImg;
    }

    public String getIsHandPwd() {
        return isHandPwd;
    }

    public String getStaffNo() {
        return staffNo;
    }

    public String getHeadPicMD5() {
        return headPicMD5;
    }

    public String getHeadPicUrl() {
        return headPicUrl;
    }

    public String getCredits() {
        return credits;
    }

    public String getRank() {
        return rank;
    }

    public String getSignature() {
        return signature;
    }

    public String getTag() {
        return tag;
    }

    public String getIsFirstLogin() {
        return isFirstLogin;
    }

    public String getLv2pwd() {
        return lv2pwd;
    }

    // 登录用户显示的名称（昵称，没有则为空）
    public String getUserDisplayName() {
        // Starts empty and takes the nickname only when TextUtils.isEmpty finds it neither null
        // nor zero-length; name is never a fallback, and a whitespace-only nickname is returned as
        // is.
        String result = "";
        if (!TextUtils.isEmpty(getNickName()))
            result = getNickName();
        return result;
    }
}
