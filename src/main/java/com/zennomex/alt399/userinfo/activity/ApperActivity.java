/*
 * Shows a screen with the app's download QR code layout; tapping the back area closes this screen
 * and returns to whichever screen opened it.
 */
package com.zennomex.alt399.userinfo.activity;

import android.view.View;
import android.widget.LinearLayout;

import com.zennomex.alt399.R;
import com.zennomex.alt399.common.activity.CommonActivity;

/**
 * 应用下载二维码
 */
public class ApperActivity extends CommonActivity {

    @Override
    protected void initView() {
        setContentView(R.layout.activity_apper);
        LinearLayout backLinearLayout = (LinearLayout) findViewById(R.id.ll_back);
        backLinearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
