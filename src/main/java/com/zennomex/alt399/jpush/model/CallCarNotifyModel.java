package com.zennomex.alt399.jpush.model;

import org.melmerel.ttframework.shareapi.GsonApi;

/**
 * The msg of a CALLCAR push: what happened (type) to which order (oid).
 */
public class CallCarNotifyModel {
    private String type;
    private String oid;

    public static CallCarNotifyModel getCallCarNotfByStr(String json) {
        return GsonApi.shareApi().fromJson(json, CallCarNotifyModel.class);
    }

    public String getType() {
        return type;
    }

    public String getOid() {
        return oid;
    }

    public enum NtType {
        /**
         * type holds the wire value, so compare it with getValue(), e.g. "1" for a status change,
         * not with the name STATUSCG.
         */
        STATUSCG("1"); // 订单状态变更

        private final String value;

        NtType(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }
}
