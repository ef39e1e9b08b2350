package com.zennomex.alt399.jpush.model;

import com.google.gson.JsonParseException;

import org.melmerel.ttframework.shareapi.GsonApi;

/**
 * The push envelope, the JSON text under "extra_key" in a notification's extras. msg is a JSON
 * string holding the model of its type.
 */
public class McPushModel {
    private String type;
    /**
     * msg is JSON text of its own, parsed a second time with the model that type selects.
     */
    private String msg;
    private String time;
    private String seq;

    /**
     * Null when json is empty or not a push envelope.
     */
    public static McPushModel getMcPushByStr(String json) {
        try {
            return GsonApi.shareApi().fromJson(json, McPushModel.class);
        } catch (JsonParseException e) {
            return null;
        }
    }

    public String getType() {
        return type;
    }

    public String getMsg() {
        return msg;
    }

    public String getTime() {
        return time;
    }

    public String getSeq() {
        return seq;
    }

    /**
     * Push types, the value being the envelope's type.
     */
    public enum NtType {
        /**
         * Compare getType() with these values, not with the enum names. "3" and "5" have no entry,
         * so such envelopes match none.
         */
        CALLCAR("1"),    // 叫车：订单状态变更, msg is a CallCarNotifyModel
        SALARY("2"),     // 发放薪资, msg is not read
        ANNO("4"),       // 公告, msg is an Announcement
        CARPOOLING("6"); // 拼车, msg is a CarpoolMsgModel

        private final String value;

        NtType(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }
}
