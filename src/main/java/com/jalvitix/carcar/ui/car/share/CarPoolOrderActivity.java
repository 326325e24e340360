/*
 * Shows one carpool order: it reads the order, and an optional search request, from the intent,
 * fills the detail and info rows, and lists the passengers. A countdown to departure start runs on
 * a Timer thread: each tick lowers the shared timeDownCount and posts it to mHandler, which
 * formats it on the UI thread, and onDestroy cancels the timer. When opened from search for an
 * order without a prepay, the action row offers to join; otherwise the base class refreshPayStatus
 * sets up payment, and here it may also show an invite button. A successful join adds the
 * passenger locally and asks the user to pay, or removes the passenger again on cancel.
 */
package com.jalvitix.carcar.ui.car.share;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.dorridex.carcar.Contact;
import cn.dorridex.carcar.Profile;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.jalvitix.carcar.R;
import com.jalvitix.carcar.db.DBManager;
import com.jalvitix.carcar.ui.car.CarOrderBaseActivity;
import com.jalvitix.carcar.ui.car.CarWebViewActivity;
import com.jalvitix.carcar.ui.car.constans.CarPoolType;
import com.jalvitix.carcar.ui.car.constans.CarType;
import com.jalvitix.carcar.ui.car.constans.OrderPayStatus;
import com.jalvitix.carcar.ui.im.IMFriendProfileActivity;
import com.jalvitix.carcar.ui.im.IMProfileActivity;
import com.jalvitix.carcar.util.DateUtil;
import com.jalvitix.carcar.util.ImageLoaderUtil;
import com.jalvitix.carcar.util.JidUtil;
import com.jalvitix.carcar.util.MemoryCache;
import com.jalvitix.carcar.webservice.BaseResponse;
import com.jalvitix.carcar.webservice.KError;
import com.jalvitix.carcar.webservice.Request.CarPoolCarRequest;
import com.jalvitix.carcar.webservice.Request.CarPoolJoinRequest;
import com.jalvitix.carcar.webservice.Request.InviteJoinRequest;
import com.jalvitix.carcar.webservice.Request.QueryCarPoolRequest;
import com.jalvitix.carcar.webservice.Request.QueryUserRequest;
import com.jalvitix.carcar.webservice.Response.QueryOrderResponse;
import com.jalvitix.carcar.webservice.Response.QueryUserResponse;
import com.jalvitix.carcar.webservice.WebServiceManager;
import com.jalvitix.carcar.webservice.model.CarPassenger;

import java.text.DecimalFormat;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 拼车类订单页面
 * 
 */
public class CarPoolOrderActivity extends CarOrderBaseActivity {

	// 订单详情
	private TextView orderNumber;
	private TextView startLocation;
	private TextView endLocation;
	private TextView carTime;
	private TextView carType;
	private TextView price;
	private TextView pickLocation;
	private TextView notes;
	private View priceInfoView;
	// 订单信息
	private TextView orderTimeCount;
	private TextView poolMaxNumber;
	private TextView poolMinNumber;
	private TextView lugNumber;
	private TextView orderHints;
	// 拼车乘客列表
	private LinearLayout passengerListView;

	/**
	 * Hidden in onCreate; only refreshPayStatus makes it visible, for paid plane-to orders owned
	 * by the user.
	 */
	private View inviteOther;

	/**
	 * 从搜索拼车界面进入的标志，默认为false
	 */
	private boolean isSearch;
	/**
	 * The search query passed in the intent; the join handler copies its origin and destination
	 * into the join request, so joining needs this extra to be present.
	 */
	private QueryCarPoolRequest request;

	/**
	 * Created only when departure start is still ahead; onDestroy cancels it.
	 */
	private Timer timer;
	/**
	 * Whole seconds left until departure start, decremented by the timer thread and posted to
	 * mHandler as the value to show.
	 */
	private long timeDownCount;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_car_pool_order);
		this.initTitleBar();
		// When the "Search" extra is true the price row is hidden, because a searcher has not been
		// charged a prepay yet.
		isSearch = getIntent().getBooleanExtra("Search", false);
		View rowPrice = findViewById(R.id.price_row);
		if (isSearch)
			rowPrice.setVisibility(View.GONE);
		// The "order" extra is required: its fields are read below with no null check.
		this.order = (QueryOrderResponse) getIntent().getSerializableExtra(
				"order");
		this.request = (QueryCarPoolRequest) getIntent().getSerializableExtra(
				"request");
		// 初始化订单内容
		orderNumber = (TextView) findViewById(R.id.order_number);
		startLocation = (TextView) findViewById(R.id.start_location);
		endLocation = (TextView) findViewById(R.id.end_location);
		carTime = (TextView) findViewById(R.id.car_time);
		carType = (TextView) findViewById(R.id.car_type);
		price = (TextView) findViewById(R.id.price);
		pickLocation = (TextView) findViewById(R.id.pick_location);
		notes = (TextView) findViewById(R.id.notes);
		priceInfoView = findViewById(R.id.information);
		payView = findViewById(R.id.pay_order_view);
		inviteOther = findViewById(R.id.invite_other);
		inviteOther.setVisibility(View.GONE);
		priceInfoView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(CarPoolOrderActivity.this,
						CarWebViewActivity.class);
				intent.putExtra("title", "订单收费规则");
				intent.putExtra("url", "http://www.pricing.example/price.html");
				startActivity(intent);

			}
		});
		// 初始化订单信息
		orderTimeCount = (TextView) findViewById(R.id.order_time);
		poolMaxNumber = (TextView) findViewById(R.id.pool_person_max_number);
		poolMinNumber = (TextView) findViewById(R.id.pool_person_min_number);
		lugNumber = (TextView) findViewById(R.id.lug_number);
		orderActionTextView = (TextView) findViewById(R.id.action_text);
		orderAction = findViewById(R.id.action_row);
		orderHints = (TextView) findViewById(R.id.order_hints);
		// The same order_hints string takes two arguments: plain carpools get the one-hour text
		// and plane-to orders the ten-hour text. Any other type hides the hint, and INVISIBLE
		// keeps its space in the layout.
		if (CarPoolType.getEnumByInt(order.getType()) == CarPoolType.ORDER_SHARE) {
			String hints = this.getResources().getString(R.string.order_hints,
					"距发车1小时", "拼车");
			orderHints.setText(Html.fromHtml(hints));
		} else if (CarPoolType.getEnumByInt(order.getType()) == CarPoolType.ORDER_SHARE_PLANE_TO) {
			String hints = this.getResources().getString(R.string.order_hints,
					"距发车10小时", "机场");
			orderHints.setText(Html.fromHtml(hints));
		} else {
			orderHints.setVisibility(View.INVISIBLE);
		}
		// 初始化拼车乘客列表
		passengerListView = (LinearLayout) findViewById(R.id.passenger_content);

		// 填充订单数据
		orderNumber.setText(order.getSn());
		startLocation.setText(order.getOrigin_name());
		endLocation.setText(order.getDestination_name());
		// This local shadows the request field, so the join handler below must use
		// CarPoolOrderActivity.this.request to reach the search query.
		CarPoolCarRequest request = order.get_carpool();
		// Shows the departure window as two formatted times joined by a dash.
		carTime.setText(DateUtil.dateStringFromMiles(
				request.getDeparture_time_start(), "MM/dd HH:mm")
				+ "-"
				+ DateUtil.dateStringFromMiles(
						request.getDeparture_time_end(), "MM/dd HH:mm"));
		// Without a prepay the price reads 0.00￥ rather than staying blank.
		if (order.getPrePay() != null)
			price.setText(String.format("%.2f￥", order.getPrePay().getAmount()));
		else
			price.setText(String.format("%.2f￥", 0.0));
		notes.setText(request.getDescription());
		poolMaxNumber.setText(String.valueOf(request.getAvailable_carpool_num()));
		poolMinNumber
				.setText(String.valueOf(request.getDeparture_carpool_num()));
		lugNumber.setText(String.valueOf(request.getLuggage_limits()));
		// The vehicle field is a numeric string; a non-numeric value would throw
		// NumberFormatException from parseInt here.
		carType.setText(CarType
				.getEnumByInt(Integer.parseInt(order.getVehicle()))
				.getStrValue());
		// Milliseconds to departure start, cut to whole seconds by integer division: 5,400,500 ms
		// gives 5400 s, shown as 01:30:00.
		timeDownCount = (request.getDeparture_time_start() - System
				.currentTimeMillis());
		timeDownCount = timeDownCount / 1000;
		if (timeDownCount > 0) {
			updateTimeDow(timeDownCount);
			// Runs on the Timer's own thread, so the new value is posted to mHandler rather than
			// written to the view here. The first run fires at once (delay 0), so the first tick
			// already shows one second less. The task cancels only itself when the count reaches
			// zero; onDestroy cancels the timer.
			TimerTask task = new TimerTask() {

				@Override
				public void run() {
					timeDownCount--;
					Message message = new Message();
					message.what = 1;
					message.obj = timeDownCount;
					mHandler.sendMessage(message);
					if (timeDownCount <= 0) {
						cancel();
					}
				}
			};
			timer = new Timer();
			timer.schedule(task, 0, 1000);
		} else {
			// A departure that is now or already past shows zero and starts no timer.
			orderTimeCount.setText("00:00:00");
		}
		// The placeholder stays unless the user is a passenger of this order and has a pickup
		// location.
		pickLocation.setText("暂无");
		if (order.selfPassenger() != null)
			if(order.selfPassenger().getPickup_location() != null)
			pickLocation.setText(order.selfPassenger().getPickup_location());

		// Built in every case, but attached to the action row only in the search branch below; the
		// base class may also use it.
		orderJoinAction = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 拼车发车前十五分钟不能加入
				if (order.get_carpool().getDeparture_time_start()
						- System.currentTimeMillis() > 15 * 60 * 1000) {
					CarPoolJoinRequest rdata = new CarPoolJoinRequest();
					rdata.setOrder_id(order.getId());
					// The join asks for departure now; origin and destination come from the search
					// query, not from the order.
					rdata.setDeparture_time(System.currentTimeMillis());
					rdata.setDescription(" ");
					rdata.setIs_airport_line(0);
					rdata.setOrigin_name(CarPoolOrderActivity.this.request.getOrigin_name());
					rdata.setOrigin_gps_x(CarPoolOrderActivity.this.request.getOrigin_gps_x());
					rdata.setOrigin_gps_y(CarPoolOrderActivity.this.request.getOrigin_gps_y());
					rdata.setDestination_name(CarPoolOrderActivity.this.request.getDestination_name());
					rdata.setDestination_gps_x(CarPoolOrderActivity.this.request.getDestination_gps_x());
					rdata.setDestination_gps_y(CarPoolOrderActivity.this.request.getDestination_gps_y());
					rdata.setUser_id(MemoryCache.getInstance().getUserName());
					CarPoolOrderActivity.this.showProgressDialog("正在加入...");
					// Any status dismisses the progress dialog, but only 200 adds the returned
					// passenger and asks for payment; other statuses show nothing. Paying passes
					// the whole order to payOrder, and cancelling removes the passenger from the
					// local list.
					WebServiceManager.getInstance().requestAsyncHttpClient(
							rdata, CarPassenger.class,
							new WebServiceManager.HttpClientListener() {

								@Override
								public void onHttpResponse(Object response,
										int statusCode, KError error) {
									if (statusCode == 200) {
										final CarPassenger passenger = (CarPassenger) response;
										order.get_passengers().add(passenger);
										AlertDialog.Builder alertDialog = new AlertDialog.Builder(
												CarPoolOrderActivity.this)
												.setCancelable(true)
												.setMessage(
														String.format(
																"加入该笔拼车，需要支付%.1f元，点击确定进行支付。",
																passenger
																		.get_prepay()
																		.getAmount()))
												.setTitle("快拼")
												.setPositiveButton(
														"确定",
														new DialogInterface.OnClickListener() {

															@Override
															public void onClick(
																	DialogInterface dialog,
																	int which) {
																payOrder(order);
															}
														})
												.setNegativeButton(
														"取消",
														new DialogInterface.OnClickListener() {

															@Override
															public void onClick(
																	DialogInterface dialog,
																	int which) {
																order.get_passengers()
																		.remove(passenger);
															}
														});
										alertDialog.show();
										Toast.makeText(
												CarPoolOrderActivity.this,
												"加入拼车成功", Toast.LENGTH_SHORT)
												.show();
									}
									CarPoolOrderActivity.this
											.dismissProgressDialog();
								}
							});
				} else {
					Toast.makeText(CarPoolOrderActivity.this, "您只能在拼车开始前15分钟加入",
							Toast.LENGTH_SHORT).show();
				}
			}

		};
		// Pay status is refreshed before the passenger list is drawn.
		// A searcher who is no passenger yet has no prepay: the action row offers the join.
		if (isSearch && order.getPrePay() == null) {
			// Joining replaces the pay flow here, so refreshPayStatus is not called in this
			// branch.
			orderActionTextView.setText("加入拼车");
			orderAction.setVisibility(View.VISIBLE);
			orderAction.setOnClickListener(orderJoinAction);
		} else
		this.refreshPayStatus();
		// The list is drawn once from the order's current passengers.
		updatePassengerUI();
	}

	/**
	 * Runs the base class refresh first, then decides on the invite button. All four conditions
	 * must hold for a plane-to order owned by the user: free invites allowed (allow_free is 1), a
	 * prepay exists, it is paid, and the order is not out of date. Other order types leave the
	 * button as onCreate set it. Each call sets a new click listener, replacing the previous one.
	 */
	@Override
	public void refreshPayStatus() {
		super.refreshPayStatus();
		if (CarPoolType.getEnumByInt(order.getType()) == CarPoolType.ORDER_SHARE_PLANE_TO
				&& order.isSelfOrder()) {
			if (order.getAllow_free() == 1
					&& order.getPrePay() != null
					&& OrderPayStatus.getEnumByInt(order.getPrePay()
							.getStatus()) == OrderPayStatus.ORDER_PAYED
					&& !order.isOutOfDate()) {
				inviteOther.setVisibility(View.VISIBLE);
				inviteOther.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						final EditText textView = new EditText(
								CarPoolOrderActivity.this);
						textView.setFocusable(true);
						textView.setHint("请输入被邀请人账号");
						AlertDialog alertDialog = new AlertDialog.Builder(
								CarPoolOrderActivity.this).setMessage("邀请朋友加入专车")
								.setView(textView).setNegativeButton("取消", null)
								.setPositiveButton("确定", new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										// Only an empty field is refused; a name of spaces has a
										// length above zero and is sent.
										int length = textView.getEditableText()
												.toString().length();
										if (length > 0) {
											InviteJoinRequest request = new InviteJoinRequest();
											request.setInvited(textView
													.getEditableText()
													.toString());
											request.setInviter(MemoryCache
													.getInstance()
													.getUserName());
											request.setOrder_id(order.getId());
											CarPoolOrderActivity.this
													.showProgressDialog("正在加载...");
											// A 200 response means the invite was sent and 404
											// means no such user. Any other status shows the
											// server message only when an error object came back.
											// The progress dialog is dismissed in every case.
											WebServiceManager
													.getInstance()
													.requestAsyncHttpClient(
															request,
															BaseResponse.class,
															new WebServiceManager.HttpClientListener() {

																@Override
																public void onHttpResponse(
																		Object response,
																		int statusCode,
																		KError error) {
																	if (statusCode == 200) {
																		Toast.makeText(
																				CarPoolOrderActivity.this,
																				"邀请已发出",
																				Toast.LENGTH_SHORT)
																				.show();
																	} else if (statusCode == 404) {
																		Toast.makeText(
																				CarPoolOrderActivity.this,
																				"无此用户",
																				Toast.LENGTH_SHORT)
																				.show();
																	} else {
																		if (error != null)
																			Toast.makeText(
																					CarPoolOrderActivity.this,
																					error.message,
																					Toast.LENGTH_SHORT)
																					.show();
																	}
																	CarPoolOrderActivity.this
																			.dismissProgressDialog();
																}
															});
										} else
											Toast.makeText(
													CarPoolOrderActivity.this,
													"用户名不能为空",
													Toast.LENGTH_SHORT).show();
									}
								}).create();
						alertDialog.show();
					}
				});
			} else {
				inviteOther.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Splits seconds into hours, minutes and seconds, each padded to two digits: 3725 gives 1, 2
	 * and 5, shown as 01:02:05. Hours are not wrapped at 24, so 90000 shows as 25:00:00.
	 */
	private void updateTimeDow(long timeCount) {
		long second, minute, hour;
		hour = timeCount / 3600;
		minute = timeCount % 3600 / 60;
		second = timeCount % 3600 % 60;
		DecimalFormat dc = new DecimalFormat("00");
		orderTimeCount.setText(dc.format(hour) + ":" + dc.format(minute) + ":"
				+ dc.format(second));
	}

	/**
	 * Built as a field while the activity is constructed on the main thread, so it takes the main
	 * Looper and updates views on the UI thread. Only what 1 is handled, carrying the boxed Long
	 * the timer posted; returning false lets the Handler's own handleMessage run as well.
	 */
	Handler mHandler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			if (msg.what == 1) {
				long timeCount = (Long) msg.obj;
				updateTimeDow(timeCount);
			}
			return false;
		}
	});

	/**
	 * Clears the container and inflates one cell per passenger, so calling it again redraws the
	 * list and leaves no duplicates.
	 */
	private void updatePassengerUI() {
		passengerListView.removeAllViews();
		for (final CarPassenger passenger : order.get_passengers()) {
			// Makes sure a local contact exists for the passenger's account, then refreshes it
			// from the user data embedded in the passenger when the server sent it.
			Contact contact = DBManager.getInstance().insertContactWithJid(
					JidUtil.accountToJid(passenger.getUser()));
			if(passenger.get_user()!=null)
				DBManager.getInstance().updateContactWithResponse(contact,
						passenger.get_user());
			// The avatar and nickname come from the contact's stored profile, not from the
			// passenger record, and the profile is used without a null check.
			Profile profile = contact.getProfile();
			View cell = LayoutInflater.from(this).inflate(
					R.layout.passenger_item, null);
			ImageView headerImageView = (ImageView) cell
					.findViewById(R.id.header_image_view);
			TextView userTextView = (TextView) cell
					.findViewById(R.id.originator);
			TextView startLocationTextView = (TextView) cell
					.findViewById(R.id.passenger_start_location);
			TextView endLocationTextView = (TextView) cell
					.findViewById(R.id.passenger_end_location);

			ImageLoader.getInstance().displayImage(
					WebServiceManager.getImageUrl(profile.getAvatar()),
					headerImageView, ImageLoaderUtil.ImageOptionsCorner20);
			userTextView.setText(profile.getNick_name());
			startLocationTextView.setText(passenger.getOrigin_name());
			endLocationTextView.setText(passenger.getDestination_name());

			// The tag carries the passenger to the click listener, which reads it back from the
			// clicked view.
			cell.setTag(passenger);

			passengerListView.addView(cell);
			cell.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					CarPassenger passenger = (CarPassenger) v.getTag();
					// Tapping your own cell opens your own profile screen; any other passenger
					// opens their friend profile.
					if (MemoryCache.getInstance().getUserName()
							.equals(passenger.getUser())) {
						Intent intent = new Intent(CarPoolOrderActivity.this,
								IMProfileActivity.class);
						startActivity(intent);
					} else {
						Contact user = DBManager.getInstance()
								.queryContactByUid(passenger.getUser());
						// With no stored contact, one is created and the user is fetched from the
						// server. On 200 a profile is created if missing, filled from the
						// response, and the friend profile opens; any other status opens nothing.
						if (user == null) {
							final Contact contact = DBManager.getInstance()
									.insertContactWithJid(
											JidUtil.accountToJid(passenger
													.getUser()));
							QueryUserRequest req = new QueryUserRequest(
									passenger.getUser());
							WebServiceManager.getInstance()
									.requestAsyncHttpClient(
											req,
											QueryUserResponse.class,
											new WebServiceManager.HttpClientListener() {

												@Override
												public void onHttpResponse(
														Object response,
														int statusCode,
														KError error) {
													if (statusCode == 200) {
														Profile profile = contact
																.getProfile();
														if (profile == null) {
															profile = DBManager
																	.getInstance()
																	.insertUserProfile(
																			contact.getUser_id());
															contact.setProfile(profile);
															contact.update();
														}
														QueryUserResponse rsp = (QueryUserResponse) response;
														DBManager
																.getInstance()
																.updateContactWithResponse(
																		contact,
																		rsp);
														Intent intent = new Intent(
																CarPoolOrderActivity.this,
																IMFriendProfileActivity.class);
														intent.putExtra(
																"userID",
																contact.getUser_id());
														startActivity(intent);
													}
												}
											});
						} else {
							Intent intent = new Intent(CarPoolOrderActivity.this,
									IMFriendProfileActivity.class);
							intent.putExtra("userID", user.getUser_id());
							startActivity(intent);
						}
					}
				}
			});
		}
	}

	/**
	 * Stops the countdown before the activity goes away, so no more ticks are posted to mHandler;
	 * clearing the field keeps a later call from cancelling it twice.
	 */
	@Override
	protected void onDestroy() {
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		super.onDestroy();
	}
}
