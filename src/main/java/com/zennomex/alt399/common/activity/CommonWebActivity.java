/*
 * Shows the page named by the launching intent's mURL extra in a JavaScript-enabled WebView, with
 * mTitle as the header text. initView, called from the base onCreate, builds a JSON string of
 * session fields from AppUtil.getCommonParams and the cached user name. It exposes that string to
 * page scripts through an XbrJavascriptInterface registered as "xbr" before the URL loads.
 * MyWebViewClient keeps links on mURL's authority inside the view and hands other links to an
 * ACTION_VIEW activity. Back presses walk the WebView history before the screen closes.
 */
package com.zennomex.alt399.common.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zennomex.alt399.AltUserCache;
import com.zennomex.alt399.R;
import com.zennomex.alt399.util.AppUtil;

import org.json.JSONObject;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Map;

public class CommonWebActivity extends CommonActivity implements View.OnClickListener {
  private LinearLayout mBackLinearLayout;
  private TextView mBackTextView;
  private TextView mTitleTextView;
  private ImageView mBackImageView;
  private WebView mWebView;
  private RelativeLayout mWebRelativeLayout;
  private String mTitle, mURL, mType = "@@";

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // Reloads the current page when request code 11201 returns, whatever the result code.
    if (requestCode == 11201) {
      mWebView.reload();
    }
  }


  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    // Removes the WebView from its container before destroying it, so the destroyed view is no
    // longer in the layout.
    mWebRelativeLayout.removeView(mWebView);
    mWebView.removeAllViews();
    mWebView.destroy();
  }

  @Override
  protected void initView() {
    setContentView(R.layout.activity_common_web);
    mURL = this.getIntent().getStringExtra("mURL");
    mTitle = this.getIntent().getStringExtra("mTitle");
    mType = this.getIntent().getStringExtra("mType");
    mBackLinearLayout = (LinearLayout) this.findViewById(R.id.ll_back);
    mTitleTextView = (TextView) this.findViewById(R.id.header_title_textview);
    mWebRelativeLayout = (RelativeLayout) this.findViewById(R.id.rl_weview);
    mBackLinearLayout.setOnClickListener(this);
    mTitleTextView.setText(mTitle);
    mBackTextView = (TextView) this.findViewById(R.id.tv_close);
    mBackImageView = (ImageView) this.findViewById(R.id.iv_show_sliding_menu);
    mWebView = (WebView) this.findViewById(R.id.wv_content);
    mWebView.getSettings().setJavaScriptEnabled(true);
    fixAllowHttp();
    mWebView.setWebViewClient(new MyWebViewClient());
    Map params = AppUtil.getCommonParams();
    String sign = (String) params.get("sign");
    String loginName = AltUserCache.shareInstance().getUserName();
    String loginUserId = (String) params.get("loginUserId");
    String transmissionId = (String) params.get("transmissionId");
    String deviceId = (String) params.get("deviceId");
    String net = (String) params.get("net");
    String ct = (String) params.get("ct");
    String auth = (String) params.get("auth");
    // Only loginName goes through JSONObject.quote, which adds quotes and escapes its content. The
    // other values are placed between literal quotes as-is; for example sign "ab" gives
    // {"sign":"ab", and a null value becomes "null".
    StringBuffer userInfoBuffer = new StringBuffer();
    userInfoBuffer.append("{");
    userInfoBuffer.append("\"sign\":\"");
    userInfoBuffer.append(sign);
    userInfoBuffer.append("\",");
    userInfoBuffer.append("\"loginName\":");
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
    // userType and controller are fixed values, not taken from params.
    userInfoBuffer.append("\"userType\":\"2\",");
    userInfoBuffer.append("\"controller\":\"api\"");
    userInfoBuffer.append("}");
    // Registered before loadUrl; an injected object only appears to pages loaded after the call,
    // so this ordering makes it visible to the first page.
    mWebView.addJavascriptInterface(new XbrJavascriptInterface(this, mWebView, userInfoBuffer.toString()), "xbr");


    mWebView.loadUrl(mURL);
  }

  /**
   * Turns off universal access from file URLs both directly and through reflection, printing any
   * reflection exception, and then turns on plain file access either way.
   */
  private void fixAllowHttp() {
    try {
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
        Class<?> clazz = mWebView.getSettings().getClass();
        mWebView.getSettings().setAllowUniversalAccessFromFileURLs(false);
        Method m =
                clazz.getMethod("setAllowUniversalAccessFromFileURLs", boolean.class);
        if (m != null) {
          m.invoke(mWebView.getSettings(), false);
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

  private class MyWebViewClient extends WebViewClient {
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
      // Compares only the authority, so other paths or schemes on the same host and port stay in
      // this WebView. Returning true means this method handles every URL itself, by loadUrl or by
      // the external intent.
      if (TextUtils.equals(Uri.parse(url).getAuthority(), Uri.parse(mURL).getAuthority())) {
        view.loadUrl(url);
      } else {
        //其他网站的页面交给浏览器打开，不带xbr接口
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
      }
      return true;
    }
  }

  @Override
  public void onClick(View v) {
    switch (v.getId()) {
      case R.id.ll_back:
        // Same history-first rule as onBackPressed, but closes the screen with finish() when there
        // is no history left.
        if (mWebView.canGoBack()) {
          mWebView.goBack();
        } else {
          finish();
        }
        break;
      default:
        break;
    }
  }

  @Override
  public void onBackPressed() {
    if (mWebView.canGoBack()) {
      mWebView.goBack();
    } else {
      super.onBackPressed();
    }
  }
}
