/*
 * Keeps one shared instance of each main-content fragment in static fields and swaps them into the
 * fl_main_content container. Each share method builds its fragment on first call, with a Bundle
 * holding a title, a URL and type "fragment", and returns the same object until clear() drops the
 * cached instances. Two methods differ: shareMainFuncFragment builds a new fragment on every call,
 * and shareYijianFankunFragment builds a new one when asked to. Because the fragments are cached
 * statically, their arguments are fixed at first creation.
 */
package com.zennomex.alt399.common.util;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;

import com.zennomex.alt399.AltUserCache;
import com.zennomex.alt399.R;
import com.zennomex.alt399.carpool.activity.CarpoolListFragment;
import com.zennomex.alt399.common.activity.CommonWebFragment;
import com.zennomex.alt399.event.activity.EventListFragment;
import com.zennomex.alt399.luckydraw.activity.LuckyDrawFragment;
import com.zennomex.alt399.main.activity.MainFuncFragment;
import com.zennomex.alt399.util.AppConfig;

/**
 * fragment工具类
 */
public class FragmentUtil {

    private static MainFuncFragment mainFuncFragment;   //首页功能
    private static LuckyDrawFragment luckyDrawFragment; //抽奖
    public static CommonWebFragment commonQuestionFragment; //常见问题
    public static CommonWebFragment yijianFankunFragment;   //意见反馈
    public static CommonWebFragment about399Fragment;   //关于399
    public static CarpoolListFragment carpoolListFragment;  //拼车列表
    public static EventListFragment eventListFragment;  //事件列表

    //登录用户变化时清除保存的fragment（抽奖页地址带有用户id）
    public static void clear() {
        mainFuncFragment = null;
        luckyDrawFragment = null;
        commonQuestionFragment = null;
        yijianFankunFragment = null;
        about399Fragment = null;
        carpoolListFragment = null;
        eventListFragment = null;
    }

    //将对应的fragment传进来设置到mainContent区域
    public static void showFragment(FragmentManager fm, Fragment fragment) {
        FragmentTransaction ft = fm.beginTransaction();
        // replace removes whatever fragments sit in the container and adds this one.
        // addToBackStack(null) lets back restore the previous content.
        ft.replace(R.id.fl_main_content, fragment);
        ft.show(fragment);
        ft.addToBackStack(null);
        // commit runs asynchronously and throws IllegalStateException if called after the activity
        // has saved its state.
        ft.commit();
    }

    //事件列表
    public static EventListFragment shareEventListFragment() {
        if (eventListFragment == null) {
            eventListFragment = new EventListFragment();
        }
        return eventListFragment;
    }

    //关于399
    public static CommonWebFragment shareAbout399Fragment() {
        if (about399Fragment == null) {
            about399Fragment = new CommonWebFragment();
            Bundle bundle = new Bundle();
            bundle.putString("mTitle", "功能介绍");
            // Arguments are set once, at creation, before the fragment is ever attached.
            // Fragment.setArguments throws once a fragment is added, so they are never reset
            // later.
            bundle.putString("mURL", "http://service.example:9388/atl/atlVer/list/staff");
            bundle.putString("mType", "fragment");
            about399Fragment.setArguments(bundle);
        }
        return about399Fragment;
    }

    //意见反馈
    public static CommonWebFragment shareYijianFankunFragment(boolean isNeedNew) {
        // true replaces the cached instance with a fresh one, and false reuses the cached one,
        // creating it only if missing.
        if (isNeedNew) {
            //创建新的fragment，并且封装数据
            yijianFankunFragment = new CommonWebFragment();
            Bundle bundle = new Bundle();
            bundle.putString("mTitle", "意见反馈");
            bundle.putString("mURL", AppConfig.YIJIAN_FANKUN_URL);
            bundle.putString("mType", "fragment");
            yijianFankunFragment.setArguments(bundle);
            return yijianFankunFragment;

        } else {
            //复用已有的fragment，不存在时才创建
            if (yijianFankunFragment == null) {
                yijianFankunFragment = new CommonWebFragment();
                Bundle bundle = new Bundle();
                bundle.putString("mTitle", "意见反馈");
                bundle.putString("mURL", AppConfig.YIJIAN_FANKUN_URL);

                bundle.putString("mType", "fragment");
                yijianFankunFragment.setArguments(bundle);
            }
            return yijianFankunFragment;
        }
    }

    //我要抽奖
    public static LuckyDrawFragment shareLuckyDrawFragment() {
        if (luckyDrawFragment == null) {
            luckyDrawFragment = new LuckyDrawFragment();
            Bundle bundle = new Bundle();
            bundle.putString("mTitle", "我要抽奖");
            // AltUserCache must already hold a user model here. The id is baked into the URL only
            // on first creation.
            String userId= AltUserCache.shareInstance().getUserModel().getUserId();

            bundle.putString("mURL", "http://service.example:9388/atl/appView/index?staffId="+userId);
            bundle.putString("mType", "fragment");
            luckyDrawFragment.setArguments(bundle);
        }
        return luckyDrawFragment;
    }

    //常见问题
    public static CommonWebFragment shareCommonQuestionFragment() {
        if (commonQuestionFragment == null) {
            commonQuestionFragment = new CommonWebFragment();
            Bundle bundle = new Bundle();
            bundle.putString("mTitle", "常见问题");
            bundle.putString("mURL", "http://service.example:9388/resource/FAQ_STAFF.htm");
            bundle.putString("mType", "fragment");
            commonQuestionFragment.setArguments(bundle);
        }
        return commonQuestionFragment;
    }

    //拼车列表
    public static CarpoolListFragment shareCarpoolListFragment() {
        if (carpoolListFragment == null) {
            carpoolListFragment = new CarpoolListFragment();
        }
        return carpoolListFragment;
    }

    //首页功能fragment，存放各种功能
    public static MainFuncFragment shareMainFuncFragment() {
        // There is no null check, so every call replaces the field with a new fragment and never
        // returns an instance that was already attached.
        mainFuncFragment = new MainFuncFragment();
        Bundle bundle = new Bundle();
        bundle.putString("mTitle", "399");
        bundle.putString("mURL", AppConfig.LOCAL_MAIN_FUNC_URL);
        bundle.putString("mType", "fragment");
        bundle.putBoolean("mIsMainFunc", true);
        mainFuncFragment.setArguments(bundle);
        return mainFuncFragment;
    }
}
