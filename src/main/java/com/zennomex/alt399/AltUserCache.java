/*
 * Lazily created singleton holding the login state in one private SharedPreferences file. It
 * stores the sign, account, password, save-password, guide and position-insert flags, and the user
 * model as JSON, each written with commit, while the last location lives only in memory. The user
 * model is also kept in a field: getUserModel parses the JSON only when that field is null. The
 * per-field setters such as setNickName change that same object and write it back through
 * setUserModel, which keeps field and file in step. The context comes from
 * AltApplication.getApplication, so first use must follow the application's onCreate.
 */
package com.zennomex.alt399;

import android.content.Context;
import android.content.SharedPreferences;

import com.baidu.location.BDLocation;
import com.zennomex.alt399.login.model.McUserModel;
import com.zennomex.alt399.util.AppConfig;

import org.melmerel.ttframework.shareapi.GsonApi;

/**
 * 用户缓存：登录信息保存在 SharedPreferences(AppConfig.USER_SPRE_CACHE)，定位只保存在内存
 */
public class AltUserCache {

    private static AltUserCache mUserCache;

    private final Context mContext;
    private McUserModel mUserModel;     // 登录用户，读出后一直使用同一个对象
    private BDLocation mCurrentlocation; // 最近一次定位

    private AltUserCache(Context context) {
        mContext = context;
    }

    /**
     * synchronized makes the null check and creation atomic, so concurrent first calls share one
     * instance.
     */
    public static synchronized AltUserCache shareInstance() {
        if (mUserCache == null) {
            mUserCache = new AltUserCache(AltApplication.getApplication());
        }
        return mUserCache;
    }

    private SharedPreferences getPreferences() {
        return mContext.getSharedPreferences(AppConfig.USER_SPRE_CACHE, Context.MODE_PRIVATE);
    }

    public McUserModel getUserModel() {
        // When no JSON is stored the field stays null, so every later call reads the preferences
        // again until a model is set.
        if (mUserModel == null) {
            String json = getPreferences().getString(AppConfig.LOGIN_SUCCESS_INFO, null);
            if (json != null) {
                mUserModel = GsonApi.shareApi().fromJson(json, McUserModel.class);
            }
        }
        return mUserModel;
    }

    public void setUserModel(McUserModel userModel) {
        mUserModel = userModel;
        // A null model removes the key (putString with null acts as remove), so getUserModel then
        // returns null.
        getPreferences().edit().putString(AppConfig.LOGIN_SUCCESS_INFO,
                userModel == null ? null : GsonApi.shareApi().toJson(userModel)).commit();
    }

    public String getLoginSign() {
        return getPreferences().getString(AppConfig.LOGININFO_SIGN, null);
    }

    public void setLoginSign(String sign) {
        // commit writes synchronously on the calling thread; the value is stored when the setter
        // returns.
        getPreferences().edit().putString(AppConfig.LOGININFO_SIGN, sign).commit();
    }

    public String getUserName() {
        return getPreferences().getString(AppConfig.LOGININFO_ACCOUNT, null);
    }

    public void setuserName(String userName) {
        getPreferences().edit().putString(AppConfig.LOGININFO_ACCOUNT, userName).commit();
    }

    public String getPassword() {
        return getPreferences().getString(AppConfig.LOGINGINFO_PASSWORD, null);
    }

    public void setUserPassword(String password) {
        getPreferences().edit().putString(AppConfig.LOGINGINFO_PASSWORD, password).commit();
    }

    public boolean getSaveUserPassword() {
        return getPreferences().getBoolean(AppConfig.SAVE_LOGINFO_PWD, false);
    }

    public void setSaveUserPassword(boolean savePassword) {
        getPreferences().edit().putBoolean(AppConfig.SAVE_LOGINFO_PWD, savePassword).commit();
    }

    public boolean isGuided() {
        return getPreferences().getBoolean(AppConfig.ISGUIDED, false);
    }

    public void setGuide(boolean guided) {
        getPreferences().edit().putBoolean(AppConfig.ISGUIDED, guided).commit();
    }

    public boolean getPositionInsert() {
        return getPreferences().getBoolean(AppConfig.ISPOSITIONINSERT, false);
    }

    public void setPositionInsert(boolean positionInsert) {
        getPreferences().edit().putBoolean(AppConfig.ISPOSITIONINSERT, positionInsert).commit();
    }

    /**
     * Not persisted: null until a location is set, and gone when the process ends.
     */
    public BDLocation getmCurrentlocation() {
        return mCurrentlocation;
    }

    public void setmCurrentlocation(BDLocation location) {
        mCurrentlocation = location;
    }

    /**
     * Does nothing when no user model exists; otherwise the cached object is changed in place and
     * re-serialised. The three setters below follow the same pattern.
     */
    public void setNickName(String nickName) {
        McUserModel userModel = getUserModel();
        if (userModel != null) {
            userModel.setNickName(nickName);
            setUserModel(userModel);
        }
    }

    public void setEmail(String email) {
        McUserModel userModel = getUserModel();
        if (userModel != null) {
            userModel.setEmail(email);
            setUserModel(userModel);
        }
    }

    public void setCity(String city) {
        McUserModel userModel = getUserModel();
        if (userModel != null) {
            userModel.setCity(city);
            setUserModel(userModel);
        }
    }

    public void setBrithday(String birthday) {
        McUserModel userModel = getUserModel();
        if (userModel != null) {
            userModel.setBirthday(birthday);
            setUserModel(userModel);
        }
    }
}
