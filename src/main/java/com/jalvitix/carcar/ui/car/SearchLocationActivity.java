/*
 * Searches points of interest by keyword with the AMap PoiSearch service and returns the row the
 * user taps. The keyboard's search action calls doSearchQuery, which stores the query and starts
 * an asynchronous search. onPoiSearched shows the results only when the returned query equals the
 * stored one, so replies to an older search are dropped. Tapping a row returns the PoiItem under
 * "selected" with RESULT_OK; the cancel view finishes without a result.
 */
package com.jalvitix.carcar.ui.car;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.services.core.PoiItem;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.jalvitix.carcar.R;
import com.jalvitix.carcar.common.CommonActivity;
import com.jalvitix.carcar.ui.car.adapter.LocationNameAdapter;
import com.jalvitix.carcar.util.KeyBoardUtil;
import com.jalvitix.carcar.util.ToastUtil;

import java.util.List;

public class SearchLocationActivity extends CommonActivity implements View.OnClickListener,PoiSearch.OnPoiSearchListener {

    private EditText searchEdit;
    private ListView listView;

    private View cancelSearch;
    private LocationNameAdapter adapter;
    private PoiResult poiResult; // poi返回的结果
    private PoiSearch poiSearch;
    /**
     * The latest query, compared in onPoiSearched to tell the current search's reply from a stale
     * one.
     */
    private PoiSearch.Query query;
    private View noResultView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.search_location_activity);
        searchEdit = (EditText)findViewById(R.id.search_et);
        listView = (ListView)findViewById(R.id.listview);
        noResultView = findViewById(R.id.no_result_ly);

        searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the search action is handled; returning false lets the editor keep its
                // default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    String searchKey = v.getText().toString();
                    KeyBoardUtil.hiddenKeyBoard(SearchLocationActivity.this,v);
                    // Only exactly empty text is rejected; whitespace-only text is still searched.
                    if (searchKey.equals("")) {
                        ToastUtil.show(SearchLocationActivity.this, "请输入关键字");
                    }else{
                        doSearchQuery(searchKey);
                    }
                }
                return false;
            }
        });

        cancelSearch = findViewById(R.id.cancel_search);
        cancelSearch.setOnClickListener(this);
    }

    public void doSearchQuery(String searchkey) {
        // Empty category and a fixed city. Page size 100 from page 0 means one page of at most 100
        // results.
        query = new PoiSearch.Query(searchkey, "", "苏州");
        query.setPageSize(100);
        query.setPageNum(0);
        // Each call creates a new PoiSearch and replaces query, so a late reply to the previous
        // search no longer matches.
        poiSearch = new PoiSearch(this, query);
        poiSearch.setOnPoiSearchListener(this);
        poiSearch.searchPOIAsyn();
    }


    @Override
    public void onClick(View v) {
        if (v == cancelSearch){
            KeyBoardUtil.hiddenKeyBoard(this,cancelSearch);
            finish();
        }
    }

    @Override
    public void onPoiSearched(PoiResult result, int rCode) {
        dismissProgressDialog();// 隐藏对话框
        // Only rCode 0 is treated as success; any other code leaves the list as it was.
        if (rCode == 0) {
            if (result != null && result.getQuery() != null) {// 搜索poi的结果
                if (result.getQuery().equals(query)) { // 是否是同一条
                    poiResult = result;
                    List<PoiItem> poiItems = poiResult.getPois();// 取得第一页的poiitem数据，页数从数字0开始
                    // A null or empty result list shows the no-result view instead of the list.
                    if (poiItems != null && poiItems.size() > 0) {
                        noResultView.setVisibility(View.GONE);
                        listView.setVisibility(View.VISIBLE);
                        adapter = new LocationNameAdapter(poiItems, this);
                        listView.setAdapter(adapter);
                        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                // The row item is cast to PoiItem, so the adapter must return the
                                // PoiItem objects it was built with.
                                PoiItem poiItem = (PoiItem)listView.getItemAtPosition(position);
                                Intent intent = new Intent();
                                intent.putExtra("selected",poiItem);
                                setResult(RESULT_OK,intent);
                                finish();
                            }
                        });
                        adapter.notifyDataSetChanged();
                    }
                    else{
                        noResultView.setVisibility(View.VISIBLE);
                        listView.setVisibility(View.GONE);
                    }
                }
            }
        }
    }

}
