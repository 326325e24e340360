/*
 * Home screen for car rental, where each of five table rows opens the next screen for one rental
 * kind. onCreate registers this activity as click listener on every row, and onClick tells rows
 * apart by reference. Two rows open the rental list with a CarRentalType int under "type", one
 * opens the with-driver screen, and two open CustomerUseCarActivity with no extras.
 */
package com.jalvitix.carcar.ui.car.rental;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.jalvitix.carcar.R;
import com.jalvitix.carcar.common.CommonActivity;
import com.jalvitix.carcar.ui.car.CustomerUseCarActivity;
import com.jalvitix.carcar.ui.car.constans.CarRentalType;

/**
 * 租车首页Activity
 */
public class CarRentalActivity extends CommonActivity implements
		View.OnClickListener {
	private View tableRow1; // 自驾游
	private View tableRow2; // 商务接待
	private View tableRow3; // 带飞机票
	private View tableRow4; // 旅游包车
	private View tableRow5; // 会务包车

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_car_rental);
		initTitleBar();
		// Each row needs its listener set here or onClick never sees it; findViewById only finds
		// rows after setContentView above.
		this.tableRow1 = findViewById(R.id.tableRow1);
		this.tableRow1.setOnClickListener(this);
		this.tableRow2 = findViewById(R.id.tableRow2);
		this.tableRow2.setOnClickListener(this);
		this.tableRow3 = findViewById(R.id.tableRow3);
		this.tableRow3.setOnClickListener(this);
		this.tableRow4 = findViewById(R.id.tableRow4);
		this.tableRow4.setOnClickListener(this);
		this.tableRow5 = findViewById(R.id.tableRow5);
		this.tableRow5.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Compares v by reference against the stored row views; a click on any other view starts
		// nothing.
		if (v == this.tableRow1) {
			Intent intent = new Intent(CarRentalActivity.this,
					CarRentalListActivity.class);
			// RENTAL_SELF_USE here and RENTAL_PLANE below share CarRentalListActivity; only the
			// int passed under "type" differs between the two.
			intent.putExtra("type", CarRentalType.RENTAL_SELF_USE.getIntVaule());
			startActivity(intent);
		}
		if (v == this.tableRow2) {
			Intent intent = new Intent(CarRentalActivity.this,
					CarRentalWithDriverActivity.class);
			startActivity(intent);
		}
		if (v == this.tableRow3) {
			Intent intent = new Intent(CarRentalActivity.this,
					CarRentalListActivity.class);
			intent.putExtra("type", CarRentalType.RENTAL_PLANE.getIntVaule());
			startActivity(intent);
		}
		// Rows 4 and 5 start the same activity with identical intents that carry no extras.
		if (v == this.tableRow4) {
			Intent intent = new Intent(CarRentalActivity.this,
					CustomerUseCarActivity.class);
			startActivity(intent);
		}
		if (v == this.tableRow5) {
			Intent intent = new Intent(CarRentalActivity.this,
					CustomerUseCarActivity.class);
			startActivity(intent);
		}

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
