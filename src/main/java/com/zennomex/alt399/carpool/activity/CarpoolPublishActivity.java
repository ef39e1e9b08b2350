/*
 * Form for publishing a carpool: title, description, start and end, departure time and seat count.
 * As on the ride-request screen, BaiduMapUtil fills the shared PathInfo with places, distance and
 * duration and keeps the picked time in mTime; here no map view is bound. publish validates the
 * form, converts the time and sends everything through CarpoolDto. A successful publishCarpool
 * reply closes the screen with result code 2; otherwise the server's message or a generic one is
 * shown.
 */
package com.zennomex.alt399.carpool.activity;

import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.mapapi.SDKInitializer;
import com.zennomex.alt399.R;
import com.zennomex.alt399.callcar.model.MapPosition;
import com.zennomex.alt399.callcar.model.PathInfo;
import com.zennomex.alt399.carpool.model.CarpoolDto;
import com.zennomex.alt399.common.activity.CommonActivity;
import com.zennomex.alt399.common.util.BaiduMapUtil;

import org.melmerel.ttframework.TTModelDelegate;

/**
 * 发布拼车
 */
public class CarpoolPublishActivity extends CommonActivity implements View.OnClickListener,
        TTModelDelegate<CarpoolDto> {

    private LinearLayout mBack;
    private TextView mHeaderTitleTextView;
    private EditText mTitleEditText;
    private EditText mContentEditText;
    private LinearLayout mFromLinearLayout;
    private LinearLayout mToLinearLayout;
    private TextView mFromTextView;
    private TextView mToTextView;
    private TextView mEditFromTextView;
    private TextView mEditToTextView;
    private TextView mDistanceTextView;
    private TextView mDepartTimeTextView;
    private EditText mUserMaxEditText;
    private Button mPublishButton;

    private PathInfo mPathInfo = new PathInfo();
    /**
     * The helper writes into this same PathInfo, which publish reads.
     */
    private BaiduMapUtil mMapUtil = new BaiduMapUtil(mPathInfo);

    private CarpoolDto mCarpoolDto;

    @Override
    protected void initView() {
        // SDK initialisation comes before the layout is inflated and before the helper is bound.
        SDKInitializer.initialize(getApplicationContext());
        setContentView(R.layout.activity_carpool_publish);

        mBack = (LinearLayout) findViewById(R.id.ll_back);
        mHeaderTitleTextView = (TextView) findViewById(R.id.header_title_textview);
        mTitleEditText = (EditText) findViewById(R.id.et_title);
        mContentEditText = (EditText) findViewById(R.id.et_content);
        mFromLinearLayout = (LinearLayout) findViewById(R.id.ll_from);
        mToLinearLayout = (LinearLayout) findViewById(R.id.ll_to);
        mFromTextView = (TextView) findViewById(R.id.tv_from);
        mToTextView = (TextView) findViewById(R.id.tv_to);
        mEditFromTextView = (TextView) findViewById(R.id.tv_edit_from);
        mEditToTextView = (TextView) findViewById(R.id.tv_edit_to);
        mDistanceTextView = (TextView) findViewById(R.id.tv_distance);
        mDepartTimeTextView = (TextView) findViewById(R.id.tv_depart_time);
        mUserMaxEditText = (EditText) findViewById(R.id.et_user_max);
        mPublishButton = (Button) findViewById(R.id.bt_publish);

        mHeaderTitleTextView.setText("发布拼车");
        mBack.setOnClickListener(this);
        mFromLinearLayout.setOnClickListener(this);
        mToLinearLayout.setOnClickListener(this);
        mEditFromTextView.setOnClickListener(this);
        mEditToTextView.setOnClickListener(this);
        mDepartTimeTextView.setOnClickListener(this);
        mPublishButton.setOnClickListener(this);

        mCarpoolDto = new CarpoolDto();
        mCarpoolDto.addDelegate(this);
        // Null map: only the text views and PathInfo receive places and route data.
        mMapUtil.bindViews(this, mFromTextView, mToTextView, mDistanceTextView, null);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_back:
                finish();
                break;
            case R.id.ll_from:
                mMapUtil.choosePos(true);
                break;
            case R.id.ll_to:
                mMapUtil.choosePos(false);
                break;
            case R.id.tv_edit_from:
                mMapUtil.editPos(true);
                break;
            case R.id.tv_edit_to:
                mMapUtil.editPos(false);
                break;
            case R.id.tv_depart_time:
                // Empty prefix: the picked time is shown without a label, unlike the booked-time
                // text on the ride-request screen.
                mMapUtil.pickTime(mDepartTimeTextView, "");
                break;
            case R.id.bt_publish:
                publish();
                break;
        }
    }

    /**
     * Checks run in order: title, start, end, time, seats, route; the first failure shows its
     * prompt and stops.
     */
    private void publish() {
        String title = mTitleEditText.getText().toString().trim();
        String userMax = mUserMaxEditText.getText().toString().trim();
        if (TextUtils.isEmpty(title)) {
            showToast("请输入标题");
            return;
        }
        if (TextUtils.isEmpty(mPathInfo.getStartPos().getLatitude())) {
            showToast("请选择出发地");
            return;
        }
        if (TextUtils.isEmpty(mPathInfo.getEndPos().getLatitude())) {
            showToast("请选择目的地");
            return;
        }
        if (TextUtils.isEmpty(mMapUtil.mTime)) {
            showToast("请选择出发时间");
            return;
        }
        // isEmpty short-circuits, so parseInt only sees non-empty text; "0" is rejected by the < 1
        // check.
        if (TextUtils.isEmpty(userMax) || Integer.parseInt(userMax) < 1) {
            showToast("请输入座位数");
            return;
        }
        // Checked last, so form errors show before the route-still-computing prompt.
        if (TextUtils.isEmpty(mPathInfo.getDistance())) {
            showToast("正在计算路线，请稍候");
            return;
        }
        MapPosition from = mPathInfo.getStartPos();
        MapPosition to = mPathInfo.getEndPos();
        // 出发时间 yyyy-MM-dd HH:mm 转为 yyyyMMddHHmmss
        String departTime = mMapUtil.mTime.replaceAll("-", "").replaceAll(" ", "").replaceAll(":", "") + "00";
        showLoading();
        // Arguments in order: title, trimmed description, start name, longitude, latitude, the
        // same for the end, then departure time. Next come seats normalised by parseInt (e.g. "03"
        // becomes "3"), duration, distance, then each point's edited flag and city.
        mCarpoolDto.publishCarpool(title, mContentEditText.getText().toString().trim(),
                from.getName(), from.getLongitude(), from.getLatitude(),
                to.getName(), to.getLongitude(), to.getLatitude(),
                departTime, Integer.parseInt(userMax) + "", mPathInfo.getDuration(), mPathInfo.getDistance(),
                mMapUtil.mFromEdited, from.getCity(), mMapUtil.mToEdited, to.getCity());
    }

    @Override
    public void modelDidStartLoad(CarpoolDto model) {
    }

    @Override
    public void modelDidFinishLoad(CarpoolDto model) {
        if ("publishCarpool".equals(model.tag)) {
            // The indicator shown by publish is hidden before the result is checked.
            hiddenLoading();
            if ("0000".equals(model.mCarpoolAddReponeModel.code)) {
                showToast("发布成功");
                // Set only on success and before finish, so the caller's onActivityResult receives
                // code 2.
                setResult(2);
                finish();
            } else if (!TextUtils.isEmpty(model.mCarpoolAddReponeModel.desc)) {
                showToast(model.mCarpoolAddReponeModel.desc);
            } else {
                showToast("发布拼车失败");
            }
        }
    }

    @Override
    public void modelDidFailLoadWithError(CarpoolDto model, Throwable error) {
        // Every failure hides the indicator, since publishCarpool is the only request this screen
        // sends.
        hiddenLoading();
        super.modelDidFailLoadWithError(model, error);
    }

    @Override
    public void modelDidCancelLoad(CarpoolDto model) {
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The helper is released along with the screen.
        mMapUtil.destroy();
    }
}
