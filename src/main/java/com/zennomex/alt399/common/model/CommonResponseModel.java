/*
 * Generic response envelope: result code, description, typed payload retData and common
 * parameters.
 */
package com.zennomex.alt399.common.model;

public class CommonResponseModel<T> {

    public String code;
    public String desc;
    public T retData;
    public CommParamModel commParam;
}
