/*
 * Collects an origin, a destination and a date for a car-pool search, then opens
 * CarShareSearchDetailActivity with a QueryCarPoolRequest built from them. The search_type extra
 * decides whether the destination comes from the map location picker or the airport picker. Both
 * pickers report back through onActivityResult into endLocation. The right title button continues
 * only once the start, the end and a date are all set.
 */
package com.jalvitix.carcar.ui.car.share;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.maps.model.LatLng;
import com.amap.api.services.core.LatLonPoint;
import com.jalvitix.carcar.R;
import com.jalvitix.carcar.common.CommonActivity;
import com.jalvitix.carcar.ui.car.CarLocationActivity;
import com.jalvitix.carcar.ui.car.CarSelectAirPortAcitvity;
import com.jalvitix.carcar.ui.car.constans.SearchType;
import com.jalvitix.carcar.ui.car.model.LocationInfo;
import com.jalvitix.carcar.util.DateUtil;
import com.jalvitix.carcar.webservice.Request.QueryCarPoolRequest;

import java.sql.Date;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

public class SearchConditionActivity extends CommonActivity implements View.OnClickListener {

	private LocationInfo startLocation;
	private LocationInfo endLocation;
	private TextView startLocationtTextView;
	private TextView endLocationtTextView;
	private TextView timeTextView;
	private View selectStartLocation;
	private View selectEndLocation;
	private View selectTime;
	/**
	 * Read once in initData; it selects the destination picker and the end-row hint.
	 */
	private int searchType;
	/**
	 * Seat count sent with every search; nothing here changes it from 3.
	 */
	private Integer poolNumber = 3;
	/**
	 * Millis for the chosen date as parsed by DateUtil; null until a date is picked.
	 */
	private Long time;
	
	/**
	 * Request codes that tell onActivityResult which picker returned.
	 */
	private static final int REQUEST_START_POINT = 0x6e;
	private static final int REQUEST_END_POINT = 0x6f;
	private static final int REQUEST_CAR_SELECT_AIRPORT = 0x73;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search_condition);
		initTitleBar();
		selectStartLocation = findViewById(R.id.row_select_start);
		selectStartLocation.setOnClickListener(this);
		startLocationtTextView = (TextView) findViewById(R.id.start_text_view);
		selectEndLocation = findViewById(R.id.row_select_end);
		selectEndLocation.setOnClickListener(this);
		endLocationtTextView= (TextView) findViewById(R.id.end_text_view);
		selectTime = findViewById(R.id.row_time);
		selectTime.setOnClickListener(this);
		timeTextView = (TextView) findViewById(R.id.use_time);
		initData();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any result other than RESULT_OK, such as a cancelled picker, keeps the previous
		// selection.
		if (resultCode == RESULT_OK) {
			if (requestCode == REQUEST_START_POINT) {
				startLocation = new LocationInfo();
				String detail = data.getExtras().getString("detail");
				startLocation.setDescription(detail);
				// The location picker returns a LatLonPoint, which is converted to a LatLng for
				// the request.
				LatLonPoint point = data.getExtras().getParcelable("point");
				startLocation.setPoint(new LatLng(point.getLatitude(),
						point.getLongitude()));
				startLocationtTextView.setText(detail);
			} else if (requestCode == REQUEST_END_POINT) {
				endLocation = new LocationInfo();
				String detail = data.getExtras().getString("detail");
				endLocation.setDescription(detail);
				LatLonPoint point = data.getExtras().getParcelable("point");
				endLocation.setPoint(new LatLng(point.getLatitude(),
						point.getLongitude()));
				endLocationtTextView.setText(detail);
			} else if (requestCode == REQUEST_CAR_SELECT_AIRPORT){
				String detail = data.getExtras().getString("airport");
				// The airport picker returns coordinates as "latitude,longitude"; "1.5,2.5" gives
				// latitude 1.5 and longitude 2.5.
				String[] latLng = data.getStringExtra("latlng").split(",");
				endLocation = new LocationInfo();
				endLocation.setDescription(detail);
				endLocation.setPoint(new LatLng(Double.parseDouble(latLng[0]), 
						Double.parseDouble(latLng[1])));
				endLocationtTextView.setText(detail);
			}
		}
	}
	
	public void initData() {
		// Defaults to in-city car pooling when no type is passed; other values leave the end-row
		// text as it is in the layout.
		searchType = getIntent().getIntExtra("search_type", SearchType.INCITY_CARPOOLING.getIntVaule());
		if (SearchType.getEnumByInt(searchType) == SearchType.INCITY_CARPOOLING){
			endLocationtTextView.setText(getString(R.string.input_end));
		} else if (SearchType.getEnumByInt(searchType) == SearchType.SENDTO_AIRPORT){
			endLocationtTextView.setText(getString(R.string.input_airport));
		}
	}

	@Override
	public void onClick(View v) {
		if (v == selectStartLocation) {
			Intent intent = new Intent();
			intent.setClass(this, CarLocationActivity.class);
			startActivityForResult(intent, REQUEST_START_POINT);
		} else if (v == selectEndLocation) {
			Intent intent = new Intent();
			// A search type that matches neither value starts no picker.
			if (searchType == SearchType.INCITY_CARPOOLING.getIntVaule()){
				intent.setClass(this, CarLocationActivity.class);
				startActivityForResult(intent, REQUEST_END_POINT);
			} else if (searchType == SearchType.SENDTO_AIRPORT.getIntVaule()){
				intent.setClass(this, CarSelectAirPortAcitvity.class);
				startActivityForResult(intent, REQUEST_CAR_SELECT_AIRPORT);
			}
		} else if (v == selectTime) {
			Calendar calendar = Calendar.getInstance();
			DatePickerDialog datePickerDialog = new DatePickerDialog(this,
					new DatePickerDialog.OnDateSetListener() {

						@Override
						public void onDateSet(DatePicker view, int year,
								int monthOfYear, int dayOfMonth) {
							DecimalFormat dcyear = new DecimalFormat("0000");
							DecimalFormat dc = new DecimalFormat("00");
							StringBuilder stringBuilder = new StringBuilder();
							// Builds a yyyyMMdd string; monthOfYear is zero-based, so month index
							// 0 becomes "01", and day 9 is padded to "09".
							stringBuilder.append(dcyear.format(year))
									.append(dc.format(monthOfYear + 1))
									.append(dc.format(dayOfMonth));
							String createDate = stringBuilder.toString();
							// The parsed millis are stored as the search time and formatted again
							// as yyyy-MM-dd for display.
							long miles = DateUtil.dateFromString(
									"yyyyMMdd", createDate);
							SimpleDateFormat sdf = new SimpleDateFormat(
									"yyyy-MM-dd", Locale.getDefault());
							sdf.setTimeZone(TimeZone.getDefault());
							Date date = new Date(miles);
							String dateString = sdf.format(date);
							time = miles;
							timeTextView.setText(dateString);
						}
					}, calendar.get(Calendar.YEAR),
					calendar.get(Calendar.MONTH),
					calendar.get(Calendar.DAY_OF_MONTH));
			// The minimum is set slightly before the current time so that today stays selectable.
			datePickerDialog.getDatePicker().setMinDate(System.currentTimeMillis() - 10000);  
			datePickerDialog.show();
		}
	}
	
	@Override
	public void rightBtnClick() {
		// All three selections are needed because their fields are read below without null checks.
		if (startLocation == null || endLocation == null  || time == null){
			Toast.makeText(this, "信息不完整！",Toast.LENGTH_SHORT).show();
			return;
		}
		QueryCarPoolRequest rdata = new QueryCarPoolRequest();
		rdata.setAvailable_carpool_num(poolNumber);
		// gps_x carries longitude and gps_y latitude for both ends.
		rdata.setOrigin_gps_x(startLocation.getPoint().longitude);
		rdata.setOrigin_gps_y(startLocation.getPoint().latitude);
		rdata.setDestination_gps_x(endLocation.getPoint().longitude);
		rdata.setDestination_gps_y(endLocation.getPoint().latitude);
		rdata.setDeparture_time(time);
		rdata.setOrigin_name(startLocation.getDescription());
		rdata.setDestination_name(endLocation.getDescription());
		Intent intent = new Intent(this, CarShareSearchDetailActivity.class);
		intent.putExtra("request", rdata);
		startActivity(intent);
	}
}
