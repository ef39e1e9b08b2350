/*
 * Data part of the avatar upload response, carrying a single md5 string.
 */
package com.zennomex.alt399.userinfo.model;

public class UploadAvatarRetDataModel {
    public String md5;
}
