/*
 * Shows one carpool member's profile, passed in through the launching intent, in a read-only page.
 * initView inflates the layout, binds the views and then fills them from the member object in one
 * pass. The avatar comes from the member's picture URL, or else from a drawable chosen by sex. The
 * star rating is worked out from the credits text. The back row is the only click handled.
 */
package com.zennomex.alt399.carpool.activity;

import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zennomex.alt399.R;
import com.zennomex.alt399.common.activity.CommonActivity;
import com.zennomex.alt399.common.widget.ColoredRatingBar;
import com.zennomex.alt399.login.model.CarpoolUserModel;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import de.hdodenhof.circleimageview.CircleImageView;

/**
 * 拼车成员信息：只显示传入的成员资料
 */
public class CarpoolUserDetailActivity extends CommonActivity implements View.OnClickListener {

    private LinearLayout mBack;
    private CircleImageView mAvatarImageView;
    private TextView mUserNameTextView;
    private TextView mStaffNoTextView;
    private ColoredRatingBar mGradeColoredRatingBar;
    private TextView mBoardAddrTextView;

    @Override
    protected void initView() {
        setContentView(R.layout.activity_carpool_user_detail);
        mBack = (LinearLayout) findViewById(R.id.ll_back);
        mAvatarImageView = (CircleImageView) findViewById(R.id.iv_user_avatar);
        mUserNameTextView = (TextView) findViewById(R.id.tv_user_name);
        mStaffNoTextView = (TextView) findViewById(R.id.tv_user_staff_no);
        mGradeColoredRatingBar = (ColoredRatingBar) findViewById(R.id.rtb_grade);
        mBoardAddrTextView = (TextView) findViewById(R.id.tv_board_addr);
        mBack.setOnClickListener(this);

        // The member comes under the extra key "mc_user". Without it the page keeps the layout's
        // own placeholders.
        CarpoolUserModel user = (CarpoolUserModel) getIntent().getSerializableExtra("mc_user");
        if (user == null) {
            return;
        }
        // The URL has every space removed and the image is cached in memory and on disk. Without a
        // URL, sex "1" gives the male avatar, any other non-empty value the female one, and an
        // empty value the default.
        if (!TextUtils.isEmpty(user.getHeadPicUrl())) {
            DisplayImageOptions options = new DisplayImageOptions.Builder()
                    .cacheInMemory(true).cacheOnDisk(true).build();
            ImageLoader.getInstance().displayImage(user.getHeadPicUrl().replaceAll(" ", ""),
                    mAvatarImageView, options);
        } else if (TextUtils.isEmpty(user.getSex())) {
            mAvatarImageView.setImageResource(R.drawable.user_avatar_default);
        } else if (user.getSex().equals("1")) {
            mAvatarImageView.setImageResource(R.drawable.user_avatar_male);
        } else {
            mAvatarImageView.setImageResource(R.drawable.user_avatar_female);
        }
        mUserNameTextView.setText(user.getUserDisplayName());
        mStaffNoTextView.setText(user.getStaffNo());
        // 积分/20 即星级，与个人信息页相同
        mGradeColoredRatingBar.setIndicator(true);
        try {
            // For example, credits " 90 " become 4.5 stars, and 140 becomes 7, which the bar
            // clamps to 5. Null or non-numeric credits throw, and the bar then shows 0.
            mGradeColoredRatingBar.setRating(Integer.parseInt(user.getCredits().trim()) / 20.0f);
        } catch (Exception e) {
            mGradeColoredRatingBar.setRating(0);
        }
        mBoardAddrTextView.setText(user.getBoardAddr());
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.ll_back) {
            finish();
        }
    }
}
