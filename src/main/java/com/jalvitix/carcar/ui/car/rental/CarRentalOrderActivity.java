/*
 * Shows a rental order passed in the Intent under "order" and counts down to its start time.
 * onCreate fills each field from the order's rental part, turning 0/1 flags into 是/否 text, and
 * starts a Timer only if the start is still ahead. The timer thread decrements timeCountDown each
 * second and posts it to mHandler, which formats it on the main thread through updateTimeDow.
 * onDestroy cancels the timer so no further ticks are posted once the screen is gone.
 */
package com.jalvitix.carcar.ui.car.rental;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.jalvitix.carcar.R;
import com.jalvitix.carcar.ui.car.CarOrderBaseActivity;
import com.jalvitix.carcar.ui.car.constans.CarPoolType;
import com.jalvitix.carcar.util.DateUtil;
import com.jalvitix.carcar.webservice.Response.QueryOrderResponse;

import java.text.DecimalFormat;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 查看租车订单界面
 *
 */
public class CarRentalOrderActivity extends CarOrderBaseActivity {
	private TextView orderNumber;
	private TextView carType;
	private TextView carPrice;
	private TextView startTime;
	private TextView endTime;
	private TextView takeAddress;
	private TextView countDownTime;
	private TextView backAddress;
	private TextView bill;
	private TextView forceInsurance;
	private TextView otherInsurance;
	private TextView seatInsurance;
	private TextView needDriver;
	private TextView orderHints;
	private Timer timer;

	/**
	 * Seconds left until the rental start; onCreate sets it and the timer thread then decrements
	 * it.
	 */
	private long timeCountDown;
	/**
	 * Created while the activity is constructed on the main thread, so its callback runs there and
	 * may touch views; messages with what 1 carry the remaining seconds as a boxed Long.
	 */
	Handler mHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			if (msg.what == 1) {
				long time = (Long) msg.obj;
				updateTimeDow(time);
			}
			// Returning false lets the Handler's own handleMessage run as well, which does nothing
			// by default.
			return false;
		}
	});

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_car_rental_order);
		initTitleBar();
		order = (QueryOrderResponse) this.getIntent().getSerializableExtra(
				"order");
		orderNumber = (TextView) findViewById(R.id.order_number);
		carType = (TextView) findViewById(R.id.car_type);
		carPrice = (TextView) findViewById(R.id.car_price);
		startTime = (TextView) findViewById(R.id.start_time);
		endTime = (TextView) findViewById(R.id.end_time);
		takeAddress = (TextView) findViewById(R.id.take_address);
		countDownTime = (TextView) findViewById(R.id.order_count_down);
		backAddress = (TextView) findViewById(R.id.back_address);
		bill = (TextView) findViewById(R.id.bill);
		forceInsurance = (TextView) findViewById(R.id.force_insurance);
		otherInsurance = (TextView) findViewById(R.id.other_insurance);
		seatInsurance = (TextView) findViewById(R.id.seat_insurance);
		orderActionTextView = (TextView) findViewById(R.id.order_action_text);
		payView = findViewById(R.id.pay_order_view);
		orderAction = findViewById(R.id.order_action_row);
		needDriver = (TextView) findViewById(R.id.need_driver);
		orderHints = (TextView) findViewById(R.id.order_hints);
		// Only rental orders get the hint, saying 5 days ahead when the order is special and 1
		// otherwise, formatted into the order_hints string resource and rendered as HTML.
		if (CarPoolType.getEnumByInt(order.getType()) == CarPoolType.ORDER_RENTAL) {
			int day = 1;
			if (order.isSpecial()) {
				day = 5;
			}
			String str = this.getResources().getString(R.string.order_hints,
					"距发车" + day + "天", "租车");
			orderHints.setText(Html.fromHtml(str));
		} else {
			// INVISIBLE rather than GONE keeps the hint's space in the layout.
			orderHints.setVisibility(View.INVISIBLE);
		}

		// Any non-zero driver value counts as yes.
		if (order.get_rental().getDriver() == 0) {
			needDriver.setText("否");
		} else {
			needDriver.setText("是");
		}
		orderNumber.setText(order.getSn());
		carType.setText(order.get_rental().get_vehicle().getName());
		// One decimal place, e.g. a price of 320 shows as 320.0.
		carPrice.setText(String.format("%.1f", order.getOrder_price()));
		startTime.setText(DateUtil.dateStringFromMiles(order.get_rental()
				.getDate_start(), "yyyy/MM/dd HH:mm"));
		endTime.setText(DateUtil.dateStringFromMiles(order.get_rental()
				.getDate_end(), "yyyy/MM/dd HH:mm"));
		// Milliseconds until the start, then whole seconds by truncating division, e.g. 90,500 ms
		// gives 90.
		timeCountDown = order.get_rental().getDate_start()
				- System.currentTimeMillis();
		timeCountDown = timeCountDown / 1000;
		if (timeCountDown > 0) {
			// Draws the starting value at once; the timer's first run has zero delay and
			// decrements straight away, so the next shown value is one less.
			updateTimeDow(timeCountDown);
			TimerTask task = new TimerTask() {

				@Override
				public void run() {
					// Runs on the Timer thread; each tick boxes the current value into a fresh
					// Message for the handler.
					timeCountDown--;
					Message m = new Message();
					m.what = 1;
					m.obj = timeCountDown;
					mHandler.sendMessage(m);
					// The task cancels itself at zero, so the display stops at 00:00:00. It leaves
					// the timer field to the main thread, which ends the timer in onDestroy.
					if (timeCountDown <= 0) {
						cancel();
					}

				}
			};
			timer = new Timer();
			// Zero initial delay, then one run per second.
			timer.schedule(task, 0, 1000);
		} else {
			// A start that has already passed shows zeros and creates no timer, so timer stays
			// null.
			countDownTime.setText("00:00:00");
		}
		// A null address shows 否; an empty string would show as blank.
		if (order.get_rental().getFetch_address() != null) {
			takeAddress.setText(order.get_rental().getFetch_address());
		} else {
			takeAddress.setText("否");
		}
		if (order.get_rental().getReturn_address() != null) {
			backAddress.setText(order.get_rental().getReturn_address());
		} else {
			backAddress.setText("否");
		}
		// Bill flag 1 shows the invoice title; any other value shows 不需要.
		if (order.get_rental().getBill() == 1) {
			bill.setText(order.get_rental().getBill_title());
		} else {
			bill.setText("不需要");
		}
		// Each insurance flag reads 是 only when it is exactly 1.
		if (order.get_rental().getQiangxian() == 1) {
			forceInsurance.setText("是");
		} else {
			forceInsurance.setText("否");
		}
		if (order.get_rental().getShangyexian() == 1) {
			otherInsurance.setText("是");
		} else {
			otherInsurance.setText("否");
		}
		if (order.get_rental().getZuoweixian() == 1) {
			seatInsurance.setText("是");
		} else {
			seatInsurance.setText("否");
		}
		refreshPayStatus();
	}

	/**
	 * Splits seconds into hours, minutes and seconds with no day part, e.g. 90061 gives 25:01:01;
	 * seconds % 3600 % 60 equals seconds % 60.
	 */
	private void updateTimeDow(long seconds) {
		long hour = seconds / 3600;
		long min = seconds % 3600 / 60;
		long sec = seconds % 3600 % 60;
		// The 00 pattern pads each part to at least two digits; hours past 99 print in full.
		DecimalFormat dc = new DecimalFormat("00");
		countDownTime.setText(dc.format(hour) + ":" + dc.format(min) + ":"
				+ dc.format(sec));
	}

	@Override
	protected void onDestroy() {
		// Cancelling stops any further runs of the task; timer is null here when no countdown was
		// started.
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		super.onDestroy();
	}
}
