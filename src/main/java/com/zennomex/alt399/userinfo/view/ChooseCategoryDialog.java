/*
 * Shows a fixed list of four feedback categories and passes the tapped one to a listener. The list
 * is built in init and given to CategoryListAdapter together with the current category. The
 * listener and the current category are static, so every instance shares them. registerListener
 * must therefore be called before an item is tapped, and each new dialog replaces the current
 * category for all instances.
 */
package com.zennomex.alt399.userinfo.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.zennomex.alt399.R;

import java.util.ArrayList;
import java.util.List;

public class ChooseCategoryDialog extends Dialog {

    /**
     * Static field; it is set only through registerListener and is replaced by each later
     * registration.
     */
    private static DlgListener mListener;
    protected Context mContext;
    private CategoryListAdapter mAdapter;
    private List<SuggestionCategory> mData;
    private ListView mListView;
    /**
     * Static field, so every constructor call overwrites the value that any instance passes to its
     * adapter.
     */
    private static SuggestionCategory mCurrentCat;

    public ChooseCategoryDialog(Context context, SuggestionCategory cat){
        super(context);
        this.mContext = context;
        mCurrentCat = cat;
    }

    public ChooseCategoryDialog(Context context, int theme, SuggestionCategory cat) {
        super(context, theme);
        this.mContext = context;
        mCurrentCat = cat;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
    }

    public void initView(){
        // init must run first because the adapter is built from mData.
        init();
        setContentView(R.layout.dialog_choose_category);
        mListView = (ListView) findViewById(R.id.lv_content);
        mAdapter = new CategoryListAdapter(mContext, mData, mCurrentCat);
        mListView.setAdapter(mAdapter);

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes mData directly, because the adapter was given this same
                // list.
                mListener.onSelected(mData.get(position));
                dismiss();
            }
        });
    }

    public void init(){
        mData = new ArrayList<>();
        mData.addAll(getCatList());
    }

    /**
     * Builds a new list on each call. Each entry pairs a Chinese display label (salary, carpool,
     * ride-hailing and system feedback) with an MT_ code as its value.
     */
    public List<SuggestionCategory> getCatList(){
        List<SuggestionCategory> list = new ArrayList<>();
        list.add(new SuggestionCategory("薪资反馈", "MT_SALARY"));
        list.add(new SuggestionCategory("拼车反馈", "MT_CARPOOL"));
        list.add(new SuggestionCategory("叫车反馈", "MT_CALLCAR"));
        list.add(new SuggestionCategory("系统反馈", "MT_SYS"));
        return list;
    }

    public static void registerListener(DlgListener listener){
        mListener = listener;
    }

    public interface DlgListener{
        void onSelected(SuggestionCategory category);
    }

}
