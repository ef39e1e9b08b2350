/*
 * Runs the home screen: a left sliding menu beside the fl_main_content area, where fragments are
 * shown. Menu clicks, back presses, incoming intents and an order-list broadcast all end in
 * showFragment, which shows the fragment, closes the menu and moves the menu highlight through
 * selected. The activity publishes itself on the application object while alive. It owns a
 * NotifyMsmDto whose finished loads drive both the menu's unread badge and the main function
 * fragment's unread pointer. mResumed and mOpenOrderListPending hold back an order-list request
 * that arrives while the activity is paused until onResume.
 */
package com.zennomex.alt399.homepage.activity;

import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.zennomex.alt399.AltApplication;
import com.zennomex.alt399.AltUserCache;
import com.zennomex.alt399.R;
import com.zennomex.alt399.callcar.activity.CallingCarFragment;
import com.zennomex.alt399.carpool.activity.CarpoolListFragment;
import com.zennomex.alt399.common.activity.CommonActivity;
import com.zennomex.alt399.common.activity.CommonWebActivity;
import com.zennomex.alt399.common.util.FragmentUtil;
import com.zennomex.alt399.login.model.McUserModel;
import com.zennomex.alt399.main.activity.MainFuncFragment;
import com.zennomex.alt399.needhelp.activity.HelpMainFragment;
import com.zennomex.alt399.order.activity.OrderListFragment;
import com.zennomex.alt399.userinfo.activity.NotifySmsFragment;
import com.zennomex.alt399.userinfo.activity.UserInfoActivity;
import com.zennomex.alt399.userinfo.model.NotifyMsmDto;
import com.zennomex.alt399.userinfo.model.NotifyResponseModel;
import com.zennomex.alt399.userinfo.view.CheckPasswordDialog;
import com.zennomex.alt399.util.AppConfig;
import com.zennomex.alt399.util.AppUtil;

import org.melmerel.ttframework.TTModelDelegate;

/**
 * 首页：左侧滑动菜单 + 中间的 fragment 区域(fl_main_content)
 */
public class HomePageActivity extends CommonActivity implements View.OnClickListener {

    /**
     * Extra key read by handleIntent; both notify values lead to the same message fragment.
     */
    public static final String PURPOSE = "purpose";                                    //要显示的内容
    public static final String PURPOSE_H5HOME_FRAGMENT = "purpose_h5home_fragment";     //首页
    public static final String PURPOSE_NOTIFY_SMS_FRAGMENT = "purpose_notify_sms_fragment"; //消息
    public static final String PURPOSE_NOTIFY_SMS = "purpose_notify_sms";              //消息

    /**
     * Action of the broadcast handled by mOpenOrderListReceiver, registered in onCreate and
     * unregistered in onDestroy.
     */
    public static final String ACTION_OPEN_ORDER_LIST = "com.zennomex.atl399.openOrderList"; //打开订单列表的广播

    private SlidingMenu mSlidingMenu;
    private TextView mUserNameTextView;
    private TextView mUnreadNumTextView;   //菜单中"消息"的未读数
    private View mHomeMenuView;
    /**
     * Items that take the highlight in selected, filled in initView with the home item first;
     * ll_menu_user is clickable but not in this array, so it is never highlighted.
     */
    private View[] mMenuItemViews;
    private NotifyMsmDto mNotifyMsmDto;
    /**
     * True between onResume and onPause; the receiver checks it before changing fragments.
     */
    private boolean mResumed;
    private boolean mOpenOrderListPending;  //页面不在前台时收到的打开订单列表请求

    /**
     * While paused the request is only flagged, so no fragment is shown in the background;
     * onResume serves it once and clears the flag, and several broadcasts while paused collapse
     * into one.
     */
    private BroadcastReceiver mOpenOrderListReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (mResumed) {
                showOrderListFragment();
            } else {
                mOpenOrderListPending = true;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // onDestroy clears this reference only if it still points at this instance.
        AltApplication.mApplication.homePageActivity = this;
        mNotifyMsmDto = new NotifyMsmDto();
        // Only a finished load is handled: the badge changes only when the response code is "0000"
        // and retData is present, and failures and cancellations leave it as it was.
        mNotifyMsmDto.addDelegate(new TTModelDelegate<NotifyMsmDto>() {
            @Override
            public void modelDidStartLoad(NotifyMsmDto model) {
            }

            @Override
            public void modelDidFinishLoad(NotifyMsmDto model) {
                NotifyResponseModel response = model.mNotifyResponseModel;
                if (response != null && "0000".equals(response.code) && response.retData != null) {
                    // The count is cached on the model before it is drawn.
                    model.unReadCount = response.retData.getUnreadCnt();
                    showUnreadNum(model.unReadCount);
                }
            }

            @Override
            public void modelDidFailLoadWithError(NotifyMsmDto model, Throwable error) {
            }

            @Override
            public void modelDidCancelLoad(NotifyMsmDto model) {
            }
        });
        registerReceiver(mOpenOrderListReceiver, new IntentFilter(ACTION_OPEN_ORDER_LIST));
        // Starts on the main function fragment with home highlighted (null item); handleIntent may
        // then replace it when the launching intent asks for messages or home.
        showFragment(FragmentUtil.shareMainFuncFragment(), null);
        handleIntent(getIntent());
    }

    @Override
    protected void initView() {
        setContentView(R.layout.activity_home_page);
        mSlidingMenu = new SlidingMenu(this);
        mSlidingMenu.setMode(SlidingMenu.LEFT);
        mSlidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);
        // The content keeps 100dp visible on the right while the menu is open, and
        // TOUCHMODE_MARGIN lets the menu be dragged open only from the screen edge.
        mSlidingMenu.setBehindOffset(AppUtil.dp2px(100));
        mSlidingMenu.setFadeDegree(0.35f);
        // SLIDING_CONTENT moves the activity's content view rather than the whole window.
        mSlidingMenu.attachToActivity(this, SlidingMenu.SLIDING_CONTENT);
        mSlidingMenu.setMenu(R.layout.menu_home);

        View menu = mSlidingMenu.getMenu();
        mUserNameTextView = (TextView) menu.findViewById(R.id.tv_menu_user_name);
        mUnreadNumTextView = (TextView) menu.findViewById(R.id.tv_menu_unread_num);
        mHomeMenuView = menu.findViewById(R.id.tv_menu_home);
        mMenuItemViews = new View[]{mHomeMenuView,
                menu.findViewById(R.id.tv_menu_order),
                menu.findViewById(R.id.ll_menu_message),
                menu.findViewById(R.id.tv_menu_userinfo),
                menu.findViewById(R.id.tv_menu_question),
                menu.findViewById(R.id.tv_menu_feedback),
                menu.findViewById(R.id.tv_menu_function),
                menu.findViewById(R.id.tv_menu_help),
                menu.findViewById(R.id.tv_menu_luckydraw)};
        for (View item : mMenuItemViews) {
            item.setOnClickListener(this);
        }
        menu.findViewById(R.id.ll_menu_user).setOnClickListener(this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Stores the new intent so later getIntent calls see it, then handles it as onCreate does.
        setIntent(intent);
        handleIntent(intent);
    }

    /**
     * 处理其他页面、推送带来的跳转要求
     */
    private void handleIntent(Intent intent) {
        String purpose = intent.getStringExtra(PURPOSE);
        // A non-null GOTO_NOTIFY_CARPOOLING extra opens messages whatever PURPOSE holds; a missing
        // or unknown PURPOSE changes nothing.
        if (PURPOSE_NOTIFY_SMS_FRAGMENT.equals(purpose) || PURPOSE_NOTIFY_SMS.equals(purpose)
                || intent.getStringExtra(AppConfig.GOTO_NOTIFY_CARPOOLING) != null) {
            showNotifySmsFragment();
        } else if (PURPOSE_H5HOME_FRAGMENT.equals(purpose)) {
            showMainFuncFragment();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        mResumed = true;
        // The cached user model's name wins, and the separately cached user name is the fallback
        // when the model or its name is null.
        McUserModel userModel = AltUserCache.shareInstance().getUserModel();
        if (userModel != null && userModel.getName() != null) {
            mUserNameTextView.setText(userModel.getName());
        } else {
            mUserNameTextView.setText(AltUserCache.shareInstance().getUserName());
        }
        // A request flagged by the receiver while paused is served here, after mResumed is set
        // again.
        if (mOpenOrderListPending) {
            mOpenOrderListPending = false;
            showOrderListFragment();
        }
        // The unread count is re-queried on every resume.
        queryUnReadNum();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mResumed = false;
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(mOpenOrderListReceiver);
        // Another HomePageActivity may already have replaced the reference, so it is only cleared
        // when it is still this one.
        if (AltApplication.mApplication.homePageActivity == this) {
            AltApplication.mApplication.homePageActivity = null;
        }
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The result code is not checked: any return from request 11201 reloads the feedback
        // fragment with true and highlights the feedback item.
        if (requestCode == 11201) {
            //提交意见后刷新意见反馈列表
            showFragment(FragmentUtil.shareYijianFankunFragment(true), menuItem(R.id.tv_menu_feedback));
        }
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open menu; on the main function fragment it finishes the activity;
        // from any other fragment it returns to the main function fragment.
        if (mSlidingMenu.isMenuShowing()) {
            mSlidingMenu.showContent();
        } else if (getFragmentManager().findFragmentById(R.id.fl_main_content) instanceof MainFuncFragment) {
            finish();
        } else {
            showMainFuncFragment();
        }
    }

    @Override
    public void onClick(View v) {
        // Questions, feedback, about and lucky draw come from FragmentUtil's share methods, while
        // orders, messages and help get a new fragment on each click.
        switch (v.getId()) {
            case R.id.tv_menu_home:
                showMainFuncFragment();
                break;
            case R.id.tv_menu_order:
                showOrderListFragment();
                break;
            case R.id.ll_menu_message:
                showNotifySmsFragment();
                break;
            case R.id.ll_menu_user:
            case R.id.tv_menu_userinfo:
                // The user info page is a separate activity, so the menu is closed by hand and no
                // item is selected.
                mSlidingMenu.showContent();
                startActivity(new Intent(this, UserInfoActivity.class));
                break;
            case R.id.tv_menu_question:
                showFragment(FragmentUtil.shareCommonQuestionFragment(), v);
                break;
            case R.id.tv_menu_feedback:
                showFragment(FragmentUtil.shareYijianFankunFragment(false), v);
                break;
            case R.id.tv_menu_function:
                showFragment(FragmentUtil.shareAbout399Fragment(), v);
                break;
            case R.id.tv_menu_help:
                HelpMainFragment helpMainFragment = new HelpMainFragment();
                Bundle bundle = new Bundle();
                // Passes URL, title and type "fragment" under the same keys that
                // showEventCommonWebActivity puts on its intent with type "activity".
                bundle.putString("mURL", AppConfig.APP_FRAGMENT_WEB_NEEDHELP);
                bundle.putString("mTitle", "帮助");
                bundle.putString("mType", "fragment");
                helpMainFragment.setArguments(bundle);
                showFragment(helpMainFragment, v);
                break;
            case R.id.tv_menu_luckydraw:
                showLuckydrawFragment();
                break;
        }
    }

    /**
     * 显示 fragment，关闭菜单并选中对应的菜单项
     */
    private void showFragment(Fragment fragment, View menuItem) {
        // Content first, then the menu closes, then the highlight moves; a null menuItem
        // highlights home.
        FragmentUtil.showFragment(getFragmentManager(), fragment);
        mSlidingMenu.showContent();
        selected(menuItem);
    }

    private View menuItem(int id) {
        return mSlidingMenu.getMenu().findViewById(id);
    }

    public SlidingMenu getSlidingMenu() {
        return mSlidingMenu;
    }

    /**
     * 选中菜单项，null 表示首页
     */
    public void selected(View item) {
        // Null stands for home, so pages without their own item, such as events, carpool or call
        // car, highlight home.
        if (item == null) {
            item = mHomeMenuView;
        }
        for (View menuItem : mMenuItemViews) {
            // Every item is repainted, so at most one is highlighted; a view outside
            // mMenuItemViews clears all highlights.
            menuItem.setBackgroundColor(menuItem == item ? 0xFF3399CC : Color.TRANSPARENT);
        }
    }

    public void showMainFuncFragment() {
        showFragment(FragmentUtil.shareMainFuncFragment(), null);
        // Returning home also re-queries the unread count so the main fragment's pointer is
        // redrawn for the fragment now shown.
        queryUnReadNum();
    }

    public void showNotifySmsFragment() {
        showFragment(new NotifySmsFragment(), menuItem(R.id.ll_menu_message));
    }

    public void showOrderListFragment() {
        showFragment(new OrderListFragment(), menuItem(R.id.tv_menu_order));
    }

    public void showLuckydrawFragment() {
        showFragment(FragmentUtil.shareLuckyDrawFragment(), menuItem(R.id.tv_menu_luckydraw));
    }

    public void showEventListFragment() {
        showFragment(FragmentUtil.shareEventListFragment(), null);
    }

    public void showCarpoolFragment() {
        showFragment(new CarpoolListFragment(), null);
    }

    public void showCallcarFragment() {
        showFragment(new CallingCarFragment(), null);
    }

    public void showSalaryFragment() {
        // Opens a password check dialog instead of a fragment, so the content and the highlight
        // stay as they were.
        new CheckPasswordDialog(this, R.style.bottom_animation_dlg, true).show();
    }

    public void showEventCommonWebActivity(String title, String url) {
        Intent intent = new Intent(this, CommonWebActivity.class);
        intent.putExtra("mTitle", title);
        intent.putExtra("mURL", url);
        intent.putExtra("mType", "activity");
        startActivity(intent);
    }

    /**
     * 查询未读消息数，更新首页和菜单的未读提示
     */
    public void queryUnReadNum() {
        // The answer comes back through the delegate added in onCreate, which calls showUnreadNum.
        mNotifyMsmDto.getUnreadNotifyMessagesCount();
    }

    private void showUnreadNum(int unreadNum) {
        // The pointer is updated only when the main function fragment is the one in
        // fl_main_content, while the menu badge is always updated.
        Fragment fragment = getFragmentManager().findFragmentById(R.id.fl_main_content);
        if (fragment instanceof MainFuncFragment) {
            if (unreadNum > 0) {
                ((MainFuncFragment) fragment).showUnreadPointer();
            } else {
                ((MainFuncFragment) fragment).hideUnreadPointer();
            }
        }
        // Example: 3 shows "3" in the badge and the pointer; 0 or any negative count hides both.
        if (unreadNum > 0) {
            mUnreadNumTextView.setText(String.valueOf(unreadNum));
            mUnreadNumTextView.setVisibility(View.VISIBLE);
        } else {
            mUnreadNumTextView.setVisibility(View.GONE);
        }
    }
}
