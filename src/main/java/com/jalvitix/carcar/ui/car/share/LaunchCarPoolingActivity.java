/*
 * Entry screen for car pooling. Three rows start a new order in StartOffActivity, all sharing one
 * CarPoolCarRequest whose type and airport-line flag are set by the row that was tapped. Two rows
 * open SearchConditionActivity with different search types, and the information icon shows a rules
 * dialog.
 */
package com.jalvitix.carcar.ui.car.share;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.jalvitix.carcar.R;
import com.jalvitix.carcar.common.CommonActivity;
import com.jalvitix.carcar.ui.car.StartOffActivity;
import com.jalvitix.carcar.ui.car.constans.CarPoolType;
import com.jalvitix.carcar.ui.car.constans.SearchType;
import com.jalvitix.carcar.util.MemoryCache;
import com.jalvitix.carcar.webservice.Request.CarPoolCarRequest;

public class LaunchCarPoolingActivity extends CommonActivity implements
		View.OnClickListener {
	private ImageView carpoolNote;
	/**
	 * Created once per activity with the cached user name and reused by every launch row; each row
	 * sets type and is_airport_line again before starting, so a previous choice never carries
	 * over.
	 */
	private CarPoolCarRequest request = new CarPoolCarRequest(MemoryCache.getInstance().getUserName());

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_launch_carpooling);
		initTitleBar();
		RelativeLayout row1 = (RelativeLayout) findViewById(R.id.tableRow1);
		row1.setOnClickListener(this);
		carpoolNote = (ImageView) findViewById(R.id.information);
		carpoolNote.setOnClickListener(this);
		RelativeLayout row2 = (RelativeLayout) findViewById(R.id.tableRow2);
		row2.setOnClickListener(this);
		RelativeLayout driverPlanGroup = (RelativeLayout) findViewById(R.id.group_purchase_plan);
		driverPlanGroup.setOnClickListener(this);
		
		View search = findViewById(R.id.row_search);
		search.setOnClickListener(this);
		View planSearch = findViewById(R.id.driver_plan_search);
		planSearch.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tableRow1:
			Intent intent = new Intent();
			intent.setClass(this, StartOffActivity.class);
			intent.putExtra("request", request);
			// Plain share orders are marked as an airport line (1), while the two plane-to rows
			// set 0.
			request.setType(CarPoolType.ORDER_SHARE.getIntVaule());
			request.setIs_airport_line(1);
			startActivity(intent);
			break;
		case R.id.tableRow2:
			intent = new Intent();
			intent.putExtra("request", request);
			intent.setClass(this, StartOffActivity.class);
			request.setType(CarPoolType.ORDER_SHARE_PLANE_TO.getIntVaule());
			request.setIs_airport_line(0);
			startActivity(intent);
			break;
		case R.id.information:
			String noteString = getString(R.string.carpooling_note4);
			// The note string resource is rendered as HTML, so markup in it is formatted in the
			// dialog.
			AlertDialog dialog = new AlertDialog.Builder(this)
					.setMessage(Html.fromHtml(noteString)).setCancelable(true)
					.setTitle("拼车规则小贴士：").setNeutralButton("确定", null).create();
			dialog.show();
			break;
		case R.id.group_purchase_plan:
			intent = new Intent();
			intent.putExtra("request", request);
			intent.setClass(this, StartOffActivity.class);
			request.setType(CarPoolType.ORDER_SHARE_PLANE_TO_GROUP
					.getIntVaule());
			request.setIs_airport_line(0);
			startActivity(intent);
			break;
		case R.id.row_search:
			intent = new Intent();
			intent.setClass(this, SearchConditionActivity.class);
			// The search type tells SearchConditionActivity which destination picker to open and
			// which hint to show.
			intent.putExtra("search_type", SearchType.INCITY_CARPOOLING.getIntVaule());
			startActivity(intent);
			break;
		case R.id.driver_plan_search:
			intent = new Intent();
			intent.setClass(this, SearchConditionActivity.class);
			intent.putExtra("search_type", SearchType.SENDTO_AIRPORT.getIntVaule());
			startActivity(intent);
			break;

		default:
			break;
		}
	}

}
