/*
 * Static helpers for requests and display. getCommonParams builds the parameter map shared by
 * requests from the login sign and user id in AltUserCache, the device ID, a timestamp and the
 * network type. getEncodePwd hashes a password and a transmission id and rearranges the hash
 * pieces, and getOs builds a device description string. The remaining methods convert between dp
 * and px using the screen density and format times relative to today.
 */
package com.zennomex.alt399.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.zennomex.alt399.AltApplication;
import com.zennomex.alt399.AltUserCache;
import com.zennomex.alt399.common.util.MD5Utils;
import com.zennomex.alt399.common.util.NetworkUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

public class AppUtil {

    public  static final String DATE_TIME_FORMAT_SSS = "yyyyMMddHHmmssSSS";

    /**
     * One formatter shared by all callers; the pattern yields 17 digits, year through three-digit
     * milliseconds, so results sort in time order as plain strings.
     */
    public  static SimpleDateFormat dateFullFormatSSS = new SimpleDateFormat(DATE_TIME_FORMAT_SSS);

    public static String getDateBy24SSS(Date date) {
        return dateFullFormatSSS.format(date);
    }

    // 获取用户手机IMEI
    public static String getPhoneImei(Context context) {
        TelephonyManager telephonyManager = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);
        // getDeviceId needs the phone-state permission and can return null or an empty string;
        // either value is returned unchanged.
        String phoneImei = telephonyManager.getDeviceId();
        if (TextUtils.isEmpty(phoneImei)) {
        }
        return phoneImei;
    }

    /**
     * @Title: getEncodePwd
     * @Description: 密码加密
     */
    public static String getEncodePwd(String pwd, String transmissionId) {
        String transmissionIdEd = MD5Utils.toMd5(transmissionId);
        String pwdEd = MD5Utils.toMd5(pwd);
        // Trace with hashes T and P: the result is T without its first six characters, then P
        // without its first six, then P's first six, then T's first six, because the next line
        // rotates the whole string left by six. This holds when each hash has at least six
        // characters; a shorter P makes substring throw.
        String encodeString = transmissionIdEd + pwdEd.substring(6) + pwdEd.substring(0, 6);
        encodeString = encodeString.substring(6) + encodeString.substring(0, 6);
        return encodeString;
    }

    /**
     * @Title: getCommonParams
     * @Description: 获取http请求通用头信息
     */

    public static HashMap getCommonParams() {
        // A new map on each call, so a caller can add its own entries without affecting other
        // requests.
        HashMap commonParams = new HashMap();
        commonParams.put("sign", AltUserCache.shareInstance().getLoginSign());
        // The IMEI followed by the 17-digit timestamp changes every millisecond; if the device ID
        // is null, concatenation makes the id begin with the text null.
        commonParams.put("transmissionId", AppUtil.getPhoneImei(AltApplication.getApplication()) + AppUtil.getDateBy24SSS(new Date()));
        commonParams.put("deviceId", AppUtil.getPhoneImei(AltApplication.getApplication()));
        // loginUserId is added only when a user model is cached, so before login the key is absent
        // rather than mapped to null.
        if (AltUserCache.shareInstance().getUserModel() != null) {
            commonParams.put("loginUserId", AltUserCache.shareInstance().getUserModel().getUserId());
        }
        commonParams.put("auth", "");
        commonParams.put("ct", AppConfig.CLIENT_TYPE);
        // Any state other than Wi-Fi, including no connection at all, is reported as 2.
        commonParams.put("net", NetworkUtil.isWifiConnected(AltApplication.getApplication()) ? "1" : "2");
        return commonParams;
    }

    public static String getOs() {
        String os = "androd;";
        try {
            // Each part is guarded on its own, so a failed version lookup still returns the
            // prefix, model and release, just without the ;atl_ suffix.
            os += android.os.Build.MODEL + ";" + android.os.Build.VERSION.RELEASE;
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            os += ";atl_" + AltApplication.mApplication.getPackageManager().getPackageInfo(AltApplication.mApplication.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return os;
    }

    public static int dp2px(float dpValue) {
        final float scale = AltApplication.getApplication().getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds to nearest for non-negative values: 13dp at
        // density 1.5 is 19.5, plus 0.5 gives 20px.
        return (int) (dpValue * scale + 0.5f);
    }

    public static int px2dp(float pxValue) {
        final float scale = AltApplication.getApplication().getResources().getDisplayMetrics().density;
        // Same rounding in reverse: 20px at density 1.5 is 13.33, plus 0.5 truncates to 13dp.
        return (int) (pxValue / scale + 0.5f);
    }

    public static String getTime(long time) {
        String timeStr = "";
        try {
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm");//初始化Formatter的转换格式。
            Date da = new Date(time);
            Date now = new Date();
            // Yesterday and tomorrow are now minus and plus 24 hours; the checks below compare
            // year, month and day in the default time zone through the deprecated Date getters.
            Date yesterday = new Date(now.getTime() - 24 * 60 * 60 * 1000L);
            Date tomorrow = new Date(now.getTime() + 24 * 60 * 60 * 1000L);
            String strDate;

            // Today is checked first; the last five characters of yyyy-MM-dd HH:mm are the HH:mm
            // part, so 08:05 today gives 08:05 and 08:05 yesterday gives 昨天08:05.
            if (da.getYear() == now.getYear() && da.getMonth() == now.getMonth() && da.getDate() == now.getDate()) {
                strDate = formatter.format(da);
                timeStr = strDate.substring(strDate.length() - 5, strDate.length());
            } else if (da.getYear() == yesterday.getYear() && da.getMonth() == yesterday.getMonth() && da.getDate() == yesterday.getDate()) {
                strDate = formatter.format(da);
                timeStr = "昨天" + strDate.substring(strDate.length() - 5, strDate.length());
            } else if (da.getYear() == tomorrow.getYear() && da.getMonth() == tomorrow.getMonth() && da.getDate() == tomorrow.getDate()) {
                strDate = formatter.format(da);
                timeStr = "明天" + strDate.substring(strDate.length() - 5, strDate.length());
            } else {
                strDate = formatter.format(da);
                timeStr = strDate;
            }
        } catch (Exception e) {
            // On any exception the method returns the empty string it started with.
            e.printStackTrace();
        }

        return timeStr;
    }
}
