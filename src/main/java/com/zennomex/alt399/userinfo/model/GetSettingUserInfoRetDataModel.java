/*
 * Data part of the settings response; it declares no fields at all.
 */
package com.zennomex.alt399.userinfo.model;

public class GetSettingUserInfoRetDataModel {
}
