/*
 * Form for publishing a wish order. Start and end are picked in a location screen started for a
 * result, the time in a date-time dialog, and the reason and vehicle requirement are typed. The
 * title bar's right button checks that all five are set, then asks the server for the user's own
 * wishes. If any exist, it offers to open the first and creates nothing. Otherwise it sends a new
 * wish order and, on success, opens its detail screen and closes the form. One progress dialog
 * spans both requests.
 */
package com.jalvitix.carcar.ui.car.wish;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.maps.model.LatLng;
import com.amap.api.services.core.LatLonPoint;
import com.jalvitix.carcar.R;
import com.jalvitix.carcar.common.CommonActivity;
import com.jalvitix.carcar.common.DateTimePickerDialog;
import com.jalvitix.carcar.ui.car.CarLocationActivity;
import com.jalvitix.carcar.ui.car.constans.CarPoolType;
import com.jalvitix.carcar.ui.car.model.LocationInfo;
import com.jalvitix.carcar.util.DateUtil;
import com.jalvitix.carcar.util.MemoryCache;
import com.jalvitix.carcar.webservice.KError;
import com.jalvitix.carcar.webservice.Request.CarShareWishRequest;
import com.jalvitix.carcar.webservice.Request.QuerySelfWishRequest;
import com.jalvitix.carcar.webservice.Response.QueryOrderResponse;
import com.jalvitix.carcar.webservice.WebServiceManager;

public class WishCarShareActivity extends CommonActivity implements View.OnClickListener {

    /**
     * These two codes are how onActivityResult tells which pick a returning result belongs to, so
     * they must stay distinct.
     */
    private static final int REQUEST_START_POINT = 110;
    private static final int REQUEST_END_POINT = 111;

    private TableRow selectStart;
    private TextView startTextView;
    private TableRow selectEnd;
    private TextView endTextView;
    private TableRow selectTime;
    private TextView userTimeTextView;

    private EditText wishReson;
    private EditText carRequire;

    private LocationInfo startLocation;
    private LocationInfo endLocation;
    /**
     * Boxed so that null can mean no time has been picked yet, which rightBtnClick checks.
     */
    private Long time;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wish_car_share);
        initTitleBar();
        selectStart = (TableRow) findViewById(R.id.row_select_start);
        selectStart.setOnClickListener(this);
        selectEnd = (TableRow) findViewById(R.id.row_select_end);
        selectEnd.setOnClickListener(this);
        selectTime = (TableRow) findViewById(R.id.row_select_time);
        selectTime.setOnClickListener(this);
        wishReson = (EditText) findViewById(R.id.wish_reson);
        carRequire = (EditText) findViewById(R.id.car_require);
        startTextView = (TextView) findViewById(R.id.start_text_view);
        endTextView = (TextView) findViewById(R.id.end_text_view);
        userTimeTextView = (TextView) findViewById(R.id.car_use_time);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled pick returns a code other than RESULT_OK, so the earlier choice and its
        // label stay as they were.
        if (resultCode == RESULT_OK) {
            if (requestCode == REQUEST_START_POINT) {
                startLocation = new LocationInfo();
                // The location screen returns a "detail" text and a "point" LatLonPoint, which is
                // converted to a map LatLng with the same latitude and longitude.
                String detail = data.getExtras().getString("detail");
                startLocation.setDescription(detail);
                LatLonPoint point = data.getExtras().getParcelable("point");
                startLocation.setPoint(new LatLng(point.getLatitude(), point.getLongitude()));
                startTextView.setText(detail);
            } else if (requestCode == REQUEST_END_POINT) {
                endLocation = new LocationInfo();
                String detail = data.getExtras().getString("detail");
                endLocation.setDescription(detail);
                LatLonPoint point = data.getExtras().getParcelable("point");
                endLocation.setPoint(new LatLng(point.getLatitude(), point.getLongitude()));
                endTextView.setText(detail);
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (v == selectStart) {
            Intent intent = new Intent();
            intent.setClass(this, CarLocationActivity.class);
            startActivityForResult(intent, REQUEST_START_POINT);
        } else if (v == selectEnd) {
            Intent intent = new Intent();
            intent.setClass(this, CarLocationActivity.class);
            startActivityForResult(intent, REQUEST_END_POINT);
        } else if (v == selectTime) {
            // The picker opens at now plus 300 * 1000 ms, which is five minutes ahead.
            DateTimePickerDialog dialog = new DateTimePickerDialog(this, System.currentTimeMillis() + 300 * 1000);
            dialog.setTimePickerListener(new DateTimePickerDialog.DateTimePickerListener() {
                @Override
                public void dateTemePickerDidSelect(long miles) {
                    String dateString = DateUtil.dateStringFromMiles(miles, "yyyy-MM-dd HH:mm");
                    userTimeTextView.setText(dateString);
                    // The same millisecond value that is shown is later sent as the departure
                    // time.
                    time = miles;
                }
            });
            dialog.show();
        }
    }

    @Override
    public void rightBtnClick() {
        // All five inputs are required. The text checks only test length, so a field holding only
        // spaces passes.
        if (startLocation == null || endLocation == null || time == null || wishReson.getEditableText().toString().length() <= 0 || carRequire.getEditableText().toString().length() <= 0) {
            Toast.makeText(this, "信息不全！", Toast.LENGTH_SHORT).show();
            return;
        }
        showProgressDialog("创建中...");
        // only one wish per user: look up existing wishes before creating a new one
        QuerySelfWishRequest request = new QuerySelfWishRequest(MemoryCache.getInstance().getUserName());
        // The reply is parsed as an array of orders, one per existing wish of this user.
        WebServiceManager.getInstance().requestAsyncHttpClient(request, QueryOrderResponse[].class, new WebServiceManager.HttpClientListener() {
            @Override
            public void onHttpResponse(Object response, int statusCode, KError error) {
                if (statusCode == 200) {
                    // Any existing wish stops creation. The dialog is closed before asking the
                    // user, because no second request follows on this path.
                    if (((QueryOrderResponse[]) response).length > 0) {
                        final QueryOrderResponse[] orders = (QueryOrderResponse[]) response;
                        dismissProgressDialog();
                        if (orders.length>0){
                            AlertDialog alertDialog = new AlertDialog.Builder(WishCarShareActivity.this)
                                    .setMessage("您只能发布一条许愿，需要查看当前许愿吗？")
                                    .setNeutralButton("取消", null)
                                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            Intent intent = new Intent(WishCarShareActivity.this, CarShareWishOrderActivity.class);
                                            // Only the first existing wish is offered, even when
                                            // the array holds several.
                                            intent.putExtra("wish_order", orders[0]);
                                            startActivity(intent);
                                        }
                                    }).create();
                            alertDialog.show();
                        }
                    } else {
                        // In this request, gps_y carries the latitude and gps_x the longitude, for
                        // both the start and the end.
                        CarShareWishRequest rdata = new CarShareWishRequest(MemoryCache.getInstance().getUserName());
                        rdata.setOrigin_name(startLocation.getDescription());
                        rdata.setOrigin_gps_y(startLocation.getPoint().latitude);
                        rdata.setOrigin_gps_x(startLocation.getPoint().longitude);
                        rdata.setDestination_name(endLocation.getDescription());
                        rdata.setDestination_gps_y(endLocation.getPoint().latitude);
                        rdata.setDestination_gps_x(endLocation.getPoint().longitude);
                        rdata.setDeparture_time(time);
                        // The type field marks the new order as a wish rather than another kind of
                        // car-pool order.
                        rdata.setType(CarPoolType.ORDER_WISH.getIntVaule());
                        rdata.setDescription(wishReson.getEditableText().toString());
                        rdata.setVehicle(carRequire.getEditableText().toString());
                        WebServiceManager.getInstance().requestAsyncHttpClient(rdata, QueryOrderResponse.class, new WebServiceManager.HttpClientListener() {
                            @Override
                            public void onHttpResponse(Object response, int statusCode, KError error) {
                                if (statusCode == 200 && response != null) {
                                    QueryOrderResponse rsp = (QueryOrderResponse) response;
                                    Intent intent = new Intent(WishCarShareActivity.this, CarShareWishOrderActivity.class);
                                    intent.putExtra("wish_order", rsp);
                                    startActivity(intent);
                                    Toast.makeText(WishCarShareActivity.this, "许愿成功！", Toast.LENGTH_SHORT).show();
                                    // The form finishes after starting the detail screen, so going
                                    // back from the detail skips the form.
                                    finish();
                                } else if (error != null) {
                                    Toast.makeText(WishCarShareActivity.this, error.message, Toast.LENGTH_SHORT).show();
                                }
                                dismissProgressDialog();
                            }
                        });
                    }
                } else {
                    // When the lookup of existing wishes fails, nothing is created and the dialog
                    // simply closes.
                    dismissProgressDialog();
                }
            }
        });
    }
}
