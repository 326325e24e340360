/*
 * Shows the car-share home screen as a menu in which each of three table rows opens a different
 * screen. onCreate makes this activity the click listener of every row, and onClick maps the
 * clicked row's id to the activity it starts; a click on any other view does nothing.
 */
package com.jalvitix.carcar.ui.car;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TableRow;

import com.jalvitix.carcar.R;
import com.jalvitix.carcar.common.CommonActivity;
import com.jalvitix.carcar.ui.car.share.LaunchCarPoolingActivity;
import com.jalvitix.carcar.ui.car.special.CarSpecialSchedule;
import com.jalvitix.carcar.ui.car.wish.WishCarShareHomeActivity;

public class CarShareHome extends CommonActivity implements View.OnClickListener {
	TableRow TableRow1, TableRow2, TableRow4;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_car_share_home);
	
		initTitleBar();
		
		// All three rows must exist in activity_car_share_home: a missing id makes findViewById
		// return null and the following setOnClickListener call throws.
		TableRow1 = (TableRow) this.findViewById(R.id.TableRow1);
		TableRow1.setOnClickListener(this);
		TableRow2 = (TableRow) this.findViewById(R.id.TableRow2);
		TableRow2.setOnClickListener(this);
		TableRow4 = (TableRow) this.findViewById(R.id.TableRow4);
		TableRow4.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.TableRow1: {
			Intent intent = new Intent();
			intent.setClass(CarShareHome.this, LaunchCarPoolingActivity.class);
			startActivity(intent);
			break;
		}
		case R.id.TableRow2: {
			Intent intent = new Intent();
			intent.setClass(CarShareHome.this, CarSpecialSchedule.class);
			startActivity(intent);
			break;
		}
		case R.id.TableRow4: {
			Intent intent1 = new Intent(CarShareHome.this,
					WishCarShareHomeActivity.class);
			startActivity(intent1);
			break;
		}
		default:
			break;
		}
	}
}
