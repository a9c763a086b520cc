/*
 * Lets the user pick an address. The map is centered on the passed coordinates, a keyword POI
 * search runs in the given city, and the results fill a list. Each search replaces poiQuery and
 * starts an asynchronous search; its callback fills the adapter only when the result's query
 * equals that field. Tapping a result returns its title with RESULT_OK. The MapView receives each
 * lifecycle callback of the activity, as the map library requires.
 */
package com.selrano.paizhuli.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.andbase.library.app.base.AbBaseActivity;
import com.andbase.library.util.AbStrUtil;
import com.andbase.library.util.AbToastUtil;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.selrano.paizhuli.R;
import com.selrano.paizhuli.adapter.RvAddressSearchTextAdapter;
import com.selrano.paizhuli.model.AddressSearchTextEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择地址：地图定位到传入的经纬度（extra "lon"、"lat"），在城市（extra "cityCode"）内按关键字
 * （extra "key"）搜索POI，点选一条后以RESULT_OK返回，extra "title"为所选地址名称。
 */
public class ShareLocActivity extends AbBaseActivity implements View.OnClickListener, PoiSearch.OnPoiSearchListener {

    private MapView mapView;
    private EditText searchEdit;
    private RvAddressSearchTextAdapter adapter;
    private String cityCode;
    private PoiSearch.Query poiQuery;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.share_loc_activity);
        Intent intent = getIntent();
        cityCode = intent.getStringExtra("cityCode");
        // Missing coordinates default to 0, which centers the map on latitude 0, longitude 0.
        double lon = intent.getDoubleExtra("lon", 0);
        double lat = intent.getDoubleExtra("lat", 0);

        findViewById(R.id.ibtn_back).setOnClickListener(this);
        findViewById(R.id.btn_search).setOnClickListener(this);
        searchEdit = (EditText) findViewById(R.id.et_search);
        mapView = (MapView) findViewById(R.id.mapView);
        // The MapView must get onCreate with the saved state before its map is used below.
        mapView.onCreate(savedInstanceState);
        mapView.getMap().moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(lat, lon), 16));

        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.rv_address_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new RvAddressSearchTextAdapter(this, new ArrayList<AddressSearchTextEntity>());
        recyclerView.setAdapter(adapter);
        recyclerView.addOnItemTouchListener(new OnItemClickListener() {
            @Override
            public void SimpleOnItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Only the title goes back to the caller; the coordinates stored in the entry are
                // not returned.
                AddressSearchTextEntity entity = (AddressSearchTextEntity) adapter.getItem(position);
                Intent data = new Intent();
                data.putExtra("title", entity.getTitle());
                setResult(RESULT_OK, data);
                finish();
            }
        });

        String key = intent.getStringExtra("key");
        searchEdit.setText(key);
        // A non-empty key from the caller is searched at once; otherwise the list stays empty
        // until the user searches.
        if (!AbStrUtil.isEmpty(key)) {
            doSearchQuery(key);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ibtn_back:
                finish();
                break;
            case R.id.btn_search:
                // Input is trimmed, so a key of only spaces counts as empty.
                String key = searchEdit.getText().toString().trim();
                if (AbStrUtil.isEmpty(key)) {
                    AbToastUtil.showToast(this, "请输入搜索关键字");
                } else {
                    doSearchQuery(key);
                }
                break;
        }
    }

    /**
     * 在当前城市内按关键字搜索POI。
     */
    private void doSearchQuery(String key) {
        // Stored in the field before the search starts so that onPoiSearched can tell this query's
        // result from older ones.
        poiQuery = new PoiSearch.Query(key, "", cityCode);
        // Results are limited to 20 per page, and no further page is requested.
        poiQuery.setPageSize(20);
        PoiSearch poiSearch = new PoiSearch(this, poiQuery);
        poiSearch.setOnPoiSearchListener(this);
        poiSearch.searchPOIAsyn();
    }

    @Override
    public void onPoiSearched(PoiResult result, int rcode) {
        // 1000为成功；只处理最后一次查询的结果
        if (rcode == 1000 && result != null && result.getQuery() != null && result.getQuery().equals(poiQuery)) {
            List<AddressSearchTextEntity> list = new ArrayList<>();
            for (PoiItem item : result.getPois()) {
                // Each POI becomes an entry with its title, snippet, a false flag and its latitude
                // and longitude.
                list.add(new AddressSearchTextEntity(item.getTitle(), item.getSnippet(), false,
                        item.getLatLonPoint().getLatitude(), item.getLatLonPoint().getLongitude()));
            }
            adapter.setNewData(list);
            // An empty result still replaces the old list before the toast is shown.
            if (list.isEmpty()) {
                AbToastUtil.showToast(this, "对不起，没有搜索到相关数据！");
            }
        } else {
            // Every other outcome, including a result for a query other than the latest, shows
            // this toast with the return code.
            AbToastUtil.showToast(this, "搜索失败：" + rcode);
        }
    }

    /**
     * Required by the listener interface; single-item lookups are not used here.
     */
    @Override
    public void onPoiItemSearched(PoiItem poiItem, int rCode) {
    }

    @Override
    protected void onResume() {
        super.onResume();
        mapView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mapView.onPause();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mapView.onSaveInstanceState(outState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();
    }
}
