/*
 * Shows a paged list of carpool entries loaded through CarpoolDto, with pull-to-refresh, footer
 * load-more, a filter dialog, and links to the publish and detail screens. initView builds the
 * views and ends by calling initData, which registers this activity as the DTO's delegate and
 * sends the first request. Each request path sets currentState before calling getCarpoolList, and
 * modelDidFinishLoad reads currentState to decide whether the response replaces carpoolList or is
 * appended to it. The query fields seatRemain, departTime, qFromAddr and qToAddr are shared by all
 * requests, and isFilter decides whether they are blanked before a refresh or load-more. The
 * request offset is pageNumber times pageSize.
 */
package com.zennomex.alt399.carpool.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zennomex.alt399.AltApplication;
import com.zennomex.alt399.R;
import com.zennomex.alt399.carpool.model.CarpoolDto;
import com.zennomex.alt399.carpool.model.CarpoolListRetDataModel;
import com.zennomex.alt399.carpool.model.CarpoolModel;
import com.zennomex.alt399.common.activity.CommonActivity;
import com.zennomex.alt399.common.widget.CustomRefreshListView;
import com.zennomex.alt399.common.widget.FilterDialog;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.melmerel.ttframework.TTModelDelegate;

/**
 * 拼车
 *
 */
public class CarpoolListActivity extends CommonActivity implements AdapterView.OnItemClickListener,
        CustomRefreshListView.RefreshListViewListener, View.OnClickListener, TTModelDelegate<CarpoolDto> {
    //偏移
    private int offset = 0;
    /**
     * Rows per request, sent as a string. Refresh and load-more derive the offset from it; for
     * example, pageNumber 2 gives offset "30".
     */
    private int pageSize = 15;
    //页号
    private int pageNumber = 0;

    private CustomRefreshListView mPullToRefreshListView;
    private CarpoolAdapter mCarpoolAdapter;
    private TextView mHeaderTitleTextView;
    /**
     * Created in initData. The list result is read back from its mCarpoolListResponeModel field in
     * modelDidFinishLoad.
     */
    private CarpoolDto mCarpoolDto;
    //列表
    private List<CarpoolModel> carpoolList;
    /**
     * Built on the first tap of the filter button and then reused, so the dialog's fields still
     * hold the previous entries when it is shown again.
     */
    private FilterDialog mFilterDialog;
    //筛选按钮
    private TextView mFilterTextView;
    //发布拼车的按钮
    private Button mPublishCarpoolButton;

    private LinearLayout mBack;

    //当第一次加载的时候申明的常量为正常的状态
    private final int STATE_NORMER = 1;
    //当下拉刷新或筛选之后会使用
    private final int STATE_REFRESH = 2;
    //当滚动分页的时候会使用
    private final int STATE_LOADMORE = 3;
    //默认为第一次加载的时候
    private int currentState = STATE_NORMER;

    /**
     * The first request uses the offset field, which nothing in this class changes, so it always
     * asks for the first page. currentState is still STATE_NORMER here, so that result replaces
     * the list. The request is posted 500 ms later on a Handler created on the UI thread.
     */
    public void initData() {
        mCarpoolDto = new CarpoolDto();
        mCarpoolDto.addDelegate(this);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                mCarpoolDto.getCarpoolList(seatRemain, departTime, qFromAddr, qToAddr, offset + "",
                        pageSize + "", "");
                mPullToRefreshListView.setRefreshing();
            }
        }, 500);
    }

    /**
     * initData is called last because its delayed request and the later callbacks use the list
     * view and adapter set up here.
     */
    @Override
    protected void initView() {
        setContentView(R.layout.fragment_carpool);
        // imageLoader is already assigned here, because field initializers run before any
        // lifecycle method. It must be initialized before getView first asks it to display an
        // avatar.
        imageLoader.init(ImageLoaderConfiguration.createDefault(AltApplication.getApplication()));
        //标题
        mHeaderTitleTextView = (TextView) findViewById(R.id.header_title_textview);
        //筛选
        mFilterTextView = (TextView) findViewById(R.id.tv_filter);
        //发布拼车
        mPublishCarpoolButton = (Button) findViewById(R.id.bt_publish_carpool);
        //列表
        mPullToRefreshListView = (CustomRefreshListView) findViewById(R.id.lv_carpool);
        mHeaderTitleTextView.setText("拼车");
        mFilterTextView.setVisibility(View.VISIBLE);
        mFilterTextView.setOnClickListener(this);
        mPublishCarpoolButton.setOnClickListener(this);
        mPullToRefreshListView.setDefaultEmptyView();
        mPullToRefreshListView.setRefreshListViewListener(this);
        mPullToRefreshListView.setOnItemClickListener(this);
        mCarpoolAdapter = new CarpoolAdapter();
        mPullToRefreshListView.setAdapter(mCarpoolAdapter);
        mBack = (LinearLayout) findViewById(R.id.ll_back);
        mBack.setOnClickListener(this);
        initData();
    }

    //剩余座位
    private String seatRemain = "";
    //出发时间
    private String departTime = "";
    //从哪
    private String qFromAddr = "";
    //到哪
    private String qToAddr = "";
    private ImageLoader imageLoader = ImageLoader.getInstance();

    /**
     * Both the publish and detail screens are started with request code 1, and onActivityResult
     * reacts to that code.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_back://返回
                finish();
                break;
            case R.id.tv_filter://筛选
                showFilter();
                break;
            case R.id.bt_publish_carpool://发布拼车
                Intent intent = new Intent(AltApplication.getApplication(), CarpoolPublishActivity.class);
                startActivityForResult(intent, 1);
                break;
            default:
                break;
        }
    }

    /**
     * Each confirm rebuilds the whole query from the dialog's current contents, then restarts the
     * list from the first page.
     */
    private void showFilter() {
        if (mFilterDialog == null) {
            mFilterDialog = new FilterDialog(this);
        }

        mFilterDialog.registerListener(new FilterDialog.DlgListener() {
            @Override
            public void confirm() {
                seatRemain = "";
                departTime = "";
                qFromAddr = "";
                qToAddr = "";
                // The seat filter is read straight from the dialog's mRemain field.
                seatRemain = mFilterDialog.mRemain;
                // Separators are stripped from the start time and "00:" is appended. For example,
                // "2016-05-01 08:30" becomes "201605010830" and then "20160501083000:".
                if (!TextUtils.isEmpty(mFilterDialog.mStartTimeEditText.getText().toString())) {
                    String startTime = mFilterDialog.mStartTimeEditText.getText().toString().
                            replaceAll("-", "").replaceAll(" ", "").replaceAll(":", "");
                    departTime = startTime + "00:";
                }
                // The end time is appended after the colon with "00". A start of "2016-05-01
                // 08:30" and an end of "2016-05-02 18:00" give "20160501083000:20160502180000". An
                // end time alone gives ":20160502180000".
                if (!TextUtils.isEmpty(mFilterDialog.mEndTimeEditText.getText().toString().trim())) {
                    String endTime = mFilterDialog.mEndTimeEditText.getText().toString().trim()
                            .replaceAll("-", "").replaceAll(" ", "").replaceAll(":", "");
                    if (TextUtils.isEmpty(departTime)) {
                        departTime = ":" + endTime + "00";
                    } else {
                        departTime += endTime + "00";
                    }
                }
                qFromAddr = mFilterDialog.mStartPlaceEditText.getText().toString();
                qToAddr = mFilterDialog.mEndPlaceEditText.getText().toString();

                currentState = STATE_REFRESH;
                // Once a filter is confirmed, isFilter stays true until a child screen asks for a
                // reload, so later pull-to-refresh and load-more requests keep the dialog values.
                isFilter = true;
                showLoading();
                mPullToRefreshListView.setRefreshing();
                // A filtered query restarts at offset 0, so paging restarts with it.
                pageNumber = 0;
                // The offset is the literal 0, matching pageNumber being reset just above.
                mCarpoolDto.getCarpoolList(seatRemain, departTime, qFromAddr, qToAddr, 0 + "",
                        pageSize + "", "");
            }
        });
        mFilterDialog.show();
    }

    /**
     * Positions reported by the list view are one ahead of the carpoolList index, so position 1
     * opens carpoolList.get(0).
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        int fixPosition = position - 1;
        Intent intent = new Intent(AltApplication.getApplication(), CarpoolDetailActivity.class);
        Bundle bundle = new Bundle();
        // putSerializable needs a Serializable, so CarpoolModel must implement it for this call to
        // compile.
        bundle.putSerializable("carpoolModel", carpoolList.get(fixPosition));
        intent.putExtras(bundle);
        startActivityForResult(intent, 1);
    }

    /**
     * Caches one row's view lookups. It is stored as the row view's tag so that recycled rows skip
     * findViewById.
     */
    static class ViewHolder {
        ImageView mHeadSculptureImageView;
        TextView mUserNameTextView;
        TextView mFromPlaceTextView;
        TextView mEndPlaceTextView;
        TextView mStartTimeTextView;
        TextView mSeatLeftTextView;
        ImageView mExpireImageView;
    }

    /**
     * Reads the activity's carpoolList field directly, so every time that field is replaced or
     * appended to, notifyDataSetChanged has to be called.
     */
    class CarpoolAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // A null or empty list both report zero rows, so the list shows no rows before the
            // first successful load.
            return (carpoolList != null && carpoolList.size() > 0) ? carpoolList.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return carpoolList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                // A new row is inflated only when there is no recycled view to reuse. It is
                // inflated with the application context and no parent.
                convertView = View.inflate(AltApplication.getApplication(), R.layout.carpool_item, null);
                holder.mHeadSculptureImageView = (ImageView) convertView.findViewById(R.id.iv_head_sculpture);
                holder.mUserNameTextView = (TextView) convertView.findViewById(R.id.tv_user_name);
                holder.mFromPlaceTextView = (TextView) convertView.findViewById(R.id.tv_from_place);
                holder.mEndPlaceTextView = (TextView) convertView.findViewById(R.id.tv_end_place);
                holder.mStartTimeTextView = (TextView) convertView.findViewById(R.id.tv_start_time);
                holder.mSeatLeftTextView = (TextView) convertView.findViewById(R.id.tv_seat_left);
                holder.mExpireImageView = (ImageView) convertView.findViewById(R.id.iv_expire);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            CarpoolModel carpoolModel = carpoolList.get(position);

            // An isExpire value of "0" shows the expiry badge, and any other value hides it. Both
            // branches set visibility because rows are recycled.
            if (carpoolModel.getIsExpire().equals("0")) {
                holder.mExpireImageView.setVisibility(View.VISIBLE);
            } else {
                holder.mExpireImageView.setVisibility(View.GONE);
            }
            // With no avatar URL, a built-in picture is chosen by sex: an empty value gives the
            // default avatar, "1" gives the male one, and any other value gives the female one.
            if (TextUtils.isEmpty(carpoolModel.getMcUser().getHeadPicUrl())) {
                Log.e("399", carpoolModel.getMcUser().getUserDisplayName() + "性别" + carpoolModel.getMcUser().getSex());
                if (TextUtils.isEmpty(carpoolModel.getMcUser().getSex())) {
                    holder.mHeadSculptureImageView.setImageResource(R.drawable.user_avatar_default);
                } else if (carpoolModel.getMcUser().getSex().equals("1")) {
                    holder.mHeadSculptureImageView.setImageResource(R.drawable.user_avatar_male);
                } else {
                    holder.mHeadSculptureImageView.setImageResource(R.drawable.user_avatar_female);
                }
            } else {
                // These options are built for each row. They let the image loader keep avatars in
                // both its memory and disk caches.
                DisplayImageOptions options = new DisplayImageOptions.Builder()
                        .cacheInMemory(true)
                        .cacheOnDisk(true)
                        .build();
                // Spaces are removed from the avatar URL before it is loaded.
                imageLoader.displayImage(carpoolModel.getMcUser().getHeadPicUrl().replace(" ", "")
                        , holder.mHeadSculptureImageView, options);
            }
            holder.mUserNameTextView.setText(carpoolModel.getMcUser().getUserDisplayName());
            // The server's departTime comes as yyyyMMddHHmmss and is shown to the minute. For
            // example, "20160501083000" is shown as "2016-05-01 08:30". If parsing fails, the row
            // shows no time.
            SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
            SimpleDateFormat newFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
            try {
                Date date = format.parse(carpoolModel.getDepartTime());
                holder.mStartTimeTextView.setText("预计：" + newFormat.format(date) + "出发");
            } catch (ParseException e) {
                e.printStackTrace();
                holder.mStartTimeTextView.setText("");
            }
            holder.mSeatLeftTextView.setText(carpoolModel.getSeatLeft());
            // Empty place names are shown empty, so a recycled row does not keep the previous
            // row's places.
            if (!TextUtils.isEmpty(carpoolModel.getFromEdit())) {
                holder.mFromPlaceTextView.setText(carpoolModel.getFromEdit());
            } else {
                holder.mFromPlaceTextView.setText("");
            }
            if (!TextUtils.isEmpty(carpoolModel.getToEdit())) {
                holder.mEndPlaceTextView.setText(carpoolModel.getToEdit());
            } else {
                holder.mEndPlaceTextView.setText("");
            }
            return convertView;
        }

    }

    @Override
    public void modelDidStartLoad(CarpoolDto model) {
        Log.e("modelDidStartLoad", "modelDidStartLoad");
    }

    /**
     * Loading UI is dismissed before the response code is checked. A code other than "0000"
     * therefore only ends the spinner and leaves the current rows as they are.
     */
    @Override
    public void modelDidFinishLoad(CarpoolDto model) {
        Log.e("modelDidFinishLoad", "modelDidFinishLoad");
        //加载数据完毕,加载框消失 并且让我们的下拉刷新、加载更多都为默认状态
        hiddenLoading();
        mPullToRefreshListView.onRefreshComplete();
        String code = model.mCarpoolListResponeModel.code;
        CarpoolListRetDataModel retData = model.mCarpoolListResponeModel.retData;
        switch (currentState) {
            case STATE_NORMER:
                if ("0000".equals(code)) {
                    carpoolList = retData.getCarpoolList();
                    //是否为最后一页
                    int lastPage = Integer.parseInt(retData.getLastPage());
                    // A lastPage of 1 turns off footer loading, and any other number turns it on.
                    // The same check is repeated in the other two branches.
                    if (lastPage == 1) {
                        mPullToRefreshListView.setCanLoadMore(false);
                    } else {
                        mPullToRefreshListView.setCanLoadMore(true);
                    }
                    mCarpoolAdapter.notifyDataSetChanged();
                }
                break;
            case STATE_REFRESH:
                if ("0000".equals(code)) {
                    // The old list object is emptied before the field is pointed at the newly
                    // returned list.
                    if (carpoolList != null) {
                        carpoolList.clear();
                    }
                    carpoolList = retData.getCarpoolList();
                    Log.e("399", carpoolList.toString());
                    //是否为最后一页
                    int lastPage = Integer.parseInt(retData.getLastPage());
                    if (lastPage == 1) {
                        mPullToRefreshListView.setCanLoadMore(false);
                    } else {
                        mPullToRefreshListView.setCanLoadMore(true);
                    }
                    mCarpoolAdapter.notifyDataSetChanged();
                }
                break;
            case STATE_LOADMORE:
                if ("0000".equals(code)) {
                    List<CarpoolModel> moreCarpools = retData.getCarpoolList();
                    // Appends to the list kept from an earlier load. This depends on carpoolList
                    // having been set by a first-page or refresh result.
                    carpoolList.addAll(moreCarpools);
                    //是否为最后一页
                    int lastPage = Integer.parseInt(retData.getLastPage());
                    if (lastPage == 1) {
                        mPullToRefreshListView.setCanLoadMore(false);
                    } else {
                        mPullToRefreshListView.setCanLoadMore(true);
                    }
                    mCarpoolAdapter.notifyDataSetChanged();
                }
                break;
            default:
                break;
        }
    }

    /**
     * The base class handling runs first, then the paging counter is corrected and both the
     * refresh and loading indicators are dismissed.
     */
    @Override
    public void modelDidFailLoadWithError(CarpoolDto model, Throwable error) {
        super.modelDidFailLoadWithError(model, error);
        Log.e("Error", "Error");
        // A failed load-more asks for the same page next time.
        if (currentState == STATE_LOADMORE) {
            pageNumber--;
        }
        mPullToRefreshListView.onRefreshComplete();
        hiddenLoading();
    }

    /**
     * Cancellation is ignored, so pageNumber and the indicators are left as they were.
     */
    @Override
    public void modelDidCancelLoad(CarpoolDto model) {

    }

    /**
     * Pull-to-refresh always requests offset 0. It keeps the dialog's query only if a filter is
     * active.
     */
    @Override
    public void onRefresh() {
        //将我们的pageNumber置0
        pageNumber = 0;
        currentState = STATE_REFRESH;
        clearQueryUnlessFiltered();
        Log.e("399", seatRemain + "-" + departTime + "-" + qFromAddr + "-" + qToAddr);
        mCarpoolDto.getCarpoolList(seatRemain, departTime, qFromAddr, qToAddr, (pageNumber * pageSize) + ""
                , pageSize + "", "");
    }

    /**
     * For example, going from pageNumber 0 to 1 requests offset "15" with pageSize "15". The
     * result is appended because currentState is STATE_LOADMORE.
     */
    @Override
    public void onFootRefresh() {
        currentState = STATE_LOADMORE;
        // pageNumber is raised before the request; a failed load-more takes it back.
        pageNumber++;
        clearQueryUnlessFiltered();
        Log.e("399", seatRemain + "-" + departTime + "-" + qFromAddr + "-" + qToAddr);
        mCarpoolDto.getCarpoolList(seatRemain, departTime, qFromAddr, qToAddr, (pageNumber * pageSize) + ""
                , pageSize + "", "");
    }

    /**
     * The delayed reload sends empty strings instead of the query fields. Those fields keep their
     * old values until the next refresh or load-more blanks them, which happens because isFilter
     * is now false.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 1 is shared by the publish and detail screens. Result code 2 from either
        // one reloads the first page with no filter, and later pages follow it unfiltered.
        if (requestCode == 1 && resultCode == 2) {
            Log.e("399", "刷新");
            pageNumber = 0;
            currentState = STATE_REFRESH;
            isFilter = false;
            mPullToRefreshListView.setRefreshing();
            // The request is sent one second later, without holding up the UI thread.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    mCarpoolDto.getCarpoolList("", "", "", "", (pageNumber * pageSize) + ""
                            , pageSize + "", "");
                }
            }, 1000);
        }
    }

    /**
     * Starts false, so until a filter is confirmed, every refresh and load-more blanks the query
     * fields first.
     */
    private boolean isFilter = false;

    /**
     * Called by onRefresh and onFootRefresh just before they build a request, so an unfiltered
     * list always sends four empty query values.
     */
    private void clearQueryUnlessFiltered() {
        if (!isFilter) {
            seatRemain = "";
            departTime = "";
            qFromAddr = "";
            qToAddr = "";
        }
    }
}
