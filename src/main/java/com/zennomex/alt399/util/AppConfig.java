/*
 * Holds shared string constants for the app: keys and action names, full server and page URLs,
 * relative API paths, and local asset page URLs. Each relative API path calls the one /atl/api
 * endpoint and picks the operation with its apiName query parameter, so several names carry the
 * same value. Most fields are final; YIJIAN_FANKUN_URL, forceGoLoginPage and LOCAL_MAIN_FUNC_URL
 * are plain statics that any code can reassign at runtime, and every reader then sees the new
 * value.
 */
package com.zennomex.alt399.util;

/**
 * @ClassName: AppConfig
 * @Description: 应用程序配置类
 */
public class AppConfig {
    public final static String GOTO_NOTIFY_CARPOOLING = "goto_notify_carpooling";
    public final static String APP_NOTIFY_MESSAGE_REFRESH = "/atl/api?apiName=mc.message.get";
    public final static String NOTIFY_CARPOOLING = "notify_carpolling_action";
    public final static String ISPOSITIONINSERT = "isPositionInsert";
    /**
     * The numeric value 109 is the digits of CURRENT_VERSION_STRING with the dots dropped, so
     * changing one without the other leaves the two forms disagreeing.
     */
    public final static Long CURRENT_VERSION = new Long(109L);
    public final static String MSG_CALLCAR_RESPONSE_ACTION = "call_car_response.action";
    public final static String CURRENT_VERSION_STRING = "1.0.9";
    public static final String URL_PROTOCOL = "http://app.staffportal.example:9388/resource/SIPSA.htm";
    public static final String APP_BASE_URL = "http://app.staffportal.example:9388";
    /**
     * Built from APP_BASE_URL when the class initialises, so the help and index page URLs below
     * become the base, then /atl, then /appView/help or /appView/index.
     */
    public static final String APP_BASE_URL_ZH = APP_BASE_URL + "/atl";                                     //请求基地址
    public static final String APP_FRAGMENT_WEB_NEEDHELP = APP_BASE_URL_ZH + "/appView/help";               //app帮助页
    public static final String APP_FRAGMENT_WEB_LUCKYDRAWAR = APP_BASE_URL_ZH + "/appView/index";           //app中奖页
    public static final String USER_SPRE_CACHE = "user_spre_cache";
    public static final String USER_LOCATION_INFO = "user_location_info";
    /**
     * Each API path already starts with /atl, so appending it to APP_BASE_URL gives a full
     * address, while appending it to APP_BASE_URL_ZH would repeat the /atl segment.
     */
    public static final String APP_LOGIN_URL = "/atl/api?apiName=mc.user.login";
    public static final String APP_GETSETTING_URL = "/atl/api?apiName=mc.user.getSettings";
    public static final String APP_CHANGEBIND_URL = "/atl/api?apiName=mc.user.changeBind";
    public static final String APP_CREATECALLCAR_URL = "/atl/api?apiName=mc.callcar.create";
    public static final String APP_GETORDERCALLCAR_URL = "/atl/api?apiName=mc.callcar.getOrder";
    public static final String APP_MYORDERSCALLCAR_URL = "/atl/api?apiName=mc.callcar.myOrders";
    public static final String APP_APPRAISECALLCAR_URL = "/atl/api?apiName=mc.callcar.appraise";
    /**
     * Same path as APP_APPRAISECALLCAR_URL, just as the cancel and status-update entries and the
     * complain and feedback entries share paths; they are separate constants, so editing one
     * leaves its twin pointing at the old operation.
     */
    public static final String APP_APPRAISE_URL = "/atl/api?apiName=mc.callcar.appraise";
    public static final String APP_GETMYDRIVERS_URL = "/atl/api?apiName=mc.callcar.myDrivers";
    public static final String APP_UPDATESTATUSCALLCAR_URL = "/atl/api?apiName=mc.callcar.updateStatus";
    public static final String APP_CANCEL_ORDER_URL = "/atl/api?apiName=mc.callcar.updateStatus";
    public static final String APP_SETTING_URL = "/atl/api?apiName=mc.user.setting";
    public static final String APP_SETAVATAR_URL = "/atl/api?apiName=mc.user.setAvatar"; //头像
    public static final String APP_FEEDBACK_URL = "/atl/api?apiName=mc.feedback.add";
    public static final String APP_DELETECARPOOL_URL = "/atl/api?apiName=mc.carpool.delete";
    public static final String APP_ADDCARPOOL_URL = "/atl/api?apiName=mc.carpool.add";
    public static final String APP_LISTCARPOOL_URL = "/atl/api?apiName=mc.carpool.list";
    public static final String APP_ITEMCARPOOL_URL = "/atl/api?apiName=mc.carpool.item";
    public static final String APP_JOINCARPOOL_URL = "/atl/api?apiName=mc.carpool.join";
    public static final String APP_KICKOUTCARPOOL_URL = "/atl/api?apiName=mc.carpool.kickout";
    public static final String APP_GETCHECKCODE_URL = "/atl/api?apiName=mc.comm.checkcode.get";
    public static final String APP_FORGOTPASSWORD_URL = "/atl/api?apiName=mc.user.forgotPassword";
    public static final String APP_VERIFYCHECKCODE_URL = "/atl/api?apiName=mc.comm.checkcode.verify";
    public static final String APP_ENRICHIFNO_URL = "/atl/api?apiName=mc.user.enrichInfo";
    public static final String APP_UPGRADE_URL = "/atl/api?apiName=mc.comm.upgrade";
    /**
     * Same value as APP_GETORDERCALLCAR_URL, so both names request the same operation.
     */
    public static final String APP_GETMYORDER_URL = "/atl/api?apiName=mc.callcar.getOrder";
    public static final String APP_GETUSERSORT_URL = "/atl/api?apiName=mc.activity.bindOrder";
    public static final String APP_GETSALARY_URL = "/atl/api?apiName=mc.salary.get";
    public static final String APP_GETSALARYPWD_URL = "/atl/api?apiName=mc.salary.getPwd";
    public static final String APP_EVENTLIST_URL = "/atl/api?apiName=mc.activity.list";
    public static final String APP_COMPLAIN_URL = "/atl/api?apiName=mc.feedback.add";

    public static final String APP_MSG_DELETE_URL = "/atl/api?apiName=mc.message.delete";            //节点删除消息
    public static final String APP_MSG_READ_URL = "/atl/api?apiName=mc.message.read";                //节点已读按钮
    public static final String APP_MSG_UNREAD_COUNT_URL = "/atl/api?apiName=mc.message.unreadCnt";  //返回未读消息数
    public static final String APP_MSG_READ_ALL_URL = "/atl/api?apiName=mc.message.readAll";       //一键已读

    public static final String CC_CHANGEBIND = "CC_CHANGEBIND";
    public static final String CC_FORGETPWD = "CC_FORGETPWD";
    public static final String CC_GETLV2KEY = "CC_GETLV2KEY";
    public static final String CC_CHANGEDEVICE = "CC_CHANGEDEVICE";
    public static final String CC_STAFF = "staff";
    public static final String CC_DRIVER = "driver";
    /**
     * Uses a separate /atlFileServer root, so unlike the entries above it is not selected by an
     * apiName parameter.
     */
    public static final String APP_UPLOAD_IMAGE = "/atlFileServer/upload";
    public final static String SAVE_LOGINFO_PWD = "save_loginfo_pwd";
    public static final String LOGININFO_ACCOUNT = "logininfo_account";
    public static final String LOGINGINFO_PASSWORD = "logininfo_password";  //登入个人身份信息
    public static final String LOGININFO_PWD = "logininfo_pwd";
    public static final String LOGIN_SUCCESS_INFO = "login_success_info";
    public final static String LOGININFO_SIGN = "logininfo_sign";           //登入签名
    /**
     * Read state is a string flag, "1" or "0", so it must be compared with equals against these
     * constants, not as a number.
     */
    public static final String READ = "1"; //已读
    public static final String NOT_READ = "0"; //未读

    /**
     * AppUtil.getCommonParams sends this value as the ct parameter in every map it builds.
     */
    public static final String CLIENT_TYPE = "2";                        //客户端类型，2 Android
    public static final String APK_UPDT_KEY = "ATL_STAFF_APK";
    public static String YIJIAN_FANKUN_URL = "file:///android_asset/www/feedbacklist.html";
    public static final String ISGUIDED = "isGuided";
    /**
     * A single mutable static starting as true, so a change made by any class is seen app-wide.
     */
    public static boolean forceGoLoginPage = true; //跳转方式
    public static String LOCAL_MAIN_FUNC_URL = "file:///android_asset/www/index.html";

}
