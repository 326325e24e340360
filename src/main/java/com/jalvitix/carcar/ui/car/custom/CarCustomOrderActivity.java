/*
 * Shows one custom car order passed in the launching Intent under "order": its number, its
 * description and its prepaid amount. The inherited refreshPayStatus then handles the pay state.
 */
package com.jalvitix.carcar.ui.car.custom;

import android.os.Bundle;
import android.widget.TextView;

import com.jalvitix.carcar.R;
import com.jalvitix.carcar.ui.car.CarOrderBaseActivity;
import com.jalvitix.carcar.webservice.Response.QueryOrderResponse;

public class CarCustomOrderActivity extends CarOrderBaseActivity {

	private TextView orderNumber;
	private TextView orderDetail;
	private TextView carFee;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_car_custom_order);
		initTitleBar();
		this.orderNumber=(TextView)findViewById(R.id.order_number);
		this.orderDetail=(TextView) findViewById(R.id.order_detail);
		order=(QueryOrderResponse) getIntent().getSerializableExtra("order");
		payView=findViewById(R.id.pay_order_view);
		orderAction=findViewById(R.id.action_row);
		orderActionTextView=(TextView)findViewById(R.id.action_text);
		carFee= (TextView) findViewById(R.id.car_fee);
		this.order=(QueryOrderResponse) getIntent().getSerializableExtra("order");
		orderNumber.setText(order.getSn());
		orderDetail.setText(order.getDescription());
		// Concatenating with "" turns the numeric amount into text; if getPrePay() returns null,
		// this line throws NullPointerException.
		carFee.setText(""+order.getPrePay().getAmount());
		// Called last, once the inherited order, payView, orderAction and orderActionTextView
		// fields have all been assigned above.
		refreshPayStatus();
		
	}
	@Override
	public void onResume() {
		super.onResume();
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
}
