/*
 * Data part of the notification-settings response; it declares no fields.
 */
package com.zennomex.alt399.userinfo.model;

public class SettingUserInfoRetDataModel {
}
