/*
 * Startup screen that asks LoadingDto for upgrade info and, as its delegate, decides where to go
 * next. A failed, cancelled-free or empty answer goes straight to changeActivity. A minimum
 * version above CURRENT_VERSION shows a forced upgrade dialog whose back key exits the app. A
 * newer version shows an optional dialog whose cancel or back continues. changeActivity picks the
 * guide, login or home activity and finishes this one.
 */
package com.zennomex.alt399.loading.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import com.zennomex.alt399.AltApplication;
import com.zennomex.alt399.AltUserCache;
import com.zennomex.alt399.R;
import com.zennomex.alt399.common.activity.CommonActivity;
import com.zennomex.alt399.common.util.AppDownLoadTask;
import com.zennomex.alt399.homepage.activity.HomePageActivity;
import com.zennomex.alt399.loading.model.LoadingDto;
import com.zennomex.alt399.loading.model.UpgradeModel;
import com.zennomex.alt399.loading.model.UpgradeResponeModel;
import com.zennomex.alt399.login.activity.LoginActivity;
import com.zennomex.alt399.util.AppConfig;
import com.zennomex.alt399.welcome.activity.GuideActivity;

import org.melmerel.ttframework.TTModelDelegate;

/**
 * 启动页：检查版本，之后进入引导页或登录页
 */
public class LoadingActivity extends CommonActivity implements TTModelDelegate<LoadingDto> {

    private LoadingDto mLoadingDto;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mLoadingDto = new LoadingDto();
        mLoadingDto.addDelegate(this);
        mLoadingDto.checkAppVersion();
    }

    @Override
    protected void initView() {
        setContentView(R.layout.activity_loading);
    }

    /**
     * 不升级时跳转：未看过引导页进引导页，否则进登录页
     */
    public void changeActivity() {
        // Once finishing, a second call starts nothing, so navigation happens at most once.
        if (isFinishing()) {
            return;
        }
        Intent intent;
        // The guide comes first; login is needed when forceGoLoginPage is set or no user model or
        // login sign is cached; otherwise the app goes straight home.
        if (!AltUserCache.shareInstance().isGuided()) {
            intent = new Intent(this, GuideActivity.class);
        } else if (AppConfig.forceGoLoginPage || AltUserCache.shareInstance().getUserModel() == null
                || AltUserCache.shareInstance().getLoginSign() == null) {
            intent = new Intent(this, LoginActivity.class);
        } else {
            intent = new Intent(this, HomePageActivity.class);
        }
        startActivity(intent);
        finish();
    }

    @Override
    public void modelDidStartLoad(LoadingDto model) {

    }

    @Override
    public void modelDidFinishLoad(LoadingDto model) {
        UpgradeResponeModel upgradeResponeModel = model.mUpgradeResponeModel;
        // A non-"0000" code, missing retData or missing upgrade all count as no upgrade.
        if (upgradeResponeModel == null || !"0000".equals(upgradeResponeModel.code)
                || upgradeResponeModel.retData == null || upgradeResponeModel.retData.upgrade == null) {
            changeActivity();
            return;
        }
        final UpgradeModel upgradeModel = upgradeResponeModel.retData.upgrade;
        // Versions arrive as strings parsed with Long.valueOf, so a null or non-numeric value
        // throws here. Example: minVersion "12" against CURRENT_VERSION 11 forces an upgrade,
        // while "11" falls through to the newer-version check.
        if (Long.valueOf(upgradeModel.getMinVersion()) > AppConfig.CURRENT_VERSION) {
            // 低于最低版本：必须升级，返回键退出应用
            AlertDialog.Builder builder = new AlertDialog.Builder(this)
                    .setTitle("提示")
                    .setMessage("当前版本过低,请升级后使用"
                            + "\n新版本：V" + upgradeModel.getPdtVersion()
                            + "\n说明：\n" + upgradeModel.getUpdateDesc())
                    .setPositiveButton("升级", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // Passes the product name, the download link and the flag "1"; the
                            // optional dialog passes "0".
                            new AppDownLoadTask(LoadingActivity.this).execute(
                                    upgradeModel.getPdtName(), upgradeModel.getDownLink(), "1");
                        }
                    });
            // setCancelable(false) is applied to the shown dialog so back cannot simply dismiss
            // it; the key listener takes over back instead.
            final AlertDialog dlg = builder.show();
            dlg.setCancelable(false);
            dlg.setOnKeyListener(new DialogInterface.OnKeyListener() {
                public boolean onKey(DialogInterface dialogInterface, int i, KeyEvent keyEvent) {
                    // Only the first back event acts, ignoring key repeats; returning true
                    // consumes every key, so no other key closes the dialog.
                    if (i == KeyEvent.KEYCODE_BACK && keyEvent.getRepeatCount() == 0) {
                        dlg.dismiss();
                        AltApplication.mApplication.exit();
                    }
                    return true;
                }
            });
        } else if (Long.valueOf(upgradeModel.getNewVersion()) > AppConfig.CURRENT_VERSION) {
            // 有新版本：可以升级，也可以取消后继续使用
            AlertDialog.Builder builder = new AlertDialog.Builder(this)
                    .setTitle("发现新版本")
                    .setMessage("新版本：V" + upgradeModel.getPdtVersion()
                            + "\n说明：\n" + upgradeModel.getUpdateDesc())
                    .setPositiveButton("升级", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // Same task as the forced dialog but with the flag "0".
                            new AppDownLoadTask(LoadingActivity.this).execute(
                                    upgradeModel.getPdtName(), upgradeModel.getDownLink(), "0");
                        }
                    })
                    .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // Cancel continues with the current version.
                            changeActivity();
                        }
                    });
            final AlertDialog dlg = builder.show();
            dlg.setCancelable(false);
            dlg.setOnKeyListener(new DialogInterface.OnKeyListener() {
                public boolean onKey(DialogInterface dialogInterface, int i, KeyEvent keyEvent) {
                    // Back behaves like cancel here instead of exiting the app.
                    if (i == KeyEvent.KEYCODE_BACK && keyEvent.getRepeatCount() == 0) {
                        dlg.dismiss();
                        changeActivity();
                    }
                    return true;
                }
            });
        } else {
            changeActivity();
        }
    }

    @Override
    public void modelDidFailLoadWithError(LoadingDto model, Throwable error) {
        // CommonActivity handles the error first, then startup continues anyway, so a failed
        // version check does not block entry.
        super.modelDidFailLoadWithError(model, error);
        changeActivity();
    }

    /**
     * A cancelled load does not navigate, and the screen stays on the loading page.
     */
    @Override
    public void modelDidCancelLoad(LoadingDto model) {

    }
}
