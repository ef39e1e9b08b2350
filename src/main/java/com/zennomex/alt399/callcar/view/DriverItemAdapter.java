/*
 * Feeds a driver list with recycled rows. Each row marks the chosen driver, matched by id, and
 * shows the car number, a star rating scaled from the score, the name and the avatar. Avatars load
 * through Universal Image Loader with memory and disk caching, and a default picture is set first.
 */
package com.zennomex.alt399.callcar.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zennomex.alt399.R;
import com.zennomex.alt399.callcar.model.McDriverModel;
import com.zennomex.alt399.common.widget.ColoredRatingBar;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 司机列表项
 */
public class DriverItemAdapter extends BaseAdapter {

    private Context mContext;
    private List<McDriverModel> mData;
    /**
     * Setting this does not redraw the rows; the caller needs notifyDataSetChanged to show the
     * check mark.
     */
    private McDriverModel mChoosedDriver;

    private ImageLoader imageLoader;
    DisplayImageOptions options = new DisplayImageOptions.Builder()
            .cacheInMemory(true)
            .cacheOnDisk(true)
            .build();

    public DriverItemAdapter(Context context, List<McDriverModel> list) {
        this.mData = list;
        this.mContext = context;
    }

    public void setChoosedDriver(McDriverModel driver) {
        this.mChoosedDriver = driver;
    }

    @Override
    public int getCount() {
        // A null or empty list gives zero rows.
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
        Holder holder = null;
        // A new row is inflated only when there is none to reuse. Its child views are looked up
        // once and stored as the tag.
        if(view == null) {
            view = LayoutInflater.from(mContext).inflate(R.layout.item_callcar_driver, null);
            holder = new Holder();
            holder.tvDriverName = (TextView) view.findViewById(R.id.tv_name);
            holder.ivPhoto = (ImageView) view.findViewById(R.id.iv_photo);
            holder.ivCheck = (ImageView) view.findViewById(R.id.iv_choose);
            holder.tvCarNo = (TextView) view.findViewById(R.id.tv_car_no);
            holder.rtbCred = (ColoredRatingBar) view.findViewById(R.id.rtb_credibility);
            view.setTag(holder);
        } else {
            holder = (Holder) view.getTag();
        }
        // The driver is matched by id with equals, so the chosen object need not be the same
        // instance as the row's.
        if (mChoosedDriver != null && mData.get(i).getDriverId().equals(mChoosedDriver.getDriverId())) {
            holder.ivCheck.setVisibility(View.VISIBLE);
        } else {
            holder.ivCheck.setVisibility(View.INVISIBLE);
        }
        holder.tvCarNo.setText(mData.get(i).getCarInfo().getCarNo());
        // The score is parsed as an integer and divided by 20. For example, "90" gives 4.5 and
        // "100" gives 5.0, while a non-integer score throws NumberFormatException.
        holder.rtbCred.setRating(Integer.parseInt(mData.get(i).getScore()) / 20.0f);
        holder.tvDriverName.setText(mData.get(i).getName());
        // The default avatar is set first, so a reused row never keeps the last driver's photo
        // while loading or when there is no URL.
        holder.ivPhoto.setImageResource(R.drawable.user_avatar_default);
        imageLoader = ImageLoader.getInstance();
        if (!TextUtils.isEmpty(mData.get(i).getHeadPic())) {
            imageLoader.displayImage(mData.get(i).getHeadPic(),
                    holder.ivPhoto, options);
        }
        return view;
    }

    private class Holder {
        TextView tvDriverName;
        ImageView ivPhoto;
        ImageView ivCheck;
        TextView tvCarNo;
        ColoredRatingBar rtbCred;
    }
}
