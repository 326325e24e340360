/*
 * Lets the user pick a location on an AMap map and returns it to the calling activity. Once
 * location fixes the user's position and centers the camera there. Each finished camera move
 * starts a 1000 m POI search around the new center, and the results fill a single-choice list
 * through CarLocationAdapter. A search screen can also move the camera. The title bar's right
 * button confirms the selected POI and returns its point and title as the activity result.
 */
package com.jalvitix.carcar.ui.car;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.LocationSource;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.CircleOptions;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.MyLocationStyle;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.geocoder.GeocodeAddress;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.jalvitix.carcar.R;
import com.jalvitix.carcar.common.CommonActivity;
import com.jalvitix.carcar.ui.car.adapter.CarLocationAdapter;
import com.jalvitix.carcar.ui.car.model.UseCarType;
import com.jalvitix.carcar.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

public class CarLocationActivity extends CommonActivity implements LocationSource, AMapLocationListener,
        View.OnClickListener, GeocodeSearch.OnGeocodeSearchListener, AMap.OnCameraChangeListener,
        PoiSearch.OnPoiSearchListener, AdapterView.OnItemClickListener {

    /**
     * The map view must be given each activity lifecycle call (create, resume, pause, save,
     * destroy), which the overrides below forward.
     */
    private MapView mapView;
    private AMap aMap;
    private CircleOptions circleOptions;
    /**
     * Listener supplied by the map when it activates location; it is non-null only between
     * activate and deactivate, and onLocationChanged ignores fixes while it is null.
     */
    private OnLocationChangedListener mListener;
    private AMapLocationClient mlocationClient;
    private AMapLocationClientOption mLocationOption;
    private MyLocationStyle myLocationStyle;
    /**
     * Last successful fix, used by the back-to-my-location button; it stays null until the first
     * fix arrives.
     */
    private AMapLocation mylocation;
    private ImageView backToMyLocation;
    private ListView locationList;
    /**
     * Backing list for the adapter. Slot 0 holds curPoiItem when one exists, and the POIs from the
     * latest search follow it.
     */
    private List<PoiItem> poiItems;
    private CarLocationAdapter carAdapter;
    private PoiResult poiResult;
    /**
     * Most recent POI query. onPoiSearched compares results against it by identity so that replies
     * to older searches are dropped.
     */
    private PoiSearch.Query query;
    private GeocodeSearch geocoderSearch;
    private boolean isChangeBySearch;
    private TextView curAddressName;
    private LatLonPoint curlatlngPoint;
    private LatLng curlatlng;
    /**
     * Zoom used for every camera animation. onCameraChangeFinish updates it, so jumps keep the
     * zoom the user last chose.
     */
    private float curzoom = 16f;
    private EditText searchEdit;
    /**
     * Stays 0 until the first good fix has centered the camera, then becomes 1 so later fixes do
     * not move the map.
     */
    private int firstChange = 0;
    /**
     * Entry built from the reverse-geocoded address of the camera center; it stays null until
     * onRegeocodeSearched succeeds.
     */
    private PoiItem curPoiItem = null;
    private Context mContext = this;
    private PoiSearch poiSearch;
    private PoiItem startInfo;
    private int resultCode = -1;
    /**
     * Request code that pairs startActivityForResult for the search screen with its reply in
     * onActivityResult.
     */
    private int SEARCH_LOCATION_REQUEST = 10;
    private int useCarType;
    private String title;
    public static final String USE_CAR_TYPE = "use_car_type";
    public static final String TITLE = "title";
    public static final String START_POINT = "start_point";
    public static final String END_POINT = "end_point";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        curzoom = 16f;
        setContentView(R.layout.activity_car_location);
        initTitleBar();
        setRightButtonVisible(0);
        title = getIntent().getStringExtra(TITLE);
        // When the intent has no type extra, IN_CITY_CAR's value is used. rightBtnClick adds the
        // type and POI to the result only for USE_CAR_NOW or APPOINTMENT_CAR.
        useCarType = getIntent().getIntExtra(USE_CAR_TYPE, UseCarType.IN_CITY_CAR.getIntVaule());
        if (title != null) {
            setTitle(title);
        }
        startInfo = getIntent().getParcelableExtra(START_POINT);
        mapView = (MapView) findViewById(R.id.map);
        // The map view receives the saved state before init calls mapView.getMap inside
        // getWidgetInstance.
        mapView.onCreate(savedInstanceState);
        //初始化Activity控件
        getWidgetInstance();

    }

    private void getWidgetInstance() {
        init();
        searchEdit = (EditText) findViewById(R.id.search_et);
        // Each touch event increments the counter, and every second one opens the search screen
        // and resets it to 0. Returning false lets the EditText still handle the event itself.
        searchEdit.setOnTouchListener(new View.OnTouchListener() {
            int touch_flag = 0;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                touch_flag++;
                if (touch_flag == 2) {
                    Intent intent = new Intent(CarLocationActivity.this, SearchLocationActivity.class);
                    startActivityForResult(intent, SEARCH_LOCATION_REQUEST);
                    touch_flag = 0;
                }
                return false;
            }
        });
        backToMyLocation = (ImageView) findViewById(R.id.back_to_mylocation);
        backToMyLocation.setOnClickListener(this);
        locationList = (ListView) findViewById(R.id.listview);
        locationList.setOnItemClickListener(this);

        geocoderSearch = new GeocodeSearch(this);
        geocoderSearch.setOnGeocodeSearchListener(this);
        // Created empty here; it gets filled only by the search and geocode callbacks.
        poiItems = new ArrayList<PoiItem>();
    }


    /**
     * 初始化AMap对象
     */
    private void init() {
        // Guards against setting up the map twice if init runs again.
        if (aMap == null) {
            aMap = mapView.getMap();
            setUpMap();
        }
    }

    /**
     * 设置一些amap的属性
     */
    private void setUpMap() {
        aMap.setLocationSource(this);// 设置定位监听
        aMap.getUiSettings().setMyLocationButtonEnabled(false);// 设置默认定位按钮是否显示
        aMap.setMyLocationEnabled(true);// 设置为true表示显示定位层并可触发定位，false表示隐藏定位层并不可触发定位，默认是false
        // Together with setOnceLocation in activate, this asks for a single fix. The progress
        // dialog shown below stays up until onLocationChanged dismisses it.
        aMap.setMyLocationType(AMap.LOCATION_TYPE_LOCATE);// 只定位一次
        aMap.setOnCameraChangeListener(this);// 对amap添加移动地图事件监听器
        showProgressDialog("正在定位");
    }

    /**
     * 方法必须重写
     */
    @Override
    protected void onResume() {
        super.onResume();
        mapView.onResume();
    }

    /**
     * 方法必须重写
     */
    @Override
    protected void onPause() {
        super.onPause();
        mapView.onPause();
        // Stopping location here destroys the client and nulls it, so the next activate builds a
        // new one.
        deactivate();
    }

    /**
     * 方法必须重写
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mapView.onSaveInstanceState(outState);
    }

    /**
     * 方法必须重写
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();
        if (null != mlocationClient) {
            mlocationClient.onDestroy();
        }
    }
    /**
     * handleMessage is empty; the handler is used only to post the delayed button-show runnables.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(final Message msg) {
        }
    };

    /**
     * 定位成功后回调函数
     */
    @Override
    public void onLocationChanged(AMapLocation amapLocation) {
        // The dialog is dismissed on every callback, whether the fix worked or failed.
        dismissProgressDialog();
        if (mListener != null && amapLocation != null) {
            if (amapLocation != null && amapLocation.getErrorCode() == 0) {
                Double geoLat = amapLocation.getLatitude();// 纬度
                Double geoLng = amapLocation.getLongitude();// 经度
                mListener.onLocationChanged(amapLocation);// 显示位置
                mylocation = amapLocation;
                // Only the first good fix moves the camera, and that move's finish callback starts
                // the first nearby POI search.
                if (firstChange == 0) {
                    aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(geoLat, geoLng), curzoom));
                    firstChange = 1;
                }
            }else {
                String errText = "定位失败," + amapLocation.getErrorCode()+ ": " + amapLocation.getErrorInfo();
                Log.e("AmapErr",errText);
                Toast.makeText(this, errText, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * 激活定位
     */
    @Override
    public void activate(OnLocationChangedListener listener) {
        mListener = listener;
        // A client is created only when none exists. deactivate nulls the field so that
        // reactivation works.
        if (mlocationClient == null) {
            mlocationClient = new AMapLocationClient(this);
            mLocationOption = new AMapLocationClientOption();
            mlocationClient.setLocationListener(this);// 设置定位监听
            mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);// 设置为高精度定位模式
            mLocationOption.setOnceLocation(true);
            mlocationClient.setLocationOption(mLocationOption);// 设置定位参数
            mlocationClient.startLocation();// 开始定位
        }
    }

    /**
     * 停止定位
     */
    @Override
    public void deactivate() {
        mListener = null;
        if (mlocationClient != null) {
            mlocationClient.stopLocation();
            mlocationClient.onDestroy();
        }
        mlocationClient = null;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_to_mylocation:
                // Before the first fix there is nothing to return to, so the click does nothing.
                if (mylocation != null) {
                    LatLng latLng = new LatLng(mylocation.getLatitude(), mylocation.getLongitude());
                    aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, curzoom));
                }
                break;
        }
    }

    @Override
    public void onGeocodeSearched(GeocodeResult geocodeResult, int rCode) {
        // Forward geocode results are only printed, and only when rCode is 0 with a non-empty
        // list.
        if (rCode == 0) {
            if (geocodeResult != null && geocodeResult.getGeocodeAddressList() != null
                    && geocodeResult.getGeocodeAddressList().size() > 0) {
                for (int i = 0; i < geocodeResult.getGeocodeAddressList().size(); i++) {
                    GeocodeAddress address = geocodeResult.getGeocodeAddressList().get(i);
                    System.out.println("address is " + address);
                }

            }
        }
    }

    @Override
    public void onCameraChange(CameraPosition cameraPosition) {
        // Clears the right button text while the map moves, so nothing can be confirmed mid-drag.
        setRightButtonVisible(0);

    }

    @Override
    public void onCameraChangeFinish(final CameraPosition mPosition) {
        //移动结束后，若已有选中项，500ms后显示右上角按钮
        if (carAdapter != null) {
            PoiItem tempPoi = carAdapter.getSelectedItem();
            if (tempPoi != null) {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        setRightButtonVisible(1);
                    }
                }, 500);
            }
        }
        //获取地图状态
        curzoom = mPosition.zoom;
        curlatlng = mPosition.target;
        curlatlngPoint = new LatLonPoint(mPosition.target.latitude, mPosition.target.longitude);
        //搜索中心点周边的POI
        doSearchQuery(curlatlngPoint);

    }

    /**
     * 响应逆地理编码
     */
    public void getAddress(final LatLonPoint latLonPoint) {
        // Asks for the address within 1000 m of the point in AMap coordinates; the reply comes to
        // onRegeocodeSearched.
        RegeocodeQuery query = new RegeocodeQuery(latLonPoint, 1000, GeocodeSearch.AMAP);// 第一个参数表示一个Latlng，第二参数表示范围多少米，第三个参数表示是火系坐标系还是GPS原生坐标系
        geocoderSearch.getFromLocationAsyn(query);// 设置异步逆地理编码请求
    }

    /**
     * 逆地理编码回调
     */
    @Override
    public void onRegeocodeSearched(RegeocodeResult result, int rCode) {
        if (rCode == 0) {
            if (result != null && result.getRegeocodeAddress() != null
                    && result.getRegeocodeAddress().getFormatAddress() != null) {
                // The entry uses the current camera center, not the queried point, so it matches
                // where the map stands when the reply arrives.
                LatLonPoint latLonPoint = new LatLonPoint(
                        curlatlng.latitude,
                        curlatlng.longitude);
                String addressName = result.getRegeocodeAddress().getFormatAddress();
                String locationString = mContext.getResources().getString(R.string.location_txt);
                curPoiItem = new PoiItem("1", latLonPoint, locationString, addressName);
                // Slot 0 is replaced only when its point differs from the center. If slot 0
                // already sits at the same coordinates, the older entry stays.
                if (poiItems.size() > 0) {
                    if (!poiItems.get(0).getLatLonPoint().equals(latLonPoint)) {
                        poiItems.set(0, curPoiItem);
                    }
                } else {
                    poiItems.add(curPoiItem);
                }
                // The adapter is created on the first reply and only refreshed afterwards, with
                // the list scrolled back to its top.
                if (carAdapter == null) {
                    carAdapter = new CarLocationAdapter(poiItems, this);
                    locationList.setAdapter(carAdapter);
                    locationList.setSelection(0);
                    locationList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
                    carAdapter.notifyDataSetChanged();
                } else {
                    locationList.setSelection(0);
                    carAdapter.setPoiItems(poiItems);
                    carAdapter.notifyDataSetChanged();

                }
            }

        } else if (rCode == 27) {
            ToastUtil.show(this, "网络错误");
        } else if (rCode == 32) {
            ToastUtil.show(this, "错误的key");
        } else {
            ToastUtil.show(this, "未知错误，rcode:" + rCode);
        }
    }


    protected void doSearchQuery(LatLonPoint latLonPoint) {
        // Empty keyword, type and city mean the search is limited only by the circular bound set
        // below. Only the first page of up to 50 items is requested.
        query = new PoiSearch.Query("", "", "");
        query.setPageSize(50);// 设置每页最多返回多少条poiitem
        query.setPageNum(0);// 设置查第一页

        // A null point starts no search and shows no dialog, yet query has already been replaced,
        // so any reply still pending will fail the identity check.
        if (latLonPoint != null) {
            showProgressDialog("加载中...");
            poiSearch = new PoiSearch(this, query);
            poiSearch.setOnPoiSearchListener(this);
            // Searches a 1000 m circle around the point; the last argument is passed through to
            // the library unchanged.
            poiSearch.setBound(new PoiSearch.SearchBound(latLonPoint, 1000, true));// 设置搜索区域为以lp点为圆心，其周围1000米范围
            poiSearch.searchPOIAsyn();// 异步搜索
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A chosen search result only moves the camera at the current zoom. The camera-finish
        // callback then runs the nearby POI search around it.
        if (requestCode == SEARCH_LOCATION_REQUEST && resultCode == RESULT_OK) {
            //点击搜索地址的返回地址
            PoiItem selected = data.getParcelableExtra("selected");
            LatLonPoint point = selected.getLatLonPoint();
            LatLng latLng = new LatLng(point.getLatitude(), point.getLongitude());
            aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, curzoom));
        }

    }

    /**
     * POI信息查询回调方法
     */
    @Override
    public void onPoiSearched(PoiResult result, int rCode) {
        // Dismissed for every reply, including stale ones and errors.
        dismissProgressDialog();
        if (rCode == 0) {
            if (result != null && result.getQuery() != null) {// 搜索poi的结果
                // Each doSearchQuery makes a new Query object, so a reply is used only if its
                // query is the latest one. If the map moves twice quickly, the first search's late
                // reply is ignored.
                if (result.getQuery() == query) {// 是否是同一条
                    poiResult = result;
                    List<PoiItem> searchResult = poiResult.getPois();

                    if (searchResult != null) {
                        // With results, the list is rebuilt: curPoiItem, when set, goes first,
                        // followed by the new POIs in order.
                        poiItems.clear();
                        if (curPoiItem != null) {
                            poiItems.add(0, curPoiItem);
                        }
                        poiItems.addAll(searchResult);
                    } else {
                        // Without results, curPoiItem is inserted at the front of the current
                        // contents, and they are not cleared.
                        if(curPoiItem!=null){
                            poiItems.add(0, curPoiItem);
                        }
                    }
                    locationList.setSelection(0);
                    // The adapter is built from poiItems on the first reply and only notified on
                    // later ones after the list changes in place.
                    if (carAdapter != null) {
                        carAdapter.notifyDataSetChanged();
                    } else {
                        carAdapter = new CarLocationAdapter(poiItems, this);
                        locationList.setAdapter(carAdapter);
                        locationList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
                        carAdapter.notifyDataSetChanged();

                    }
                }
            }
            //若选中项有详细地址，500ms后显示右上角按钮
            if (carAdapter != null) {
                PoiItem tempPoi = carAdapter.getSelectedItem();
                if (tempPoi != null) {
                    String detail = tempPoi.getSnippet();
                    if (detail != null && !detail.equals("")) {
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                setRightButtonVisible(1);
                            }
                        }, 500);
                    }
                }
            }

        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        System.out.println("item " + position + "clicked!");
        // Both the item and its index are stored on the adapter before it is notified to redraw
        // the selection.
        carAdapter.setSelectedItem((PoiItem) locationList.getItemAtPosition(position));
        carAdapter.setSelectedPosition(position);
        carAdapter.notifyDataSetChanged();
    }

    public void setRightButtonVisible(int visibility) {
        // Passing 0 hides the right button by giving it empty text; any other value shows the
        // "sure" string.
        if (visibility == 0) {
            setRightItemString("");
        } else {
            setRightItemString(getResources().getString(R.string.sure));
        }

    }

    @Override
    public void rightBtnClick() {
        super.rightBtnClick();
        // Reads the item selected on the adapter; the button is shown only after a move or search
        // finds a selection there.
        PoiItem tempPoi = carAdapter.getSelectedItem();
        final LatLonPoint latLonPoint = tempPoi.getLatLonPoint();
        String detail = tempPoi.getTitle();
        Intent intent = new Intent();
        // A city code other than "0512" shows a toast and keeps the activity open. Otherwise the
        // result carries the POI title as "detail" and its point, and the activity finishes.
        if (!tempPoi.getCityCode().equals("0512")) {
            Toast.makeText(this, "对不起，目前只支持苏州地区", Toast.LENGTH_SHORT).show();
        } else {
            if (useCarType == UseCarType.USE_CAR_NOW.getIntVaule() || useCarType == UseCarType.APPOINTMENT_CAR.getIntVaule()) {
                intent.putExtra(USE_CAR_TYPE, useCarType);
                intent.putExtra("poi_item", tempPoi);
            }
            intent.putExtra("detail", detail);
            intent.putExtra("point", latLonPoint);
            setResult(RESULT_OK, intent);
            finish();
        }

    }
}
