/*
 * Lets the user pick one driver from a history grid or a recommended grid, then returns the chosen
 * driver id to the calling activity. initView binds the views and calls init, which registers this
 * activity as the CallCarDto delegate and requests type "1" (history) drivers. Handling that
 * result requests type "2" (recommended), and the change button requests "2" again. Both grids
 * share one selection in mDriverId, and a tap in either grid clears the highlight in the other.
 */
package com.zennomex.alt399.callcar.activity;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zennomex.alt399.R;
import com.zennomex.alt399.callcar.model.CallCarDto;
import com.zennomex.alt399.callcar.model.CallcarMyDriversResponeModel;
import com.zennomex.alt399.callcar.model.CallcarMyDriversRetDataModel;
import com.zennomex.alt399.callcar.model.McDriverModel;
import com.zennomex.alt399.callcar.model.PathInfo;
import com.zennomex.alt399.callcar.view.DriverItemAdapter;
import com.zennomex.alt399.common.activity.CommonActivity;

import java.util.ArrayList;
import java.util.List;

import org.melmerel.ttframework.TTModelDelegate;

public class ChooseDriverActivity extends CommonActivity implements View.OnClickListener, TTModelDelegate<CallCarDto> {
	/**
	 * Result code sent back with the chosen driver id, so callers can tell this result apart from
	 * others.
	 */
	public final static int RESULT_CHOOSE_CODE = 0x51;
	private CallCarDto mCallCarDto;
	/**
	 * Both lists are static, so every instance of this activity shares them; each init call
	 * replaces them with new empty lists that the adapters then wrap.
	 */
	private static List<McDriverModel> mDriversList;// 推荐司机
	private static List<McDriverModel> mHisDriversList;// 历史司机
	private LinearLayout mBackLinearLayout;// 回退
	private TextView mTitleTextView;// 标题
	private Button mChangeButton;// 换一批
	private GridView mGvDrivers;// 推荐司机Gridview
	/**
	 * Null until a driver is tapped; after that it holds the last tapped driver, whichever grid it
	 * came from.
	 */
	private String mDriverId;// 选中司机Id
	private DriverItemAdapter mAdapter;// 推荐司机数据适配器
	private RelativeLayout mCallcarRelativeLayout;// 呼叫司机
	private LinearLayout mChoosesuggestLinearLayout;// 推荐司机
	private RelativeLayout mHisRelativeLayout;// 历史司机
	private DriverItemAdapter mHisAdapter;// 历史数据适配器
	private GridView mHisGvDrivers;// 历史司机Grivewiew

	private PathInfo mPathInfo;// 订单路径信息
	private String mPrice;// 订单价格
	private String mOrderType;// 订单类型

	/**
	 * init must run after the findViewById calls, because it sets adapters and item listeners on
	 * both grids.
	 */
	@Override
	protected void initView() {
		this.setContentView(R.layout.activity_choose_driver);
		this.mPathInfo = (PathInfo) getIntent().getSerializableExtra("mPathInfo");
		this.mPrice = getIntent().getStringExtra("price");
		this.mOrderType = getIntent().getStringExtra("orderType");

		this.mBackLinearLayout = (LinearLayout) findViewById(R.id.ll_back);
		this.mTitleTextView = (TextView) findViewById(R.id.tv_title);
		this.mTitleTextView.setText("选择司机");
		this.mCallcarRelativeLayout = (RelativeLayout) findViewById(R.id.ll_call_car);

		this.mChoosesuggestLinearLayout = (LinearLayout) findViewById(R.id.ll_choose_suggest);
		this.mHisRelativeLayout = (RelativeLayout) findViewById(R.id.rl_history_drivers);

		this.mChangeButton = (Button) findViewById(R.id.btn_change_drivers);
		this.mGvDrivers = (GridView) findViewById(R.id.gv_all_drivers);

		this.mHisGvDrivers = (GridView) findViewById(R.id.gv_drivers);

		this.mBackLinearLayout.setOnClickListener(this);
		this.mCallcarRelativeLayout.setOnClickListener(this);
		this.mChangeButton.setOnClickListener(this);

		init();
	}

	public void init() {
		mCallCarDto = new CallCarDto();
		mCallCarDto.addDelegate(this);
		// The history request goes out before the lists and adapters below are created, yet
		// modelDidFinishLoad writes into those lists, so they must exist before any result is
		// handled.
		mCallCarDto.getMyDrivers("1");

		mDriversList = new ArrayList<McDriverModel>();
		mAdapter = new DriverItemAdapter(this, mDriversList);
		mGvDrivers.setAdapter(mAdapter);

		mGvDrivers.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				mDriverId = mDriversList.get(position).getDriverId();
				mAdapter.setChoosedDriver(mDriversList.get(position));
				mAdapter.notifyDataSetChanged();
				// init creates mHisAdapter before it returns, so it is set by the time a tap
				// arrives; clearing it leaves one highlighted driver across both grids.
				mHisAdapter.setChoosedDriver(null);
				mHisAdapter.notifyDataSetChanged();
			}
		});

		mHisDriversList = new ArrayList<McDriverModel>();

		mHisAdapter = new DriverItemAdapter(this, mHisDriversList);
		mHisGvDrivers.setAdapter(mHisAdapter);

		// 设置选中项
		mHisGvDrivers.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				mDriverId = mHisDriversList.get(position).getDriverId();
				mHisAdapter.setChoosedDriver(mHisDriversList.get(position));
				mHisAdapter.notifyDataSetChanged();
				mAdapter.setChoosedDriver(null);
				mAdapter.notifyDataSetChanged();
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.ll_back:
				ChooseDriverActivity.this.finish();
				break;
			case R.id.ll_call_car:

				Intent intent = new Intent();
				// If no driver was tapped, mDriverId is null and the result intent carries that
				// null.
				intent.putExtra("mDriverId", mDriverId);
				setResult(RESULT_CHOOSE_CODE, intent);
				finish();
				break;
			case R.id.btn_change_drivers:
				mCallCarDto.getMyDrivers("2");
				break;
			default:
				break;
		}
	}

	@Override
	public void modelDidStartLoad(CallCarDto model) {

	}

	@Override
	public void modelDidFinishLoad(CallCarDto model) {
		// Both response fields persist on the shared CallCarDto, so tag, set by the latest
		// getMyDrivers call, decides which of them this result belongs to.
		CallcarMyDriversResponeModel recommendDriversResponeModel = model.recommendDriversResponeModel;
		CallcarMyDriversResponeModel historyDriversResponeModel = model.historyDriversResponeModel;
		if (model.tag.equals("getMyDrivers2") && recommendDriversResponeModel != null) {
			if (recommendDriversResponeModel.code.equals("0000")) {
				// The list is emptied first, so an empty response leaves no old drivers; the loop
				// body repeats the same clear and copy for each driver.
				mDriversList.clear();
				for (int i = 0; i < recommendDriversResponeModel.retData.getDrivers().size(); i++) {
					mDriversList.clear();
					mDriversList.addAll(recommendDriversResponeModel.retData.getDrivers());
				}
				mAdapter.notifyDataSetChanged();
				// The section is only ever made visible, never hidden, so a later empty result
				// leaves it visible with an empty grid.
				if (mDriversList.size() > 0) {
					mChoosesuggestLinearLayout.setVisibility(View.VISIBLE);
				}
			} else {
				// Any code other than "0000" shows two toasts: a fixed message, then the server's
				// desc.
				showToast("获得推荐司机信息失败，请重试");
				showToast(recommendDriversResponeModel.desc);
			}
		}
		if (null != historyDriversResponeModel) {
			// historyDriversResponeModel keeps its value after a type "2" result arrives. Without
			// this tag check, each recommended result would reprocess old history and request type
			// "2" again, repeating without end.
			if (model.tag.equals("getMyDrivers1")) {
				if (historyDriversResponeModel.code.equals("0000")) {
					mHisDriversList.clear();
					for (int i = 0; i < historyDriversResponeModel.retData.getDrivers().size(); i++) {
						mHisDriversList.clear();
						mHisDriversList.addAll(historyDriversResponeModel.retData.getDrivers());
					}
					mHisAdapter.notifyDataSetChanged();
					if (mHisDriversList.size() > 0) {
						mHisRelativeLayout.setVisibility(View.VISIBLE);
					}
				} else {
					showToast("获得历史司机信息失败，请重试");
					showToast(historyDriversResponeModel.desc);
				}
				// Runs after history success and failure alike, so recommended drivers always load
				// second.
				mCallCarDto.getMyDrivers("2");
			}
		}
	}

	@Override
	public void modelDidFailLoadWithError(CallCarDto model, Throwable error) {
		super.modelDidFailLoadWithError(model, error);
	}

	@Override
	public void modelDidCancelLoad(CallCarDto model) {

	}
}
