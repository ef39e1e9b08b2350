/*
 * Lists salary messages kept in local storage and fetches the staff member's latest salary from
 * the server. init reads every stored Salary row into mSalaryList and binds a fresh SalaryAdapter;
 * it runs from initView, on every onResume and after deletions. A long click the adapter accepts
 * shows the select-all text and the cancel and delete buttons, and item clicks keep the select-all
 * label in step with the adapter. The getSalary request from initView answers through
 * modelDidFinishLoad, which adds the salary unless its id is already listed.
 */
package com.zennomex.alt399.userinfo.activity;

import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zennomex.alt399.AltUserCache;
import com.zennomex.alt399.R;
import com.zennomex.alt399.common.activity.CommonActivity;
import com.zennomex.alt399.userinfo.model.GetSalaryUserInfoResponeModel;
import com.zennomex.alt399.userinfo.model.UserInfoDto;
import com.zennomex.alt399.userinfo.view.Salary;
import com.zennomex.alt399.userinfo.view.SalaryAdapter;

import java.util.ArrayList;
import java.util.List;

import org.melmerel.ttframework.TTModelDelegate;

public class GetSalaryActivity extends CommonActivity implements
        View.OnClickListener, TTModelDelegate<UserInfoDto>,
        AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {

    private LinearLayout mBackLinearLayout;
    private LinearLayout mButtonContainLinearLayout;
    private Button mCancelButton;
    private Button mDeleteButton;
    private TextView mSelectAllTextView;
    private ListView mListView;
    private UserInfoDto mUserInfoDto;
    private SalaryAdapter mAdapter;
    private List<Salary> mSalaryList;

    @Override
    protected void initView() {
        setContentView(R.layout.activity_getsalary);
        mListView = (ListView) findViewById(R.id.lv_content);
        mBackLinearLayout = (LinearLayout) findViewById(R.id.ll_back);
        mSelectAllTextView = (TextView) findViewById(R.id.tv_select_all);
        mButtonContainLinearLayout = (LinearLayout) findViewById(R.id.ll_button_contain);
        mCancelButton = (Button) findViewById(R.id.bt_cancel);
        mDeleteButton = (Button) findViewById(R.id.bt_delete);
        mBackLinearLayout.setOnClickListener(this);
        mSelectAllTextView.setOnClickListener(this);
        mCancelButton.setOnClickListener(this);
        mDeleteButton.setOnClickListener(this);
        mListView.setOnItemClickListener(this);
        mListView.setOnItemLongClickListener(this);
        init();

        // Requested once per creation with the cached staff number; onResume reloads only local
        // rows and does not repeat this request.
        mUserInfoDto.getSalary(AltUserCache.shareInstance()
                .getUserModel().getStaffNo());
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads the list from storage each time the screen resumes; this also replaces
        // mUserInfoDto and the adapter.
        init();
    }

    private void init() {
        mUserInfoDto = new UserInfoDto();
        mUserInfoDto.addDelegate(this);
        Salary salary = new Salary();
        // An empty where clause queries every stored Salary, and the rows are then taken from
        // lastQueryResult.
        salary.queryWithWhere("");
        mSalaryList = new ArrayList<Salary>();
        mSalaryList = salary.lastQueryResult;
        Log.e("399", mSalaryList.toString());
        // A new adapter is bound on every init, so any earlier selection state is dropped.
        mAdapter = new SalaryAdapter(this, mSalaryList);
        mListView.setAdapter(mAdapter);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_back:
                finish();
                break;
            case R.id.tv_select_all:
                // The label names the next action: "全不选" (select none) when everything is
                // selected, otherwise "全选" (select all).
                mAdapter.selectOrNotAll();
                if (mAdapter.isSelectAll()) {
                    mSelectAllTextView.setText("全不选");
                } else {
                    mSelectAllTextView.setText("全选");
                }
                break;
            case R.id.bt_cancel:
                mAdapter.cancelDelete();
                mButtonContainLinearLayout.setVisibility(View.GONE);
                mSelectAllTextView.setVisibility(View.GONE);
                mSelectAllTextView.setText("全选");
                break;
            case R.id.bt_delete:
                mDeleteButton.setEnabled(false);
                mDeleteButton.setEnabled(true);
                // Each chosen row is deleted by matching its time column, so stored rows sharing
                // that time are removed together.
                List<Salary> chooseSalaryList = mAdapter.getChooseSalaryList();
                for (Salary salary : chooseSalaryList) {
                    // quotes in the value are doubled so they stay inside the SQL literal
                    salary.deleteWithWhere("time='" + String.valueOf(salary.getTime()).replace("'", "''") + "'");
                }
                mButtonContainLinearLayout.setVisibility(View.GONE);
                mSelectAllTextView.setVisibility(View.GONE);
                mSelectAllTextView.setText("全选");
                mAdapter.cancelDelete();
                // Rebuilds the list and adapter from storage so the deleted rows disappear from
                // view.
                init();
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // The adapter toggles the tapped item, and the label then follows its select-all state.
        mAdapter.handleItemClick(position);

        if (mAdapter.isSelectAll()) {
            mSelectAllTextView.setText("全不选");
        } else {
            mSelectAllTextView.setText("全选");
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view,
                                   int position, long id) {
        // When the adapter accepts the long click, the selection controls appear with the label
        // reset to select all; returning the result tells the list whether the click was consumed.
        boolean result = mAdapter.handleItemLongClick();
        if (result) {
            mSelectAllTextView.setText("全选");
            mSelectAllTextView.setVisibility(View.VISIBLE);
            mButtonContainLinearLayout.setVisibility(View.VISIBLE);
        }
        return result;
    }

    @Override
    public void modelDidStartLoad(UserInfoDto model) {

    }

    @Override
    public void modelDidFinishLoad(UserInfoDto model) {

        GetSalaryUserInfoResponeModel mGetSalaryUserInfoResponeModel = model.mGetSalaryUserInfoResponeModel;
        Log.i("399", "GetSalaryActivity modelDidFinishLoad  :"
                + mGetSalaryUserInfoResponeModel.toString());
        // On success, the salary is stored locally marked "0" unread and appended to the in-memory
        // list, unless the list already holds a salary with its id.
        if (mGetSalaryUserInfoResponeModel.code.equals("0000")) {
            Salary salary = new Salary();
            salary.setRead("0");
            salary.setStaffNo(mGetSalaryUserInfoResponeModel.retData.getStaffNo());
            salary.setSalaryId(mGetSalaryUserInfoResponeModel.retData.getSalaryId());
            salary.setTime(mGetSalaryUserInfoResponeModel.retData
                    .getPushTime());
            salary.setContent(mGetSalaryUserInfoResponeModel.retData
                    .getContent());
            Log.e("399", salary.toString());
            boolean stored = false;
            // The whole list is scanned by salary id with TextUtils.equals, which also treats two
            // null ids as equal.
            for (Salary item : mSalaryList) {
                stored |= TextUtils.equals(item.getSalaryId(), salary.getSalaryId());
            }
            if (!stored) {
                salary.insert();
                mSalaryList.add(salary);
            }
            // Refreshes the list whether or not a new row was added.
            mAdapter.notifyDataSetChanged();


            showToast(mGetSalaryUserInfoResponeModel.desc);
        } else {
            showToast(mGetSalaryUserInfoResponeModel.desc);
        }
    }

    @Override
    public void modelDidFailLoadWithError(UserInfoDto model, Throwable error) {
        super.modelDidFailLoadWithError(model, error);
    }

    @Override
    public void modelDidCancelLoad(UserInfoDto model) {

    }
}
