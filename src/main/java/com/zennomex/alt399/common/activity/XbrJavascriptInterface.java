/*
 * Bridge object that the page's scripts call through the "xbr" name. callOcfunction maps a command
 * word to a HomePageActivity screen or to the feedback activity, and it runs that on the handler's
 * thread. callOpenEvent reads a title and URL from JSON and opens an event page. getUserInfo hands
 * back the JSON session string supplied by the fragment.
 */
package com.zennomex.alt399.common.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.zennomex.alt399.homepage.activity.HomePageActivity;
import com.zennomex.alt399.userinfo.activity.SuggestionActivity;

import org.json.JSONException;
import org.json.JSONObject;

class XbrJavascriptInterface {

    private Context context;
    private Activity activity;
    private Handler mHandler;
    private String userInfo;    //添加json的用户信息数据用于给H5端使用，如果H5端出现js获取不到用户信息，检查报文是否正确
    private WebView webView;

    public XbrJavascriptInterface(Activity activity, WebView webView, String userInfo) {
        this.webView = webView;
        this.context = webView.getContext();
        this.activity = activity;
        // The Handler binds to the looper of the thread that constructs this object, which is the
        // fragment's initView, so the posted work runs there.
        mHandler = new Handler();
        Log.i("399-xbr", "XbrJavascriptInterface-----");
        this.userInfo = userInfo;
    }

    //当JS调用c函数时，这里进行具体调用
    @JavascriptInterface
    public void callOcfunction(final String str) {
        //因为JS和C代码互相调用的代码是在子线程中进行的，所以需要handlerUI
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // A null command is ignored completely. Matching is exact and case-sensitive, and
                // a word with no match is only logged.
                if (str != null) {
                    if (str.equals("Lottery")) {
                        ((HomePageActivity) activity).showLuckydrawFragment();
                    } else if (str.equals("EventList")) {
                        ((HomePageActivity) activity).showEventListFragment();
                    } else if (str.equals("Salary")) {
                        ((HomePageActivity) activity).showSalaryFragment();
                    } else if (str.equals("CallCar")) {
                        ((HomePageActivity) activity).showCallcarFragment();
                    } else if (str.equals("CarpoolList")) {
                        ((HomePageActivity) activity).showCarpoolFragment();
                    } else if (str.equals("createFeedBack")) {
                        Intent intent = new Intent(activity, SuggestionActivity.class);
                        // Started for a result, so the reply comes back to the host activity's
                        // onActivityResult.
                        activity.startActivityForResult(intent, 11201);
                    }
                    Log.i("399-xbr", "callOcFunction str : " + str);
                }
            }
        });
    }

    //打开活动界面
    @JavascriptInterface
    public void callOpenEvent(String jsonStr) {
        Log.i("399-xbr", "callOpenEvent : jsonStr=" + jsonStr);
        //解析json数据
        String url = "";
        String title = "";
        // getString throws on a missing key and leaves the earlier values in place. For
        // {"url":"u"}, url becomes "u" and title stays "". Unlike callOcfunction, the activity
        // call that follows is made directly and not through mHandler.
        try {
            JSONObject jsonObject = new JSONObject(jsonStr);
            url = jsonObject.getString("url");
            title = jsonObject.getString("title");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.i("399-xbr", "callOpenEvent : title=" + title + "   url=" + url);
        ((HomePageActivity) activity).showEventCommonWebActivity(title, url);
    }

    //用于获取用户信息
    @JavascriptInterface
    public String getUserInfo() {
        // Returns the string built once in the constructor's caller, so values changed after the
        // page loaded are not reflected.
        return userInfo;
    }
}
