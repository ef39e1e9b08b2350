/*
 * A bottom dialog for choosing a place. When it is created, it copies a bundled JSON list of
 * positions into the local store once, guarded by a cache flag. It then shows the stored
 * positions, a header with the cached current address, and a hidden footer. Typing in the address
 * field, or focusing it while it holds text, starts a Baidu POI search in the current city, and
 * onGetPoiResult replaces the rows with the hits. Tapping a row passes a MapPosition to the
 * listener and closes the dialog. The listener and the hint are static, so every instance shares
 * them.
 */
package com.zennomex.alt399.callcar.view;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.poi.OnGetPoiSearchResultListener;
import com.baidu.mapapi.search.poi.PoiCitySearchOption;
import com.baidu.mapapi.search.poi.PoiDetailResult;
import com.baidu.mapapi.search.poi.PoiResult;
import com.baidu.mapapi.search.poi.PoiSearch;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zennomex.alt399.AltApplication;
import com.zennomex.alt399.AltUserCache;
import com.zennomex.alt399.R;
import com.zennomex.alt399.callcar.model.MapPosition;
import com.zennomex.alt399.callcar.model.MapPositionModel;
import com.zennomex.alt399.common.widget.BaseDialog;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class CallingCarChoosePosDlg extends BaseDialog implements View.OnClickListener, OnGetPoiSearchResultListener {

    private ListView mListView;
    private EditText mAddrEditText;
    private TextView mCurrentPosTextView;
    private List<MapPosition> mMapPositionList;
    /**
     * Holds the selection. A header tap fills in its fields, and a row tap replaces it with that
     * row's element.
     */
    private MapPosition mMapPosition;
    private ChoosePosAdapter mRootListAdapter;
    private LinearLayout mFooterLinearlayout;
    /**
     * Set only through registerListener and shared by every instance. While it is null, any tap
     * just closes the dialog.
     */
    private static DlgListener mListener;
    private PoiSearch mPoiSearch;
    /**
     * Loaded from the store on the first setViews and reused after that. The visible list is a
     * separate copy, so search results never overwrite these defaults.
     */
    private List<MapPosition> defaultPositionList;
    /**
     * Static, so each constructor call overwrites it, and setViews shows whichever hint was passed
     * last.
     */
    private static String mHint;
    private String mCity;

    public interface DlgListener {
        public void choosePossuccess(MapPosition mapPosition);
    }

    public CallingCarChoosePosDlg(Context context, String hint) {
        super(context, R.style.bottom_animation_dlg, true, BaseDialog.Position.BOTTOM);
        mHint = hint;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_choose_pos);
        // The asset is inserted only while the flag is false. The flag is set after every entry is
        // inserted, so an IOException leaves it false and the seeding is tried again on the next
        // dialog.
        if (!AltUserCache.shareInstance().getPositionInsert()) {
            initDefalutDataBase();
        }
        this.setCancelable(true);

        // 初始化搜索模块，注册事件监听
        mPoiSearch = PoiSearch.newInstance();
        mPoiSearch.setOnGetPoiSearchResultListener(this);

        BDLocation location = AltUserCache.shareInstance().getmCurrentlocation();
        // With no cached location, a fixed city name is used. A location whose city is empty
        // leaves mCity empty, and both search paths then skip the search.
        if (location == null) {
            mCity = "宁德市";
        } else {
            mCity = location.getCity();
        }

        // This order is needed: setViews and setListeners both use the views that initView looks
        // up. Focus is requested last, so the focus listener is already attached when it fires,
        // and an empty field does not search.
        initView();
        setViews();
        setListeners();

        mAddrEditText.requestFocus();
    }

    @Override
    public void onDismiss() {
        super.onDismiss();
        // The search object is destroyed on every dismiss. A new one is created in the next
        // onCreate.
        mPoiSearch.destroy();
    }

    protected void initView() {
        mAddrEditText = (EditText) findViewById(R.id.et_addr);
        mListView = (ListView) findViewById(R.id.lv_result);
    }

    protected void setViews() {
        mAddrEditText.setHint(mHint);
        mMapPosition = new MapPosition();
        mMapPositionList = new ArrayList<>();

        // A new instance starts with this field null, so each dialog queries the store once.
        if (defaultPositionList == null) {
            defaultPositionList = getMapPositionListFromDataBase();
        }
        // For example, three stored positions give list positions 0 for the header, 1–3 for the
        // rows and 4 for the footer.
        mMapPositionList.addAll(defaultPositionList);
        mRootListAdapter = new ChoosePosAdapter(mContext, mMapPositionList);
        View footerView = LayoutInflater.from(mContext).inflate(R.layout.item_choose_pos_list_footer, null);
        mFooterLinearlayout = (LinearLayout) footerView.findViewById(R.id.ll_content);
        // The header and footer are added before setAdapter, which older Android versions require.
        // The footer starts hidden.
        mListView.addFooterView(footerView);
        mFooterLinearlayout.setVisibility(View.GONE);

        View headerView = LayoutInflater.from(mContext).inflate(R.layout.item_choose_pos_list_header, null);
        mCurrentPosTextView = (TextView) headerView.findViewById(R.id.tv_current_pos);
        BDLocation location = AltUserCache.shareInstance().getmCurrentlocation();
        if (location == null) {
            mCurrentPosTextView.setText("");
        } else {
            mCurrentPosTextView.setText(location.getAddrStr());
        }
        mListView.addHeaderView(headerView);
        mListView.setAdapter(mRootListAdapter);
    }

    @Override
    public void onClick(View v) {
    }

    private void initDefalutDataBase() {
        // Try-with-resources closes the asset stream, whether the parse succeeds or throws.
        try (InputStream is = AltApplication.getApplication().getAssets().open("callingcar/defpos.json")) {

            Gson gson = new Gson();
            Type listType = new TypeToken<List<MapPosition>>() {
            }.getType();
            // Each parsed entry is copied field by field into a MapPositionModel and inserted on
            // its own.
            List<MapPosition> baseList = gson.fromJson(new InputStreamReader(is), listType);
            for (MapPosition position : baseList) {
                MapPositionModel model = new MapPositionModel();
                model.setCity(position.getCity());
                model.setName(position.getName());
                model.setAddress(position.getAddress());
                model.setLatitude(position.getLatitude());
                model.setLongitude(position.getLongitude());
                model.setIsDefPos(position.isDefPos());
                model.insert();
            }
            AltUserCache.shareInstance().setPositionInsert(true);
            Log.e("399", "插入默认位置到数据库");
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private List<MapPosition> getMapPositionListFromDataBase() {
        MapPositionModel model = new MapPositionModel();
        // The rows are read from lastQueryResult once the query call returns. Note that this
        // method also assigns the defaultPositionList field as a side effect.
        model.queryWithWhere("");
        List<MapPositionModel> resultModels = model.lastQueryResult;
        defaultPositionList = new ArrayList<>();
        for (MapPositionModel saved : resultModels) {
            MapPosition position = new MapPosition();
            position.setName(saved.getName());
            position.setAddress(saved.getAddress());
            position.setLongitude(saved.getLongitude());
            position.setLatitude(saved.getLatitude());
            position.setIsDefPos(saved.isDefPos());
            position.setCity(saved.getCity());
            defaultPositionList.add(position);
        }
        return defaultPositionList;
    }

    /**
     * 获取POI搜索结果
     */
    @Override
    public void onGetPoiResult(PoiResult poiResult) {
        // On success, the hits replace the list only while the field holds non-blank text. A
        // result that arrives after the field was cleared is dropped, and the rows stay as they
        // are.
        if (poiResult.error == SearchResult.ERRORNO.NO_ERROR) {
            if (TextUtils.isEmpty(mAddrEditText.getText().toString().trim())) {
                return;
            }
            mMapPositionList.clear();

            for (int i=0; i<poiResult.getAllPoi().size(); i++) {
                // Each hit has its own try, so a hit that throws, for example one with no
                // location, is skipped and the rest are still added.
                try {
                    MapPosition mapPosition = new MapPosition();
                    // For bus stations, the address is built from the city and the stop name
                    // instead of the POI address.
                    if (poiResult.getAllPoi().get(i).type == PoiInfo.POITYPE.BUS_STATION) {
                        mapPosition.setAddress(poiResult.getAllPoi().get(i).city + "("+poiResult.getAllPoi().get(i).name + "公交车站)");
                    }else {
                        mapPosition.setAddress(poiResult.getAllPoi().get(i).address);
                    }
                    mapPosition.setName(poiResult.getAllPoi().get(i).name);
                    // Coordinates are stored as strings made from the doubles by string
                    // concatenation.
                    mapPosition.setLatitude(poiResult.getAllPoi().get(i).location.latitude +"");
                    mapPosition.setLongitude(poiResult.getAllPoi().get(i).location.longitude+"");
                    mapPosition.setCity(poiResult.getAllPoi().get(i).city);
                    mMapPositionList.add(mapPosition);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            mFooterLinearlayout.setVisibility(View.GONE);
            mRootListAdapter.notifyDataSetChanged();
        } else {
            // On a failed search the list is not touched. Only clearPos is called on the held
            // selection.
            mMapPosition.clearPos();
        }
    }

    @Override
    public void onGetPoiDetailResult(PoiDetailResult poiDetailResult) {

    }

    private void setListeners() {
        mAddrEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    String keyWord = mAddrEditText.getText().toString().trim();
                    // A search is sent only with both a keyword and a city. Each search asks for
                    // the first page of 15 results.
                    if (!TextUtils.isEmpty(keyWord) && !TextUtils.isEmpty(mCity)) {
                        mPoiSearch.searchInCity((new PoiCitySearchOption())
                                .city(mCity)
                                .keyword(keyWord.trim())
                                .pageNum(0)
                                .pageCapacity(15));
                    }
                }
            }
        });

        mAddrEditText.addTextChangedListener(new TextWatcher(){
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Every edit sends a new search. Clearing the field sends none, so the last
                // results stay on screen.
                String keyWord = mAddrEditText.getText().toString().trim();
                if (!TextUtils.isEmpty(keyWord) && !TextUtils.isEmpty(mCity)) {
                    mPoiSearch.searchInCity((new PoiCitySearchOption())
                            .city(mCity)
                            .keyword(keyWord.trim())
                            .pageNum(0)
                            .pageCapacity(15));

                }
            }
        });

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                if (mListener == null) {
                    dismiss();
                } else {
                    // The header row uses the cached location; with none yet there is no place to
                    // choose.
                    if (i == 0) {
                        if (AltUserCache.shareInstance().getmCurrentlocation() == null) {
                            Toast.makeText(AltApplication.mApplication, "请输入正确的位置", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        mMapPosition.setLatitude(String.valueOf(AltUserCache.shareInstance().getmCurrentlocation().getLatitude()));
                        mMapPosition.setLongitude(String.valueOf(AltUserCache.shareInstance().getmCurrentlocation().getLongitude()));
                        mMapPosition.setName(AltUserCache.shareInstance().getmCurrentlocation().getAddrStr());
                        mMapPosition.setAddress(AltUserCache.shareInstance().getmCurrentlocation().getAddress().address);
                        mMapPosition.setCity(AltUserCache.shareInstance().getmCurrentlocation().getCity());
                        mListener.choosePossuccess(mMapPosition);
                        dismiss();
                    } else if (i == mRootListAdapter.getCount()+1) {
                        mMapPositionList.clear();
                        mRootListAdapter.notifyDataSetChanged();
                    } else {
                        // The position is reduced by one to skip the header. For example, position
                        // 1 maps to list index 0.
                        mMapPosition = mMapPositionList.get(i - 1);
                        if (TextUtils.isEmpty(mMapPosition.getName())) {
                            Toast.makeText(AltApplication.mApplication, "请输入正确的位置", Toast.LENGTH_SHORT).show();
                        } else {
                            if (mListener != null) {
                                mListener.choosePossuccess(mMapPosition);
                            }
                            dismiss();
                        }
                    }
                }
            }
        });
    }

    /**
     * The listener must be registered before a row is tapped, and it applies to every instance of
     * this dialog.
     */
    public static void registerListener(DlgListener listener) {
        mListener = listener;
    }

}
