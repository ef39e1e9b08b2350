/*
 * Shows one salary record in a WebView after decrypting its content with the user's second-level
 * key. initView reads the Salary passed in the intent, builds the HTML through getSalaryHtml and
 * loads it as an in-memory page. When no key of at least 8 characters is cached, getSalaryHtml
 * starts the key verification screen, passes the salary along and finishes this one. Link taps
 * stay inside the WebView, back walks its history first, and onDestroy detaches and destroys it.
 */
package com.zennomex.alt399.userinfo.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zennomex.alt399.AltUserCache;
import com.zennomex.alt399.R;
import com.zennomex.alt399.common.activity.CommonActivity;
import com.zennomex.alt399.common.util.DESCoderUtil;
import com.zennomex.alt399.login.activity.CheckCodeActivity;
import com.zennomex.alt399.userinfo.view.Salary;

public class SalaryWebDetailsActivity extends CommonActivity implements
		View.OnClickListener {

	/**
	 * Intent extra key for the Serializable Salary; the same key carries it forward to
	 * CheckCodeActivity.
	 */
	public static final String SALARY_DATA = "salary_data";
	private String mTitle;
	private String mHtml;
	private WebView mWebView;
	private RelativeLayout mWebRelativeLayout;
	private TextView mTitleTextView;
	private LinearLayout mBackLinearLayout;
	private Salary mSalary;

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The WebView is removed from its parent before destroy so it is detached from the window
		// first.
		mWebRelativeLayout.removeView(mWebView);
		mWebView.removeAllViews();
		mWebView.destroy();
	}

	@Override
	protected void initView() {
		setContentView(R.layout.activity_common_web);
		// 获取数据
		mSalary = (Salary) getIntent().getSerializableExtra(SALARY_DATA);
		Log.d("salary_data", mSalary.toString());
		mTitle = "薪资详情";
		// getSalaryHtml reads mSalary and may call finish(), so the extra has to be read before it
		// runs.
		mHtml = getSalaryHtml();
		mBackLinearLayout = (LinearLayout) findViewById(R.id.ll_back);
		mTitleTextView = (TextView) findViewById(R.id.header_title_textview);
		mWebRelativeLayout = (RelativeLayout) findViewById(R.id.rl_weview);
		mBackLinearLayout.setOnClickListener(this);
		mTitleTextView.setText(mTitle);
		mWebView = (WebView) findViewById(R.id.wv_content);
		mWebView.getSettings().setJavaScriptEnabled(true);
		// 设置不用系统浏览器打开,直接显示在当前Webview
		mWebView.setWebViewClient(new MyWebViewClient());

		/**
		 * webview 直接显示html文本
		 * 
		 * 参数1 基础URL
		 * 参数2 用于显示的html格式文本
		 * 参数3 MIME类型 text/html 或是 text/plain，前者会显示页面，后者直接显示字符串
		 * 参数4 编码方式
		 * 参数5 历史记录页面，一般设为null
		 */

		mWebView.loadDataWithBaseURL(null, mHtml, "text/html", "utf-8", null);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_back:// 返回
			finish();
			break;

		default:
			break;
		}
	}

	/**
	 * 解密薪资内容，得到要显示的html
	 * 
	 * @return String
	 */
	private String getSalaryHtml() {
		String html = "";
		String key = AltUserCache.shareInstance().getUserModel().getLv2pwd();
		// 判断用户是否 验证过二级密钥（本地存在）
		if (key != null && key.length() >= 8) {
			// DES takes an 8-byte key, so only the first 8 characters are used; a null or shorter
			// key is treated as not yet verified.
			key = key.substring(0, 8);
			Log.d("WEbDetail", "key loaded");
		} else {// 如果不存在 跳转到验证二级密钥界面
			Intent intent = new Intent(this, CheckCodeActivity.class);
			intent.putExtra("phone", AltUserCache.shareInstance().getUserModel().getMobilePhone());
			intent.putExtra("type", "CC_GETLV2KEY");
            intent.putExtra(SALARY_DATA, mSalary);
            startActivity(intent);
            showToast("薪资查询验证错误");
            Log.e("399","薪资查询验证错误1");
			// finish() does not leave this method; the decrypt below still runs with the key
			// unchanged.
			finish();
		}
         Log.d("WEbDetail", "content=" + mSalary.getContent());
        // 解密内容（DES）
        html = mSalary.getContent() == null ? null : DESCoderUtil.decrypt(key, mSalary.getContent());
        Log.d("WEbDetail", "html length=" + (html == null ? 0 : html.length()));
        // An empty result, from null content or a decrypt that yields nothing, only shows a toast
        // and is still returned for loading.
        if (TextUtils.isEmpty(html)) {
            showToast("薪资查询结果有误");
            Log.e("399","薪资查询验证错误2");
        }
		return html;
	}

	/**
	 * Loading the URL into the same view and returning true keeps navigation inside this WebView
	 * instead of passing it to another app.
	 */
	private class MyWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			view.loadUrl(url);
			return true;
		}
	}

	@Override
	public void onBackPressed() {
		// Back steps through the pages opened inside the WebView before it leaves the activity.
		if (mWebView.canGoBack()) {
			mWebView.goBack();
		} else {
			super.onBackPressed();
		}
	}
}
