/*
 * Fragment counterpart of the base activity: onActivityCreated creates the loading dialog, then
 * calls initData and initView in that order. showPopupWindow builds the same drop-down menu. Its
 * home and message entries call the host HomePageActivity directly instead of starting an
 * activity. It also adds an optional filter entry and can hide the message entry. The popup is
 * kept in a field so onDestroyView and onDetach can dismiss it, while onDestroy dismisses the
 * dialog.
 */
package com.zennomex.alt399.common.activity;

import android.app.Fragment;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.zennomex.alt399.R;
import com.zennomex.alt399.common.model.CommonDtoModel;
import com.zennomex.alt399.common.widget.LoadingDialog;
import com.zennomex.alt399.homepage.activity.HomePageActivity;

public abstract class CommonFragment extends Fragment {

    public LoadingDialog dialog;
    /**
     * Holds only the latest popup; each showPopupWindow call replaces it, and the lifecycle
     * methods dismiss whichever one is stored.
     */
    protected PopupWindow popupWindow = null;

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
     * Starts true and is changed only by the five-argument showPopupWindow, so a later
     * four-argument call reuses the last value passed.
     */
    private boolean showNotifyBtn = true;

	/**
     * 取消订单、过滤按钮
     */
	protected TextView mcancelOrderTextViewPop;

	private ClickHandler cacelOrderClickHandler;

	/**
	 * 取消订单、过滤按钮并设置监听
	 */
	public void setCacelOrderClickHandler(ClickHandler cacelOrderClickHandler) {
		this.cacelOrderClickHandler = cacelOrderClickHandler;
	}

    /**
     * 筛选按钮并设置监听
     */
    protected TextView mFilterTextViewPop;
	/**
	 * Looked up at click time, so it may be set before or after the popup is shown; null makes the
	 * filter entry do nothing.
	 */
	private ClickHandler filterClickHandler;

	public void setFilterClickHandler(ClickHandler filterClickHandler) {
		this.filterClickHandler = filterClickHandler;
	}

    /**
     * Writes the field before delegating, because the four-argument overload reads showNotifyBtn
     * from the field rather than from a parameter.
     */
    protected void showPopupWindow(View view, boolean showCacelOrderTextViewPop, boolean showHeaderTitleDetail, boolean showFiterTextView, boolean showNotifyBtn) {
        this.showNotifyBtn = showNotifyBtn;
        showPopupWindow(view, showCacelOrderTextViewPop, showHeaderTitleDetail, showFiterTextView);
    }

	protected void showPopupWindow(View view, boolean showCacelOrderTextViewPop, boolean showHeaderTitleDetail, boolean showFiterTextView) {

		View contentView = LayoutInflater.from(getActivity()).inflate(R.layout.a_test_popup, null);

		/*创建PopupWindow对象，其中：
		* 第一个参数是用于PopupWindow中的View，
		* 第二个参数是PopupWindow的宽度，
		* 第三个参数是PopupWindow的高度。
        * */
        popupWindow = new PopupWindow(contentView,
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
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

        // Like the cancel entry, the filter entry is shown and wired only when its flag is true.
        if(showFiterTextView){
            mFilterTextViewPop = (TextView) contentView.findViewById(R.id.tv_filter_pop);
            mFilterTextViewPop.setVisibility(View.VISIBLE);
            mFilterTextViewPop.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (filterClickHandler != null) {
                        filterClickHandler.handleClick();
                    }
                }
            });
        }

		LinearLayout llHome = (LinearLayout) contentView
				.findViewById(R.id.popup_home_ll);
		LinearLayout llMsm = (LinearLayout) contentView
				.findViewById(R.id.popup_msm_ll);

		// A false flag hides the message entry; a true flag leaves the layout's own visibility.
		if(!showNotifyBtn){
            llMsm.setVisibility(View.GONE);
        }
		View.OnClickListener listener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Both entries cast the host to HomePageActivity, so the popup works only in that
				// activity. Only the home entry dismisses the popup; the message entry switches
				// fragment while the popup stays open.
				switch (v.getId()) {
				case R.id.popup_home_ll:
					popupWindow.dismiss();
					((HomePageActivity)getActivity()).showMainFuncFragment();
					break;
				case R.id.popup_msm_ll:
                    ((HomePageActivity)getActivity()).showNotifySmsFragment();
					break;
				}

			}
		};

		llMsm.setOnClickListener(listener);
		llHome.setOnClickListener(listener);
		//PopupWindow位置，x，y
		popupWindow.showAsDropDown(view, 0, -15);
	}

	/**
	 * 点击接口，实现此接口的方法处理点击事件
	 */
	public interface ClickHandler {
		void handleClick();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The host's onCreate has finished by this callback, so getActivity() gives a usable
		// context. initData runs first so initView can use what it prepared.
		dialog = new LoadingDialog(getActivity());
		initData();
		initView();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (dialog != null) {
			dialog.dismiss();
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		if (popupWindow != null) {
			// The popup is dismissed with the view, so it is not left showing after its anchor is
			// gone.
			popupWindow.dismiss();
		}
	}

	@Override
	public void onDetach() {
		super.onDetach();
		if (popupWindow != null) {
			popupWindow.dismiss();
		}
	}

	/**
	 * Empty hook for subclasses, called just before initView.
	 */
	public void initData() {

	}

	protected abstract void initView();

	protected void showToast(String showStr) {
		if (getActivity() != null && !getActivity().isFinishing()) {
			Toast.makeText(getActivity(), showStr, Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Replaces the click listener on the host's ll_back view. A click opens the main function
	 * fragment only when the host is a HomePageActivity; otherwise it does nothing.
	 */
	protected void setMenuIconHandler() {
		getActivity().findViewById(R.id.ll_back).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (getActivity() instanceof HomePageActivity) {
							HomePageActivity activity = (HomePageActivity) getActivity();
							activity.showMainFuncFragment();
						}
					}
				});
	}

	protected void showLoading() {
		dialog.show();
		dialog.setCancelable(false);
	}

	protected void hiddenLoading() {
		dialog.hide();
		// Restores cancelability after hiding, so the next plain dialog.show() can be dismissed
		// with the back key.
		dialog.setCancelable(true);
	}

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
