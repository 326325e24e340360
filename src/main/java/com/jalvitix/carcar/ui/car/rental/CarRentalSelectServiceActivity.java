/*
 * Lets the user choose extras for a rental before creating the order. onCreate reads the chosen
 * car shape under "rental" and a partly filled CarRentalOrderRequest under "request", then shows
 * each fee and an estimated total. rightBtnClick validates the address and invoice fields, copies
 * them into that same request and sends it through WebServiceManager; on success it opens
 * CarRentalOrderActivity with the returned order. onCheckedChanged keeps the address and invoice
 * inputs shown only while their toggles are on.
 */
package com.jalvitix.carcar.ui.car.rental;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.jalvitix.carcar.R;
import com.jalvitix.carcar.common.CommonActivity;
import com.jalvitix.carcar.webservice.KError;
import com.jalvitix.carcar.webservice.Request.CarRentalOrderRequest;
import com.jalvitix.carcar.webservice.Response.QueryCarRentalShapeResponse;
import com.jalvitix.carcar.webservice.Response.QueryOrderResponse;
import com.jalvitix.carcar.webservice.WebServiceManager;

import java.io.Serializable;

/**
 * 租车选择服务界面
 *
 */

public class CarRentalSelectServiceActivity extends CommonActivity implements
		CompoundButton.OnCheckedChangeListener {
	private ToggleButton sw_car_take;
	private ToggleButton sw_car_back;
	private ToggleButton sw_bill;
	private EditText take_address;
	private EditText back_address;
	private EditText bill_title;
	private EditText seat_input; // 儿童座椅
	private TextView rentalPrice;
	private TextView sali;
	private TextView fee;
	private TextView breakPrice;
	private TextView seatPrice;
	private TextView takePrice;
	private TextView backPrice;
	/**
	 * Car shape and its prices, passed in under "rental".
	 */
	private QueryCarRentalShapeResponse carRental;
	/**
	 * Request received from the launching screen; this activity fills in the service fields and
	 * submits it.
	 */
	private CarRentalOrderRequest request;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_car_rental_select_service);
		initTitleBar();
		sw_bill = (ToggleButton) findViewById(R.id.sw_bill);
		// Listeners are attached before the driver branch below calls setChecked, so those calls
		// also pass through onCheckedChanged.
		sw_bill.setOnCheckedChangeListener(this);
		sw_car_take = (ToggleButton) findViewById(R.id.sw_take_car);
		sw_car_take.setOnCheckedChangeListener(this);
		sw_car_back = (ToggleButton) findViewById(R.id.sw_back_car);
		sw_car_back.setOnCheckedChangeListener(this);
		seat_input=(EditText) findViewById(R.id.seat_input);
		take_address = (EditText) findViewById(R.id.take_address);
		back_address = (EditText) findViewById(R.id.back_address);
		bill_title = (EditText) findViewById(R.id.bill_input);
		rentalPrice=(TextView)findViewById(R.id.rental_price);
		fee=(TextView)findViewById(R.id.fee);
		sali=(TextView) findViewById(R.id.sali);
		breakPrice=(TextView) findViewById(R.id.break_insurance);
		seatPrice=(TextView)findViewById(R.id.seat_insurance);
		takePrice=(TextView)findViewById(R.id.take_price);
		backPrice=(TextView)findViewById(R.id.back_price);
		// All three inputs start hidden until their toggles are turned on.
		take_address.setVisibility(View.GONE);
		back_address.setVisibility(View.GONE);
		bill_title.setVisibility(View.GONE);
		carRental=(QueryCarRentalShapeResponse) this.getIntent().getSerializableExtra("rental");
		request=(CarRentalOrderRequest) this.getIntent().getSerializableExtra("request");
		// Gives whole days plus the leftover hours plus one, e.g. 2 days 2.5 hours gives day 2 and
		// hours 3, while exactly 2 days gives hours 1.
		long mill=request.getDate_end()-request.getDate_start();
		long day=(mill/(3600*24*1000));
		long hours=(mill%(3600*24*1000))/(3600*1000);
		hours=hours+1;
		double sum=0;
		// Four or more leftover hours bill as one more full day; fewer bill a quarter of the day
		// rate per hour, e.g. 3 hours at 200 gives 150.
		if(hours>=4){
			sum=carRental.getCurrent_price().getPrice();
		}else{
			double prcie=carRental.getCurrent_price().getPrice();
			sum=hours*(prcie*0.25);
		}
		// With a driver, delivery and return are forced on and locked, insurance and delivery fees
		// show zero, and the driver fee takes the place of the insurance charges in the total.
		if(request.getDriver()==1){
			take_address.setVisibility(View.VISIBLE);
			back_address.setVisibility(View.VISIBLE);
			sw_car_take.setChecked(true);
			sw_car_take.setButtonDrawable(R.drawable.sw_lock);
			sw_car_take.setEnabled(false);
			sw_car_back.setChecked(true);
			sw_car_back.setButtonDrawable(R.drawable.sw_lock);
			sw_car_back.setEnabled(false);
			sali.setText("￥0");
			breakPrice.setText("￥0");
			seatPrice.setText("￥0");
			takePrice.setText("￥0");
			backPrice.setText("￥0");
			fee.setText("￥"+carRental.getCharge());
			// Total is day rate times days, plus the leftover sum, plus the driver fee; the charge
			// shown in fee is not part of this sum.
			double price=carRental.getCurrent_price().getPrice()*day+sum+carRental.getDriver();
			// %.0f rounds to whole yuan, e.g. 537.5 shows ￥538.
			rentalPrice.setText(String.format("￥%.0f", price));
		}else{
			
			sali.setText("￥"+carRental.getQiangxian());
			breakPrice.setText("￥"+carRental.getShangyexian());
			seatPrice.setText("￥"+carRental.getZuoweixian());
			takePrice.setText("￥50");
			backPrice.setText("￥50");
			fee.setText("￥"+carRental.getCharge());
			// Without a driver, the total adds the three insurance charges; the fixed ￥50 delivery
			// and return labels and the charge are not added.
			double price=carRental.getCurrent_price().getPrice()*day+sum+carRental.getQiangxian()+carRental.getShangyexian()+carRental.getZuoweixian();
			rentalPrice.setText(String.format("￥%.0f", price));
		}
	}

	@Override
	public void rightBtnClick() {
		// Every check runs before any field is written into request, so a failed check leaves the
		// request unchanged.
		if(sw_car_take.isChecked()){
			// The text needs at least 4 characters to pass.
			if(take_address.getEditableText().toString().length()<4){
				Toast.makeText(this, "请输入四个以上字符取车地址", Toast.LENGTH_SHORT).show();
				return;
			}
		}
		if(sw_car_back.isChecked()){
			if(back_address.getEditableText().toString().length()<4){
				Toast.makeText(this, "请输入四个以上字符还车地址", Toast.LENGTH_SHORT).show();
				return;
			}
		}
		if(sw_bill.isChecked()){
			if(bill_title.getEditableText().toString().length()<1){
				Toast.makeText(this, "请输入发票抬头", Toast.LENGTH_SHORT).show();
				return;
			}
		}
		if(sw_car_back.isChecked()){
		   request.setReturn_address(back_address.getEditableText().toString());
		}
		if(sw_car_take.isChecked()){
		   request.setFetch_address(take_address.getEditableText().toString());
		}
		if(sw_bill.isChecked()){
			request.setBill(1);
			request.setBill_title(bill_title.getEditableText().toString());
		}
		// Set to 1 on every submission, whatever value the request arrived with.
		request.setZuoweixian(1);
		// The callback dismisses this dialog on every outcome.
		showProgressDialog("订单创建中...");
		WebServiceManager.getInstance().requestAsyncHttpClient(request, QueryOrderResponse.class, new WebServiceManager.HttpClientListener() {
			
			@Override
			public void onHttpResponse(Object obj,int httpCode,KError error) {
				// Success needs both HTTP 200 and a parsed object; this screen then finishes and
				// the order screen receives the object under "order", the key it reads.
				if(httpCode==200&&obj!=null){
					finish();
					Intent intent=new Intent(CarRentalSelectServiceActivity.this,CarRentalOrderActivity.class);
					intent.putExtra("order", (Serializable)obj);
					startActivity(intent);
				}else if(error!=null){
					Toast.makeText(CarRentalSelectServiceActivity.this, error.message, Toast.LENGTH_SHORT).show();
				}
				dismissProgressDialog();
			}
		});
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		if (buttonView == sw_bill) {
			// The invoice notice appears each time the toggle is switched on; its button has no
			// listener and simply closes the dialog.
			if (sw_bill.isChecked()) {
				bill_title.setVisibility(View.VISIBLE);
				final AlertDialog dlg = new AlertDialog.Builder(
						CarRentalSelectServiceActivity.this).setMessage("发票会由提供服务的汽车租赁公司开具，内容为汽车服务。")
						.setNeutralButton("确定", null).create();
				dlg.show();
			} else {
				bill_title.setVisibility(View.GONE);
			}
		} else if (buttonView == sw_car_back) {
			// Toggling off only hides the field; its typed text stays.
			back_address.setVisibility(isChecked ? View.VISIBLE : View.GONE);
		} else if (buttonView == sw_car_take) {
			take_address.setVisibility(isChecked ? View.VISIBLE : View.GONE);
		}
	}
}
