/*
 * Shows one web page inside the home screen, with a header whose buttons depend on whether the
 * page is a main function or a second-level page. initView reads the URL, title and flags from the
 * fragment arguments, sets up the WebView and routes link clicks. Dial links open the dialer,
 * links to other hosts go to an outside viewer, and same-host links load in place. Before loading,
 * it registers an XbrJavascriptInterface under the name "xbr" that carries a JSON string of
 * session parameters. onClick assumes the host activity is HomePageActivity, and onDestroyView and
 * onDetach take down the WebView and any popup.
 */
package com.zennomex.alt399.common.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zennomex.alt399.AltUserCache;
import com.zennomex.alt399.R;
import com.zennomex.alt399.common.util.FragmentUtil;
import com.zennomex.alt399.homepage.activity.HomePageActivity;
import com.zennomex.alt399.luckydraw.activity.LuckyDrawFragment;
import com.zennomex.alt399.util.AppUtil;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

import org.json.JSONObject;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Map;

public class CommonWebFragment extends CommonFragment implements View.OnClickListener {

    private WebView mWebView;
    private ProgressBar mLoadingBar;
    /**
     * Page to load, and also the reference for link routing: only links with the same authority as
     * this URL stay inside the WebView.
     */
    private String mURL;
    private String mTitle;
    private String mType = "@@";
    /**
     * Read from the arguments with getBoolean, so a missing key counts as false, which is the
     * second-level layout.
     */
    private Boolean mIsMainFunc = false;
    private TextView mTitleTextView;
    private LinearLayout mBackLinearLayout;
    private LinearLayout mWebBackLinearLayout;
    private ImageButton imageButtonNotify;
    private TextView mUnreadTextView;    //标题栏"更多"的未读时间提示
    private RelativeLayout mWebRelativeLayout;
    private TextView mWebViewLoadingTip;
    /**
     * Kept as a field so onDestroyView and onDetach can dismiss a popup that is still showing.
     */
    private PopupWindow popupWindow;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With a null parent the root's layout params from XML are not applied; the container
        // decides the size.
        return inflater.inflate(R.layout.fragment_common_web, null);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    private void init() {
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The WebView is detached from its parent before destroy(), because destroy() expects the
        // view to be out of the hierarchy first.
        mWebRelativeLayout.removeView(mWebView);
        mWebView.removeAllViews();
        mWebView.destroy();
        if (popupWindow != null) {
            popupWindow.dismiss();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Dismisses here as well, since the popup can outlive the view if onDestroyView did not
        // run or ran before it was shown.
        if (popupWindow != null) {
            popupWindow.dismiss();
        }
    }

    /**
     * The unread marker is only looked up when mIsMainFunc is true, so for second-level pages
     * these calls do nothing.
     */
    public void showUnreadPointer() {
        if (mUnreadTextView != null) {
            mUnreadTextView.setVisibility(View.VISIBLE);
        }
    }

    public void hideUnreadPointer() {
        if (mUnreadTextView != null) {
            mUnreadTextView.setVisibility(View.GONE);
        }
    }


    @Override
    protected void initView() {
        // getArguments() must be non-null, so the fragment has to be created with a Bundle holding
        // these keys or this line throws a NullPointerException.
        mURL = getArguments().getString("mURL");
        mTitle = getArguments().getString("mTitle");
        mType = getArguments().getString("mType");
        mIsMainFunc = getArguments().getBoolean("mIsMainFunc");
        if (mIsMainFunc) {
            mUnreadTextView = (TextView) getView().findViewById(R.id.tv_unread_num_pointer);
        }
        mBackLinearLayout = (LinearLayout) getView().findViewById(R.id.ll_back);
        mWebBackLinearLayout = (LinearLayout) getView().findViewById(R.id.ll_back_forweb);
        mBackLinearLayout.setOnClickListener(this);
        mWebBackLinearLayout.setOnClickListener(this);
        imageButtonNotify = (ImageButton) getView().findViewById(R.id.ib_top_notify);
        mTitleTextView = (TextView) getView().findViewById(R.id.header_title_textview);
        mWebRelativeLayout = (RelativeLayout) getView().findViewById(R.id.rl_weview);
        mTitleTextView.setText(mTitle);
        //右侧三个点赋予监听事件
        imageButtonNotify.setOnClickListener(this);
        // A main function shows the sliding-menu back button and the notify button; a second-level
        // page shows only the web back button, which onClick handles.
        if (mIsMainFunc) {
            mBackLinearLayout.setVisibility(View.VISIBLE);
            mWebBackLinearLayout.setVisibility(View.GONE);
            imageButtonNotify.setVisibility(View.VISIBLE);
        } else {
            mBackLinearLayout.setVisibility(View.GONE);
            mWebBackLinearLayout.setVisibility(View.VISIBLE);
            imageButtonNotify.setVisibility(View.GONE);
        }
        mLoadingBar = (ProgressBar) getView().findViewById(R.id.webview_loading_progressbar);
        mWebView = (WebView) getView().findViewById(R.id.wv_content);
        mWebView.getSettings().setJavaScriptEnabled(true);
        fixAllowHttp();
        mWebView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        mLoadingBar.setBottom(0);
        mWebView.setWebChromeClient(new CommonWebChromeClient(mLoadingBar));
        WebViewClient myWebViewClient = new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, String url) {
                Log.i("399", " shouldOverrideUrlLoading .... ");
                if (url.startsWith("tel:")) {
                    Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    getActivity().startActivity(intent);
                } else if (!TextUtils.equals(Uri.parse(url).getAuthority(), Uri.parse(mURL).getAuthority())) {
                    //其他网站的页面交给浏览器打开，不带xbr接口
                    getActivity().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                } else {
                    // After an in-page navigation the header switches to the web back button, so
                    // later taps on back walk the WebView history rather than opening the menu.
                    webView.loadUrl(url);
                    mBackLinearLayout.setVisibility(View.GONE);
                    mWebBackLinearLayout.setVisibility(View.VISIBLE);
                }
                // Returns true on every branch, so the WebView never loads a URL on its own; each
                // case is handled above.
                return true;
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                Log.i("399", " onReceivedError errorCode : " + errorCode + "  " + description + "  " + failingUrl + "    " + view.getUrl());
                Log.i("399", " onReceivedError errorCode : " + errorCode + "  " + description + "  " + failingUrl + "    " + view.getUrl());
            }
        };
        mWebView.setWebViewClient(myWebViewClient);

        // Session values are read as plain strings from the shared parameter map; a missing key
        // becomes the text null inside its quotes through StringBuffer.append.
        Map map = AppUtil.getCommonParams();
        String sign = (String) map.get("sign");
        String loginName = AltUserCache.shareInstance().getUserName();
        String loginUserId = (String) map.get("loginUserId");
        String transmissionId = (String) map.get("transmissionId");
        String deviceId = (String) map.get("deviceId");
        String net = (String) map.get("net");
        String ct = (String) map.get("ct");
        String auth = (String) map.get("auth");
        // Builds the JSON by hand, for example
        // {"sign":"…","loginName":"…",…,"userType":"2","controller":"api"}, and the page reads it
        // back through xbr.getUserInfo().
        StringBuffer userInfoBuffer = new StringBuffer();
        userInfoBuffer.append("{");
        userInfoBuffer.append("\"sign\":\"");
        userInfoBuffer.append(sign);
        userInfoBuffer.append("\",");
        userInfoBuffer.append("\"loginName\":");
        // Only the user name goes through JSONObject.quote, which adds the quotes and escapes
        // characters such as quote marks; the other values are inserted raw between literal
        // quotes.
        userInfoBuffer.append(JSONObject.quote(loginName));
        userInfoBuffer.append(",");
        userInfoBuffer.append("\"loginUserId\":\"");
        userInfoBuffer.append(loginUserId);
        userInfoBuffer.append("\",");
        userInfoBuffer.append("\"transmissionId\":\"");
        userInfoBuffer.append(transmissionId);
        userInfoBuffer.append("\",");
        userInfoBuffer.append("\"deviceId\":\"");
        userInfoBuffer.append(deviceId);
        userInfoBuffer.append("\",");
        userInfoBuffer.append("\"net\":\"");
        userInfoBuffer.append(net);
        userInfoBuffer.append("\",");
        userInfoBuffer.append("\"ct\":\"");
        userInfoBuffer.append(ct);
        userInfoBuffer.append("\",");
        userInfoBuffer.append("\"auth\":\"");
        userInfoBuffer.append(auth);
        userInfoBuffer.append("\",");
        userInfoBuffer.append("\"userType\":\"");
        userInfoBuffer.append("2");
        userInfoBuffer.append("\",");
        userInfoBuffer.append("\"controller\":\"");
        userInfoBuffer.append("api");
        userInfoBuffer.append("\"");
        userInfoBuffer.append("}");
        // Registered before loadUrl so the interface is already present when the first page runs
        // its scripts.
        mWebView.addJavascriptInterface(new XbrJavascriptInterface(getActivity(), mWebView, userInfoBuffer.toString()), "xbr");
        mWebView.loadUrl(mURL);
    }

    /**
     * On API 16 and up it turns off universal access from file URLs, both directly and by a
     * reflective call to the same setter. Reflection errors are printed and ignored, and file
     * access is then turned on whatever the API level.
     */
    private void fixAllowHttp() {
        try {
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
                Class<?> clazz = mWebView.getSettings().getClass();
                mWebView.getSettings().setAllowUniversalAccessFromFileURLs(false);
                Method method = clazz.getMethod("setAllowUniversalAccessFromFileURLs", boolean.class);
                if (method != null) {
                    method.invoke(mWebView.getSettings(), false);
                }
            }
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
        mWebView.getSettings().setAllowFileAccess(true);
    }

    @Override
    public void onClick(View view) {
        // Each branch casts getActivity() to HomePageActivity, so hosting this fragment in any
        // other activity ends in a ClassCastException.
        switch (view.getId()) {
            case R.id.ll_back:      //主页面返回按钮
                // Sliding is enabled before the toggle so the menu can open and stay usable by
                // swipe.
                SlidingMenu slidingMenu = ((HomePageActivity) getActivity()).getSlidingMenu();
                slidingMenu.setSlidingEnabled(true);
                slidingMenu.toggle(true);
                break;
            case R.id.ll_back_forweb://二级页面返回按钮
                if (this instanceof LuckyDrawFragment) {//如果当前页面显示的是活动的话，点击返回则直接跳主页面
                    FragmentUtil.showFragment(getFragmentManager(), FragmentUtil.shareMainFuncFragment());
                    ((HomePageActivity) getActivity()).selected(null);
                } else {
                    // Web history comes first: each tap goes back one page, and only when no
                    // history is left does it return to the main function fragment and clear the
                    // menu selection.
                    if (mWebView.canGoBack()) {//如果当前正在显示小页面
                        mWebView.goBack();
                    } else {
                        FragmentUtil.showFragment(getFragmentManager(), FragmentUtil.shareMainFuncFragment());
                        ((HomePageActivity) getActivity()).selected(null);
                    }
                }
                break;
            case R.id.ib_top_notify: //右上角三个点
                ((HomePageActivity) getActivity()).showNotifySmsFragment();
                break;
        }
    }

    /**
     * Builds the popup each time it is called and replaces the field, so the dismiss calls reach
     * only the most recent one.
     */
    private void showPopupWindow(View anchorView) {
        View contentView = LayoutInflater.from(getActivity()).inflate(R.layout.a_test_popup, null);
        popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setTouchable(true);

        popupWindow.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                Log.i("399-xbr", "onTouch--------");
                return false;
                // 这里如果返回true的话，touch事件将被拦截
                // 拦截后 PopupWindow的onTouchEvent不被调用，这样点击外部区域无法dismiss
            }
        });

        LinearLayout home_ll = (LinearLayout) contentView.findViewById(R.id.popup_home_ll);
        LinearLayout msm_ll = (LinearLayout) contentView.findViewById(R.id.popup_msm_ll);
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.popup_home_ll:
                        // The popup is dismissed before switching screens, so it is not left over
                        // the next fragment.
                        popupWindow.dismiss();

                        HomePageActivity activity = (HomePageActivity) getActivity();
                        activity.showMainFuncFragment();
                        break;
                    case R.id.popup_msm_ll:
                        popupWindow.dismiss();
                        activity = (HomePageActivity) getActivity();
                        activity.showNotifySmsFragment();
                        break;
                }
            }
        };
        msm_ll.setOnClickListener(listener);
        home_ll.setOnClickListener(listener);

        // Anchored below anchorView and raised by 15 pixels.
        popupWindow.showAsDropDown(anchorView, 0, -15);
    }

    /**
     * Loads every link inside the same WebView, with no host check. While a page loads it shows
     * the loading tip and disables the WebView, and both are reversed when loading finishes.
     */
    private class MyFragmentWebViewClient extends WebViewClient {
        boolean isFirstLoad = true;

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            view.loadUrl(url);
            return true;
        }

        //URL开始加载代表开始加载页面
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            mWebViewLoadingTip.setVisibility(View.VISIBLE);
            mWebView.setEnabled(false);
            super.onPageStarted(view, url, favicon);
        }

        //URL加载完成代表页面加载完成
        @Override
        public void onPageFinished(WebView view, String url) {
            mWebViewLoadingTip.setVisibility(View.INVISIBLE);
            mWebView.setEnabled(true);

            super.onPageFinished(view, url);
        }
    }


}
