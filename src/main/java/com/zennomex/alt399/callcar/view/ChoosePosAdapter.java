/*
 * List adapter showing one row per MapPosition, name over address, reusing row views through a
 * holder kept in each view's tag.
 */
package com.zennomex.alt399.callcar.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zennomex.alt399.R;
import com.zennomex.alt399.callcar.model.MapPosition;

import java.util.List;

/**
 * 位置列表项：每个地点的名称，下面是它的地址。
 */
public class ChoosePosAdapter extends BaseAdapter {

    private Context mContext;
    private List<MapPosition> mData;

    public ChoosePosAdapter(Context context, List<MapPosition> list) {
        this.mContext = context;
        this.mData = list;
    }

    @Override
    public int getCount() {
        // A null list yields zero rows; getItem and getView then get no positions to read.
        return mData != null ? mData.size() : 0;
    }

    @Override
    public Object getItem(int i) {
        return mData.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position doubles as the id, so ids shift when the list changes.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        Holder holder;
        if (view == null) {
            // Inflating with the parent but attachToRoot false keeps the layout parameters and
            // leaves adding the row to the list.
            view = LayoutInflater.from(mContext).inflate(R.layout.item_choose_pos, viewGroup, false);
            holder = new Holder();
            holder.tvName = (TextView) view.findViewById(R.id.tv_name);
            holder.tvAddress = (TextView) view.findViewById(R.id.tv_address);
            view.setTag(holder);
        } else {
            holder = (Holder) view.getTag();
        }
        MapPosition position = mData.get(i);
        holder.tvName.setText(position.getName());
        holder.tvAddress.setText(position.getAddress());
        // The address line is hidden for places with no address.
        holder.tvAddress.setVisibility(TextUtils.isEmpty(position.getAddress()) ? View.GONE : View.VISIBLE);
        return view;
    }

    private class Holder {
        TextView tvName;
        TextView tvAddress;
    }
}
