/*
 * Shows a pull-to-refresh list of activities fetched through EventDto, and opens a tapped
 * activity's link in CommonWebActivity. init registers the fragment as delegate of a new EventDto
 * and, after a short delay, starts the first load and shows the refresh indicator; a pull repeats
 * the load. When a load finishes with code "0000", each link gets the cached user's staffNo, the
 * adapter's list is replaced by the response's list, and load-more is set by page size.
 */
package com.zennomex.alt399.event.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.zennomex.alt399.AltUserCache;
import com.zennomex.alt399.R;
import com.zennomex.alt399.common.activity.CommonFragment;
import com.zennomex.alt399.common.activity.CommonWebActivity;
import com.zennomex.alt399.common.widget.CustomRefreshListView;
import com.zennomex.alt399.event.adapter.EventListAdapter;
import com.zennomex.alt399.event.model.EventDto;
import com.zennomex.alt399.event.model.EventListResponseModel;
import com.zennomex.alt399.event.model.EventModel;

import java.util.ArrayList;
import java.util.List;

import org.melmerel.ttframework.TTModelDelegate;

public class EventListFragment extends CommonFragment implements TTModelDelegate<EventDto>, CustomRefreshListView.RefreshListViewListener {

	/**
	 * Created in init; every load goes through it, and its results come back through the delegate
	 * methods below.
	 */
	private EventDto mEventDto;
	public CustomRefreshListView mPullToRefreshListView;
	public LayoutInflater mInflater;

	private EventListAdapter mEventListAdapter;

	/**
	 * Empty list handed to the adapter at creation; after a successful load the adapter holds the
	 * response's list instead, and this field is not updated.
	 */
	private List<EventModel> mEventModelList = new ArrayList<EventModel>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// Inflated without a parent, so the layout's root is not attached here and
		// parent-dependent layout attributes on it are not applied.
		return inflater.inflate(R.layout.fragment_event_list, null);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		init();

	}

	@Override
	protected void initView() {
		setMenuIconHandler();
		mPullToRefreshListView = (CustomRefreshListView) getView().findViewById(R.id.list_view);
		mPullToRefreshListView.setDefaultEmptyView();
		mPullToRefreshListView.setRefreshListViewListener(this);

		mEventListAdapter = new EventListAdapter(getActivity(), mEventModelList);
		mPullToRefreshListView.setAdapter(mEventListAdapter);

		mPullToRefreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
				// The click position is shifted down by one before indexing the adapter, so a
				// click at position 1 opens item 0.
				EventModel eventModel = (EventModel) mEventListAdapter.getItem(pos - 1);
				// Passes the title, the link (already carrying staffNo after a successful load)
				// and the fixed type "activity" as extras.
				Intent intent = new Intent(getActivity(), CommonWebActivity.class);
				intent.putExtra("mTitle", eventModel.title);
				Log.e("399", eventModel.linkUrl);
				intent.putExtra("mURL", eventModel.linkUrl);
				intent.putExtra("mType", "activity");
				startActivity(intent);
			}
		});
	}

	private void init() {
		mEventDto = new EventDto();
		mEventDto.addDelegate(this);
		// The Handler binds to the thread running onActivityCreated, so the load and the refresh
		// indicator start there about 500 ms later.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				mEventDto.loadEventList();
				mPullToRefreshListView.setRefreshing();
			}
		}, 500);
	}

	@Override
	public void modelDidStartLoad(EventDto model) {
	}

	@Override
	public void modelDidFinishLoad(EventDto model) {
		// The indicator stops before the code check, so it also stops when the code is not "0000",
		// and then the list is left unchanged.
		mPullToRefreshListView.onRefreshComplete();
		EventListResponseModel eventListResponseModel = model.eventListResponseModel;
		if (eventListResponseModel.code.equalsIgnoreCase("0000")) {
			List<EventModel> activityList = eventListResponseModel.retData.activityList;

			for (EventModel activity : activityList) {
				// Links are rewritten on each EventModel itself, so the adapter and the click
				// handler both see the URL with staffNo.
				String linkUrl = activity.getLinkUrl();
				// Adds staffNo only when the link lacks it as a parameter, joined with "&" after a
				// query string and with "?" otherwise, e.g. "/a" becomes "/a?staffNo=123".
				if (!linkUrl.contains("?staffNo=") && !linkUrl.contains("&staffNo=")) {
					linkUrl = linkUrl + (linkUrl.contains("?") ? "&" : "?") + "staffNo=" + AltUserCache.shareInstance().getUserModel().getStaffNo();
					activity.setLinkUrl(linkUrl);
				}
				Log.i("399", activity.getLinkUrl());
			}
			// The adapter's list is swapped, not merged, so each load replaces every shown item.
			mEventListAdapter.mEventModelList = activityList;
			// Load-more turns on only when a full page came back, and off otherwise.
			if (mEventListAdapter.mEventModelList.size() >= mPullToRefreshListView.defaultPageSize) {
				mPullToRefreshListView.setCanLoadMore(true);
			} else {
				mPullToRefreshListView.setCanLoadMore(false);
			}
			// Needed because the adapter's list reference changed; without it the ListView keeps
			// drawing the old rows.
			mEventListAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void modelDidFailLoadWithError(EventDto model, Throwable error) {
		showToast("加载活动失败");
		// Stops the indicator on failure too, so a failed pull does not leave it spinning.
		mPullToRefreshListView.onRefreshComplete();
	}

	@Override
	public void modelDidCancelLoad(EventDto model) {
	}

	@Override
	public void onRefresh() {
		// Fetches the list again from the start; the result arrives through modelDidFinishLoad or
		// modelDidFailLoadWithError.
		mEventDto.loadEventList();
	}

	@Override
	public void onFootRefresh() {

	}
}
