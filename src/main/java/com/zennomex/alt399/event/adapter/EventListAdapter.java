/*
 * Supplies one row per EventModel, each showing only the activity's picture, loaded from adPicUrl
 * through the shared ImageLoader. Row views are recycled with a Holder kept in the view's tag. The
 * public list is read on every call, so replacing it and calling notifyDataSetChanged is how new
 * data reaches the rows.
 */
package com.zennomex.alt399.event.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.zennomex.alt399.R;
import com.zennomex.alt399.event.model.EventModel;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.List;

public class EventListAdapter extends BaseAdapter {

	private LayoutInflater mLayoutInflater;
	private ImageLoader imageLoader = ImageLoader.getInstance();

	public List<EventModel> mEventModelList;

	public EventListAdapter(Context context, List<EventModel> mEventModelList) {
		this.mLayoutInflater = LayoutInflater.from(context);
		this.mEventModelList = mEventModelList;
		// Configures the ImageLoader singleton with default settings built from this context.
		imageLoader.init(ImageLoaderConfiguration.createDefault(context));
	}

	@Override
	public int getCount() {
		return mEventModelList.size();
	}

	@Override
	public Object getItem(int position) {
		return mEventModelList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are just positions, so an id follows the row's place, not the activity.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder = null;
		if (convertView == null) {
			// A Holder is built only for a new view; a recycled view gives its Holder back through
			// the tag, skipping another findViewById.
			convertView = mLayoutInflater.inflate(R.layout.cell_event_list, null);
			holder = new Holder();
			holder.imgView = (ImageView) convertView.findViewById(R.id.iv_pic);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}

		// Called for every bind, fresh or recycled, so a reused row gets this position's image
		// rather than the last one shown.
		imageLoader.displayImage(mEventModelList.get(position).adPicUrl, holder.imgView);

		return convertView;
	}

	class Holder {
		ImageView imgView;
	}

}
