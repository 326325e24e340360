/*
 * Collects a trip's start point, destination, departure time, vehicle type and, for group airport
 * bookings, a luggage count, and writes them into a BaseCarRequest passed in through the launching
 * Intent under "request". onCreate reads that request's type as a CarPoolType and uses it to
 * choose which rows are shown, which hint text appears and whether the car type is fixed. onClick
 * opens picker activities or a date-time dialog, and onActivityResult stores what comes back in
 * startLocation, endLocation, cType and the luggage label, while the dialog listener sets time.
 * rightBtnClick, the title-bar action, checks these fields and then submits the special order,
 * forwards the filled request to another activity, or hands off to makeAppointment for group
 * bookings. The request object is changed in place by the allow-free toggle and by rightBtnClick
 * before it is sent or forwarded.
 */
package com.jalvitix.carcar.ui.car;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.amap.api.maps.model.LatLng;
import com.amap.api.services.core.LatLonPoint;
import com.jalvitix.carcar.R;
import com.jalvitix.carcar.common.CommonActivity;
import com.jalvitix.carcar.common.DateTimePickerDialog;
import com.jalvitix.carcar.model.ListType;
import com.jalvitix.carcar.ui.car.constans.CarPoolType;
import com.jalvitix.carcar.ui.car.constans.CarType;
import com.jalvitix.carcar.ui.car.model.LocationInfo;
import com.jalvitix.carcar.ui.car.model.StartAdvanceTime;
import com.jalvitix.carcar.ui.car.share.CarDetailOption;
import com.jalvitix.carcar.ui.car.special.CarSpecialCarActivity;
import com.jalvitix.carcar.ui.car.special.CarSpecialOrderActivity;
import com.jalvitix.carcar.ui.im.model.VerifyPhoneType;
import com.jalvitix.carcar.ui.usermanage.RegistSuccessActivity;
import com.jalvitix.carcar.util.DateUtil;
import com.jalvitix.carcar.util.MemoryCache;
import com.jalvitix.carcar.util.ToastUtil;
import com.jalvitix.carcar.webservice.BaseCarRequest;
import com.jalvitix.carcar.webservice.BaseResponse;
import com.jalvitix.carcar.webservice.KError;
import com.jalvitix.carcar.webservice.Request.CancelAppointmentRequst;
import com.jalvitix.carcar.webservice.Request.MakeAppointmentRequest;
import com.jalvitix.carcar.webservice.Request.QueryUserRequest;
import com.jalvitix.carcar.webservice.Response.QueryOrderResponse;
import com.jalvitix.carcar.webservice.Response.QueryUserResponse;
import com.jalvitix.carcar.webservice.WebServiceManager;

public class StartOffActivity extends CommonActivity implements View.OnClickListener{
	
	/**
	 * Distinct request codes passed to startActivityForResult, so onActivityResult can tell which
	 * picker returned and which field to fill.
	 */
	private static final int REQUEST_START_POINT = 0;
	private static final int REQUEST_END_POINT = 1;
	private static final int REQUEST_CAR_TYPE_SELCT = 2;
	private static final int REQUEST_CAR_START_AIRPORT = 3;
	private static final int REQUEST_CAR_END_AIRPORT = 4;
	private static final int REQUEST_SELECT_MAX_LUGGAGE = 5;
	
	private TextView startText;
	private TextView endText;
	private TextView startTimeHint;
	private TextView headStartTimeHint;
	
	private View selectCarTypeView;
	private View selectTimeView;
	private View groupLuggleView;
	private View sendCarTimeView;
	private View makeAppointmentView;
	private View cancelAllAppointmentView;
	private TextView takeLuggleNum;
	
	private TextView launchTime;
	private TextView carType;
	private View carTypeArrow;
	/**
	 * Null until onCreate fixes it for some pool types or the car type picker returns; the
	 * non-share path of rightBtnClick refuses to proceed while it is null.
	 */
	private CarType cType;
	
	/**
	 * Deserialized from the Intent in onCreate; the toggle listener, rightBtnClick and onClick all
	 * read or write it, so it must be present in the launching Intent.
	 */
	private BaseCarRequest request;
	/**
	 * Both locations stay null until a picker returns RESULT_OK, which is how rightBtnClick and
	 * makeAppointment detect missing input.
	 */
	private LocationInfo startLocation;
	private LocationInfo endLocation;
	private ToggleButton allowFreeToggle;
	private View allFreeView;
	
	/**
	 * Boxed so that null means no departure time was picked yet; holds the epoch milliseconds
	 * chosen in the DateTimePickerDialog.
	 */
	private Long time;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_start_off);
		initTitleBar();
		
		TableRow tableRow1 = (TableRow) findViewById(R.id.tableRow1);
		TableRow tableRow2 = (TableRow) findViewById(R.id.tableRow2);
		tableRow1.setOnClickListener(this);
		tableRow2.setOnClickListener(this);
		
		startText = (TextView) findViewById(R.id.text1);
		endText= (TextView) findViewById(R.id.text2);
		startTimeHint = (TextView) findViewById(R.id.start_off_hint);
		headStartTimeHint = (TextView) findViewById(R.id.head_start_off_hint);
		selectTimeView = findViewById(R.id.row_select_time);
		sendCarTimeView = findViewById(R.id.send_car_time);
		sendCarTimeView.setOnClickListener(this);
		selectCarTypeView = findViewById(R.id.row_select_car_type);
		selectCarTypeView.setOnClickListener(this);
		groupLuggleView = findViewById(R.id.group_luggle_num);
		
		makeAppointmentView = findViewById(R.id.make_appointment_view);
		cancelAllAppointmentView = findViewById(R.id.cancel_all_appointment_view);
		launchTime = (TextView)findViewById(R.id.launch_time);
		carType = (TextView)findViewById(R.id.car_type);
		carTypeArrow = (ImageView)findViewById(R.id.car_type_arrow);
		allFreeView = findViewById(R.id.allow_free_view);
		allFreeView.setVisibility(View.GONE);
		takeLuggleNum = (TextView)findViewById(R.id.take_luggle_num);
		
		allowFreeToggle = (ToggleButton)findViewById(R.id.allow_free_toggle);
		// Turning the toggle on shows an informational dialog, and every change records 1 or 0 as
		// allow_free on the request; the row holding the toggle is made visible only for
		// ORDER_SPECIAL_PLANE_TO.
		allowFreeToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					AlertDialog dialog = new AlertDialog.Builder(StartOffActivity.this)
						.setMessage("支付完成后，可在“订单”中找到本次行程，并在其详情界面可以邀请他人免费乘车")
							.setPositiveButton("确定",null)
								.create();
					dialog.show();
				}
				request.setAllow_free(isChecked ? 1 : 0);
			}
		});
		
		request = (BaseCarRequest) getIntent().getSerializableExtra("request");
		CarPoolType poolType = CarPoolType.getEnumByInt(request.getType());
		
		// Each pool type gets its own advance-time hint formatted into R.string.time_hints;
		// ORDER_SHARE and ORDER_SPECIAL lock the car type to TAXI by removing the row's click
		// listener and hiding its arrow.
		if (poolType == CarPoolType.ORDER_SHARE) {
			String html = getResources().getString(R.string.time_hints, "1小时");
			headStartTimeHint.setText(Html.fromHtml(html));
			selectTimeView.setVisibility(View.GONE);
			selectCarTypeView.setOnClickListener(null);
			carType.setText(CarType.TAXI.getStrValue());
			cType = CarType.TAXI;
			carTypeArrow.setVisibility(View.GONE);
		}else if(poolType == CarPoolType.ORDER_SHARE_PLANE_TO){
			String html = getResources().getString(R.string.time_hints, "12小时");
			headStartTimeHint.setText(Html.fromHtml(html));
			endText.setText("请选择机场");
			selectTimeView.setVisibility(View.GONE);
			carType.setText(CarType.COMMON.getStrValue());

		}else if (poolType == CarPoolType.ORDER_SPECIAL){
			commonTitleView.setRightItem("下单");
			headStartTimeHint.setVisibility(View.INVISIBLE);
			String html = getResources().getString(R.string.time_hints,"45分钟");
			startTimeHint.setText(Html.fromHtml(html));
			carType.setText(CarType.TAXI.getStrValue());
			selectCarTypeView.setOnClickListener(null);
			cType = CarType.TAXI;
			carTypeArrow.setVisibility(View.GONE);

		}else if(poolType == CarPoolType.ORDER_SPECIAL_PLANE_BACK){
			headStartTimeHint.setVisibility(View.INVISIBLE);
			cType = CarType.COMMON;
			carType.setText(CarType.COMMON.getStrValue());
			String html = getResources().getString(R.string.time_hints, "10小时");
			startTimeHint.setText(Html.fromHtml(html));
			startText.setText("请选择机场");
		}
		else if (poolType == CarPoolType.ORDER_SPECIAL_PLANE_TO) {
			allFreeView.setVisibility(View.VISIBLE);
			headStartTimeHint.setVisibility(View.INVISIBLE);
			cType = CarType.COMMON;
			carType.setText(CarType.COMMON.getStrValue());
			String html = getResources().getString(R.string.time_hints, "10小时");
			startTimeHint.setText(Html.fromHtml(html));
			endText.setText("请选择机场");
		}
		else if (poolType == CarPoolType.ORDER_SPECIAL_PLANE_ALL) {
			headStartTimeHint.setVisibility(View.INVISIBLE);
			endText.setText("请选择机场");
			cType = CarType.COMMON;
			carType.setText(CarType.COMMON.getStrValue());
			
			String html = getResources().getString(R.string.time_hints,"10小时");
			startTimeHint.setText(Html.fromHtml(html));
		}
		else if (poolType == CarPoolType.ORDER_SHARE_PLANE_TO_GROUP) {
			setTitle("预约详情");
			groupLuggleView.setVisibility(View.VISIBLE);
			groupLuggleView.setOnClickListener(this);
			
			String headerText = getResources().getString(R.string.appointment_detail);
			headStartTimeHint.setText(Html.fromHtml(headerText));
			endText.setText("请选择机场");
			
			String html = getResources().getString(R.string.time_hints, "12小时");
			startTimeHint.setText(Html.fromHtml(html));
			
			selectCarTypeView.setVisibility(View.GONE);
			
			makeAppointmentView.setVisibility(View.VISIBLE);
			makeAppointmentView.setOnClickListener(this);
			
			cancelAllAppointmentView.setVisibility(View.VISIBLE);
			cancelAllAppointmentView.setOnClickListener(this);
			
			setRightItemString("预约");
		}
		// Collapses the header hint when none of the branches above put text into it, so it takes
		// no space.
		if (headStartTimeHint.getText().equals("") || headStartTimeHint.getText() == null) {
			headStartTimeHint.setHeight(0);
		}
	}

	@Override
	public void rightBtnClick() {
		CarPoolType type = CarPoolType.getEnumByInt(request.getType());
		// Share types need only the two locations, because their time row is hidden; every other
		// type also needs a time and a car type.
		if (type != CarPoolType.ORDER_SHARE_PLANE_TO && type != CarPoolType.ORDER_SHARE) {
			// Group bookings are validated separately inside makeAppointment, which needs a
			// luggage count rather than a car type.
			if (type == CarPoolType.ORDER_SHARE_PLANE_TO_GROUP) {
				makeAppointment();
			}
			else if (startLocation == null || endLocation == null || time == null || cType == null) {
				Toast.makeText(this, "输入信息不全", Toast.LENGTH_SHORT).show();
			}
			else{
				request.setOrigin_name(startLocation.getDescription());
				// The request's gps_x carries longitude and gps_y latitude, the reverse of
				// LatLng's constructor order.
				request.setOrigin_gps_x(startLocation.getPoint().longitude);
				request.setOrigin_gps_y(startLocation.getPoint().latitude);
				request.setDestination_name(endLocation.getDescription());
				request.setDestination_gps_x(endLocation.getPoint().longitude);
				request.setDestination_gps_y(endLocation.getPoint().latitude);
				
				request.setVehicle(cType.getIntVaule());
				request.setDeparture_time(time);
				// ORDER_SPECIAL is submitted here; on status 200 with a body the order screen
				// opens with the QueryOrderResponse, and a failure without a KError only dismisses
				// the progress dialog.
				if (CarPoolType.getEnumByInt(request.getType()) == CarPoolType.ORDER_SPECIAL) {
					showProgressDialog("正在下单...");
					WebServiceManager.getInstance().requestAsyncHttpClient(request, QueryOrderResponse.class, new WebServiceManager.HttpClientListener() {
						@Override
						public void onHttpResponse(Object response, int statusCode, KError error) {
							dismissProgressDialog();
							if (statusCode == 200 && response != null) {
								QueryOrderResponse rsp = (QueryOrderResponse)response;
								Intent intent = new Intent(StartOffActivity.this, CarSpecialOrderActivity.class);
								intent.putExtra("order", rsp);
								startActivity(intent);
							}
							else if (error != null) {
								Toast.makeText(StartOffActivity.this, error.message, Toast.LENGTH_SHORT).show();
							}
						}
					});
				}
				else {
					// The other special types pass the completed request on to
					// CarSpecialCarActivity instead of submitting it.
					Intent intent = new Intent(this, CarSpecialCarActivity.class);
					intent.putExtra("request", request);
					startActivity(intent);
				}
			}
		}else {
			// Departure time is neither checked nor written on this path.
			if (startLocation == null || endLocation == null) {
				Toast.makeText(this, "输入信息不全", Toast.LENGTH_SHORT).show();
			}else {
				Intent intent = new Intent();
				
				request.setOrigin_name(startLocation.getDescription());
				request.setOrigin_gps_x(startLocation.getPoint().longitude);
				request.setOrigin_gps_y(startLocation.getPoint().latitude);
				request.setDestination_name(endLocation.getDescription());
				request.setDestination_gps_x(endLocation.getPoint().longitude);
				request.setDestination_gps_y(endLocation.getPoint().latitude);
				if (CarPoolType.getEnumByInt(request.getType()) == CarPoolType.ORDER_SHARE_PLANE_TO) {
					// The label reads COMMON unless the user picked another type, so getEnumByStr
					// turns the visible text back into a CarType; ORDER_SHARE is always TAXI.
					request.setVehicle(CarType.getEnumByStr(carType.getText().toString()).getIntVaule());
				}
				else {
					request.setVehicle(CarType.TAXI.getIntVaule());
				}
				
				intent.setClass(this, CarDetailOption.class);
				intent.putExtra("request", request);
				startActivity(intent);
			}
		}
	}
	
	/**
	 * Runs two requests in a row: a user lookup to check that a phone number is bound, then the
	 * appointment itself only if one is.
	 */
	public void makeAppointment() {
		// The luggage label still reading 必填 is taken to mean no luggage count was picked.
		if (startLocation == null || endLocation == null || time == null || takeLuggleNum.getText().toString().equals("必填")) {
			Toast.makeText(this, "输入信息不全", Toast.LENGTH_SHORT).show();
		}
		else {
			// This local named request shadows the field; the lookup uses the id of the user held
			// in MemoryCache.
			QueryUserRequest request = new QueryUserRequest(MemoryCache.getInstance().getUser().getZhuanzhuan_id());
			WebServiceManager.getInstance().requestAsyncHttpClient(request, QueryUserResponse.class, new WebServiceManager.HttpClientListener() {
				@Override
				public void onHttpResponse(Object response, int statusCode, KError error) {
					if (statusCode == 200 && response != null) {
						QueryUserResponse userResponse = (QueryUserResponse)response;
						// A null or empty phone stops the booking and offers to open
						// RegistSuccessActivity with the cached account, password and the
						// BEFORE_PAY_ORDER verify type.
						if (userResponse.getPhone() == null || userResponse.getPhone().equals("")) {
							AlertDialog dialog = new AlertDialog.Builder(StartOffActivity.this)
								.setMessage("为了更好的为您服务，需要您先绑定手机号才能进行预约")
									.setPositiveButton("确定", new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {
											dialog.dismiss();
											Intent intent = new Intent();
											intent.setClass(StartOffActivity.this, RegistSuccessActivity.class);
											intent.putExtra("account", MemoryCache.getInstance().getUserName());
											intent.putExtra("password", MemoryCache.getInstance().getUser().getUser_password());
											intent.putExtra("type", VerifyPhoneType.BEFORE_PAY_ORDER.getIntVaule());
											startActivity(intent);
										}
										
									})
										.setNegativeButton("取消", new DialogInterface.OnClickListener() {
											@Override
											public void onClick(DialogInterface dialog, int which) {
												dialog.dismiss();
											}
										})
											.setCancelable(false)
												.create();
							dialog.show();
						}
						else {
							showProgressDialog("正在提交");
							MakeAppointmentRequest request = new MakeAppointmentRequest();
							// The destination description goes in as the airport, and only the
							// start point's coordinates are sent.
							request.setAirport(endLocation.getDescription());
							request.setDeparture_name(startLocation.getDescription());
							request.setUser_id(MemoryCache.getInstance().getUserName());
							request.setDeparture_gps_x(startLocation.getPoint().longitude);
							request.setDeparture_gps_y(startLocation.getPoint().latitude);
							// The count comes back from the picker as label text, limited to the 0
							// to 4 range offered in onClick, and is parsed here.
							int t = Integer.valueOf(takeLuggleNum.getText().toString());
							request.setLuggage_limits(t);
							request.setDeparture_time(time);
							
							WebServiceManager.getInstance().requestAsyncHttpClient(request, BaseResponse.class, new WebServiceManager.HttpClientListener() {
								@Override
								public void onHttpResponse(Object response, int statusCode, KError error) {
									// The progress dialog is dismissed on both outcomes; a failure
									// shows the KError message when one is present, otherwise a
									// fixed text.
									if(statusCode==200){
										dismissProgressDialog();
										AlertDialog dialog = new AlertDialog.Builder(StartOffActivity.this)
											.setMessage("您的团购预约已经提交，我们会尽快为您进行人工拼单。")
												.setNeutralButton("确定",null)
													.create();
										dialog.show();
									}else{
										dismissProgressDialog();
										String hints = "预约提交失败";
										if (error != null) {
											hints = error.message;
										}
										ToastUtil.show(StartOffActivity.this,hints);
									}
								}
							});
						}
					}else {
						// Reached when the user lookup itself fails, before any appointment is
						// sent.
						String hints = "服务器错误，请联系客服";
						if (error != null) {
							hints = error.message;
						}
						ToastUtil.show(StartOffActivity.this,hints);
					}
				}
			});
		}
	}
	
	/**
	 * Sends the cancel request without setting any fields on it here; on success and on failure
	 * alike, the dialog's button finishes the activity.
	 */
	public void cancelAppointment() {
		CancelAppointmentRequst request = new CancelAppointmentRequst();
		WebServiceManager.getInstance().requestAsyncHttpClient(request, BaseResponse.class, new WebServiceManager.HttpClientListener() {
			@Override
			public void onHttpResponse(Object response, int statusCode, KError error) {
				if (statusCode == 200) {
					AlertDialog dialog = new AlertDialog.Builder(StartOffActivity.this)
						.setMessage("历史预约申请删除成功。")
							.setNeutralButton("确定", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									finish();
								}
							}).create();
					dialog.show();
				}else {
					String hints = "历史预约申请删除失败。";
					if (error != null) {
						hints = error.message;
					}
					AlertDialog dialog = new AlertDialog.Builder(StartOffActivity.this)
						.setMessage(hints)
							.setNeutralButton("确定", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									finish();
								}
							}).create();
					dialog.show();
				}
			}
		});
	}
	
	@Override
	public void onClick(View v) {
		
		// The pool type is read again from the request on each click, so the same row can open
		// different pickers for different types.
		CarPoolType poolType = CarPoolType.getEnumByInt(request.getType());
		switch (v.getId()) {
		case R.id.tableRow1:
			// Only ORDER_SPECIAL_PLANE_BACK starts at an airport; every other type picks its start
			// on the map location screen.
			if(poolType==CarPoolType.ORDER_SPECIAL_PLANE_BACK){
				Intent intent = new Intent(this, CarSelectAirPortAcitvity.class);
				startActivityForResult(intent, REQUEST_CAR_START_AIRPORT);
			}else{
				Intent intent = new Intent();
				intent.setClass(this, CarLocationActivity.class);
				startActivityForResult(intent, REQUEST_START_POINT);
			}
			break;
		case R.id.tableRow2:
			
			// These four types go to an airport, matching the airport hints set in onCreate, so
			// their destination uses the airport picker.
			if (poolType == CarPoolType.ORDER_SHARE_PLANE_TO
					|| poolType == CarPoolType.ORDER_SPECIAL_PLANE_TO
					|| poolType == CarPoolType.ORDER_SPECIAL_PLANE_ALL
					|| poolType == CarPoolType.ORDER_SHARE_PLANE_TO_GROUP) {
				Intent intent = new Intent(this, CarSelectAirPortAcitvity.class);
				startActivityForResult(intent, REQUEST_CAR_END_AIRPORT);
			}else {
				Intent intent = new Intent();
				intent.setClass(this, CarLocationActivity.class);
				startActivityForResult(intent, REQUEST_END_POINT);
			}
			break;
			
		case R.id.send_car_time:
			// earliest selectable time: 10 h, 45 min, 12 h or 1 h from now
			DateTimePickerDialog dialog;
			// The offset from StartAdvanceTime is added to System.currentTimeMillis() and passed
			// to DateTimePickerDialog together with this activity.
			if (poolType == CarPoolType.ORDER_SPECIAL_PLANE_BACK
					|| poolType == CarPoolType.ORDER_SPECIAL_PLANE_TO) {
				dialog = new DateTimePickerDialog(this, System.currentTimeMillis() + StartAdvanceTime.ADVANCE_10_HOUR.getIntVaule());
			}
			else if (poolType == CarPoolType.ORDER_SPECIAL) {
				dialog = new DateTimePickerDialog(this, System.currentTimeMillis() + StartAdvanceTime.ADVANCE_45_MINUTE.getIntVaule());
			}
			else if (poolType == CarPoolType.ORDER_SPECIAL_PLANE_ALL
					|| poolType == CarPoolType.ORDER_SHARE_PLANE_TO_GROUP) {
				dialog = new DateTimePickerDialog(this, System.currentTimeMillis() + StartAdvanceTime.ADVANCE_12_HOUR.getIntVaule());
			}
			else {
				dialog = new DateTimePickerDialog(this, System.currentTimeMillis() + StartAdvanceTime.ADVANCE_1_HOUR.getIntVaule());
			}
			
			dialog.setTimePickerListener(new DateTimePickerDialog.DateTimePickerListener() {
				
				@Override
				public void dateTemePickerDidSelect(long miles) {
					// Stores the chosen milliseconds for the request and shows them as text, for
					// example as 2024/01/05 08:30.
					time = miles;
					launchTime.setText(DateUtil.dateStringFromMiles(miles, "yyyy/MM/dd HH:mm"));
				}
			});
			dialog.show();
			break;
			
		case R.id.row_select_car_type:
			Intent intent = new Intent();
			// The current label text is passed as "selected" to CarPoolingMaxActivity; this case
			// is unreachable for taxi-locked types because their listener was removed.
			intent.putExtra("header_res_id", R.layout.carpool_max_header);
			intent.putExtra("footer_res_id", R.layout.carpool_common_line);
			intent.putExtra("selected", carType.getText().toString());
			intent.putExtra("type", ListType.cartype.name());
			intent.setClass(this, CarPoolingMaxActivity.class);
			intent.putExtra("title", getString(R.string.car_type_selection));
			startActivityForResult(intent, REQUEST_CAR_TYPE_SELCT);
			break;
			
		case R.id.group_luggle_num:
			Intent intent2 = new Intent();
			intent2.putExtra("header_res_id", R.layout.carpool_max_header);
			intent2.putExtra("footer_res_id", R.layout.carpool_common_line);
			// The luggage list is given a start of 0 and an end of 4, and the pick comes back
			// under "result" in onActivityResult.
			intent2.putExtra("start", 0);
			intent2.putExtra("end", 4);
			intent2.putExtra("selected", takeLuggleNum.getText().toString());
			intent2.putExtra("type", ListType.number.name());
			intent2.putExtra("title", "所带大件行李数");
			intent2.setClass(this, CarPoolingMaxActivity.class);
			startActivityForResult(intent2, REQUEST_SELECT_MAX_LUGGAGE);
			break;
		case R.id.make_appointment_view:
			makeAppointment();
			break;
		case R.id.cancel_all_appointment_view:
			// Asks for confirmation first, because cancelAppointment clears all of the account's
			// group appointments and then closes the screen.
			AlertDialog dialog1 = new AlertDialog.Builder(this)
				.setMessage("是否取消您账号下所有的送机拼车团购预约")
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							cancelAppointment();
						}
					})
						.setNegativeButton("取消", null)
							.create();
			dialog1.show();
			break;
		default:
			break;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Canceled pickers are ignored, so any value picked earlier stays in place.
		if (resultCode == RESULT_OK ) {
			switch (requestCode) {
			case REQUEST_START_POINT:
				String detail = data.getExtras().getString("detail");
				LatLonPoint point = data.getExtras().getParcelable("point");
				startLocation = new LocationInfo();
				startLocation.setDescription(detail);
				// The map picker returns an AMap LatLonPoint, which is rebuilt as a LatLng from
				// latitude and longitude for LocationInfo.
				startLocation.setPoint(new LatLng(point.getLatitude(), point.getLongitude()));
				startText.setText(detail);
				
				break;
			case REQUEST_END_POINT:
				String detail2 = data.getExtras().getString("detail");
				LatLonPoint point2 = data.getExtras().getParcelable("point");
				endLocation = new LocationInfo();
				endLocation.setDescription(detail2);
				endLocation.setPoint(new LatLng(point2.getLatitude(), point2.getLongitude()));
				endText.setText(detail2);
				break;
			case REQUEST_CAR_TYPE_SELCT:
				String result = data.getExtras().getString("result");
				// The returned string is mapped to a CarType and the label is rewritten from that
				// enum's own text, so the label and cType agree.
				cType = CarType.getEnumByStr(result);
				carType.setText(cType.getStrValue());
				break;
			case REQUEST_CAR_START_AIRPORT:
				String airport=data.getExtras().getString("airport");
				String latlng=data.getStringExtra("latlng");
				
				// The airport picker returns coordinates as a "lat,lng" string; the first part
				// becomes latitude and the second longitude.
				String[] p=latlng.split(",");
				startLocation = new LocationInfo();
				startLocation.setDescription(airport);
				startLocation.setPoint(new LatLng(Double.parseDouble(p[0]),Double.parseDouble(p[1])));
				startText.setText(airport);
				break;
			case REQUEST_CAR_END_AIRPORT:
				String airport2=data.getExtras().getString("airport");
				String latlng2=data.getStringExtra("latlng");
				
				String[] q=latlng2.split(",");
				endLocation = new LocationInfo();
				endLocation.setDescription(airport2);
				endLocation.setPoint(new LatLng(Double.parseDouble(q[0]),Double.parseDouble(q[1])));
				endText.setText(airport2);
				break;
				
			case REQUEST_SELECT_MAX_LUGGAGE:
				String luggleNumStr = data.getStringExtra("result");
				// Only the label is updated; makeAppointment later parses this text as the luggage
				// limit.
				takeLuggleNum.setText(luggleNumStr);
				break;
			default:
				break;
			}
		}
	}
}
