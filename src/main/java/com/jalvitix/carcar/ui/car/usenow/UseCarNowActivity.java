/*
 * Lets the user choose a start and an end point, either as addresses or airports picked in other
 * activities, then asks the web service for the trip's distance and time and for a list of ride
 * offers from several providers. The offers are kept whole in allDataSource, filtered by the
 * car-class radio group and sorted by price into carDataSource, which the list adapter shows.
 * startLocation, endLocation and timeUse are shared by every request, and compareDistance only
 * acts once both endpoints are set. Tapping an offer's order button opens a web page, places a
 * direct order, launches an installed app or opens its download link.
 */
package com.jalvitix.carcar.ui.car.usenow;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.amap.api.maps.model.LatLng;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.jalvitix.carcar.R;
import com.jalvitix.carcar.common.CommonActivity;
import com.jalvitix.carcar.common.DateTimePickerDialog;
import com.jalvitix.carcar.ui.car.CarLocationActivity;
import com.jalvitix.carcar.ui.car.CarSelectAirPortAcitvity;
import com.jalvitix.carcar.ui.car.CarWebViewActivity;
import com.jalvitix.carcar.ui.car.constans.CarNewType;
import com.jalvitix.carcar.ui.car.constans.CarPoolType;
import com.jalvitix.carcar.ui.car.constans.CarType;
import com.jalvitix.carcar.ui.car.model.LocationInfo;
import com.jalvitix.carcar.ui.car.model.UseCarType;
import com.jalvitix.carcar.ui.car.special.CarSpecialOrderActivity;
import com.jalvitix.carcar.util.CommonUtil;
import com.jalvitix.carcar.util.DateUtil;
import com.jalvitix.carcar.util.DensityUtil;
import com.jalvitix.carcar.util.ImageLoaderUtil;
import com.jalvitix.carcar.util.MemoryCache;
import com.jalvitix.carcar.webservice.KError;
import com.jalvitix.carcar.webservice.Request.CarSpecialRequest;
import com.jalvitix.carcar.webservice.Request.CompareDistanceRequest;
import com.jalvitix.carcar.webservice.Request.CompareListRequest;
import com.jalvitix.carcar.webservice.Response.CompareDistanceResponse;
import com.jalvitix.carcar.webservice.Response.CompareListResponse;
import com.jalvitix.carcar.webservice.Response.QueryOrderResponse;
import com.jalvitix.carcar.webservice.WebServiceManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

public class UseCarNowActivity extends CommonActivity implements View.OnClickListener {

	/**
	 * Intent extra keys read in onCreate: the use-car mode as an int, and optional start and end
	 * points as PoiItem parcelables.
	 */
	public static final String USE_CAR_TYPE = "use_car_type";
	public static final String START_POINT = "start_point";
	public static final String END_POINT = "end_point";
	/**
	 * Request codes for startActivityForResult; onActivityResult uses them to tell which endpoint
	 * came back and whether it is an airport.
	 */
	private static final int REQUEST_START_POINT = 0;
	private static final int REQUEST_END_POINT = 1;
	private static final int REQUEST_START_AIRPORT = 2;
	private static final int REQUEST_END_AIRPORT = 3;
	private TextView startText; 
	private TextView endText;
	private TextView distanceText;
	private TextView timeText;
	private RadioGroup radioGroup;
	/**
	 * One of the UseCarType int values; it picks the title, which picker each endpoint opens,
	 * whether the time picker is shown and whether a departure time is sent.
	 */
	private int useCarType;
	private LocationInfo startLocation;
	private LocationInfo endLocation;
	private View startView;
	private View endView;
	private View selectTime;
	private TextView useTimeText;
	private TextView selectUseTimeTxt;
	private ListView carListView;
	private CarListAdapter carListAdapter;
	/**
	 * Rows currently shown: the subset of allDataSource that matches the checked car class, sorted
	 * by price.
	 */
	private List<CompareListResponse> carDataSource = new ArrayList<CompareListResponse>();
	/**
	 * Every offer from the last list response, unfiltered, so that changing the radio button can
	 * re-filter without a new request.
	 */
	private List<CompareListResponse> allDataSource = new ArrayList<CompareListResponse>();
	private Button currentButton;
	private PopupWindow popupWindow;
	/**
	 * Parallel arrays from resources: the entry at each index of airportGPS holds the "lat,lng"
	 * text for the name at the same index of airportName.
	 */
	List<String> airportName = new ArrayList<String>();
	List<String> airportGPS = new ArrayList<String>();
	private AirPortAdapter adapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_use_car_now);
		// Falls back to USE_CAR_NOW when the starting intent carries no mode.
		useCarType = getIntent().getIntExtra(USE_CAR_TYPE, UseCarType.USE_CAR_NOW.getIntVaule());
		initTitleBar();
		if (useCarType == UseCarType.APPOINTMENT_CAR.getIntVaule()) {
			setTitle("预约用车");
		} else if (useCarType == UseCarType.USE_CAR_NOW.getIntVaule()) {
			setTitle("立即用车");
		} else if (useCarType == UseCarType.PICK_PLAN_CAR.getIntVaule()){
			setTitle("接机");
		}else if (useCarType == UseCarType.SEND_OFF_CAR.getIntVaule()){
			setTitle("送机");
		}
		//机场数据
		airportName.addAll(Arrays.asList(getResources().getStringArray(R.array.AirportName)));
		airportGPS.addAll(Arrays.asList(getResources().getStringArray(R.array.AirportGPS)));
		startView = findViewById(R.id.start_view);
		endView = findViewById(R.id.end_view);
		startView.setOnClickListener(this);
		endView.setOnClickListener(this);
		startText = (TextView)findViewById(R.id.start_location);
		endText = (TextView) findViewById(R.id.end_location);
		distanceText = (TextView) findViewById(R.id.distance_text);
		timeText = (TextView) findViewById(R.id.time_text);
		selectTime = findViewById(R.id.select_time);
		selectUseTimeTxt=(TextView) findViewById(R.id.select_time_txt);
		selectTime.setOnClickListener(this);
		useTimeText = (TextView) findViewById(R.id.use_time_text);
		// Stays hidden until a distance response arrives; the compareDistance callback then shows
		// it for the modes that need a departure time.
		selectTime.setVisibility(View.GONE);
		radioGroup = (RadioGroup) findViewById(R.id.radioGroup);
		// Optional prefilled endpoints; each one present becomes a LocationInfo and fills its text
		// view, so the compareDistance call at the end of onCreate can start requests at once when
		// both are given.
		PoiItem startPoint = getIntent().getParcelableExtra(START_POINT);
		PoiItem endPoint = getIntent().getParcelableExtra(END_POINT);
		if (startPoint != null) {
			startLocation = new LocationInfo();
			startLocation.setPoint(new LatLng(startPoint.getLatLonPoint()
					.getLatitude(), startPoint.getLatLonPoint().getLongitude()));
			startLocation.setDescription(startPoint.getTitle());
			startText.setText(startPoint.getTitle());
		}
		if (endPoint != null) {
			endLocation = new LocationInfo();
			endLocation.setPoint(new LatLng(endPoint.getLatLonPoint()
					.getLatitude(), endPoint.getLatLonPoint().getLongitude()));
			endLocation.setDescription(endPoint.getTitle());
			endText.setText(endPoint.getTitle());
		}
		popupWindow=new PopupWindow(this);
		popupWindow.setFocusable(true);
		ListView airport = new ListView(this);
		airport.setFocusable(true);
		ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		airport.setLayoutParams(lp);
		airport.setBackgroundColor(this.getResources().getColor(R.color.white));
		popupWindow.setContentView(airport);
		popupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		popupWindow.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
		popupWindow.setBackgroundDrawable(getResources().getDrawable(R.color.white));
		adapter = new AirPortAdapter();
		airport.setAdapter(adapter);
		airport.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The entry with this literal name has no coordinates to use; instead it offers to
				// dial the service number from resources.
				if(airportName.get(position).equals("其他机场")){
					
					AlertDialog dialog = new AlertDialog.Builder(UseCarNowActivity.this).setNegativeButton("取消", null)
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							
							CommonUtil.telCall(UseCarNowActivity.this, getResources().getString(R.string.dial_number));
						}
					}).create();
					dialog.setMessage("该功能需要人工坐席进行服务接洽，将拨号："+getResources().getString(R.string.dial_number));
					dialog.show();
				}else{

					popupWindow.dismiss();
					// The matching airportGPS entry is split at the comma into latitude first and
					// longitude second.
					String[] latLngend = airportGPS.get(position).split(",");
					LocationInfo location = new LocationInfo();
					
					location.setDescription(airportName.get(position));
					location.setPoint(new LatLng(Double.parseDouble(latLngend[0]), Double
							.parseDouble(latLngend[1])));
					location.setIsAirport(true);
					currentButton.setTextColor(getResources().getColor(R.color.text_color));
					compareDistance();
				}
			}
		});
		carListView = (ListView) findViewById(R.id.listView);
		carListAdapter = new CarListAdapter();
		carListView.setAdapter(carListAdapter);
		// Switching car class only re-filters and re-sorts the offers already held, with no new
		// request.
		radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener()
		{
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {

				refreshList();
			}
		});
		// Does nothing unless both endpoints were passed in the intent.
		compareDistance();
	}

	/**
	 * Handles the two endpoint rows, the time row, and the two buttons inside each offer row;
	 * those buttons are told apart by view id, and their tag holds the row's CompareListResponse.
	 */
	@Override
	public void onClick(View v) {
		if (startView == v) {
			// In pick-up mode the start must be an airport, and in send-off mode the end must be
			// one, so those rows open the airport picker rather than the map location picker.
			if(useCarType == UseCarType.PICK_PLAN_CAR.getIntVaule()){
				Intent intent=new Intent();
				intent.setClass(UseCarNowActivity.this, CarSelectAirPortAcitvity.class);
				startActivityForResult(intent, REQUEST_START_AIRPORT);

			}else{
				Intent intent = new Intent();
				intent.setClass(this, CarLocationActivity.class);
				startActivityForResult(intent, REQUEST_START_POINT);
			}
		} else if (endView == v) {
			if(useCarType == UseCarType.SEND_OFF_CAR.getIntVaule()){
				Intent intent=new Intent();
				intent.setClass(UseCarNowActivity.this, CarSelectAirPortAcitvity.class);
				startActivityForResult(intent, REQUEST_END_AIRPORT);
			}else{
				Intent intent = new Intent();
				intent.setClass(this, CarLocationActivity.class);
				startActivityForResult(intent, REQUEST_END_POINT);
			}
		}else if(v.getId() == R.id.preferential_button){
			// Toggles the row's offer in unflodData; the adapter redraw then shows or hides that
			// row's preference details.
			CompareListResponse item = (CompareListResponse) v.getTag();
			if(unflodData.contains(item)){
				unflodData.remove(item);
			}else{
				unflodData.add(item);
			}
			carListAdapter.notifyDataSetChanged();
		}else if(selectTime == v){
			// The picker starts at the current time; the chosen time is stored in timeUse and the
			// offer list is fetched again with it.
			DateTimePickerDialog dialog = new DateTimePickerDialog(this, System.currentTimeMillis());
			dialog.setTimePickerListener(new DateTimePickerDialog.DateTimePickerListener() {
				
				@Override
				public void dateTemePickerDidSelect(long miles) {

					timeUse =  miles;
					// Today's times show only hours and minutes; any other day adds the date.
					if(DateUtil.isToday(miles)){
						useTimeText.setText(DateUtil.dateStringFromMiles(miles, "HH:mm"));
					}else{
						useTimeText.setText(DateUtil.dateStringFromMiles(miles, "yyyy-MM-dd HH:mm"));
					}
					selectUseTimeTxt.setTextColor(getResources().getColor(R.color.text_color));
					queryCompare();
				}
			});
			dialog.show();
		}
		else if(v.getId() == R.id.go_order_button){
			CompareListResponse item = (CompareListResponse) v.getTag();
			String apk = item.get_provider().getAndroid_open_url();
			// Providers whose open_url equals this literal are served by phone: a confirm dialog
			// dials the taxi number from resources.
			if(item.get_provider().getOpen_url().equals("6777")){
				CommonUtil.showAlertDialog("提示", getString(R.string.taxi_service_dial), "确定", "取消", this, new CommonUtil.AlertButtonClickListener() {
					
					@Override
					public void positiveClicked() {

						CommonUtil.telCall(UseCarNowActivity.this, getResources().getString(R.string.taxi_number));
					}
					
					@Override
					public void negativeClicked() {

					}
				});
			}else{
				// android_open_url decides the route: a web address opens in the in-app web view,
				// the second prefix places an order through this app's service, and any other
				// value is treated as a package name to launch.
				if(apk.startsWith("http")){
					Intent intent = new Intent(this,CarWebViewActivity.class);
					intent.putExtra("url", apk);
					startActivity(intent);
				}else if(apk.startsWith("zhuanzhuan")){
					//处理转转逻辑
					showProgressDialog("正在下单...");
					// The request uses the logged-in user's name from MemoryCache, and both
					// endpoints must already be set, since this button only exists on rows loaded
					// after they were.
					CarSpecialRequest request = new CarSpecialRequest(MemoryCache.getInstance().getUser().getUser_name());
					request.setOrigin_gps_x(startLocation.getPoint().longitude);
					request.setOrigin_gps_y(startLocation.getPoint().latitude);
					request.setOrigin_name(startLocation.getDescription());
					request.setDestination_gps_x(endLocation.getPoint().longitude);
					request.setDestination_gps_y(endLocation.getPoint().latitude);
					request.setDestination_name(endLocation.getDescription());
					request.setIs_airport_line(0);
					request.setPickup_location("未填");
					request.setAllow_free(0);
					int cid = radioGroup.getCheckedRadioButtonId();
					// Maps the radio choice onto CarType values for the order request, whereas
					// refreshList maps the same buttons onto CarNewType for filtering; an unknown
					// id keeps COMMON.
					int ctype = CarType.COMMON.getIntVaule();
					switch (cid) {
					case R.id.radio0:
						ctype = CarType.COMMON.getIntVaule();
						break;
					case R.id.radio1:
						ctype = CarType.BUSINESS.getIntVaule();
						break;
					case R.id.radio2:
						ctype = CarType.LUXURY.getIntVaule();
						break;

					default:
						break;
					}
					request.setVehicle(ctype);
					// The start airport flag is checked first, so a trip with both ends at
					// airports is ordered as ORDER_SPECIAL_PLANE_BACK.
					CarPoolType type = CarPoolType.ORDER_SPECIAL;
					if(startLocation.isAirport()){
						type = CarPoolType.ORDER_SPECIAL_PLANE_BACK;
					}else if(endLocation.isAirport()){
						type = CarPoolType.ORDER_SPECIAL_PLANE_TO;
					}
					request.setType(type.getIntVaule());
					// When no time was picked, as in immediate mode, the departure is now.
					request.setDeparture_time(timeUse != null ? timeUse : System.currentTimeMillis());
					WebServiceManager.getInstance().requestAsyncHttpClient(request, QueryOrderResponse.class, new WebServiceManager.HttpClientListener() {

						@Override
						public void onHttpResponse(Object response, int statusCode, KError error) {

							// The order screen opens only on status 200 with a body; the progress
							// dialog is dismissed in every case.
							if(statusCode==200&&response!=null){
								Intent intent=new Intent(UseCarNowActivity.this,CarSpecialOrderActivity.class);
								intent.putExtra("order", (QueryOrderResponse)response);
								startActivity(intent);
							}
							dismissProgressDialog();
						}
					});
				}else{
					// Returns null when no app with that package is installed; the provider's
					// download URL is then opened with ACTION_VIEW instead.
					Intent intent = getPackageManager().getLaunchIntentForPackage(apk);
					if (intent != null) {  
						startActivity(intent);  
					} else {
						Intent intent1 = new Intent();
						intent1.setAction(Intent.ACTION_VIEW);
						Uri content_url = Uri.parse(item.get_provider().getAndroid_download_url());
						intent1.setData(content_url);
						startActivity(intent1);
					}  
				}
			}
		}
	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Canceled pickers change nothing. Every accepted result replaces the whole LocationInfo,
		// so picking a plain address after an airport also drops the airport flag.
		if (resultCode == RESULT_OK) {
			String detail;
			LatLonPoint point;
			switch (requestCode) {
			case REQUEST_START_POINT:
				// The location picker returns a "detail" text and a LatLonPoint under "point".
				detail = data.getExtras().getString("detail");
				point = data.getExtras().getParcelable("point");
				startLocation = new LocationInfo();
				startLocation.setDescription(detail);
				startLocation.setPoint(new LatLng(point.getLatitude(), point
						.getLongitude()));
				startText.setText(detail);
				compareDistance();
				break;
			case REQUEST_END_POINT:
				detail = data.getExtras().getString("detail");
				point = data.getExtras().getParcelable("point");
				endLocation = new LocationInfo();
				endLocation.setDescription(detail);
				endLocation.setPoint(new LatLng(point.getLatitude(), point
						.getLongitude()));
				endText.setText(detail);
				compareDistance();
				break;
			case REQUEST_START_AIRPORT:
				// The airport picker returns its name under "airport" and its coordinates as
				// "lat,lng" text under "latlng"; for example, "31.2,121.8" gives latitude 31.2 and
				// longitude 121.8.
				detail = data.getExtras().getString("airport");
				String startlatlng = data.getExtras().getString("latlng");
				point = new LatLonPoint(Double.parseDouble(startlatlng.split(",")[0]), Double.parseDouble(startlatlng.split(",")[1]));
				startLocation = new LocationInfo();
				startLocation.setDescription(detail);
				startLocation.setPoint(new LatLng(point.getLatitude(), point
						.getLongitude()));
				startLocation.setIsAirport(true);
				startText.setText(detail);
				compareDistance();

				break;
			case REQUEST_END_AIRPORT:
				detail = data.getExtras().getString("airport");
				String endlatlng = data.getExtras().getString("latlng");
				point = new LatLonPoint(Double.parseDouble(endlatlng.split(",")[0]), Double.parseDouble(endlatlng.split(",")[1]));
				endLocation = new LocationInfo();
				endLocation.setDescription(detail);
				endLocation.setPoint(new LatLng(point.getLatitude(), point
						.getLongitude()));
				endLocation.setIsAirport(true);
				endText.setText(detail);
				compareDistance();
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Departure time in milliseconds, chosen in the picker; it stays null until a time is picked.
	 */
	private Long timeUse;
	/**
	 * Needs both endpoints and otherwise does nothing. It sends the distance request, where x is
	 * longitude and y is latitude, and in immediate mode, or once a time is chosen, it also
	 * refreshes the offer list.
	 */
	private void compareDistance() {

		if (startLocation != null && endLocation != null) {
			CompareDistanceRequest request = new CompareDistanceRequest();
			request.setOrigin_gps_x(startLocation.getPoint().longitude);
			request.setOrigin_gps_y(startLocation.getPoint().latitude);
			request.setDestination_gps_x(endLocation.getPoint().longitude);
			request.setDestination_gps_y(endLocation.getPoint().latitude);
			// Names are taken from the on-screen text here, while queryCompare sends each
			// LocationInfo description.
			request.setOrigin_name(startText.getText().toString());
			request.setDestination_name(endText.getText().toString());
			WebServiceManager.getInstance().requestAsyncHttpClient(request,
					CompareDistanceResponse.class, new WebServiceManager.HttpClientListener() {

						@Override
						public void onHttpResponse(Object response, int statusCode,
								KError error) {

							if (statusCode == 200 && response != null) {
								CompareDistanceResponse rsp = (CompareDistanceResponse) response;
								distanceText.setText(String.format("%.1f公里", rsp
										.getDistance()));
								// The time is divided by 1000 and then by 60, turning milliseconds
								// into whole minutes; for example, 930000 gives 15, and any
								// leftover seconds are dropped.
								timeText.setText(String.format("%d分钟", rsp.getTime() / 1000 / 60));
								if (useCarType == UseCarType.SEND_OFF_CAR.getIntVaule() ||
										useCarType == UseCarType.PICK_PLAN_CAR.getIntVaule() || 
										useCarType == UseCarType.APPOINTMENT_CAR.getIntVaule()) {
									selectTime.setVisibility(View.VISIBLE);
								} else {
									selectTime.setVisibility(View.GONE);
								}
							}
						}
					});

			// Modes other than immediate need a departure time first, so their list is fetched
			// only after the picker has set timeUse.
			if (useCarType == UseCarType.USE_CAR_NOW.getIntVaule() || timeUse != null) {
				queryCompare();
			}
		}
	}

	/**
	 * Called only after both endpoints are set, from compareDistance or from the time picker,
	 * whose row appears after a distance response. Modes other than immediate reach this point
	 * only once timeUse has been set.
	 */
	private void queryCompare() {

		CompareListRequest request = new CompareListRequest();
		request.setOrigin_gps_x(startLocation.getPoint().longitude);
		request.setOrigin_gps_y(startLocation.getPoint().latitude);
		request.setDestination_gps_x(endLocation.getPoint().longitude);
		request.setDestination_gps_y(endLocation.getPoint().latitude);
		request.setOrigin_name(startLocation.getDescription());
		request.setDestination_name(endLocation.getDescription());
		if (useCarType != UseCarType.USE_CAR_NOW.getIntVaule()) {
			request.setDeparture_time(timeUse);
		}
		// The start airport flag wins: a start airport means pick-up, otherwise an end airport
		// means send-off, and anything else is an in-city trip.
		if(startLocation.isAirport()){
			request.setType(UseCarType.PICK_PLAN_CAR.getIntVaule());
		}else if(endLocation.isAirport()){
			request.setType(UseCarType.SEND_OFF_CAR.getIntVaule());
		}else{
			request.setType(UseCarType.IN_CITY_CAR.getIntVaule());
		}
		showProgressDialog("加载中...");
		// Both lists are emptied and the adapter told before the request, so old offers disappear
		// while loading. A failed response leaves the list empty.
		carDataSource.clear();
		allDataSource.clear();
		carListAdapter.notifyDataSetChanged();

		WebServiceManager.getInstance().requestAsyncHttpClient(request,
				CompareListResponse[].class, new WebServiceManager.HttpClientListener() {

					@Override
					public void onHttpResponse(Object response, int statusCode,
							KError error) {

						dismissProgressDialog();
						if (statusCode == 200 && response != null) {
							allDataSource.addAll(Arrays.asList((CompareListResponse[]) response));
							refreshList();
						}
					}
				});
	}

	/**
	 * Rebuilds carDataSource from allDataSource for the checked car class, sorts it by price, and
	 * redraws the list.
	 */
	private void refreshList() {
		int cid = radioGroup.getCheckedRadioButtonId();
		carDataSource.clear();
		CarNewType type = CarNewType.Economical;
		switch (cid) {
		case R.id.radio0:
			type = CarNewType.Economical;
			break;
		case R.id.radio1:
			type = CarNewType.BUSINESS;
			break;
		case R.id.radio2:
			type = CarNewType.LUXURY;
			break;
		default:
			break;
		}
		for (CompareListResponse item : allDataSource) {
			// Economical keeps every offer whose car_type is neither BUSINESS nor LUXURY, so
			// unknown types also land there; the other two classes need an exact match.
			if(type == CarNewType.Economical){
				if(item.getCar_type() != CarNewType.BUSINESS.getIntVaule()&&item.getCar_type() != CarNewType.LUXURY.getIntVaule()){
					carDataSource.add(item);
				}
			}else if (item.getCar_type() == type.getIntVaule()) {
				carDataSource.add(item);
			}
		}
		CompareListResponse[] items = carDataSource.toArray(new CompareListResponse[carDataSource.size()]);
		// Ascending by get_preference, so for prices 32.5 and 28.0 the 28.0 offer comes first;
		// equal prices keep their response order, because Arrays.sort on objects is stable.
		Arrays.sort(items, new Comparator<CompareListResponse>()
		{

			@Override
			public int compare(CompareListResponse lhs, CompareListResponse rhs) {

				return Double.compare(lhs.get_preference(), rhs.get_preference());
			}
		});
		carDataSource.clear();
		carDataSource.addAll(Arrays.asList(items));
		carListAdapter.notifyDataSetChanged();
	}

	/**
	 * Offers whose preference details are expanded; membership is tested with contains, which
	 * relies on CompareListResponse equality.
	 */
	private List<CompareListResponse> unflodData = new ArrayList<CompareListResponse>();

	//机场列表
	class AirPortAdapter extends BaseAdapter{

		@Override
		public int getCount() {

			return airportName.size();
		}

		@Override
		public Object getItem(int position) {

			return null;
		}

		@Override
		public long getItemId(int position) {

			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			TextView textView;
			if(convertView == null){
				LinearLayout layout = new LinearLayout(UseCarNowActivity.this);
				AbsListView.LayoutParams lp = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, DensityUtil.dip2px(UseCarNowActivity.this, 40));
				layout.setLayoutParams(lp);
				layout.setGravity(Gravity.CENTER_VERTICAL);
				layout.setPadding(DensityUtil.dip2px(UseCarNowActivity.this, 15), 0, DensityUtil.dip2px(UseCarNowActivity.this, 15), 0);

				textView=new TextView(UseCarNowActivity.this);
				ViewGroup.LayoutParams lp1 = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
				textView.setLayoutParams(lp1);
				layout.addView(textView);
				convertView = layout;
				// The TextView is kept as the row's tag so that recycled rows skip building the
				// layout again.
				convertView.setTag(textView);
			}else{
				textView = (TextView) convertView.getTag();
			}
			textView.setText(airportName.get(position));
			return convertView;
		}

	}

	/**
	 * Offer rows for carDataSource; both buttons in each row send clicks to the activity's
	 * onClick.
	 */
	class CarListAdapter extends BaseAdapter{

		@Override
		public int getCount() {

			return carDataSource.size();
		}

		@Override
		public Object getItem(int position) {

			return null;
		}

		@Override
		public long getItemId(int position) {

			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			ViewHolder viewHolder;
			// Views are looked up once per inflated row and kept in a ViewHolder on the row's tag;
			// recycled rows reuse that holder.
			if(convertView == null){
				convertView = LayoutInflater.from(UseCarNowActivity.this).inflate(R.layout.other_platform_item, parent, false);
				viewHolder = new ViewHolder();
				viewHolder.imageView = (ImageView) convertView.findViewById(R.id.imageView);
				viewHolder.response = (TextView) convertView.findViewById(R.id.response_text);
				viewHolder.carFrom = (TextView) convertView.findViewById(R.id.car_from_text);
				viewHolder.currentPrice = (TextView) convertView.findViewById(R.id.current_price);
				viewHolder.newUserPrice = (TextView) convertView.findViewById(R.id.new_user_price);
				viewHolder.platForm = (TextView) convertView.findViewById(R.id.platform_text);
				viewHolder.preferentialPolicy = (TextView) convertView.findViewById(R.id.preferential_policy);
				viewHolder.preferntialView = convertView.findViewById(R.id.preferential_view);
				viewHolder.preferentialButton = (Button) convertView.findViewById(R.id.preferential_button);
				viewHolder.preferentialButton.setOnClickListener(UseCarNowActivity.this);
				viewHolder.goOrderButton = (Button) convertView.findViewById(R.id.go_order_button);
				viewHolder.goOrderButton.setOnClickListener(UseCarNowActivity.this);
				convertView.setTag(viewHolder);
			}else{
				viewHolder = (ViewHolder) convertView.getTag();
			}
			CompareListResponse res = carDataSource.get(position); 
			// The tags are set on every bind, not only at inflation, so a recycled row's buttons
			// always refer to the offer now shown in it.
			viewHolder.preferentialButton.setTag(res);
			viewHolder.goOrderButton.setTag(res);
			viewHolder.carFrom.setText(res.getDescription() != null ? res.getDescription() : "暂无车源信息");
			viewHolder.platForm.setText(res.get_provider().getName());
			// The provider matching this literal name is ordered directly through this app, so its
			// button gets a different label; onClick chooses the route by android_open_url, not by
			// this name.
			if(res.get_provider().getName().equals("转转")){
				viewHolder.goOrderButton.setText("直接下单");
			}else{
				viewHolder.goOrderButton.setText("前往下单");
			}
			// Prices show one decimal after the currency sign; for example, 28 becomes ￥28.0.
			viewHolder.currentPrice.setText(String.format("￥%.1f", res.get_preference()));
			viewHolder.newUserPrice.setText(String.format("￥%.1f", res.get_new_preference()));
			viewHolder.preferentialPolicy.setText(res.getPreference_detail());
			// Expansion state comes from unflodData, not from the recycled row, so each bind sets
			// both the button selection and the details visibility.
			if(unflodData.contains(res)){
				viewHolder.preferentialButton.setSelected(true);
				viewHolder.preferntialView.setVisibility(View.VISIBLE);
			}else{
				viewHolder.preferentialButton.setSelected(false);
				viewHolder.preferntialView.setVisibility(View.GONE);
			}
			// The provider icon path is turned into a full URL by WebServiceManager and loaded
			// with the rounded-corner image options.
			ImageLoader.getInstance().displayImage(WebServiceManager.getImageUrl(res.get_provider().getIcon()), viewHolder.imageView,
					ImageLoaderUtil.ImageOptionsCorner20);
			return convertView;
		}

		class ViewHolder{
			ImageView imageView;
			TextView carFrom;
			TextView response;
			TextView currentPrice;
			TextView newUserPrice;
			TextView platForm;
			TextView preferentialPolicy;
			Button preferentialButton;
			Button goOrderButton;
			View preferntialView;
		}
	}
}
