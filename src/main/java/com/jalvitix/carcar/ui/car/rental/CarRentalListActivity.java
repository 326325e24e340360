/*
 * Shows rental vehicles for one category taken from the launching intent, loads them once from a
 * web service, and lets the user narrow them with three filters (price, brand, car type) in a
 * single shared popup. The response is sorted by price and kept whole in mTempSource, while
 * mDataSource holds the filtered rows that RentalCarTypeAdapter displays and that item clicks
 * read. Each filter button opens the same popup, records itself in currentPopView and loads its
 * options into filterNameList for FilterAdapter. Checkbox taps edit the matching selected list
 * through getSelectedList, and the confirm button runs refreshFilterList to rebuild mDataSource
 * from mTempSource.
 */
package com.jalvitix.carcar.ui.car.rental;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.jalvitix.carcar.R;
import com.jalvitix.carcar.common.CommonActivity;
import com.jalvitix.carcar.ui.car.constans.CarRentalType;
import com.jalvitix.carcar.util.DensityUtil;
import com.jalvitix.carcar.util.ImageLoaderUtil;
import com.jalvitix.carcar.util.ListUtil;
import com.jalvitix.carcar.util.ToastUtil;
import com.jalvitix.carcar.webservice.BaseRequest;
import com.jalvitix.carcar.webservice.KError;
import com.jalvitix.carcar.webservice.Request.QueryCarRentalShapeListRequest;
import com.jalvitix.carcar.webservice.Response.QueryCarRentalShapeResponse;
import com.jalvitix.carcar.webservice.WebServiceManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class CarRentalListActivity extends CommonActivity implements View.OnClickListener {

    /**
     * Intent extra key holding the category as an int; a missing extra reads as 0 and is passed to
     * CarRentalType.getEnumByInt like any other value.
     */
    public static final String TYPE = "type";

    /**
     * Set once in onCreate and never changed; it picks the price buckets, request path, sort rule,
     * row layout tweaks and click target.
     */
    private CarRentalType type;

    /**
     * Rows currently shown after filtering; refreshFilterList clears and refills this same list
     * object, so the adapter keeps reading it without being rebound.
     */
    private List<QueryCarRentalShapeResponse> mDataSource = new ArrayList<>();
    /**
     * Full sorted response, never filtered; every filter pass starts again from it.
     */
    private List<QueryCarRentalShapeResponse> mTempSource = new ArrayList<QueryCarRentalShapeResponse>();
    /**
     * Options of whichever filter popup is open; FilterAdapter reads it and onClick refills it
     * before each opening.
     */
    private List<String> filterNameList = new ArrayList<String>();

    private ListView mListView;

    private View hintView;

    private View filterPrice;
    private View filterBrand;
    private View filterCarType;
    private TextView filterPriceText;
    private TextView filterBrandText;
    private TextView filterCarTypeText;

    /**
     * The filter button whose popup is open; compared by identity to send confirm and checkbox
     * taps to the right selected list.
     */
    private View currentPopView;

    /**
     * Option lists per filter; the code treats index 0 of each as the all entry. priceList stays
     * an empty list for categories other than self-use and wedding.
     */
    private List<String> priceList = new ArrayList<String>();
    private List<String> brandList = new ArrayList<String>();
    private List<String> carTypeList = new ArrayList<String>();

    /**
     * Checked options per filter, filled with full copies of the option lists when data arrives,
     * so every row passes the first filter run.
     */
    private List<String> selectedPrice = new ArrayList<String>();
    private List<String> selectedBrand = new ArrayList<String>();
    private List<String> selectedCarType = new ArrayList<String>();

    private PopupWindow popupWindow;

    private RentalCarTypeAdapter adapter;
    private FilterAdapter filterAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_car_rental_list);

        initTitleBar();
        this.type = CarRentalType.getEnumByInt(getIntent().getIntExtra(TYPE, 0));

        hintView = findViewById(R.id.hint);

        filterPrice = findViewById(R.id.filter_price_button);
        filterPriceText = (TextView) findViewById(R.id.filter_price_text);

        filterBrand = findViewById(R.id.filter_brand_button);
        filterBrandText = (TextView) findViewById(R.id.filter_brand_text);

        filterCarType = findViewById(R.id.filter_cartype_button);
        filterCarTypeText = (TextView) findViewById(R.id.filter_cartype_text);

        filterPrice.setOnClickListener(this);
        filterBrand.setOnClickListener(this);
        filterCarType.setOnClickListener(this);

        // Only self-use and wedding get a price option array; other categories keep an empty
        // priceList, which makes getPriceFilterdList pass every row.
        if (type == CarRentalType.RENTAL_SELF_USE) {
            priceList = Arrays.asList(this.getResources().getStringArray(R.array.filterRentalPrice));
        } else if (type == CarRentalType.RENTAL_MATRIMONY) {
            priceList = Arrays.asList(this.getResources().getStringArray(R.array.filterMatrimonyPrice));
        }

        // One popup serves all three filters; what it lists changes only through filterNameList
        // and currentPopView.
        popupWindow = new PopupWindow(this);
        popupWindow.setFocusable(true);


        View popView = LayoutInflater.from(this).inflate(R.layout.pop_view, null, false);

        ListView filterName = (ListView) popView.findViewById(R.id.filter_name_listview);
        filterName.setFocusable(true);

        Button sureButton = (Button) popView.findViewById(R.id.sure_button);
        Button cancelButton = (Button) popView.findViewById(R.id.cancel_button);


        // Confirm refuses an empty selection for the open filter with a toast, otherwise closes
        // the popup and re-filters. Checkbox taps have already edited the selected lists, so the
        // cancel button below closes the popup without undoing them.
        sureButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (filterPrice == currentPopView) {
                    if (selectedPrice.isEmpty()) {
                        ToastUtil.show(CarRentalListActivity.this, "请至少选择一种价格");
                    } else {
                        popupWindow.dismiss();
                        refreshFilterList();
                        adapter.notifyDataSetChanged();
                    }
                } else if (filterBrand == currentPopView) {
                    if (selectedBrand.isEmpty()) {
                        ToastUtil.show(CarRentalListActivity.this, "请至少选择一种品牌");
                    } else {
                        popupWindow.dismiss();
                        refreshFilterList();
                        adapter.notifyDataSetChanged();
                    }
                } else if (filterCarType == currentPopView) {
                    if (selectedCarType.isEmpty()) {
                        ToastUtil.show(CarRentalListActivity.this, "请至少选择一种车型");
                    } else {
                        popupWindow.dismiss();
                        refreshFilterList();
                        adapter.notifyDataSetChanged();
                    }
                }
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });


        popupWindow.setContentView(popView);
        popupWindow.setWidth(WindowManager.LayoutParams.MATCH_PARENT);
        popupWindow.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        popupWindow.setBackgroundDrawable(getResources().getDrawable(R.color.white));

        // Every dismissal, from confirm, cancel or a filter button, resets all three labels to
        // black.
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                filterPriceText.setTextColor(getResources().getColor(R.color.black));
                filterBrandText.setTextColor(getResources().getColor(R.color.black));
                filterCarTypeText.setTextColor(getResources().getColor(R.color.black));
            }
        });


        filterAdapter = new FilterAdapter();

        filterName.setAdapter(filterAdapter);


        mListView = (ListView) findViewById(R.id.listView);
        // Converts a 20dp gap between rows to pixels for this screen's density.
        mListView.setDividerHeight(DensityUtil.dip2px(this, 20));

        adapter = new RentalCarTypeAdapter();
        mListView.setAdapter(adapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position indexes mDataSource, the filtered list the adapter shows, not the full
                // mTempSource.
                QueryCarRentalShapeResponse rsp = mDataSource.get(position);
                // Wedding and plane rows open an in-app detail screen with the whole response as
                // the "rental" extra.
                if (type == CarRentalType.RENTAL_MATRIMONY || type == CarRentalType.RENTAL_PLANE) {
                    Intent intent = new Intent(CarRentalListActivity.this, MatrimonyCarActivity.class);
                    intent.putExtra("rental", rsp);
                    startActivity(intent);
                } else {
                    String apk = rsp.get_provider().getAndroid_open_url();
                    if (apk.startsWith("zhuanzhuan://")) {
                        Intent intent = new Intent(CarRentalListActivity.this, CarRentalTimeSelectActivity.class);
                        intent.putExtra("request", rsp);
                        startActivity(intent);
                    } else {
                        // getLaunchIntentForPackage returns null when no app with that package is
                        // installed; the provider's download URL is then opened with ACTION_VIEW
                        // instead.
                        Intent intent = getPackageManager().getLaunchIntentForPackage(apk);
                        if (intent == null) {
                            intent = new Intent();
                            intent.setAction(Intent.ACTION_VIEW);
                            Uri content_url = Uri.parse(rsp.get_provider().getAndroid_download_url());
                            intent.setData(content_url);
                            startActivity(intent);
                        } else {
                            startActivity(intent);
                        }
                    }
                }
            }
        });

        // The dialog stays up until the response callback, which dismisses it whether or not data
        // arrived.
        showProgressDialog("加载中...");

        BaseRequest rdata = new QueryCarRentalShapeListRequest();
        // The request path depends on the category; self-use sets none here and keeps what the
        // request object holds on construction.
        if (type == CarRentalType.RENTAL_MATRIMONY) {
            rdata.setMethod("vehicles/wedding");
        } else if (type == CarRentalType.RENTAL_PLANE) {
            rdata.setMethod("vehicles/plane");
        } else if (type == CarRentalType.RENTAL_BISNIS) {
            rdata.setMethod("vehicles/meeting");
        }

        WebServiceManager.getInstance().requestAsyncHttpClient(rdata, QueryCarRentalShapeResponse[].class, new WebServiceManager.HttpClientListener() {
            @Override
            public void onHttpResponse(Object response, int statusCode, KError error) {
                // A null response skips all setup, leaving the lists empty and the list and hint
                // visibility as the layout defines them.
                if (response != null) {
                    QueryCarRentalShapeResponse[] rsp = (QueryCarRentalShapeResponse[]) response;
                    mDataSource.addAll(Arrays.asList(rsp));

                    //按价格排序
                    Collections.sort(mDataSource, new Comparator<QueryCarRentalShapeResponse>() {
                        @Override
                        public int compare(QueryCarRentalShapeResponse lhs, QueryCarRentalShapeResponse rhs) {
                            // Wedding rows whose brand equals "套餐" sort ahead of all others, and
                            // each group is ascending by price; other categories sort ascending by
                            // price alone. Example: 套餐 at 300, a regular car at 100 and 套餐 at 200
                            // sort to 套餐 200, 套餐 300, regular 100.
                            if (type == CarRentalType.RENTAL_MATRIMONY) {
                                if (lhs.getBrand().equals("套餐") && !rhs.getBrand().equals("套餐")) {
                                    return -1;
                                } else if (!lhs.getBrand().equals("套餐") && rhs.getBrand().equals("套餐")) {
                                    return 1;
                                } else if (lhs.getBrand().equals("套餐") && rhs.getBrand().equals("套餐")) {
                                    if (lhs.getCurrent_price().getPrice() > rhs.getCurrent_price().getPrice()) {
                                        return 1;
                                    } else if (lhs.getCurrent_price().getPrice() < rhs.getCurrent_price().getPrice()) {
                                        return -1;
                                    }else{
                                        return 0;
                                    }
                                }else{
                                    if (lhs.getCurrent_price().getPrice() > rhs.getCurrent_price().getPrice()) {
                                        return 1;
                                    } else if (lhs.getCurrent_price().getPrice() < rhs.getCurrent_price().getPrice()) {
                                        return -1;
                                    } else {
                                        return 0;
                                    }
                                }
                            } else {
                                if (lhs.getCurrent_price().getPrice() > rhs.getCurrent_price().getPrice()) {
                                    return 1;
                                } else if (lhs.getCurrent_price().getPrice() < rhs.getCurrent_price().getPrice()) {
                                    return -1;
                                } else {
                                    return 0;
                                }
                            }
                        }
                    });

                    // Brand and car type options come from the loaded rows themselves, each with
                    // "全部" prepended at index 0.
                    brandList = getBrandList(mDataSource);
                    carTypeList = getCarTypeList(mDataSource);

                    // Selecting every option up front makes the first refreshFilterList run keep
                    // all rows.
                    selectedPrice.addAll(priceList);
                    selectedBrand.addAll(brandList);
                    selectedCarType.addAll(carTypeList);

                    // Snapshot taken after sorting, so each filter result keeps price order within
                    // its price bucket.
                    mTempSource.addAll(mDataSource);

                    adapter.notifyDataSetChanged();
                    // Hint versus list visibility is decided only here, from the unfiltered load.
                    if (mDataSource.isEmpty()) {
                        mListView.setVisibility(View.GONE);
                        hintView.setVisibility(View.VISIBLE);
                    } else {
                        mListView.setVisibility(View.VISIBLE);
                        hintView.setVisibility(View.GONE);
                    }
                }
                dismissProgressDialog();
            }
        });
    }


    /**
     * Row adapter over mDataSource; rows are recycled and their child views found once, then kept
     * in a ViewHolder stored in the view tag.
     */
    class RentalCarTypeAdapter extends BaseAdapter {

        class ViewHolder {
            TextView carName;
            TextView carSeats;
            TextView carType;
            ImageView carImageView;
            TextView carPrice;
            Button rentalButton;

            ImageView platformImage;
            TextView platformText;
            View platformView;
        }

        @Override
        public int getCount() {
            return mDataSource.size();
        }

        @Override
        public Object getItem(int position) {
            return mDataSource.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Row ids are not used; every row reports 0.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            QueryCarRentalShapeResponse rsp = mDataSource.get(position);

            ViewHolder viewHolder;
            if (convertView == null) {
                convertView = LayoutInflater.from(CarRentalListActivity.this).inflate(R.layout.car_rental_car_shape_item, parent, false);
                viewHolder = new ViewHolder();

                viewHolder.carName = (TextView) convertView.findViewById(R.id.car_name);
                viewHolder.carType = (TextView) convertView.findViewById(R.id.car_type);
                viewHolder.carSeats = (TextView) convertView.findViewById(R.id.car_seat);
                viewHolder.carImageView = (ImageView) convertView.findViewById(R.id.car_imageView);
                viewHolder.carPrice = (TextView) convertView.findViewById(R.id.car_price);
                viewHolder.rentalButton = (Button) convertView.findViewById(R.id.rental_button);

                viewHolder.platformImage = (ImageView) convertView.findViewById(R.id.platform_image);
                viewHolder.platformText = (TextView) convertView.findViewById(R.id.platform_name);

                viewHolder.platformView = convertView.findViewById(R.id.platform_view);

                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            viewHolder.carName.setText(rsp.getName());
            // Because type never changes, hiding the seat label or platform block on a row never
            // needs undoing when that view is recycled for another row.
            if (type != CarRentalType.RENTAL_MATRIMONY) {
                viewHolder.carSeats.setText("乘坐" + rsp.getSeats() + "人");
            } else {
                viewHolder.carSeats.setVisibility(View.INVISIBLE);
            }
            // The car type label is always blanked.
            viewHolder.carType.setText("");

            ImageLoader.getInstance().displayImage(WebServiceManager.getImageUrl400(rsp.getPic()), viewHolder.carImageView, ImageLoaderUtil.ImageOptionsCacheDisk);

            // Provider icon and name are shown only for self-use rows.
            if (type != CarRentalType.RENTAL_SELF_USE) {
                viewHolder.platformView.setVisibility(View.GONE);
            } else {
                ImageLoader.getInstance().displayImage(WebServiceManager.getImageUrl(rsp.get_provider().getIcon()), viewHolder.platformImage, ImageLoaderUtil.ImageOptionsCorner20);
                viewHolder.platformText.setText(rsp.get_provider().getName());
            }


            if (type == CarRentalType.RENTAL_MATRIMONY) {
                viewHolder.rentalButton.setText("租车");
            } else {
                // The label compares getOpen_url for exact equality with the scheme, which is a
                // different field and test than the click handler's prefix check on
                // getAndroid_open_url.
                if ("zhuanzhuan://".equals(rsp.get_provider().getOpen_url())) {
                    viewHolder.rentalButton.setText("详情");
                } else {
                    viewHolder.rentalButton.setText("前往下单");
                }
            }


            // The price is cast to int, dropping any fraction; a missing current price shows as
            // ￥0.
            if (rsp.getCurrent_price() != null) {
                viewHolder.carPrice.setText(String.format("￥%d", (int) rsp.getCurrent_price().getPrice()));
            } else {
                viewHolder.carPrice.setText(String.format("￥%d", 0));
            }

            // Stores the row's response on its button.
            viewHolder.rentalButton.setTag(rsp);
            return convertView;
        }
    }


    /**
     * Adapter for the popup's checkbox list over filterNameList; each row's checked state comes
     * from the selected list of the filter named by currentPopView.
     */
    class FilterAdapter extends BaseAdapter {


        @Override
        public int getCount() {
            return filterNameList.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns null for every position; rows read their names straight from filterNameList.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(CarRentalListActivity.this).inflate(R.layout.filter_item, parent, false);

                holder.filterName = (TextView) convertView.findViewById(R.id.filter_name);
                holder.checkBox = (CheckBox) convertView.findViewById(R.id.filter_check_box);

                // The listener is attached once per inflated row and reads the option name from
                // the checkbox tag, which each bind below overwrites, so a recycled row toggles
                // the option it now shows.
                holder.checkBox.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        String filterName = (String) v.getTag();

                        if (currentPopView == filterPrice) {
                            getSelectedList(filterName, selectedPrice, priceList);
                        } else if (currentPopView == filterBrand) {
                            getSelectedList(filterName, selectedBrand, brandList);
                        } else if (currentPopView == filterCarType) {
                            getSelectedList(filterName, selectedCarType, carTypeList);
                        }

                        // The redraw is posted through mHandler, so every checkbox, for example
                        // all of them after tapping "全部", is re-synced after this click handler
                        // returns rather than inside it.
                        mHandler.sendEmptyMessage(REFRESH_FILTER_LIST);
                    }
                });

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            String filterName = filterNameList.get(position);
            holder.filterName.setText(filterName);
            holder.checkBox.setTag(filterName);

            // Checked state is recomputed on every bind from the selected list, replacing whatever
            // the checkbox toggled to on its own.
            if (currentPopView == filterPrice) {
                if (selectedPrice.contains(filterName)) {
                    holder.checkBox.setChecked(true);
                } else {
                    holder.checkBox.setChecked(false);
                }
            } else if (currentPopView == filterBrand) {
                if (selectedBrand.contains(filterName)) {
                    holder.checkBox.setChecked(true);
                } else {
                    holder.checkBox.setChecked(false);
                }
            } else if (currentPopView == filterCarType) {
                if (selectedCarType.contains(filterName)) {
                    holder.checkBox.setChecked(true);
                } else {
                    holder.checkBox.setChecked(false);
                }
            }

            return convertView;
        }

        class ViewHolder {
            TextView filterName;
            CheckBox checkBox;
        }
    }


    /**
     * Price filtering starts from mTempSource, then brand and car type narrow that result, so a
     * row must pass all three. List and hint visibility are not touched here, so an empty result
     * just shows no rows.
     */
    public void refreshFilterList() {
        List<QueryCarRentalShapeResponse> result = getPriceFilterdList();
        result = filterBrand(selectedBrand, result);
        result = filterCarType(selectedCarType, result);

        mDataSource.clear();
        mDataSource.addAll(result);
    }


    /**
     * An empty priceList or a checked index 0 returns every row. Otherwise indices 1 to 4 each add
     * one half-open price bucket [from, to), with -1 meaning no upper bound: wedding uses 0-1000,
     * 1000-2500, 2500-5000 and 5000+, other categories 0-150, 150-250, 250-350 and 350+. Example:
     * a car at 150 lands in the second bucket, not the first. Buckets are appended in index order,
     * so a row appears at most once, and with buckets 1 and 3 checked every row under 150 comes
     * before those from 250 to 350.
     */
    public List<QueryCarRentalShapeResponse> getPriceFilterdList() {
        List<QueryCarRentalShapeResponse> result = new ArrayList<QueryCarRentalShapeResponse>();
        if (priceList.isEmpty() || selectedPrice.contains(priceList.get(0))) {
            result.clear();
            result.addAll(mTempSource);
        } else {
            result.clear();
            // Reaching this branch requires priceList to hold at least five entries.
            if (selectedPrice.contains(priceList.get(1))) {
                if (type == CarRentalType.RENTAL_MATRIMONY) {
                    result.addAll(filterPrice(0, 1000));
                } else {
                    result.addAll(filterPrice(0, 150));
                }
            }
            if (selectedPrice.contains(priceList.get(2))) {
                if (type == CarRentalType.RENTAL_MATRIMONY) {
                    result.addAll(filterPrice(1000, 2500));
                } else {
                    result.addAll(filterPrice(150, 250));
                }
            }
            if (selectedPrice.contains(priceList.get(3))) {
                if (type == CarRentalType.RENTAL_MATRIMONY) {
                    result.addAll(filterPrice(2500, 5000));
                } else {
                    result.addAll(filterPrice(250, 350));
                }
            }
            if (selectedPrice.contains(priceList.get(4))) {
                if (type == CarRentalType.RENTAL_MATRIMONY) {
                    result.addAll(filterPrice(5000, -1));
                } else {
                    result.addAll(filterPrice(350, -1));
                }
            }
        }

        return result;
    }

    /**
     * Collects each row's brand, removes repeats with ListUtil.distinctString, and prepends "全部"
     * so index 0 is the all option that getSelectedList expects.
     */
    public List<String> getBrandList(List<QueryCarRentalShapeResponse> list) {
        List<String> allBrand = new ArrayList<>();

        for (QueryCarRentalShapeResponse response : list) {
            allBrand.add(response.getBrand());
        }

        allBrand = ListUtil.distinctString(allBrand);
        allBrand.add(0, "全部");
        return allBrand;
    }

    /**
     * Same as getBrandList but over each row's car type.
     */
    public List<String> getCarTypeList(List<QueryCarRentalShapeResponse> list) {
        List<String> carTypes = new ArrayList<String>();

        for (QueryCarRentalShapeResponse response : list) {
            carTypes.add(response.getCar_type());
        }

        carTypes = ListUtil.distinctString(carTypes);
        carTypes.add(0, "全部");

        return carTypes;
    }


    /**
     * Scans the full mTempSource regardless of the other filters, keeping rows priced from `from`
     * inclusive to `to` exclusive; `to` of -1 drops the upper bound.
     */
    public List<QueryCarRentalShapeResponse> filterPrice(int from, int to) {
        List<QueryCarRentalShapeResponse> result = new ArrayList<QueryCarRentalShapeResponse>();

        QueryCarRentalShapeResponse response;
        for (int i = 0; i < mTempSource.size(); i++) {
            response = mTempSource.get(i);
            if (to == -1) {
                if (response.getCurrent_price().getPrice() >= from) {
                    result.add(response);
                }
            } else {
                if (response.getCurrent_price().getPrice() >= from && response.getCurrent_price().getPrice() < to) {
                    result.add(response);
                }
            }
        }

        return result;
    }

    /**
     * Keeps, in input order, the rows whose brand appears in the checked list.
     */
    public List<QueryCarRentalShapeResponse> filterBrand(List<String> brandList, List<QueryCarRentalShapeResponse> shapeResponseList) {
        List<QueryCarRentalShapeResponse> result = new ArrayList<QueryCarRentalShapeResponse>();
        QueryCarRentalShapeResponse response;
        for (int i = 0; i < shapeResponseList.size(); i++) {
            response = shapeResponseList.get(i);
            if (brandList.contains(response.getBrand())) {
                result.add(response);
            }
        }

        return result;
    }

    /**
     * Keeps, in input order, the rows whose car type appears in the checked list.
     */
    public List<QueryCarRentalShapeResponse> filterCarType(List<String> carTypeList, List<QueryCarRentalShapeResponse> shapeResponseList) {
        List<QueryCarRentalShapeResponse> result = new ArrayList<QueryCarRentalShapeResponse>();
        QueryCarRentalShapeResponse response;
        for (int i = 0; i < shapeResponseList.size(); i++) {
            response = shapeResponseList.get(i);
            if (carTypeList.contains(response.getCar_type())) {
                result.add(response);
            }
        }

        return result;
    }


    /**
     * Each filter button toggles the shared popup. When it is closed, the popup opens below the
     * tapped button, marks that button as current, highlights its label and loads its options.
     * When it is open, the popup closes and that label is set to white. Only one branch runs per
     * tap, since v matches at most one button.
     */
    @Override
    public void onClick(View v) {
        if (v == filterPrice) {
            if (!popupWindow.isShowing()) {
                currentPopView = filterPrice;
                popupWindow.showAsDropDown(filterPrice);
                filterPriceText.setTextColor(getResources().getColor(R.color.appthemeblue));
                filterNameList.clear();
                filterNameList.addAll(priceList);
            } else {
                popupWindow.dismiss();
                filterPriceText.setTextColor(getResources().getColor(R.color.white));
            }
        }

        if (v == filterBrand) {
            if (!popupWindow.isShowing()) {
                currentPopView = filterBrand;
                popupWindow.showAsDropDown(filterBrand);
                filterBrandText.setTextColor(getResources().getColor(R.color.appthemeblue));
                filterNameList.clear();
                filterNameList.addAll(brandList);
            } else {
                popupWindow.dismiss();
                filterBrandText.setTextColor(getResources().getColor(R.color.white));
            }
        }

        if (v == filterCarType) {
            if (!popupWindow.isShowing()) {
                currentPopView = filterCarType;
                popupWindow.showAsDropDown(filterCarType);
                filterCarTypeText.setTextColor(getResources().getColor(R.color.appthemeblue));
                filterNameList.clear();
                filterNameList.addAll(carTypeList);
            } else {
                popupWindow.dismiss();
                filterCarTypeText.setTextColor(getResources().getColor(R.color.white));
            }
        }
    }


    /**
     * Applies one checkbox tap to selected, where allList[0] is the all option. Tapping all clears
     * everything if it was checked, otherwise checks everything. Tapping another option either
     * unchecks it together with all, or checks it and, once every other option is checked,
     * restores the full list including all. Example with [全部, A, B] all checked: tap A gives [B];
     * tap A again gives [B, A], which covers A and B and so becomes [全部, A, B].
     */
    public void getSelectedList(String filterName, List<String> selected, List<String> allList) {
        if (filterName.equals(allList.get(0))) {
            if (selected.contains(allList.get(0))) {
                selected.clear();
            } else {
                selected.clear();
                selected.addAll(allList);
            }
        } else {
            if (selected.contains(filterName)) {
                selected.remove(filterName);
                selected.remove(allList.get(0));
            } else {
                selected.add(filterName);
                if (selected.containsAll(allList.subList(1, allList.size()))) {
                    selected.clear();
                    selected.addAll(allList);
                }
            }
        }
    }


    /**
     * Message code that makes mHandler redraw the popup's checkbox list.
     */
    public static final int REFRESH_FILTER_LIST = 1;

    /**
     * Created while the activity is constructed on the main thread, so the adapter refreshes it
     * posts run on the UI thread.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case REFRESH_FILTER_LIST:
                    filterAdapter.notifyDataSetChanged();
                    break;
            }
        }
    };
}
