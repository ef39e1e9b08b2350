/*
 * List adapter for salary records with a normal mode and a delete mode, switched by isDelete. In
 * normal mode, a tap marks the record read, saves that through updateWithWhere keyed on its time,
 * and then opens one of two screens. CheckCodeActivity opens when the user has no level-2
 * password; otherwise SalaryWebDetailsActivity opens. In delete mode, taps toggle the record in
 * mChooseSalaryList. handleItemLongClick enters delete mode, cancelDelete leaves it, and
 * selectOrNotAll selects or clears all records. Callers read the selection through
 * getChooseSalaryList.
 */
package com.zennomex.alt399.userinfo.view;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zennomex.alt399.AltUserCache;
import com.zennomex.alt399.R;
import com.zennomex.alt399.login.activity.CheckCodeActivity;
import com.zennomex.alt399.userinfo.activity.SalaryWebDetailsActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class SalaryAdapter extends BaseAdapter {

    private Context mContext;
    private List<Salary> mData;
    /**
     * Records selected in delete mode. contains and remove depend on Salary.equals, and the list
     * is cleared on entering or leaving the mode.
     */
    private List<Salary> mChooseSalaryList;
    private SimpleDateFormat mStoredFormat;
    private SimpleDateFormat mShownFormat;
    private boolean isDelete;//是否编辑状态

    public SalaryAdapter(Context context, List<Salary> data) {
        this.mContext = context;
        this.mData = data;
        mChooseSalaryList = new ArrayList<>();
        // Stored times are 14-digit yyyyMMddHHmmss strings; the shown format adds separators and
        // drops the seconds.
        mStoredFormat = new SimpleDateFormat("yyyyMMddHHmmss");
        mShownFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        isDelete = false;
    }

    @Override
    public int getCount() {
        // A null or empty list yields zero rows.
        return mData != null && mData.size() > 0 ? mData.size() : 0;
    }

    @Override
    public Object getItem(int i) {
        return mData.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        // Rows are recycled: a row is inflated only when none is passed in, and its child views
        // are cached in a ViewHolder tag.
        if (view == null) {
            view = LayoutInflater.from(mContext).inflate(R.layout.view_salary_item, null);
            holder = new ViewHolder();
            holder.tvTime = (TextView) view.findViewById(R.id.tv_time);
            holder.ivNotRead = (ImageView) view.findViewById(R.id.iv_not_read);
            holder.ivChoose = (ImageView) view.findViewById(R.id.iv_choose);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        // Each branch sets visibility and background explicitly, because a recycled row may still
        // show another record's state.
        if (isDelete) {
            holder.ivChoose.setVisibility(View.VISIBLE);
            if (mChooseSalaryList.contains(mData.get(i))) {
                holder.ivChoose.setBackgroundResource(R.drawable.check_yes);
            } else {
                holder.ivChoose.setBackgroundResource(R.drawable.check_no);
            }
        } else {
            holder.ivChoose.setVisibility(View.GONE);
        }

        try {
            // If the time does not match the stored pattern, parse throws and the catch shows the
            // raw string instead.
            Date time = mStoredFormat.parse(mData.get(i).getTime());
            Log.e("399",time.toString());
            holder.tvTime.setText(mShownFormat.format(time));
        } catch (Exception e) {
            e.printStackTrace();
            holder.tvTime.setText(mData.get(i).getTime());
        }

        // INVISIBLE keeps the unread marker's space in the layout even when it is hidden.
        if (mData.get(i).isRead()) {
            holder.ivNotRead.setVisibility(View.INVISIBLE);
        } else {
            holder.ivNotRead.setVisibility(View.VISIBLE);
        }
        return view;
    }

    /**
     * 点击事件
     */
    public void handleItemClick(int position) {
        // In delete mode a tap only toggles selection; notifyDataSetChanged redraws the check
        // boxes.
        if (isDelete()) {
            if (mChooseSalaryList.contains(mData.get(position))) {
                mChooseSalaryList.remove(mData.get(position));
            } else {
                mChooseSalaryList.add(mData.get(position));
            }
            notifyDataSetChanged();
        } else {
            // TextUtils.isEmpty treats both null and "" as having no level-2 password, which sends
            // the user to the verification-code screen.
            if (TextUtils.isEmpty(AltUserCache.shareInstance().getUserModel().getLv2pwd())) {
                Salary salary = mData.get(position);
                salary.setRead("1");
                // escape quotes so the time value cannot break out of the SQL literal
                salary.updateWithWhere("time = '" + String.valueOf(salary.getTime()).replace("'", "''") + "'");

                Intent intent = new Intent(mContext, CheckCodeActivity.class);
                intent.putExtra("phone", AltUserCache.shareInstance().getUserModel().getMobilePhone());
                intent.putExtra("type", "CC_GETLV2KEY");
                intent.putExtra("salary_data",mData.get(position));
                mContext.startActivity(intent);
                Log.e("399","1");
            } else {
                // Both branches mark the record read and save it before leaving, so the unread
                // marker is gone the next time this row is drawn.
                Salary salary = mData.get(position);
                salary.setRead("1");
                salary.updateWithWhere("time = '" + String.valueOf(salary.getTime()).replace("'", "''") + "'");


                Intent intent = new Intent(mContext, SalaryWebDetailsActivity.class);
                intent.putExtra("salary_data", salary);
                Log.e("399","2");
                mContext.startActivity(intent);
            }
        }
    }

    /**
     * 长按
     */
    public boolean handleItemLongClick() {
        // Returns true when this call switches into delete mode, and false when the adapter was
        // already in it.
        boolean isDo = true;
        if (!isDelete) {
            mChooseSalaryList.clear();
            setDelete(true);
            notifyDataSetChanged();
        } else {
            isDo = false;
        }
        return isDo;
    }

    /**
     * 是全选还是不全选
     */
    public void selectOrNotAll() {
        // Example: with 3 records and 2 chosen, the counts differ, so all 3 become selected; a
        // second call then clears them. With an empty list, the empty selection counts as all and
        // is just cleared.
        if (isSelectAll()) {
            mChooseSalaryList.clear();
            notifyDataSetChanged();
        } else {
            mChooseSalaryList.clear();
            mChooseSalaryList.addAll(mData);
            notifyDataSetChanged();
        }
    }

    /**
     * 取消删除状态
     */
    public void cancelDelete() {
        mChooseSalaryList.clear();
        setDelete(false);
        notifyDataSetChanged();
    }


    /**
     * Caches one row's child views so getView skips repeated findViewById calls.
     */
    static class ViewHolder {
        ImageView ivChoose;
        ImageView ivNotRead;
        TextView tvTime;

    }

    public boolean isDelete() {
        return isDelete;
    }

    public void setDelete(boolean delete) {
        isDelete = delete;
    }

    /**
     * 判断是否全选
     */
    public boolean isSelectAll() {
        // Compares counts only; for example, 3 chosen out of 3 records is true.
        return mChooseSalaryList.size() == mData.size();
    }

    /**
     * Returns the adapter's own list rather than a copy, so later toggles show up in what callers
     * hold.
     */
    public List<Salary> getChooseSalaryList() {
        return mChooseSalaryList;
    }
}
