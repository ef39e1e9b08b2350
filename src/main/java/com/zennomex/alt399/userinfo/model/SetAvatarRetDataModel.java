package com.zennomex.alt399.userinfo.model;

/**
 * Payload of mc.user.setAvatar: the avatar's public URL and md5.
 */
public class SetAvatarRetDataModel {
    /**
     * Has no setters, so only parsing the reply fills these.
     */
    private String avatarUrl;
    private String avatarMd5;

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public String getAvatarMd5() {
        return avatarMd5;
    }
}
