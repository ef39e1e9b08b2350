/*
 * Carries the bindOrder and doWin strings as the type argument of GetUserSortResponeModel; the
 * public constant WIN is the string "1" and nothing here reads it.
 */
package com.zennomex.alt399.login.model;

public class GetUserSortRetDataModel {

    public static final String WIN = "1";
    private String bindOrder;
    private String doWin;

    public String getBindOrder() {
        return bindOrder;
    }

    public void setBindOrder(String bindOrder) {
        this.bindOrder = bindOrder;
    }

    public String getDoWin() {
        return doWin;
    }

    public void setDoWin(String doWin) {
        this.doWin = doWin;
    }
}
