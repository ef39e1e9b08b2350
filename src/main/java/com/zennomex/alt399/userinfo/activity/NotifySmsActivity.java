/*
 * Shows the signed-in user's notification messages in a pull-to-refresh list, paging them from the
 * server through a NotifySmsDto-style delegate: NotifyMsmDto callbacks map each response item to
 * an AnnouncementModel and append it to a list shared with RefreshNotifyAdapter. init() resets the
 * screen and triggers a load. The load offset is the current list size, so clearing the list
 * restarts from the top. A select mode, shown by the button bar, blocks refresh and paging and
 * lets the user delete selected messages or mark them read. Each of those posts the selected ids
 * to the server and, on success, reinitialises the screen. Load callbacks set isFirstLoaded, which
 * gates refreshing and reloading on resume.
 */
package com.zennomex.alt399.userinfo.activity;

import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zennomex.alt399.AltUserCache;
import com.zennomex.alt399.R;
import com.zennomex.alt399.common.activity.CommonActivity;
import com.zennomex.alt399.common.widget.CustomRefreshListView;
import com.zennomex.alt399.common.widget.LoadingDialog;
import com.zennomex.alt399.jpush.model.AnnouncementModel;
import com.zennomex.alt399.userinfo.adapter.RefreshNotifyAdapter;
import com.zennomex.alt399.userinfo.adapter.RefreshNotifyAdapter.OnItemClickHandler;
import com.zennomex.alt399.userinfo.model.NotifyMsmDto;
import com.zennomex.alt399.userinfo.model.NotifyResponseModel.NotifyResponseDataModel;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.melmerel.ttframework.TTModelDelegate;

public class NotifySmsActivity extends CommonActivity implements
		TTModelDelegate<NotifyMsmDto>, View.OnClickListener,
		AdapterView.OnItemClickListener,
		CustomRefreshListView.RefreshListViewListener {
	private TextView mTextViewEdit;// 编辑
	private TextView mSelectAllTextView;
	private Button mCancelButton, mDeleteButton, mSetAllReadButton;
	/**
	 * Handed to the adapter in init(); its size is the offset loadMoreFromServerData() sends, and
	 * init() and onRefresh() clear it in place.
	 */
	private List<AnnouncementModel> mAnnouncementList;
	private List<AnnouncementModel> mSelectedAnnouncementList;// 选中了的
	private NotifyMsmDto mNotifyMsmDto;
	private RefreshNotifyAdapter mRefreshNotifyAdapter;
	/**
	 * Its visibility doubles as the select-mode flag: onRefresh and onFootRefresh only load while
	 * it is GONE.
	 */
	private LinearLayout mButtonContainLinearLayout;
	private CustomRefreshListView mCustomRefreshListView;
	private String lastedCreateTime;
	/**
	 * Becomes true after the first load finishes or fails; until then pull-down, footer loading
	 * and onResume reloads do nothing.
	 */
	private boolean isFirstLoaded = false;
	private LoadingDialog loadingDialog;
	private LinearLayout mBack;

	@Override
	protected void initView() {
		setContentView(R.layout.fragment_notify_sms);
		mSelectAllTextView = (TextView) findViewById(R.id.tv_select_all);
		mBack = (LinearLayout) findViewById(R.id.ll_back);
		mBack.setOnClickListener(this);
		mCustomRefreshListView = (CustomRefreshListView) findViewById(R.id.notify_sms_customrefresh_listview);
		mCustomRefreshListView.setDefaultEmptyView();
		mCustomRefreshListView.setRefreshListViewListener(this);
		mButtonContainLinearLayout = (LinearLayout) findViewById(R.id.ll_button_contain);
		mCancelButton = (Button) findViewById(R.id.bt_cancel);
		mDeleteButton = (Button) findViewById(R.id.bt_delete);
		mSetAllReadButton = (Button) findViewById(R.id.btn_setAllRead);
		mAnnouncementList = new ArrayList<AnnouncementModel>();
		mSelectAllTextView.setOnClickListener(this);
		mCancelButton.setOnClickListener(this);
		mDeleteButton.setOnClickListener(this);
		mSetAllReadButton.setOnClickListener(this);
		loadingDialog = new LoadingDialog(this);
		mCustomRefreshListView.setClickable(false);
		mCustomRefreshListView.setLongClickable(false);
		// init() posts the first load 200 ms later on this thread, so mNotifyMsmDto, created just
		// below, already exists when loadMoreFromServerData() uses it.
		init();

		if (mNotifyMsmDto == null) {
			mNotifyMsmDto = new NotifyMsmDto();
		}
		mNotifyMsmDto.addDelegate(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Skips the resume that directly follows initView, which has already started a load; later
		// resumes clear the list and reload from offset 0.
		if (isFirstLoaded) {
			init();
		}
	}

	/**
	 * Resets to browse mode: edit button shown, select-all label and button bar hidden, list
	 * emptied, and a fresh adapter bound over the emptied list. After 200 ms it requests the first
	 * page and shows the refresh header, which the load delegate callbacks close.
	 */
	private void init() {
		mTextViewEdit = (TextView) findViewById(R.id.tv_enter_edit);
		mTextViewEdit.setClickable(true);
		mTextViewEdit.setOnClickListener(this);
		mTextViewEdit.setVisibility(View.VISIBLE);
		Log.i("399-xbr", "loadFromServerData--- init");
		mButtonContainLinearLayout.setVisibility(View.GONE);
		mSelectAllTextView.setVisibility(View.GONE);
		mSelectAllTextView.setText("全选");
		mAnnouncementList.clear();
		Log.e("399", mAnnouncementList.toString());
		mRefreshNotifyAdapter = new RefreshNotifyAdapter(this,
				mAnnouncementList, mCustomRefreshListView);
		mRefreshNotifyAdapter
				.setOnItemClickHandler(new OnItemClickHandler() {

					@Override
					public void handleItemSingleClick() {
					}

					// A long press enters select mode on screen by hiding the edit button and
					// showing the select-all label and button bar.
					@Override
					public void handleItemLongClick() {
						mTextViewEdit.setVisibility(View.GONE);
						mSelectAllTextView.setText("全选");
						mSelectAllTextView.setVisibility(View.VISIBLE);
						mCustomRefreshListView.scrollTo(0, 0);
						mButtonContainLinearLayout.setVisibility(View.VISIBLE);
						mCustomRefreshListView.scrollTo(0, 0);
					}
				});

		mCustomRefreshListView.setAdapter(mRefreshNotifyAdapter);
		mCustomRefreshListView.setCanLoadMore(true);
		// The list was just cleared, so this request uses offset 0.
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				loadMoreFromServerData();
				mCustomRefreshListView.setRefreshing();

			}
		}, 200);
	}

	/**
	 * Reloads from the local store instead of the server: rows with isPush '0', isDeleted '0' and
	 * the current user id, newest createTime first. With isFirst it binds a new adapter, otherwise
	 * it notifies the existing one; one second later it closes the refresh header.
	 */
	private void reloadDataOld(boolean isFirst) {
		Log.i("399-xbr", "重新加载消息数据: " + isFirst);
		AnnouncementModel mAnnouncementModel = new AnnouncementModel();
		String isPush = "0";
		String isDeleted = "0";
		String userId = AltUserCache.shareInstance().getUserModel().getUserId();
		String whereStr = " isPush = '" + isPush + "' and isDeleted = '"
				+ isDeleted + "' and userId = '" + userId + "'";
		mAnnouncementModel.queryWithWhere( whereStr, "createTime desc");
		mAnnouncementList = mAnnouncementModel.lastQueryResult;
		if (isFirst) {
			mRefreshNotifyAdapter = new RefreshNotifyAdapter(this,
					mAnnouncementList, mCustomRefreshListView);
			mRefreshNotifyAdapter
					.setOnItemClickHandler(new OnItemClickHandler() {

						@Override
						public void handleItemSingleClick() {
						}

						@Override
						public void handleItemLongClick() {
							mSelectAllTextView.setText("全选");
							mSelectAllTextView.setVisibility(View.VISIBLE);
							mCustomRefreshListView.scrollTo(0, 0);
							mButtonContainLinearLayout
									.setVisibility(View.VISIBLE);
							mCustomRefreshListView.scrollTo(0, 0);
						}
					});

			mCustomRefreshListView.setAdapter(mRefreshNotifyAdapter);
		} else {
			mRefreshNotifyAdapter.notifyDataSetChanged();
		}
		Timer mTimer = new Timer();
		// TimerTask runs on the Timer's background thread, so closing the header goes through
		// runOnUiThread.
		mTimer.schedule(new TimerTask() {

			@Override
			public void run() {
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						mCustomRefreshListView.onRefreshComplete();
					}
				});

			}
		}, 1 * 1000);
	}

	@Override
	public void onRefresh() {
		// In select mode the pull is refused and the header closed at once; before the first
		// response this branch loads nothing.
		if (mButtonContainLinearLayout.getVisibility() == View.GONE) {
			if (isFirstLoaded) {
				// A pull-down empties the list, so the same call as paging reloads from the top.
				mAnnouncementList.clear();
				mRefreshNotifyAdapter.notifyDataSetChanged();
				loadMoreFromServerData();
			}
		} else {
			Toast.makeText(this, "选择模式无法刷新!", Toast.LENGTH_SHORT).show();
			mCustomRefreshListView.onRefreshComplete();
		}

	}

	@Override
	public void onFootRefresh() {
		// Same gating as onRefresh, but the list is kept, so the next page starts at its current
		// size.
		if (mButtonContainLinearLayout.getVisibility() == View.GONE) {
			if (isFirstLoaded) {
				loadMoreFromServerData();
			}
		} else {
			Toast.makeText(this, "选择模式无法加载更多!", Toast.LENGTH_SHORT).show();
			mCustomRefreshListView.onFootRefreshComplete();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_back:
			finish();
			break;
		case R.id.tv_select_all:
			// Toggles selection in the adapter, then sets the label from the adapter's resulting
			// state.
			mRefreshNotifyAdapter.selectOrNotAll();
			if (mRefreshNotifyAdapter.isSelectAll()) {
				mSelectAllTextView.setText("全不选");
			} else {
				mSelectAllTextView.setText("全选");
			}
			break;
		case R.id.bt_cancel:
			// Leaves select mode and restores the browse-mode controls; list content is unchanged.
			mRefreshNotifyAdapter.leaveSelectMode();
			mButtonContainLinearLayout.setVisibility(View.GONE);
			mSelectAllTextView.setVisibility(View.GONE);
			mSelectAllTextView.setText("全选");
			mTextViewEdit.setVisibility(View.VISIBLE);
			break;
		case R.id.bt_delete:
			List<AnnouncementModel> tempSelectedDelete = null;
			tempSelectedDelete = mRefreshNotifyAdapter
					.getmSelectedAnnouncementList();
			// With nothing selected only a toast is shown and no request is sent.
			if (tempSelectedDelete == null || tempSelectedDelete.size() == 0) {
				Toast.makeText(this, "请先选择要删除的消息!", Toast.LENGTH_SHORT).show();
			} else {
				// build a JSON array of the selected message ids
				String idStr = "[";
				// idFirst puts commas only between entries, e.g. ids 7 and 9 give ["7","9"].
				boolean idFirst = true;
				for (AnnouncementModel item : tempSelectedDelete) {
					item.getMsgid();
					if (idFirst) {
						idStr += "\"" + item.getMsgid() + "\"";
						idFirst = false;
					} else {
						idStr += ",\"" + item.getMsgid() + "\"";
					}
				}
				idStr += "]";
				Log.i("399-xbr", "btn_delete    idStr:  "
						+ idStr);
				// post msgids to server to delete
				NotifyMsmDto dtoDelete = new NotifyMsmDto();
				// A separate one-off DTO and delegate keep the delete response out of the paging
				// callbacks in modelDidFinishLoad.
				final TTModelDelegate tempDeleteHandle = new TTModelDelegate() {
					@Override
					public void modelDidStartLoad(Object model) {
					}

					@Override
					public void modelDidFinishLoad(Object model) {

						// On success the deleted rows are dropped, select mode ends, and init()
						// reloads from offset 0. On failure or cancel only the dialog closes and
						// the selection stays.
						mRefreshNotifyAdapter.removeSelected();
						mRefreshNotifyAdapter.leaveSelectMode();// 离开编辑模式
						init();
						loadingDialog.hide();
					}

					@Override
					public void modelDidFailLoadWithError(Object model,
							Throwable error) {
						loadingDialog.hide();
					}

					@Override
					public void modelDidCancelLoad(Object model) {
						loadingDialog.hide();
					}
				};
				dtoDelete.addDelegate(tempDeleteHandle);
				loadingDialog.show();
				// Not cancelable, so the dialog stays up until one of the delegate callbacks hides
				// it.
				loadingDialog.setCancelable(false);
				dtoDelete.deleteNotifyMessages(idStr);
			}
			break;
		case R.id.tv_enter_edit:
			// 编辑事件
			mRefreshNotifyAdapter.isSelectMode = true;
			mTextViewEdit.setVisibility(View.GONE);
			mSelectAllTextView.setText("全选");
			mSelectAllTextView.setVisibility(View.VISIBLE);
			mCustomRefreshListView.scrollTo(0, 0);
			mButtonContainLinearLayout.setVisibility(View.VISIBLE);
			mRefreshNotifyAdapter.notifyDataSetChanged();
			mCustomRefreshListView.scrollTo(0, 0);
			// 处理编辑事件 结束
			break;
		case R.id.btn_setAllRead:
			// 全部设为已读
			List<AnnouncementModel> tempSelected = mRefreshNotifyAdapter
					.getmSelectedAnnouncementList();
			// With nothing selected this button does nothing, not even a toast.
			if (tempSelected == null || tempSelected.size() == 0) {

			} else {
				// build a JSON array of the selected message ids
				String idStr = "[";
				boolean idFirst = true;
				for (AnnouncementModel item : tempSelected) {
					item.getMsgid();
					if (idFirst) {
						idStr += "\"" + item.getMsgid() + "\"";
						idFirst = false;
					} else {
						idStr += ",\"" + item.getMsgid() + "\"";
					}
				}
				idStr += "]";
				Log.i("399-xbr", "btn_setAllRead    idStr:  " + idStr);
				// post msgids to server to set
				NotifyMsmDto dto = new NotifyMsmDto();
				// Mirrors the delete flow but calls readNotifyMessages. On success the marked rows
				// are removed from the adapter before init() reloads the list from the server.
				final TTModelDelegate tempHandle = new TTModelDelegate() {
					@Override
					public void modelDidStartLoad(Object model) {
					}

					@Override
					public void modelDidFinishLoad(Object model) {
						loadingDialog.hide();
						mRefreshNotifyAdapter.removeSelected();
						mRefreshNotifyAdapter.leaveSelectMode();
						init();
					}

					@Override
					public void modelDidFailLoadWithError(Object model,
							Throwable error) {
						loadingDialog.hide();
					}

					@Override
					public void modelDidCancelLoad(Object model) {
						loadingDialog.hide();
					}
				};
				dto.addDelegate(tempHandle);
				loadingDialog.show();
				loadingDialog.setCancelable(false);
				dto.readNotifyMessages(idStr);
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Passes the raw position to the adapter, which decides what the click does.
		mRefreshNotifyAdapter.handleItemClick(position);
	}

	/**
	 * Returns the createTime of the newest locally stored isPush '0' row for the current user, or
	 * an empty string when the query yields no rows.
	 */
	private String getLastedCreateTime() {
		String createTime = "";
		AnnouncementModel temp = new AnnouncementModel();
		String userId = AltUserCache.shareInstance().getUserModel().getUserId();
		String whereStr = " isPush = '0' and userId = '" + userId + "'";
		temp.queryWithWhere( whereStr, " createTime desc ");
		List<AnnouncementModel> models = temp.lastQueryResult;
		Log.i("399", "getLastedCreateTime : " + models + "  " + models.size());
		if (models == null || models.size() <= 0) {
			return createTime;
		}
		createTime = models.get(0).getCreateTime();
		return createTime;
	}

	private void loadMoreFromServerData() {
		// Offset equals rows already held: with 20 rows the request passes 20, and a null list
		// counts as 0.
		mNotifyMsmDto.queryNotifyMessages(mAnnouncementList == null ? 0 : mAnnouncementList.size());
	}

	@Override
	public void modelDidStartLoad(NotifyMsmDto model) {
	}

	@Override
	public void modelDidFinishLoad(NotifyMsmDto model) {
		// Set on any finished load so that refresh, footer paging and resume reloads become
		// active.
		if (!isFirstLoaded) {
			isFirstLoaded = true;
		}

		Log.i("399", " modelDidFinishLoad : " + model.toTestString());
		List<NotifyResponseDataModel> listData = model.mNotifyResponseModel.retData.getPushMsgList();
		Log.i("399", " modelDidFinishLoad : listData Size: " + (listData == null ? 0 : listData.size()));
		// An empty page only shows a toast; existing rows stay.
		if (listData == null || listData.size() == 0) {
			Toast.makeText(NotifySmsActivity.this, "暂无更多消息!", Toast.LENGTH_LONG).show();
		} else {
			if (mAnnouncementList == null) {
				mAnnouncementList = new ArrayList<AnnouncementModel>();
			}
			for (NotifyResponseDataModel dataItem : listData) {
				AnnouncementModel tempForInsert = new AnnouncementModel();
				tempForInsert.setIsPush("0");
				// Server status 0 maps to read "1", and any other status maps to read "0".
				if(dataItem.getStatus() == 0){
					tempForInsert.setRead("1");
				}else{
					tempForInsert.setRead("0");
				}
				// Time is the local receipt time in epoch milliseconds, not the server's
				// createTime, which is stored separately.
				tempForInsert.setTime(new Date().getTime() + "");
				tempForInsert.setCreateTime(dataItem.getCreateTime());
				tempForInsert.setUserId(AltUserCache.shareInstance().getUserModel().getUserId());
				tempForInsert.setMsg(dataItem.getMsg());
				tempForInsert.setUrl(dataItem.getUrl());
				tempForInsert.setTitle(dataItem.getTitle());
				tempForInsert.setIsDeleted("0");
				tempForInsert.setMsgid(dataItem.getMsgid());
				mAnnouncementList.add(tempForInsert);
			}
			mRefreshNotifyAdapter.notifyDataSetChanged();
		}
		// Both indicators are closed because either a pull-down or a footer load may have started
		// this request.
		mCustomRefreshListView.onRefreshComplete();
		mCustomRefreshListView.onFootRefreshComplete();
	}

	@Override
	public void modelDidFailLoadWithError(NotifyMsmDto model, Throwable error) {
		// A failed first load still unlocks refresh, so the user can retry by pulling.
		if (!isFirstLoaded) {
			isFirstLoaded = true;
		}
		Log.i("399", " modelDidFailLoadWithError : " + model.toTestString());
		super.modelDidFailLoadWithError(model, error);
		Toast.makeText(NotifySmsActivity.this, "加载失败，请重新加载!", Toast.LENGTH_LONG)
				.show();
		mCustomRefreshListView.onRefreshComplete();
		mCustomRefreshListView.onFootRefreshComplete();
	}

	@Override
	public void modelDidCancelLoad(NotifyMsmDto model) {
		// Cancel closes both indicators but leaves isFirstLoaded unchanged.
		mCustomRefreshListView.onRefreshComplete();
		mCustomRefreshListView.onFootRefreshComplete();

	}

}
