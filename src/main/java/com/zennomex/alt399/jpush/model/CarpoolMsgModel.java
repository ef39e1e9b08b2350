package com.zennomex.alt399.jpush.model;

import com.zennomex.alt399.carpool.model.CarpoolModel;

import org.melmerel.ttframework.shareapi.GsonApi;

/**
 * The msg of a CARPOOLING push: the carpool concerned (carpoolId, may be empty).
 */
public class CarpoolMsgModel extends CarpoolModel {

    /**
     * Adds no fields; the msg JSON is read into CarpoolModel's own fields.
     */
    public static CarpoolMsgModel getCarpoolingByStr(String json) {
        return GsonApi.shareApi().fromJson(json, CarpoolMsgModel.class);
    }
}
