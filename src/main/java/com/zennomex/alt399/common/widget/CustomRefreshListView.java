/*
 * Wraps the pull-to-refresh list so that pulling down and reaching the last row both report to a
 * single RefreshListViewListener. Every constructor ends in init, which sets the pull labels, adds
 * a hidden footer view and installs the two library listeners. Loading more runs only while
 * setCanLoadMore(true) is in effect: reaching the last row then shows the footer and calls
 * onFootRefresh. The caller hides the footer again with onFootRefreshComplete or setCanLoadMore.
 */
package com.zennomex.alt399.common.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;

import com.zennomex.alt399.R;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

public class CustomRefreshListView extends PullToRefreshListView {
    private boolean isCanLoadMore;

    public int defaultPageSize = 15;// 每页加载展示数据

    private Context mContext;
    private View mFootView;
    private RefreshListViewListener mRefreshListViewListener;
    private LayoutInflater mLayoutInflater;

    public CustomRefreshListView(Context context) {
        super(context);
        init(context);
    }

    public CustomRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Only this constructor creates the inflater before init; the other constructors rely on
        // the null check in init to create it.
        mLayoutInflater = LayoutInflater.from(context);
        init(context);
    }

    public CustomRefreshListView(Context context, Mode mode) {
        super(context, mode);
        init(context);
    }

    public CustomRefreshListView(Context context, Mode mode,
                                 AnimationStyle style) {
        super(context, mode, style);
        init(context);
    }

    public void setCanLoadMore(boolean canLoad) {
        isCanLoadMore = canLoad;
        // Hides the footer when it is showing or when loading more is turned off, and a hidden
        // footer stays hidden either way. Requires init to have run, so that mFootView is not
        // null.
        if (mFootView.getVisibility() == VISIBLE || !isCanLoadMore) {
            mFootView.setVisibility(GONE);
        }
    }

    public void setDefaultEmptyView() {
        // Inflated without a parent view, so the layout attributes of its root are not applied.
        View emptyView = mLayoutInflater.inflate(R.layout.view_default_empty, null);
        setEmptyView(emptyView);
    }

    public  void setRefreshListViewListener(RefreshListViewListener refreshListViewListener){
        this.mRefreshListViewListener = refreshListViewListener;
    }
    public void onFootRefreshComplete(){
        this.mFootView.setVisibility(GONE);
    }
    private void init(Context context) {
        this.mContext = context;
        // The two-argument constructor has already set the inflater; the other paths create it
        // here, before setFootView needs it.
        if (mLayoutInflater == null) {
            mLayoutInflater = LayoutInflater.from(context);
        }

        setPullToRefreshLabel();
        setFootView();

        setOnRefreshListener(new OnRefreshListener<ListView>() {

            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                if(mRefreshListViewListener!=null){
                    mRefreshListViewListener.onRefresh();
                }
            }
        });
        setOnLastItemVisibleListener(new OnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible() {
                // The footer is shown only while more data may exist, so reaching the end of a
                // final page sends no request.
                if(isCanLoadMore){
                    mFootView.setVisibility(VISIBLE);
                    if(mRefreshListViewListener!=null){
                        mRefreshListViewListener.onFootRefresh();
                    }
                }

            }
        });

    }

    private void setPullToRefreshLabel() {
        ILoadingLayout proxy = getLoadingLayoutProxy();
        proxy.setPullLabel("下拉刷新");
        proxy.setRefreshingLabel("加载中...");
        proxy.setReleaseLabel("放开以刷新");

    }

    @SuppressWarnings("deprecation")
    private void setFootView() {
        mFootView = mLayoutInflater.inflate(
                R.layout.view_pulltorefresh_foot, null);
        mFootView.setVisibility(GONE);
        getRefreshableView().addFooterView(mFootView);
    }

    public interface RefreshListViewListener {
        void onRefresh();  // 下拉刷新的回调

        void onFootRefresh();  // 上拉加载的回调
    }

}
