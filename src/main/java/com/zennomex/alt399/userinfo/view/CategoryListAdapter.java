/*
 * Fills a list of feedback categories, one row per entry, showing each category's mkey as its
 * name. A check mark appears only on the row whose mvalue equals the current category's. The data
 * list and the current category are fixed when the adapter is built, so changing the selection
 * needs a new adapter.
 */
package com.zennomex.alt399.userinfo.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zennomex.alt399.R;

import java.util.List;

/**
 * 反馈类型列表项：类型名称，当前类型打勾。
 */
public class CategoryListAdapter extends BaseAdapter {

    private Context mContext;
    private List<SuggestionCategory> mData;
    private SuggestionCategory mCurrentCat;

    public CategoryListAdapter(Context context, List<SuggestionCategory> data, SuggestionCategory current) {
        this.mContext = context;
        this.mData = data;
        this.mCurrentCat = current;
    }

    @Override
    public int getCount() {
        // A null list shows an empty list instead of throwing.
        return mData != null ? mData.size() : 0;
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
        // Rows are recycled: a new row is inflated only when there is none to reuse, and its
        // TextViews are looked up once and kept in the tag.
        if (view == null) {
            view = LayoutInflater.from(mContext).inflate(R.layout.item_category, viewGroup, false);
            holder = new ViewHolder();
            holder.tvName = (TextView) view.findViewById(R.id.tv_name);
            holder.tvCheck = (TextView) view.findViewById(R.id.tv_check);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        SuggestionCategory cat = mData.get(i);
        holder.tvName.setText(cat.mkey);
        // Categories are matched by value, so a copy of the current one is still marked.
        boolean current = mCurrentCat != null && mCurrentCat.mvalue != null && mCurrentCat.mvalue.equals(cat.mvalue);
        // INVISIBLE rather than GONE keeps the mark's space, so names line up whether or not a row
        // is checked.
        holder.tvCheck.setVisibility(current ? View.VISIBLE : View.INVISIBLE);
        return view;
    }

    private class ViewHolder {
        TextView tvName;
        TextView tvCheck;
    }
}
