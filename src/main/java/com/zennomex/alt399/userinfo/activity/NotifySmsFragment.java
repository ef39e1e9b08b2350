/*
 * Shows the user's notification messages in a pull-to-refresh list that is filled page by page
 * from the server, and lets the user select messages to delete them or mark them read. initView
 * wires the views, creates the shared query dto and registers this fragment as its delegate. init
 * resets the list and adapter, then after 200 ms asks the dto for messages starting at the current
 * list size. Answers arrive through the modelDid callbacks, which turn each item into an
 * AnnouncementModel, append it and stop both refresh indicators. Selection mode is marked by the
 * visible button bar; delete and mark-read use their own dto and rebuild everything through init
 * on success.
 */
package com.zennomex.alt399.userinfo.activity;

import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zennomex.alt399.AltUserCache;
import com.zennomex.alt399.R;
import com.zennomex.alt399.common.activity.CommonFragment;
import com.zennomex.alt399.common.widget.CustomRefreshListView;
import com.zennomex.alt399.common.widget.LoadingDialog;
import com.zennomex.alt399.jpush.model.AnnouncementModel;
import com.zennomex.alt399.userinfo.adapter.RefreshNotifyAdapter;
import com.zennomex.alt399.userinfo.model.NotifyMsmDto;
import com.zennomex.alt399.userinfo.model.NotifyResponseModel;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.melmerel.ttframework.TTModelDelegate;

/**
 * Acts as delegate for the paging query, as click listener for the edit, select-all and action
 * buttons, and as listener for pull-down refresh and pull-up load-more.
 */
public class NotifySmsFragment extends CommonFragment implements TTModelDelegate<NotifyMsmDto>, View.OnClickListener,
        android.widget.AdapterView.OnItemClickListener, CustomRefreshListView.RefreshListViewListener {

    /**
     * Set by the first query answer, success or failure; until then onRefresh and onFootRefresh
     * start no request, and onResume does not rerun init.
     */
    private boolean isFirstLoaded = false;

    private LoadingDialog loadingDialog;

    /**
     * Backing list handed to each adapter built in init; init and onRefresh clear it in place, so
     * that adapter keeps the same reference, and its size is the offset sent for the next page.
     */
    private List<AnnouncementModel> mAnnouncementList;
    private List<AnnouncementModel> mSelectedAnnouncementList;
    private RefreshNotifyAdapter mRefreshNotifyAdapter;
    private CustomRefreshListView mCustomRefreshListView;

    private TextView mSelectAllTextView;
    private TextView mTextViewEdit;

    private String lastedCreateTime;
    private LinearLayout mBack;
    private LinearLayout mButtonContainLinearLayout;

    //通知消息的请求dto
    private NotifyMsmDto mNotifyMsmDto;

    private Button mDeleteButton;
    private Button mSetAllReadButton;
    private Button mCancelButton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With a null parent the root view's layout_* attributes are not applied against the
        // container.
        return inflater.inflate(R.layout.fragment_notify_sms, null);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    protected void initView() {
        setMenuIconHandler();
        mSelectAllTextView = (TextView) getView().findViewById(R.id.tv_select_all);
        mCustomRefreshListView = (CustomRefreshListView) getView().findViewById(
                R.id.notify_sms_customrefresh_listview);
        mCustomRefreshListView.setDefaultEmptyView();
        mCustomRefreshListView.setRefreshListViewListener(this);

        mButtonContainLinearLayout = (LinearLayout) getView().findViewById(R.id.ll_button_contain);
        mCancelButton = (Button) getView().findViewById(R.id.bt_cancel);
        mDeleteButton = (Button) getView().findViewById(R.id.bt_delete);
        mSetAllReadButton = (Button) getView().findViewById(R.id.btn_setAllRead);

        // Must exist before init, which clears it and builds the adapter around it.
        mAnnouncementList = new ArrayList<AnnouncementModel>();

        mSelectAllTextView.setOnClickListener(this);
        mCancelButton.setOnClickListener(this);
        mDeleteButton.setOnClickListener(this);
        mSetAllReadButton.setOnClickListener(this);

        loadingDialog = new LoadingDialog(getActivity());
        mCustomRefreshListView.setClickable(false);
        mCustomRefreshListView.setLongClickable(false);
        // init needs the views assigned above; its request runs 200 ms later, by which time the
        // dto below exists and has this fragment as a delegate.
        init();
        // The field outlives the view, so the dto is reused when the view is recreated; the
        // delegate is added here each time and removed in onDestroyView.
        if (mNotifyMsmDto == null) {
            mNotifyMsmDto = new NotifyMsmDto();
        }

        mNotifyMsmDto.addDelegate(this);

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // 页面销毁后不再接收查询结果
        mNotifyMsmDto.removeDelegate(this);
    }

    /**
     * After the first answer, every resume calls init, which reloads from offset 0 and drops the
     * current list and any selection mode.
     */
    public void onResume() {
        if(isFirstLoaded){
            super.onResume();
            init();
            return;
        }
        super.onResume();
    }

    /**
     * Returns the screen to browse mode and starts a fresh load. It shows the edit entry, hides
     * the select-all label and the button bar, empties the list, builds a new adapter and posts a
     * page request. Called from initView, onResume and after a successful delete or mark-read.
     */
    private void init() {
        mTextViewEdit = (TextView) getView().findViewById(R.id.tv_enter_edit);
        mTextViewEdit.setClickable(true);
        mTextViewEdit.setOnClickListener(this);
        mTextViewEdit.setVisibility(View.VISIBLE);
        Log.i("399-xbr", "loadFromServerData--- init");
        mButtonContainLinearLayout.setVisibility(View.GONE);
        mSelectAllTextView.setVisibility(View.GONE);
        mSelectAllTextView.setText("全选");
        mAnnouncementList.clear();
        Log.e("399",mAnnouncementList.toString());
        
        // Replaces the previous adapter, so onClick and the callbacks below work on the adapter
        // built by the latest init.
        mRefreshNotifyAdapter = new RefreshNotifyAdapter(getActivity(), mAnnouncementList, mCustomRefreshListView);
        
        mRefreshNotifyAdapter.setOnItemClickHandler(new RefreshNotifyAdapter.OnItemClickHandler() {
           
            @Override
            public void handleItemSingleClick() {
                
            }
            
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
        // The list was just cleared, so the delayed request asks from offset 0, and setRefreshing
        // shows the header until a delegate callback completes it.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                loadMoreFromServerData();        
               mCustomRefreshListView.setRefreshing();
            }
        }, 200);
    }


    /**
     * Reads the current user's non-pushed, undeleted messages from the local table, newest first.
     * On the first call it builds the adapter; otherwise it notifies the existing one. A timer
     * then ends the refresh header after one second.
     */
    private void reloadDataOld(boolean isFirst) {
        Log.i("399-xbr", "重新加载消息数据: " + isFirst);
        AnnouncementModel announcementModel = new AnnouncementModel();
        String userId = AltUserCache.shareInstance().getUserModel().getUserId();
        announcementModel.queryWithWhere(" isPush = '0' and isDeleted = '0' and userId = '" + userId + "'", "createTime desc");
        mAnnouncementList = announcementModel.lastQueryResult;
        // 第一次进来，加载数据
        if (isFirst) {
            mRefreshNotifyAdapter = new RefreshNotifyAdapter(getActivity(), mAnnouncementList, mCustomRefreshListView);
            mRefreshNotifyAdapter.setOnItemClickHandler(new RefreshNotifyAdapter.OnItemClickHandler() {

                @Override
                public void handleItemSingleClick() {

                }

                @Override
                public void handleItemLongClick() {
                    mSelectAllTextView.setText("全选");
                    mSelectAllTextView.setVisibility(View.VISIBLE);
                    mCustomRefreshListView.scrollTo(0, 0);
                    mButtonContainLinearLayout.setVisibility(View.VISIBLE);
                    mCustomRefreshListView.scrollTo(0, 0);

                }

            });
            mCustomRefreshListView.setAdapter(mRefreshNotifyAdapter);
        } else {
            // 更新UI
            mRefreshNotifyAdapter.notifyDataSetChanged();
        }

        /*
         * 处理刷新头和脚布局
        */
        Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            public void run() {
                // TimerTask runs on the timer's background thread, so the list view call is moved
                // onto the UI thread.
                getActivity().runOnUiThread(new Runnable() {
                    public void run() {
                        mCustomRefreshListView.onRefreshComplete();
                    }
                });
            }
        }, 1000);
    }

    /**
     * Pull-down reload. Outside selection mode, and once a first answer has arrived, it empties
     * the list and requests from offset 0. Before that first answer it does nothing, so the
     * pending initial request completes the header. In selection mode it shows a toast and closes
     * the header at once.
     */
    @Override
    public void onRefresh() {
        if (mButtonContainLinearLayout.getVisibility() == View.GONE) {
            // 加载数据，更新UI
           if(isFirstLoaded) {
               // 下拉刷新从第一条重新加载
               mAnnouncementList.clear();
               // Redrawing before the request keeps the adapter in step with the emptied list
               // while the query is in flight.
               mRefreshNotifyAdapter.notifyDataSetChanged();
               loadMoreFromServerData();
           } 
        } else {
            Toast.makeText(getActivity(), "选择模式无法刷新!", Toast.LENGTH_SHORT).show();
            mCustomRefreshListView.onRefreshComplete();
        }
    }

    /**
     * Pull-up paging asks for the next page at offset mAnnouncementList.size(): with 20 items
     * loaded the query starts at 20, and modelDidFinishLoad appends the result.
     */
    @Override
    public void onFootRefresh() {
        if (mButtonContainLinearLayout.getVisibility() == View.GONE) {
            // 加载数据，更新UI
           if(isFirstLoaded) {
               loadMoreFromServerData();
           } 
        } else {
            Toast.makeText(getActivity(), "选择模式无法加载更多!", Toast.LENGTH_SHORT).show();
            mCustomRefreshListView.onFootRefreshComplete();
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.tv_select_all:
            // Toggles the selection of all items in the adapter, then labels the control with what
            // the next tap would do.
            mRefreshNotifyAdapter.selectOrNotAll();
            if (mRefreshNotifyAdapter.isSelectAll()) {
                mSelectAllTextView.setText("全不选");
            } else {
                mSelectAllTextView.setText("全选");
            }
            break;
        case R.id.bt_cancel:
            // Leaves selection mode and restores the browse header; hiding the button bar lets
            // refresh and load-more run again.
            mRefreshNotifyAdapter.leaveSelectMode();
            mButtonContainLinearLayout.setVisibility(View.GONE);
            mSelectAllTextView.setVisibility(View.GONE);
            mSelectAllTextView.setText("全选");
            mTextViewEdit.setVisibility(View.VISIBLE);
            break;
        case R.id.bt_delete:
            List<AnnouncementModel> tempSelectedDelete = mRefreshNotifyAdapter.getmSelectedAnnouncementList();
            if (tempSelectedDelete == null || tempSelectedDelete.size() == 0) {
                Toast.makeText(getActivity(), "请先选择要删除的消息!", Toast.LENGTH_SHORT).show();
            } else {
                // Builds an array string of quoted message ids, e.g. ids a and b give ["a","b"];
                // idFirst keeps the comma off the first entry.
                String idStr = "[";
                boolean idFirst = true;
                for (AnnouncementModel item : tempSelectedDelete) {
                    if(idFirst){
                        idStr += "\"" + item.getMsgid() + "\"";
                        idFirst = false;
                    }else{
                        idStr += ",\"" + item.getMsgid() + "\"";
                    }
                }
                idStr += "]";
                Log.i("399-xbr", "btn_delete    idStr:  " + idStr);
                // A separate dto with its own anonymous delegate, so the delete answer does not
                // reach this fragment's paging callbacks.
                NotifyMsmDto dtoDelete = new NotifyMsmDto();
                loadingDialog.show();
                // The dialog cannot be dismissed by the user; finish, fail and cancel each hide
                // it.
                loadingDialog.setCancelable(false);
                dtoDelete.addDelegate(new TTModelDelegate<NotifyMsmDto>(){
                    @Override
                    public void modelDidStartLoad(NotifyMsmDto model) {
                        
                    }

                    @Override
                    public void modelDidFinishLoad(NotifyMsmDto model) {
                        // On success it drops the deleted rows from the adapter and leaves
                        // selection mode, then init reloads from offset 0 with a fresh adapter.
                        mRefreshNotifyAdapter.removeSelected();
                        mRefreshNotifyAdapter.leaveSelectMode();
                        init();
                        loadingDialog.hide();
                    }

                    @Override
                    public void modelDidFailLoadWithError(NotifyMsmDto model, Throwable error) {
                        loadingDialog.hide();
                    }

                    @Override
                    public void modelDidCancelLoad(NotifyMsmDto model) {
                        loadingDialog.hide();
                    }
                });
                dtoDelete.deleteNotifyMessages(idStr);
                
            }
            break;
        case R.id.tv_enter_edit:
            // Enters selection mode by setting the adapter's flag directly and redrawing the rows;
            // showing the button bar is what blocks refresh and load-more.
            mRefreshNotifyAdapter.isSelectMode = true;
            mTextViewEdit.setVisibility(View.GONE);
            mSelectAllTextView.setText("全选");
            mSelectAllTextView.setVisibility(View.VISIBLE);
            mCustomRefreshListView.scrollTo(0, 0);
            mButtonContainLinearLayout.setVisibility(View.VISIBLE);
            mRefreshNotifyAdapter.notifyDataSetChanged();
            mCustomRefreshListView.scrollTo(0, 0);
            break;
        case R.id.btn_setAllRead:
            List<AnnouncementModel> tempSelected = mRefreshNotifyAdapter.getmSelectedAnnouncementList();
            // With nothing selected the tap does nothing, while delete shows a toast in the same
            // case.
            if (tempSelected == null || tempSelected.size() == 0) {
            } else {
                String idStr = "[";
                boolean idFirst = true;
                for (AnnouncementModel item : tempSelected) {
                    if(idFirst){
                        idStr += "\"" + item.getMsgid() + "\"";
                        idFirst = false;
                    }else{
                        idStr += ",\"" + item.getMsgid() + "\"";
                    }
                }
                idStr += "]";
                Log.i("399-xbr", "btn_setAllRead    idStr:  " + idStr);
                // Uses the same id-array format and result handling as delete, but sends a
                // mark-read request; the dialog is shown after the delegate is attached.
                NotifyMsmDto dto = new NotifyMsmDto();
                dto.addDelegate(new TTModelDelegate<NotifyMsmDto>() {

                    @Override
                    public void modelDidStartLoad(NotifyMsmDto model) {
                    }

                    @Override
                    public void modelDidFinishLoad(NotifyMsmDto model) {
                        loadingDialog.hide();
                        mRefreshNotifyAdapter.removeSelected();
                        mRefreshNotifyAdapter.leaveSelectMode();
                        init();
                    }

                    @Override
                    public void modelDidFailLoadWithError(NotifyMsmDto model,
                            Throwable error) {
                        loadingDialog.hide();
                    }

                    @Override
                    public void modelDidCancelLoad(NotifyMsmDto model) {
                        loadingDialog.hide();
                    }
                  
                    
                });
                loadingDialog.show();
                loadingDialog.setCancelable(false);
                dto.readNotifyMessages(idStr);
            }
            break;
        }
    }



    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Passes the row position to the adapter unchanged.
        mRefreshNotifyAdapter.handleItemClick(position);
    }
    
    /**
     * Returns the createTime of the newest locally stored non-pushed message for the current user,
     * or an empty string when there is none.
     */
    private String getLastedCreateTime() {
        String lastedCreateTimeTemp = "";
        AnnouncementModel temp = new AnnouncementModel();
        String userId = AltUserCache.shareInstance().getUserModel().getUserId();
        temp.queryWithWhere(" isPush = '0' and userId = '" + userId + "'", " createTime desc ");
        List<AnnouncementModel> models = temp.lastQueryResult;
        Log.i("399", "getLastedCreateTime : " +  models + "  "  + models.size());

        if (models != null && models.size() > 0) {
            lastedCreateTimeTemp = models.get(0).getCreateTime();
        }
        return lastedCreateTimeTemp;
    
    }

    private void loadMoreFromServerData(){
        // The offset is the number of items already held, or 0 if the list is null; the answer
        // comes back through this fragment's delegate callbacks.
        mNotifyMsmDto.queryNotifyMessages(mAnnouncementList == null ? 0 : mAnnouncementList.size());
    }

    /**
     * Handles a page from the shared dto. It marks the first load as done, then either toasts for
     * an empty page or converts each item and appends it. It ends both the header and the footer,
     * because the request may have come from either gesture.
     */
    @Override
    public void modelDidFinishLoad(NotifyMsmDto model) {
        if(!isFirstLoaded) isFirstLoaded = true;
        Log.i("399", " modelDidFinishLoad : " + model.toTestString());
        List<NotifyResponseModel.NotifyResponseDataModel> listData = model.mNotifyResponseModel.retData.getPushMsgList();
        Log.i("399", " modelDidFinishLoad : listData Size: " + (listData == null ? 0 : listData.size()));
        if(listData == null || listData.size() == 0){
            Toast.makeText(getActivity(), "暂无更多消息!", Toast.LENGTH_LONG).show();
        }else{
            if(mAnnouncementList == null) mAnnouncementList = new ArrayList<AnnouncementModel>();
            for(NotifyResponseModel.NotifyResponseDataModel dataItem:listData){
                AnnouncementModel tempForInsert = new AnnouncementModel();
                tempForInsert.setIsPush("0");
                // Server status 0 is stored as read "1"; any other status is stored as "0".
                if(dataItem.getStatus() == 0){
                    tempForInsert.setRead("1");
                }else{
                    tempForInsert.setRead("0");
                }
                // time holds the local arrival moment in epoch milliseconds, apart from the
                // server's createTime.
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
            
            // 更新UI
            mRefreshNotifyAdapter.notifyDataSetChanged();
        }
        mCustomRefreshListView.onRefreshComplete();
        mCustomRefreshListView.onFootRefreshComplete();
    }

    @Override
    public void modelDidFailLoadWithError(NotifyMsmDto model, Throwable error) {
        // A failure also counts as the first load, so later refresh gestures may retry.
        if(!isFirstLoaded) isFirstLoaded = true;
        Log.i("399", " modelDidFailLoadWithError : " + model.toTestString());
        super.modelDidFailLoadWithError(model, error);
        Toast.makeText(getActivity(), "加载失败，请重新加载!", Toast.LENGTH_LONG).show();
        mCustomRefreshListView.onRefreshComplete();
        mCustomRefreshListView.onFootRefreshComplete();
    }

    @Override
    public void modelDidCancelLoad(NotifyMsmDto model) {
        // A cancel only closes the indicators; isFirstLoaded keeps its value.
        mCustomRefreshListView.onRefreshComplete();
        mCustomRefreshListView.onFootRefreshComplete();
    }

    @Override
    public void modelDidStartLoad(NotifyMsmDto model) {

    }

}
