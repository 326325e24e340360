/*
 * Shows a placed special-car order and counts down to its departure. onCreate reads the order from
 * the "order" extra, fills the labels, picks a lead-time hint by order type, and adds one row per
 * bonus service to the bonus_content container. A Timer thread decrements the remaining seconds
 * once per second and posts each value to mHandler, which formats it through updateTimeDow on the
 * main thread; reaching zero calls the inherited refreshPayStatus, which onCreate also calls once
 * at its end. onDestroy cancels the timer so no further ticks are posted.
 */
package com.jalvitix.carcar.ui.car.special;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalvitix.carcar.R;
import com.jalvitix.carcar.ui.car.CarOrderBaseActivity;
import com.jalvitix.carcar.ui.car.CarWebViewActivity;
import com.jalvitix.carcar.ui.car.constans.CarPoolType;
import com.jalvitix.carcar.ui.car.constans.CarType;
import com.jalvitix.carcar.util.DateUtil;
import com.jalvitix.carcar.util.DensityUtil;
import com.jalvitix.carcar.webservice.Response.QueryOrderResponse;
import com.jalvitix.carcar.webservice.model.BonusService;

import java.text.DecimalFormat;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class CarSpecialOrderActivity extends CarOrderBaseActivity implements View.OnClickListener {
    private TextView orderHints;
    private TextView orderTimeCount;
    /**
     * Seconds left until departure; decremented on the timer thread and passed to the main thread
     * inside each message.
     */
    private long timeDownCount;
    private TextView orderNumber;
    private TextView startLocation;
    private TextView endLocation;
    private TextView carTime;
    private TextView carType;
    private TextView price;
    private View inviteOther, priceImgView;
    private Timer timer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_car_special_order);
        initTitleBar();
        // order, payView, orderAction and orderActionTextView are declared in
        // CarOrderBaseActivity; they are all assigned here before refreshPayStatus runs at the end
        // of onCreate.
        order = (QueryOrderResponse) getIntent().getSerializableExtra("order");
        payView = findViewById(R.id.pay_order_view);
        orderNumber = (TextView) findViewById(R.id.order_number);
        startLocation = (TextView) findViewById(R.id.start_location);
        endLocation = (TextView) findViewById(R.id.end_location);
        carTime = (TextView) findViewById(R.id.car_time);
        carType = (TextView) findViewById(R.id.car_type);
        price = (TextView) findViewById(R.id.price);
        inviteOther = findViewById(R.id.invite_other);
        inviteOther.setVisibility(View.GONE);
        priceImgView = findViewById(R.id.information);
        priceImgView.setOnClickListener(this);
        orderAction = findViewById(R.id.cancel_order_view);
        orderTimeCount = (TextView) findViewById(R.id.order_time);
        orderActionTextView = (TextView) findViewById(R.id.order_action_text_view);
        orderHints = (TextView) findViewById(R.id.order_hints);
        // The hint template takes a lead time and a service label and is rendered as HTML; plain
        // special orders use 45 minutes, the three airport types 10 hours, and any other type
        // hides the hint while keeping its space.
        CarPoolType type = CarPoolType.getEnumByInt(order.getType());
        if (type == CarPoolType.ORDER_SPECIAL) {
            int time = 45;
            String hints = getResources().getString(R.string.order_hints,
                    "距发车" + time + "分钟", "专车");
            orderHints.setText(Html.fromHtml(hints));
        } else if (type == CarPoolType.ORDER_SPECIAL_PLANE_TO || type == CarPoolType.ORDER_SPECIAL_PLANE_BACK
                || type == CarPoolType.ORDER_SPECIAL_PLANE_ALL) {
            int time = 10;
            String hints = getResources().getString(R.string.order_hints,
                    "距发车" + time + "小时", "机场");
            orderHints.setText(Html.fromHtml(hints));
        } else {
            orderHints.setVisibility(View.INVISIBLE);
        }
        orderNumber.setText(order.getSn());
        startLocation.setText(order.getOrigin_name());
        endLocation.setText(order.getDestination_name());
        carTime.setText(DateUtil.dateStringFromMiles(order.getDeparture_time(), "yyyy/MM/dd HH:mm"));
        // The vehicle code arrives as a string and is parsed to an int before being mapped to a
        // CarType label.
        carType.setText(CarType.getEnumByInt(Integer.parseInt(order.getVehicle())).getStrValue());
        // Shows the first passenger's prepaid amount with two decimals, so 88.5 becomes "88.50".
        price.setText(String.format("%.2f",
                order.get_passengers().get(0).get_prepay().getAmount()));
        // Milliseconds to departure are truncated to whole seconds; an order already due gives
        // zero or less, skips the timer and shows "00:00:00".
        timeDownCount = order.getDeparture_time() - System.currentTimeMillis();
        timeDownCount = timeDownCount / 1000;
        if (timeDownCount > 0) {
            updateTimeDow(timeDownCount);
            TimerTask task = new TimerTask() {
                @Override
                public void run() {
                    timeDownCount--;
                    Message message = new Message();
                    message.what = 1;
                    message.obj = timeDownCount;
                    mHandler.sendMessage(message);
                    // The tick that reaches zero still posts its message, and that update calls
                    // refreshPayStatus. It cancels only this task; onDestroy cancels the timer.
                    if (timeDownCount <= 0) {
                        cancel();
                    }
                }
            };
            timer = new Timer();
            // There is no initial delay, so the first tick runs as soon as the timer starts, then
            // every second.
            timer.schedule(task, 0, 1000);
        }else {
            orderTimeCount.setText("00:00:00");
        }
        List<BonusService> bonusServices = order.get_bonusServices();
        if(bonusServices != null) {
            for(BonusService bonusServiceI: bonusServices) {
                // Each row is 44dp high, and the name is weighted to take the spare width so the
                // value sits at the right edge.
                LinearLayout layout = new LinearLayout(this);
                layout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DensityUtil.dip2px(this, 44)));
                // These padding values are raw pixels, not converted from dp.
                layout.setPadding(15,0,15,0);
                layout.setOrientation(LinearLayout.HORIZONTAL);
                layout.setGravity(Gravity.CENTER_VERTICAL);
                TextView textView = new TextView(this);
                textView.setTextColor(getResources().getColor(R.color.black));
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                lp.weight = 1;
                textView.setLayoutParams(lp);
                textView.setText(bonusServiceI.getName());
                layout.addView(textView);

                TextView textView2 = new TextView(this);
                textView2.setTextColor(getResources().getColor(R.color.text_color));
                textView2.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                // The entry with this name carries free text and is shown as is; every other value
                // is shown as yes when it equals "1" and no otherwise.
                if(bonusServiceI.getName().equals("其他需求")) {
                    textView2.setText(bonusServiceI.getValue());
                } else {
                    textView2.setText((bonusServiceI.getValue().equals("1") ? "是" : "否"));
                }
                layout.addView(textView2);
                ((LinearLayout) findViewById(R.id.bonus_content)).addView(layout);
            }
        }
        refreshPayStatus();
    }

    /**
     * Splits seconds into hours, minutes and seconds, each padded to two digits, with hours not
     * capped at 24. Example: 3725 gives 3725 / 3600 = 1 hour, 125 / 60 = 2 minutes and 125 % 60 =
     * 5 seconds, shown as "01:02:05".
     */
    private void updateTimeDow(long count) {
        long hour = count / 3600;
        long minute = (count % 3600) / 60;
        long second = (count % 3600) % 60;
        DecimalFormat dc = new DecimalFormat("00");
        orderTimeCount.setText(dc.format(hour) + ":" + dc.format(minute) + ":" + dc.format(second));
        if (count <= 0) {
            refreshPayStatus();
        }
    }

    /**
     * Created with the activity on the main thread, so the callback runs there and may touch
     * views; it handles only what == 1 messages, which carry the remaining seconds as a Long.
     */
    Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == 1) {
                long count = (Long) msg.obj;
                updateTimeDow(count);
            }
            // Returning false lets the Handler's own handleMessage run afterwards.
            return false;
        }
    });

    @Override
    public void onClick(View v) {
        // The base class handles the click first; only the information icon is handled here,
        // opening the fare rules page in CarWebViewActivity.
        super.onClick(v);
        if (v == priceImgView) {
            Intent intent = new Intent(this, CarWebViewActivity.class);
            intent.putExtra("title", "订单收费规则");
            intent.putExtra("url", "http://app.fares.example/price.html");
            startActivity(intent);
        }
    }

    @Override
    protected void onDestroy() {
        // Cancelling stops the timer thread from posting more ticks once the activity is gone, and
        // the reference is dropped.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        super.onDestroy();
    }
}
