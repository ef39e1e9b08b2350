/*
 * Lazy singleton over the JPush calls: setting a tag or an alias first resumes push, while exit
 * clears the alias and tags and then stops push.
 */
package com.zennomex.alt399.jpush.setting;

import com.zennomex.alt399.AltApplication;

import java.util.Collections;
import java.util.HashSet;

import cn.jpush.android.api.JPushInterface;

/**
 * 推送设置：登录期间用户的推送别名（手机号 + IMEI）和标签（昵称）。
 */
public class JPushSetting {
    private static JPushSetting instance;

    public static JPushSetting getInstance() {
        if (instance == null) {
            instance = new JPushSetting();
        }
        return instance;
    }

    public void setTag(String tag) {
        JPushInterface.resumePush(AltApplication.getApplication());
        // Sends a new one-element set holding tag.
        JPushInterface.setTags(AltApplication.getApplication(), new HashSet<String>(Collections.singleton(tag)));
    }

    public void setAlias(String alias) {
        JPushInterface.resumePush(AltApplication.getApplication());
        JPushInterface.setAlias(AltApplication.getApplication(), alias);
    }

    /**
     * On logout: clears alias and tags and stops the push.
     */
    public void exit() {
        // An empty alias and an empty tag set are sent before push is stopped.
        JPushInterface.setAlias(AltApplication.getApplication(), "");
        JPushInterface.setTags(AltApplication.getApplication(), new HashSet<String>());
        JPushInterface.stopPush(AltApplication.getApplication());
    }
}
