/*
 * Collects the remaining details of a carpool order and submits it: the departure window, seat and
 * luggage limits, the departure mode and an optional free-ride flag, all added to the
 * CarPoolCarRequest passed in the "request" intent extra. Tapping a row opens either a
 * DateTimePickerDialog or CarPoolingMaxActivity, which offers a numeric range. Picks come back
 * through onActivityResult, which matches the request code and stores both the label text and the
 * parsed value. The two departure-mode toggles switch each other off and reset the seat counts
 * they use. The title bar's right button checks that every value is set, asks for a pickup
 * location, fills the request and sends it asynchronously, then opens CarPoolOrderActivity with
 * the response on success.
 */
package com.jalvitix.carcar.ui.car.share;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.jalvitix.carcar.R;
import com.jalvitix.carcar.common.CommonActivity;
import com.jalvitix.carcar.common.DateTimePickerDialog;
import com.jalvitix.carcar.model.ListType;
import com.jalvitix.carcar.ui.car.CarPoolingMaxActivity;
import com.jalvitix.carcar.ui.car.constans.CarPoolType;
import com.jalvitix.carcar.ui.car.constans.CarType;
import com.jalvitix.carcar.ui.constant.Sex;
import com.jalvitix.carcar.util.DateUtil;
import com.jalvitix.carcar.util.KeyBoardUtil;
import com.jalvitix.carcar.webservice.KError;
import com.jalvitix.carcar.webservice.Request.CarPoolCarRequest;
import com.jalvitix.carcar.webservice.Response.QueryOrderResponse;
import com.jalvitix.carcar.webservice.WebServiceManager;

/**
 * 补充信息
 * 填写信息页面
 */
public class CarDetailOption extends CommonActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    /**
     * Request codes given to startActivityForResult and matched in onActivityResult. The two
     * max-person codes share one handler and differ only in which label shows the pick.
     */
    private final int REQUEST_SELECT_MAX_PERSON = 10;//选择最大发车数
    private final int REQUEST_SELECT_MIN_PERSON = 11;//选择最小发车数
    private final int REQUEST_SELECT_MAX_LUGGAGE = 12;
    private final int REQUEST_SELECT_GENDER = 13;
    private final int REQUEST_SELECT_MAX_PERSON2 = 14;//选择最大发车数

    /**
     * Epoch milliseconds from the picker dialogs. They stay null until a time is picked, and
     * rightBtnClick will not submit while either is null.
     */
    private Long startTime;//开始时间
    private Long endTime;//结束时间
    private TextView startTextView;//开始时间text
    private TextView endTextView;//结束时间text
    /**
     * Null means not yet chosen, and rightBtnClick requires both values. Switching a mode toggle
     * on clears them again; sure-go mode sets the minimum to 1 directly.
     */
    private Integer poolMaxNumber;//最大拼车数
    private Integer poolMinNumber;//最小拼车数
    /**
     * Starts at 0, so an order can be submitted without opening the luggage picker. onCreate shows
     * this default in the label.
     */
    private Integer lugNumber = 0;//行李数
    /**
     * Changes only when a REQUEST_SELECT_GENDER result arrives. Otherwise NONE is submitted.
     */
    private Sex sex = Sex.NONE;//性别
    private TextView minCarpoolNum;//最小拼车数
    private TextView maxLuggageNUm;//最大行李数
    private TextView carPoolGender;//性别
    private TextView maxCarpoolNum;//最大拼车数
    private ToggleButton sureGoToggle;//选择我确定发车
    private View sureGoView;
    private ToggleButton numberToggle;//选择车位数发车
    private View numberSelectView;//选择人数比例 可视/不可视
    private EditText description;//上车提示
    private TextView maxCarpoolNum2;//最大车位数
    private View freeView;
    private Integer allFree = 0;
    /**
     * Order data handed in by the caller. onCheckedChanged writes allow_free into it as soon as
     * the free switch changes; rightBtnClick fills in the other fields when the order is placed.
     */
    private CarPoolCarRequest request;//请求
    private ToggleButton freeToggleButton;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_car_detail);
        initTitleBar();

        //开始时间选择
        TableRow startTimeRow = (TableRow) findViewById(R.id.row_select_start_time);
        startTimeRow.setOnClickListener(this);
        //结束时间选择
        TableRow endTimeRow = (TableRow) findViewById(R.id.row_select_end_time);
        endTimeRow.setOnClickListener(this);
        //选择拼车人数
        TableRow personNumberRow = (TableRow) findViewById(R.id.row_select_person_number);
        personNumberRow.setOnClickListener(this);
        //选择拼车人数
        TableRow minPersonRow = (TableRow) findViewById(R.id.row_select_min_person);
        minPersonRow.setOnClickListener(this);
        //选择行李数
        TableRow luggageMaxRow = (TableRow) findViewById(R.id.carpool_luggage_max);
        luggageMaxRow.setOnClickListener(this);
        View maxCarpoolRow = findViewById(R.id.maxcarpool_row);
        maxCarpoolRow.setOnClickListener(this);

        //TextView
        maxCarpoolNum2 = (TextView) findViewById(R.id.maxcarpoolNum2);

        //我确定发车
        sureGoToggle = (ToggleButton) findViewById(R.id.sure_go_toggle);
        sureGoToggle.setOnCheckedChangeListener(this);
        //所有车位搭完
        numberToggle = (ToggleButton) findViewById(R.id.all_go);
        numberToggle.setOnCheckedChangeListener(this);
        //车位数选择框
        numberSelectView = findViewById(R.id.number_select_view);
        // Both mode-specific sections start hidden and appear only when their toggle is switched
        // on.
        numberSelectView.setVisibility(View.GONE);

        //上车提示
        description = (EditText) findViewById(R.id.add_content);
        sureGoView = findViewById(R.id.sure_go_view);
        sureGoView.setVisibility(View.GONE);
        //补充start/endTextView
        startTextView = (TextView) findViewById(R.id.start_off_time);
        endTextView = (TextView) findViewById(R.id.end_off_time);
        //免费搭载开关
        freeView = findViewById(R.id.free_view);
        freeToggleButton = (ToggleButton) findViewById(R.id.free_toggle);
        freeToggleButton.setOnCheckedChangeListener(this);

        // The caller must supply this extra, because onCreate reads its type just below and
        // onClick reads it on every tap.
        request = (CarPoolCarRequest) getIntent().getSerializableExtra("request");

        maxCarpoolNum = (TextView) findViewById(R.id.carpooling_max_num);
        minCarpoolNum = (TextView) findViewById(R.id.carpooling_min_num);
        maxLuggageNUm = (TextView) findViewById(R.id.carpooling_luggage_max);
        maxLuggageNUm.setText(String.valueOf(lugNumber));

        // The free-ride switch is shown only for ORDER_SHARE_PLANE_TO orders.
        if (request.getType() == CarPoolType.ORDER_SHARE_PLANE_TO.getIntVaule()) {
            freeView.setVisibility(View.VISIBLE);
        } else {
            freeView.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK results are handled, so a cancelled pick leaves the fields unchanged. The
        // "result" extra goes through Integer.parseInt for each numeric code, so the picker must
        // return digits.
        if (resultCode == RESULT_OK) {
            if ((requestCode == REQUEST_SELECT_MAX_PERSON || requestCode == REQUEST_SELECT_MAX_PERSON2)) {

                String number = data.getStringExtra("result");
                poolMaxNumber = Integer.parseInt(number);
                // Both codes set the same poolMaxNumber; the request code only decides which label
                // displays it.
                if (requestCode == REQUEST_SELECT_MAX_PERSON) {
                    maxCarpoolNum.setText(number);
                } else {
                    maxCarpoolNum2.setText(number);
                }

            }
            if ((requestCode == REQUEST_SELECT_MIN_PERSON)) {

                String number = data.getStringExtra("result");
                poolMinNumber = Integer.parseInt(number);
                minCarpoolNum.setText(number);
            }
            if (requestCode == REQUEST_SELECT_MAX_LUGGAGE) {
                String number = data.getStringExtra("result");
                maxLuggageNUm.setText(number);
                lugNumber = Integer.parseInt(number);
            }
            if (requestCode == REQUEST_SELECT_GENDER) {
                String number = data.getStringExtra("result");
                carPoolGender.setText(number);
                sex = Sex.getEnumByStr(number);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // The pool type is looked up from the request on every tap and decides the time offsets
        // below.
        final CarPoolType pooltype = CarPoolType.getEnumByInt(request.getType());
        long delay = 0;//时间延时(毫秒)
        switch (v.getId()) {
            case R.id.row_select_start_time:
                // The start picker opens at now plus one hour for ORDER_SHARE and now plus twelve
                // hours for ORDER_SHARE_PLANE_TO. Any other type opens at the current time. The
                // twelve-hour product, 43,200,000 ms, still fits in an int.
                if (pooltype == CarPoolType.ORDER_SHARE) {
                    delay = 1000 * 60 * 60;
                } else if (pooltype == CarPoolType.ORDER_SHARE_PLANE_TO) {
                    delay = 1000 * 60 * 60 * 12;
                }
                final DateTimePickerDialog dialog = new DateTimePickerDialog(this, System.currentTimeMillis() + delay);
                dialog.setTimePickerListener(new DateTimePickerDialog.DateTimePickerListener() {
                    @Override
                    public void dateTemePickerDidSelect(long miles) {
                        startTextView.setText(DateUtil.dateStringFromMiles(miles, "yyyy/MM/dd HH:mm"));
                        startTime = miles;
                    }
                });
                dialog.show();
                break;
            case R.id.row_select_end_time:
                // The one-hour value is always overwritten. The picker's starting point becomes an
                // absolute time: the chosen start time, or now if none is set, plus 7 minutes for
                // ORDER_SHARE or 15 minutes for other types. For example, a start of T opens at T
                // + 420,000 ms for ORDER_SHARE.
                delay = 1000 * 60 * 60;
                if (startTime != null) {
                    if (pooltype == CarPoolType.ORDER_SHARE) {
                        delay = startTime + 1000 * 60 * (5 + 2);
                    } else {
                        delay = startTime + 1000 * 60 * (5 + 2 + 8);
                    }
                } else {
                    if (pooltype == CarPoolType.ORDER_SHARE) {
                        delay = System.currentTimeMillis() + 1000 * 60 * (5 + 2);
                    } else {
                        delay = System.currentTimeMillis() + 1000 * 60 * (5 + 2 + 8);
                    }
                }

                final DateTimePickerDialog dialog2 = new DateTimePickerDialog(this, delay);
                dialog2.setTimePickerListener(new DateTimePickerDialog.DateTimePickerListener() {

                    @Override
                    public void dateTemePickerDidSelect(long miles) {
                        endTextView.setText(DateUtil.dateStringFromMiles(miles, "yyyy/MM/dd HH:mm"));
                        endTime = miles;
                    }
                });
                dialog2.show();
                break;
            case R.id.row_select_person_number:
                Intent intent = new Intent();
                intent.putExtra("header_res_id", R.layout.carpool_max_header);
                intent.putExtra("footer_res_id", R.layout.carpool_max_footer);
                // The max-person range is 2 to 4, or 2 to 6 for BUSINESS vehicles. When the
                // proportional toggle is on and a minimum is already picked, the range starts at
                // that minimum so the maximum cannot fall below it. For example, a minimum of 3 on
                // a business vehicle gives 3 to 6.
                int end = 4;
                int start = 2;
                if (request.getVehicle() == CarType.BUSINESS.getIntVaule()) {
                    end = 6;
                }

                if (!numberToggle.isChecked() || poolMinNumber == null) {//没有按比例发车
                    start = 2;
                } else {
                    start = poolMinNumber;
                }
                intent.putExtra("start", start);
                intent.putExtra("end", end);
                intent.putExtra("selected", maxCarpoolNum.getText().toString());
                intent.putExtra("type", ListType.number.name());
                intent.setClass(this, CarPoolingMaxActivity.class);
                intent.putExtra("title", getString(R.string.carpooling_max_num));
                startActivityForResult(intent, REQUEST_SELECT_MAX_PERSON);
                break;
            case R.id.row_select_min_person://选择拼车人数
                Intent minPersonIntent = new Intent();
                minPersonIntent.putExtra("header_res_id", R.layout.carpool_max_header);
                minPersonIntent.putExtra("footer_res_id", R.layout.carpool_common_line);

                // The minimum-person range is 2 to 4, capped by any maximum already chosen. For
                // example, a maximum of 3 gives 2 to 3.
                end = 4;
                if (poolMaxNumber != null) {//如果选择了最大车位数, 最小的拼车人数不超过最大车位数
                    end = poolMaxNumber;
                }

                minPersonIntent.putExtra("start", 2);
                minPersonIntent.putExtra("end", end);
                minPersonIntent.putExtra("type", ListType.number.name());
                minPersonIntent.putExtra("selected", minCarpoolNum.getText().toString());
                minPersonIntent.putExtra("title", getString(R.string.carpooling_min_num));
                minPersonIntent.setClass(this, CarPoolingMaxActivity.class);
                startActivityForResult(minPersonIntent, REQUEST_SELECT_MIN_PERSON);
                break;
            // This second maximum picker belongs to the sure-go section. Its range starts at 1
            // rather than 2 and has the same upper limit as the first picker.
            case R.id.maxcarpool_row://select max carpool number
                Intent intent2 = new Intent();
                intent2.putExtra("header_res_id", R.layout.carpool_max_header);
                intent2.putExtra("footer_res_id", R.layout.carpool_max_footer);
                end = 4;
                if (request.getVehicle() == CarType.BUSINESS.getIntVaule()) {
                    end = 6;
                }

                intent2.putExtra("start", 1);//最少1人
                intent2.putExtra("end", end);
                intent2.putExtra("selected", maxCarpoolNum2.getText().toString());
                intent2.putExtra("type", ListType.number.name());
                intent2.setClass(this, CarPoolingMaxActivity.class);
                intent2.putExtra("title", getString(R.string.carpooling_max_num));
                startActivityForResult(intent2, REQUEST_SELECT_MAX_PERSON2);
                break;
            case R.id.carpool_luggage_max:
                Intent luggageMaxIntent = new Intent();
                luggageMaxIntent.putExtra("header_res_id", R.layout.carpool_max_header);
                luggageMaxIntent.putExtra("footer_res_id", R.layout.carpool_common_line);

                // The luggage range is 0 to 1 and widens to 0 to 2 only when the first maximum
                // label reads exactly "2" or "3". The comparison is on the label text, so the
                // placeholder text or a 4 keeps the range at 0 to 1.
                end = 1;
                String maxNumForLuggage = maxCarpoolNum.getText().toString();
                if (maxNumForLuggage.equals("2") || maxNumForLuggage.equals("3")) {
                    end = 2;
                }

                luggageMaxIntent.putExtra("start", 0);
                luggageMaxIntent.putExtra("end", end);
                luggageMaxIntent.putExtra("selected", maxLuggageNUm.getText().toString());
                luggageMaxIntent.putExtra("type", ListType.number.name());
                luggageMaxIntent.putExtra("title", getString(R.string.carpooling_luggage_max));
                luggageMaxIntent.setClass(this, CarPoolingMaxActivity.class);
                startActivityForResult(luggageMaxIntent, REQUEST_SELECT_MAX_LUGGAGE);
                break;
        }
    }

    /**
     * 右侧下一步按钮点击
     */
    @Override
    public void rightBtnClick() {
        // Submitting requires one departure mode plus start, end, minimum and maximum. In sure-go
        // mode the minimum is already 1, so the maximum must come from the second picker.
        if (!numberToggle.isChecked() && !sureGoToggle.isChecked()) {
            Toast.makeText(this, "请选择发车模式！", Toast.LENGTH_SHORT).show();
        } else if (startTime == null || endTime == null || poolMinNumber == null || poolMaxNumber == null) {
            Toast.makeText(CarDetailOption.this, "信息不全！", Toast.LENGTH_SHORT).show();
        } else {
            // The pickup location is typed into a plain EditText set as the dialog's view, so it
            // is read only when the positive button is pressed.
            final EditText inputServer = new EditText(this);
            inputServer.setFocusable(true);
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("请输入接车地点").setMessage("为方便司机找到您，请尽可能详细描述您的上车位置或出行装束").setView(inputServer).setNegativeButton("取消", null);
            builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    KeyBoardUtil.hiddenKeyBoard(CarDetailOption.this, inputServer);
                    String inputName = inputServer.getText().toString();
                    // Text shorter than four characters only shows a toast. The dialog has already
                    // closed, so the user must press the right button again.
                    if (inputName.length() < 4) {
                        Toast.makeText(CarDetailOption.this, "请至少输入四个字符接车地点！", Toast.LENGTH_SHORT).show();
                    } else {
                        showProgressDialog("正在下单...");
                        request.setPickup_location(inputName);
                        // departure_time and departure_time_start both receive the start time; the
                        // end time is sent only as departure_time_end.
                        request.setDeparture_time(startTime);
                        request.setDeparture_time_start(startTime);
                        request.setDeparture_time_end(endTime);
                        request.setAvailable_carpool_num(poolMaxNumber);
                        request.setDeparture_carpool_num(poolMinNumber);
                        request.setLuggage_limits(lugNumber);
                        // The gender is sent as the string form of the Sex value.
                        request.setGender(String.valueOf(sex.getValue()));
                        request.setDescription(description.getEditableText().toString());

                        WebServiceManager.getInstance().requestAsyncHttpClient(request, QueryOrderResponse.class, new WebServiceManager.HttpClientListener() {

                            @Override
                            public void onHttpResponse(Object obj, int statusCode, KError error) {
                                // Success needs status 200 and a non-null body. On failure a
                                // message appears only if an error object is supplied. The
                                // progress dialog is dismissed in both branches.
                                if (statusCode == 200 && obj != null) {
                                    QueryOrderResponse rsp = (QueryOrderResponse) obj;
                                    Intent intent = new Intent(CarDetailOption.this, CarPoolOrderActivity.class);
                                    intent.putExtra("order", rsp);
                                    startActivity(intent);
                                } else {
                                    if (error != null) {
                                        Toast.makeText(CarDetailOption.this, error.message, Toast.LENGTH_SHORT).show();
                                    }
                                }
                                dismissProgressDialog();
                            }
                        });
                    }
                }
            });
            builder.show();
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Switching sure-go on clears the maximum, fixes the minimum at 1, resets the second
        // maximum label and shows a note. Unchecking numberToggle then calls this listener again
        // with false, which hides the proportional section.
        if (buttonView == sureGoToggle) {//我确定发车
            if (isChecked) {
                poolMaxNumber = null;
                poolMinNumber = 1;
                maxCarpoolNum2.setText("必填");

                sureGoView.setVisibility(View.VISIBLE);

                AlertDialog dialog = new AlertDialog.Builder(this).setMessage(R.string.carpooling_note5).setNeutralButton("确定", null).create();
                dialog.show();

                numberToggle.setChecked(false);
            } else {
                // Switching sure-go off only hides its section; the seat values set earlier
                // remain.
                sureGoView.setVisibility(View.GONE);
            }
        } else if (buttonView == numberToggle) {//按比例发车
            if (isChecked) {

                // Proportional mode clears both seat counts and resets their labels, so both must
                // be picked again before submitting. Unchecking sureGoToggle then hides the
                // sure-go section through this listener.
                poolMaxNumber = null;
                poolMinNumber = null;
                maxCarpoolNum.setText("必填");
                minCarpoolNum.setText("必填");

                numberSelectView.setVisibility(View.VISIBLE);
                AlertDialog dialog = new AlertDialog.Builder(this).setMessage(R.string.carpooling_note6).setNeutralButton("确定", null).create();
                dialog.show();

                sureGoToggle.setChecked(false);
            } else {
                numberSelectView.setVisibility(View.GONE);
            }
        } else if (buttonView == freeToggleButton) {//免费搭载
            if (isChecked) {
                AlertDialog alertDialog = new AlertDialog.Builder(this).setMessage("支付完成后，可在“订单”中找到本次行程，并在其详情界面可以邀请他人免费乘车").setPositiveButton("确定", null).create();
                alertDialog.show();
            }

            // The free-ride flag is written to the request immediately as 1 or 0, whether or not
            // the note is acknowledged.
            request.setAllow_free(isChecked ? 1 : 0);
        }
    }
}
