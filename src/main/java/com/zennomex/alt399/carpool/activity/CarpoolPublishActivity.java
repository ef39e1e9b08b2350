package com.zennomex.alt399.carpool.activity;

import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.route.DrivingRouteLine;
import com.baidu.mapapi.search.route.DrivingRoutePlanOption;
import com.baidu.mapapi.search.route.DrivingRouteResult;
import com.baidu.mapapi.search.route.OnGetRoutePlanResultListener;
import com.baidu.mapapi.search.route.PlanNode;
import com.baidu.mapapi.search.route.RoutePlanSearch;
import com.baidu.mapapi.search.route.TransitRouteResult;
import com.baidu.mapapi.search.route.WalkingRouteResult;
import com.zennomex.alt399.R;
import com.zennomex.alt399.callcar.model.MapPosition;
import com.zennomex.alt399.callcar.model.PathInfo;
import com.zennomex.alt399.callcar.view.CallingCarChoosePosDlg;
import com.zennomex.alt399.callcar.view.EditPosDlg;
import com.zennomex.alt399.carpool.model.CarpoolDto;
import com.zennomex.alt399.common.activity.CommonActivity;
import com.zennomex.alt399.common.widget.DatePickerDialog;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.melmerel.ttframework.TTModelDelegate;

/**
 * 发布拼车
 */
public class CarpoolPublishActivity extends CommonActivity implements View.OnClickListener,
        TTModelDelegate<CarpoolDto>, OnGetRoutePlanResultListener {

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
    private String mFromEdit = "";
    private String mToEdit = "";
    private String mDepartTime = "";  // yyyy-MM-dd HH:mm

    private CarpoolDto mCarpoolDto;
    private RoutePlanSearch mSearch;

    @Override
    protected void initView() {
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
        mSearch = RoutePlanSearch.newInstance();
        mSearch.setOnGetRoutePlanResultListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_back:
                finish();
                break;
            case R.id.ll_from:
                choosePos(true);
                break;
            case R.id.ll_to:
                choosePos(false);
                break;
            case R.id.tv_edit_from:
                editPos(true);
                break;
            case R.id.tv_edit_to:
                editPos(false);
                break;
            case R.id.tv_depart_time:
                pickDepartTime();
                break;
            case R.id.bt_publish:
                publish();
                break;
        }
    }

    private void choosePos(final boolean isFrom) {
        CallingCarChoosePosDlg.registerListener(new CallingCarChoosePosDlg.DlgListener() {
            @Override
            public void choosePossuccess(MapPosition mapPosition) {
                if (isFrom) {
                    mPathInfo.setStartPos(mapPosition);
                    mFromEdit = mapPosition.getName();
                    mFromTextView.setText(mFromEdit);
                } else {
                    mPathInfo.setEndPos(mapPosition);
                    mToEdit = mapPosition.getName();
                    mToTextView.setText(mToEdit);
                }
                searchRoute();
            }
        });
        new CallingCarChoosePosDlg(this, isFrom ? "请输入出发地" : "请输入目的地").show();
    }

    private void editPos(final boolean isFrom) {
        if (TextUtils.isEmpty((isFrom ? mPathInfo.getStartPos() : mPathInfo.getEndPos()).getName())) {
            showToast(isFrom ? "请选择出发地" : "请选择目的地");
            return;
        }
        EditPosDlg.registerListener(new EditPosDlg.DlgListener() {
            @Override
            public void set(String content) {
                if (isFrom) {
                    mFromEdit = content;
                    mFromTextView.setText(content);
                } else {
                    mToEdit = content;
                    mToTextView.setText(content);
                }
            }
        });
        new EditPosDlg(this, isFrom ? mFromEdit : mToEdit).show();
    }

    private void pickDepartTime() {
        DatePickerDialog.registerListener(new DatePickerDialog.PickTimeListener() {
            @Override
            public boolean set(String time) {
                try {
                    if (!new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(time).after(new Date())) {
                        showToast("出发时间不能早于当前时间");
                        return false;
                    }
                } catch (ParseException e) {
                    return false;
                }
                mDepartTime = time;
                mDepartTimeTextView.setText(time);
                return true;
            }
        });
        new DatePickerDialog(this).show();
    }

    private void searchRoute() {
        mPathInfo.setDistance(null);
        mPathInfo.setDuration(null);
        mDistanceTextView.setVisibility(View.GONE);
        MapPosition from = mPathInfo.getStartPos();
        MapPosition to = mPathInfo.getEndPos();
        if (TextUtils.isEmpty(from.getLatitude()) || TextUtils.isEmpty(from.getLongitude())
                || TextUtils.isEmpty(to.getLatitude()) || TextUtils.isEmpty(to.getLongitude())) {
            return;
        }
        PlanNode stNode = PlanNode.withLocation(new LatLng(Double.parseDouble(from.getLatitude()),
                Double.parseDouble(from.getLongitude())));
        PlanNode enNode = PlanNode.withLocation(new LatLng(Double.parseDouble(to.getLatitude()),
                Double.parseDouble(to.getLongitude())));
        mSearch.drivingSearch((new DrivingRoutePlanOption()).from(stNode).to(enNode));
    }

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
        if (TextUtils.isEmpty(mDepartTime)) {
            showToast("请选择出发时间");
            return;
        }
        if (TextUtils.isEmpty(userMax) || Integer.parseInt(userMax) < 1) {
            showToast("请输入座位数");
            return;
        }
        if (TextUtils.isEmpty(mPathInfo.getDistance())) {
            showToast("正在计算路线，请稍候");
            return;
        }
        MapPosition from = mPathInfo.getStartPos();
        MapPosition to = mPathInfo.getEndPos();
        // 出发时间 yyyy-MM-dd HH:mm 转为 yyyyMMddHHmmss
        String departTime = mDepartTime.replaceAll("-", "").replaceAll(" ", "").replaceAll(":", "") + "00";
        showLoading();
        mCarpoolDto.publishCarpool(title, mContentEditText.getText().toString().trim(),
                from.getName(), from.getLongitude(), from.getLatitude(),
                to.getName(), to.getLongitude(), to.getLatitude(),
                departTime, Integer.parseInt(userMax) + "", mPathInfo.getDuration(), mPathInfo.getDistance(),
                mFromEdit, from.getCity(), mToEdit, to.getCity());
    }

    @Override
    public void modelDidStartLoad(CarpoolDto model) {
    }

    @Override
    public void modelDidFinishLoad(CarpoolDto model) {
        if ("publishCarpool".equals(model.tag)) {
            hiddenLoading();
            if ("0000".equals(model.mCarpoolAddReponeModel.code)) {
                showToast("发布成功");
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
        hiddenLoading();
        super.modelDidFailLoadWithError(model, error);
    }

    @Override
    public void modelDidCancelLoad(CarpoolDto model) {
    }

    @Override
    public void onGetWalkingRouteResult(WalkingRouteResult walkingRouteResult) {
    }

    @Override
    public void onGetTransitRouteResult(TransitRouteResult transitRouteResult) {
    }

    @Override
    public void onGetDrivingRouteResult(DrivingRouteResult result) {
        if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
            showToast("路线规划失败，请重新选择地点");
            return;
        }
        DrivingRouteLine line = result.getRouteLines().get(0);
        mPathInfo.setDistance(line.getDistance() + "");
        mPathInfo.setDuration(line.getDuration() + "");
        mDistanceTextView.setText("距离" + (line.getDistance() / 100 / 10.0) + "公里");
        mDistanceTextView.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mSearch.destroy();
    }
}
