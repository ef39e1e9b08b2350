/*
 * Base class for the app's screens: onCreate pushes each instance onto a static activity stack,
 * creates a loading dialog and then calls the subclass's initView. onDestroy reverses the stack
 * push and dismisses the dialog. Subclasses open a drop-down menu with showPopupWindow; its home
 * and message entries relaunch HomePageActivity with a purpose extra, and its optional
 * cancel-order entry forwards clicks to a handler set with setCacelOrderClickHandler. Helpers show
 * toasts, show or hide the loading dialog, and turn a failed model's last status code into a
 * toast.
 */
package com.zennomex.alt399.common.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.zennomex.alt399.AltApplication;
import com.zennomex.alt399.R;
import com.zennomex.alt399.common.model.CommonDtoModel;
import com.zennomex.alt399.common.widget.LoadingDialog;
import com.zennomex.alt399.homepage.activity.HomePageActivity;

import java.util.Stack;

public  abstract class CommonActivity extends Activity {

    private GestureDetector mGestureDetector;
    /**
     * 标题栏中间的提示文字控件
     */
    protected TextView mHeaderTitleDetailTextViewPop;

    private ClickHandler headerTitleDetailClickHandler;

	/**
	 * 标题栏中间的提示文字并设置监听
	 */
	public void setHeaderTitleDetailClickHandler(
			ClickHandler headerTitleDetailClickHandler) {
		this.headerTitleDetailClickHandler = headerTitleDetailClickHandler;
	}

    /**
     * Created in onCreate before initView runs, so showLoading and hiddenLoading work from
     * initView onward but not before onCreate.
     */
    public LoadingDialog dialog;

    /**
     * 取消订单、过滤按钮
     */
    protected TextView mcancelOrderTextViewPop;

    /**
     * Read when the cancel-order text is clicked, not when the popup is built, so a handler set
     * after showPopupWindow still takes effect; while it is null the click does nothing.
     */
    private ClickHandler cacelOrderClickHandler;

    /**
     * 取消订单、过滤按钮并设置监听
     */
    public  void setCacelOrderClickHandler(
             ClickHandler cacelOrderClickHandler) {
        this.cacelOrderClickHandler = cacelOrderClickHandler;
    }

    /**
     * Inflates a new popup from a_test_popup on every call. The cancel-order entry is made visible
     * and wired only when showCacelOrderTextViewPop is true; otherwise it keeps the layout's own
     * visibility.
     */
    protected void showPopupWindow(View view, boolean showCacelOrderTextViewPop, boolean showHeaderTitleDetail) {

        View contentView = LayoutInflater.from(this).inflate(R.layout.a_test_popup, null);

        if(showCacelOrderTextViewPop){
            mcancelOrderTextViewPop = (TextView) contentView.findViewById(R.id.tv_cancel_order_pop);
            mcancelOrderTextViewPop.setVisibility(View.VISIBLE);
            mcancelOrderTextViewPop.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (cacelOrderClickHandler != null) {
                        cacelOrderClickHandler.handleClick();
                    }
                }
            });
        }

        LinearLayout llHome = (LinearLayout) contentView
                .findViewById(R.id.popup_home_ll);
        LinearLayout llMsm = (LinearLayout) contentView
                .findViewById(R.id.popup_msm_ll);
        // Final so the anonymous listener below can dismiss this same window.
        final PopupWindow popupWindow = new PopupWindow(contentView,
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                switch (v.getId()) {
                    case R.id.popup_home_ll:
                        Intent intent = new Intent(CommonActivity.this, HomePageActivity.class);
                        // SINGLE_TOP lets a HomePageActivity already on top receive the intent
                        // instead of stacking a new one; the PURPOSE extra names which fragment
                        // constant it should open.
                        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        Bundle bundle = new Bundle();
                        bundle.putString(HomePageActivity.PURPOSE, HomePageActivity.PURPOSE_H5HOME_FRAGMENT);
                        intent.putExtras(bundle);
                        startActivity(intent);
                        break;
                    case R.id.popup_msm_ll:
                        intent = new Intent(CommonActivity.this, HomePageActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        bundle = new Bundle();
                        bundle.putString(HomePageActivity.PURPOSE, HomePageActivity.PURPOSE_NOTIFY_SMS_FRAGMENT);
                        intent.putExtras(bundle);
                        startActivity(intent);
                        break;
                }

            }
        };

        llMsm.setOnClickListener(listener);
        llHome.setOnClickListener(listener);
        // Anchored below view with a 15 pixel upward shift, so the popup overlaps the anchor's
        // bottom edge.
        popupWindow.showAsDropDown(view, 0, -15);
    }




	/**
     * 点击接口，实现此接口的方法处理点击事件
     */
    public interface ClickHandler {
        void handleClick();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        activityStack.remove(this);
        dialog.dismiss();
    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.i("399-xbr", "CommonActivity onPause ... " + AltApplication.getApplication().isAppOnForeground());
    }
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Static, so it is shared by every subclass. The first onCreate creates it, and each instance
     * is added in onCreate and removed in onDestroy.
     */
    public static Stack<Activity> activityStack;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (activityStack == null) {
            activityStack = new Stack<Activity>();
        }
        activityStack.add(this);
        dialog = new LoadingDialog(this);
        initView();
    }

    /**
     * 初始化视图组件的抽象方法
     */
    protected abstract void initView();

    /**
     * Skips the toast once the activity is finishing, so callbacks that arrive after finish() show
     * nothing.
     */
    protected void showToast(String showStr) {
        if (this != null && !this.isFinishing()) {
            Toast.makeText(this, showStr, Toast.LENGTH_SHORT).show();
        }
    }

    protected void showLoading() {
        dialog.show();
        // Non-cancelable so the back key cannot close the spinner while loading; hiddenLoading
        // hides it without changing this.
        dialog.setCancelable(false);
    }

    protected void hiddenLoading() {
        dialog.hide();
    }

    /**
     * Maps lastStatusCode to a message: 0 gives the timeout text, 404 and 500 each get their own
     * text, any other code gives a generic network failure, and a null model gives a retry prompt.
     */
    public void modelDidFailLoadWithError(CommonDtoModel model, Throwable error) {
        if (model != null) {
            if (model.lastStatusCode == 0) {
                showToast("连接服务器超时，请检查您的网络");
            } else if (model.lastStatusCode == 404) {
                showToast("服务器URL错误");
            } else if (model.lastStatusCode == 500) {
                showToast("服务器错误");
            } else {
                showToast("网络连接失败");
            }

        } else {
            showToast("连接服务器失败,请重试");
        }
    }

}
