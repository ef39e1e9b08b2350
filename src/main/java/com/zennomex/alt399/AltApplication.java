/*
 * Application object for the whole process. On start it stores itself in a static field so
 * getApplication can reach it, and points the HTTP request model at a base URL. It also
 * initialises the shared API helper, the image loader and push service. Three methods tear down
 * the UI: exit finishes the activities and kills the process, while exitAllAndLogin and
 * logoutAndLoginView clear the cached login and restart at the login screen. All three go through
 * finishAllActivity.
 */
package com.zennomex.alt399;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.zennomex.alt399.common.activity.CommonActivity;
import com.zennomex.alt399.common.util.FragmentUtil;
import com.zennomex.alt399.login.activity.LoginActivity;
import com.zennomex.alt399.util.AppConfig;

import org.melmerel.ttframework.requestmodel.AsyncHttpRequestModel;
import org.melmerel.ttframework.shareapi.FinalApi;

import java.util.List;

import cn.jpush.android.api.JPushInterface;

public class AltApplication extends Application {

    /**
     * Assigned in onCreate and null before that, so getApplication and AltUserCache.shareInstance
     * need onCreate to have run first.
     */
    public static AltApplication mApplication;

    /**
     * 当前的首页，由 HomePageActivity 在 onCreate 设置、onDestroy 清除
     */
    public Activity homePageActivity;

    public static AltApplication getApplication() {
        return mApplication;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mApplication = this;
        // System.getProperty falls back to AppConfig.APP_BASE_URL when alt399.baseUrl is unset.
        AsyncHttpRequestModel.setBaseUrl(System.getProperty("alt399.baseUrl", AppConfig.APP_BASE_URL));
        FinalApi.shareApi(this);
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
        JPushInterface.init(this);
    }

    /**
     * True only if a running process has this package's name and foreground importance; a null
     * process list counts as background.
     */
    public boolean isAppOnForeground() {
        ActivityManager activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = activityManager.getRunningAppProcesses();
        if (processes == null) {
            return false;
        }
        for (ActivityManager.RunningAppProcessInfo process : processes) {
            if (getPackageName().equals(process.processName)
                    && process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                return true;
            }
        }
        return false;
    }

    /**
     * 关闭所有页面并结束进程
     */
    public void exit() {
        finishAllActivity();
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    /**
     * 关闭所有页面，清除登录状态后回到登录页（如账号在其他设备登录）
     */
    public void exitAllAndLogin() {
        // Unlike logoutAndLoginView, this keeps the stored password whatever the save-password
        // setting is.
        finishAllActivity();
        AltUserCache.shareInstance().setLoginSign(null);
        AltUserCache.shareInstance().setUserModel(null);
        startLoginActivity();
    }

    /**
     * 退出登录：清除登录信息（未勾选保存密码时也清除密码）后回到登录页
     */
    public void logoutAndLoginView() {
        AltUserCache.shareInstance().setLoginSign(null);
        AltUserCache.shareInstance().setUserModel(null);
        // The password is cleared only when saving it was not chosen; the account name is not
        // touched here.
        if (!AltUserCache.shareInstance().getSaveUserPassword()) {
            AltUserCache.shareInstance().setUserPassword(null);
        }
        finishAllActivity();
        startLoginActivity();
    }

    private void finishAllActivity() {
        FragmentUtil.clear();
        // Activities already finishing are skipped, then the stack is emptied; homePageActivity is
        // a separate reference and is finished on its own.
        if (CommonActivity.activityStack != null) {
            for (Activity activity : CommonActivity.activityStack) {
                if (!activity.isFinishing()) {
                    activity.finish();
                }
            }
            CommonActivity.activityStack.clear();
        }
        if (homePageActivity != null && !homePageActivity.isFinishing()) {
            homePageActivity.finish();
        }
    }

    private void startLoginActivity() {
        Intent intent = new Intent(this, LoginActivity.class);
        // NEW_TASK is needed because startActivity is called from the Application context, and
        // CLEAR_TASK leaves the login screen as the task's only activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }
}
