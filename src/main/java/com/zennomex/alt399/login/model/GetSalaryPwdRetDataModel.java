/*
 * Holds one string, lv2Pwd, as the type argument of GetSalaryPwdResponeModel.
 */
package com.zennomex.alt399.login.model;

public class GetSalaryPwdRetDataModel {
    private String lv2Pwd;

    public String getLv2Pwd() {
        return lv2Pwd;
    }

    public void setLv2Pwd(String lv2Pwd) {
        this.lv2Pwd = lv2Pwd;
    }

}
