/*
 * Lets a user accept a ride invite. The invite comes in as a serialized CarInvite in the launching
 * intent. onCreate loads the invite's order asynchronously; for the two plane-to order types the
 * reply fixes the destination and departure time, and the end-point row is locked. onClick opens
 * picker activities, and onActivityResult matches their request codes to fill startLocation,
 * endLocation or lugnum. rightBtnClick needs both locations and a pickup description of at least
 * four characters, then sends an agree request; on a 200 reply it returns the invite as RESULT_OK
 * and finishes.
 */
package com.jalvitix.carcar.ui.car;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.maps.model.LatLng;
import com.amap.api.services.core.LatLonPoint;
import com.jalvitix.carcar.R;
import com.jalvitix.carcar.common.CommonActivity;
import com.jalvitix.carcar.model.ListType;
import com.jalvitix.carcar.ui.car.constans.CarPoolType;
import com.jalvitix.carcar.ui.car.constans.FreeActionType;
import com.jalvitix.carcar.ui.car.model.LocationInfo;
import com.jalvitix.carcar.util.DateUtil;
import com.jalvitix.carcar.util.KeyBoardUtil;
import com.jalvitix.carcar.util.MemoryCache;
import com.jalvitix.carcar.webservice.KError;
import com.jalvitix.carcar.webservice.Request.AddFreeCarRequest;
import com.jalvitix.carcar.webservice.Request.QueryOrderRefineRequest;
import com.jalvitix.carcar.webservice.Response.QueryOrderResponse;
import com.jalvitix.carcar.webservice.WebServiceManager;
import com.jalvitix.carcar.webservice.model.CarInvite;

public class JoinFreeActivity extends CommonActivity implements View.OnClickListener{

    /**
     * Extra key used twice: to read the invite in onCreate and to return it in the result intent
     * after a successful join.
     */
    public static final String INVITE = "invite";

    /**
     * Request codes for startActivityForResult; onActivityResult switches on them, so the three
     * values must stay distinct.
     */
    private static final int REQUEST_END_POINT = 1;
    private static final int REQUEST_START_POINT = 0;
    private static final int REQUEST_SELECT_MAX_LUGGAGE = 3;

    private CarInvite invite;
    private QueryOrderResponse order;
    /**
     * Departure time in milliseconds, copied from the order only for plane-to types; otherwise it
     * stays null and is sent as null.
     */
    private Long time;
    private View selectStart;
    private View selectEnd;
    private View selectLug;

    private TextView endText;
    private TextView startText;
    private TextView timeText;
    private TextView lugText;
    /**
     * Set only from the start picker's result; rightBtnClick refuses to continue while it is null.
     */
    private LocationInfo startLocation;
    private LocationInfo endLocation;
    /**
     * Defaults to 1. It is shown at startup, passed to the luggage picker as the current choice
     * and sent as the luggage limit.
     */
    private int lugnum = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_join_free);
        initTitleBar();

        selectStart = findViewById(R.id.tableRow1);
        selectEnd = findViewById(R.id.tableRow2);
        startText = (TextView)findViewById(R.id.text1);
        endText = (TextView)findViewById(R.id.text2);
        timeText = (TextView)findViewById(R.id.launch_time);

        // The invite must be present, because its order id is read on the next lines and its id
        // when submitting.
        invite = (CarInvite)getIntent().getSerializableExtra(INVITE);
        selectStart.setOnClickListener(this);
        selectEnd.setOnClickListener(this);

        selectLug = findViewById(R.id.select_lug);
        selectLug.setOnClickListener(this);
        lugText = (TextView)findViewById(R.id.lug_number);
        lugText.setText(String.valueOf(lugnum));

        QueryOrderRefineRequest orderRequest = new QueryOrderRefineRequest(invite.getOrder_id());
        showProgressDialog("正在加载...");
        WebServiceManager.getInstance().requestAsyncHttpClient(orderRequest, QueryOrderResponse.class, new WebServiceManager.HttpClientListener() {
            @Override
            public void onHttpResponse(Object response, int statusCode, KError error) {
                // A non-200 or null reply leaves all fields unset; the progress dialog is
                // dismissed either way.
                if (statusCode == 200 && response != null) {
                    order = (QueryOrderResponse) response;
                    // Only the special and shared plane-to types preset the destination; for other
                    // types the user picks the end point.
                    if (order.getType() == CarPoolType.ORDER_SPECIAL_PLANE_TO.getIntVaule()
                            || order.getType() == CarPoolType.ORDER_SHARE_PLANE_TO.getIntVaule()){
                        endText.setText(order.getDestination_name());
                        timeText.setText(DateUtil.dateStringFromMiles(order.getDeparture_time(),"yyyy-MM-dd HH:mm"));
                        // Disabling the row stops onClick from opening the end picker, so the
                        // destination taken from the order cannot be replaced.
                        selectEnd.setEnabled(false);
                        time = order.getDeparture_time();
                        endLocation = new LocationInfo();
                        endLocation.setDescription(order.getDestination_name());
                        // LatLng takes latitude first, so gps_y is used as latitude and gps_x as
                        // longitude; the request below uses the same mapping.
                        endLocation.setPoint(new LatLng(order.getDestination_gps_y(), order.getDestination_gps_x()));
                    }
                }
                dismissProgressDialog();
            }
        });
    }

    @Override
    public void rightBtnClick() {
        // endLocation can come either from the order or from the picker; startLocation always
        // comes from the picker.
        if (startLocation != null && endLocation != null){
            final EditText et_server = new EditText(this);
            et_server.setFocusable(true);

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("请输入接车地点").setMessage("为方便司机找到您，请尽可能详细描述您的上车位置或出行装束").setView(et_server)
                    .setNegativeButton("取消", null);
            builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    KeyBoardUtil.hiddenKeyBoard(JoinFreeActivity.this, et_server);
                    String str = et_server.getText().toString();
                    // With fewer than four characters a toast is shown and the dialog closes
                    // without sending; the user must press the right button again.
                    if (str.length() < 4)
                        Toast.makeText(JoinFreeActivity.this, "请至少输入四个字符接车地点！", Toast.LENGTH_SHORT).show();
                    else {
                        showProgressDialog("正在下单...");
                        AddFreeCarRequest request = new AddFreeCarRequest(invite.getId(), FreeActionType.FreeCarAgree.getIntValue());
                        request.setPickup_location(str);
                        request.setOrder_id(invite.getOrder_id());
                        request.setUser_id(MemoryCache.getInstance().getUserName());
                        request.setPickup_location(str);
                        // time is null unless the order was a plane-to type.
                        request.setDeparture_time(time);
                        request.setLuggage_limits(lugnum);
                        // Longitude goes into x and latitude into y, mirroring how the order's
                        // coordinates are read in onCreate.
                        request.setOrigin_gps_x(startLocation.getPoint().longitude);
                        request.setOrigin_gps_y(startLocation.getPoint().latitude);
                        request.setOrigin_name(startLocation.getDescription());
                        request.setDestination_gps_x(endLocation.getPoint().longitude);
                        request.setDestination_gps_y(endLocation.getPoint().latitude);
                        request.setDestination_name(endLocation.getDescription());

                        WebServiceManager.getInstance().requestAsyncHttpClient(request, QueryOrderResponse.class, new WebServiceManager.HttpClientListener() {
                            @Override
                            public void onHttpResponse(Object response, int statusCode, KError error) {
                                // On success the unchanged invite is returned to the caller. On
                                // failure the activity stays open and only the progress dialog is
                                // dismissed.
                                if (statusCode == 200 && response != null) {
                                    Intent data = new Intent();
                                    data.putExtra(INVITE,invite);
                                    setResult(RESULT_OK,data);
                                    Toast.makeText(JoinFreeActivity.this, "化缘加入成功", Toast.LENGTH_SHORT).show();
                                    finish();
                                }
                                dismissProgressDialog();
                            }
                        });
                    }
                }
            });
            builder.show();
        }else
            Toast.makeText(this,"信息不全",Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onClick(View v) {
        if (selectStart == v){
            Intent intent = new Intent();
            intent.setClass(this, CarLocationActivity.class);
            startActivityForResult(intent, REQUEST_START_POINT);
        }else if (selectEnd == v){
            Intent intent = new Intent();
            intent.setClass(this, CarLocationActivity.class);
            startActivityForResult(intent, REQUEST_END_POINT);
        }else if (selectLug == v){
            Intent intent = new Intent();
            intent.putExtra("header_res_id", R.layout.carpool_max_header);
            intent.putExtra("footer_res_id", R.layout.carpool_common_line);

            // Bounds 0 and 4 for the luggage picker's number list.
            int start = 0;
            int end = 4;
            intent.putExtra("start", start);
            intent.putExtra("end", end);

            // The current count is sent as a string so the picker can mark it as selected.
            intent.putExtra("selected", String.valueOf(lugnum));
            intent.putExtra("type", ListType.number.name());
            intent.putExtra("title", getString(R.string.carpooling_luggage_max));
            intent.setClass(this,CarPoolingMaxActivity.class);
            startActivityForResult(intent,REQUEST_SELECT_MAX_LUGGAGE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled results are ignored, so earlier selections are kept.
        if (resultCode == RESULT_OK){
            switch (requestCode){
                case REQUEST_END_POINT:
                    String endDetail = data.getExtras().getString("detail");
                    LatLonPoint entPoint = data.getExtras().getParcelable("point");
                    endLocation = new LocationInfo();
                    endLocation.setDescription(endDetail);
                    // The picker's LatLonPoint is converted to LatLng with latitude first.
                    endLocation.setPoint(new LatLng(entPoint.getLatitude(),entPoint.getLongitude()));
                    endText.setText(endDetail);
                    break;
                case REQUEST_START_POINT:
                    String startDetail = data.getExtras().getString("detail");
                    LatLonPoint startPoint = data.getExtras().getParcelable("point");
                    startLocation = new LocationInfo();
                    startLocation.setDescription(startDetail);
                    startLocation.setPoint(new LatLng(startPoint.getLatitude(),startPoint.getLongitude()));
                    startText.setText(startDetail);
                    break;
                case REQUEST_SELECT_MAX_LUGGAGE:
                    String lug = data.getStringExtra("result");
                    // The picker returns text; it is parsed into lugnum, while the label shows the
                    // raw string.
                    lugnum = Integer.parseInt(lug);
                    lugText.setText(lug);
                    break;
            }
        }
    }

}
