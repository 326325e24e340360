/*
 * A single-choice list picker, started with a title and a type extra, that returns the picked
 * string under "result". A number type lists the integers from start to end inclusive. Gender
 * lists unrestricted, male and female. Car type lists common and business, plus luxury when
 * is_search is not set. onCreate reads the extras, builds the fixed lists and adds any header or
 * footer layout. onResume builds a new adapter and calls initData, which fills the rows and
 * installs the tap handler that returns the value and finishes.
 */
package com.jalvitix.carcar.ui.car;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ScrollView;

import com.jalvitix.carcar.R;
import com.jalvitix.carcar.common.CommonActivity;
import com.jalvitix.carcar.model.ListType;
import com.jalvitix.carcar.ui.car.adapter.CarSelectAdapter;
import com.jalvitix.carcar.ui.car.constans.CarType;
import com.jalvitix.carcar.ui.constant.Sex;

import java.util.ArrayList;
import java.util.List;

public class CarPoolingMaxActivity extends CommonActivity {

	public int start;
	public int end;
	public String type;
	private ListView listView;
	private ScrollView scrollView;
	private CarSelectAdapter adapter;
	public final int ITEM_CLICKED = 10;
	private List<String> dataSource;
	public String selected;
	public List<String> listItems = new ArrayList<>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_car_max);
		initTitleBar();
		listView = (ListView) findViewById(R.id.listView);
		scrollView = (ScrollView)findViewById(R.id.scrollView);
		scrollView.smoothScrollTo(0, 0);
		Intent intent = getIntent();
		String title = intent.getStringExtra("title");
		setTitle(title);

		type = intent.getStringExtra("type");

		// Any other type leaves listItems empty, so initData shows no rows.
		if (type.equals("number")) {
			start = intent.getIntExtra("start", 0);
			end = intent.getIntExtra("end", 10);
		}
		else if (type.equals("gender")) {
			String male = Sex.Man.getStrValue();
			String female = Sex.Woman.getStrValue();
			String unlimit = Sex.NONE.getStrValue();

			listItems.add(unlimit);
			listItems.add(male);
			listItems.add(female);
		}
		else if (type.equals("cartype"))
		{
			listItems.add(CarType.COMMON.getStrValue());
			listItems.add(CarType.BUSINESS.getStrValue());

			// is_search defaults to false, so luxury is listed unless the caller sets it to true.
			if (!getIntent().getBooleanExtra("is_search", false)) {
				listItems.add(CarType.LUXURY.getStrValue());
			}
		}

		selected = intent.getStringExtra("selected");

		// A resource id of 0 means no header or footer is added.
		int headerRes = intent.getIntExtra("header_res_id", 0);
		int footerRes = intent.getIntExtra("footer_res_id", 0);

		if (headerRes != 0) {
			View headerView = LayoutInflater.from(this).inflate(headerRes, null, false);
			listView.addHeaderView(headerView, null, false);
		}

		if (footerRes != 0) {
			View footerView = LayoutInflater.from(this).inflate(footerRes, null, false);
			listView.addFooterView(footerView, null, false);
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		// A new adapter is built on every resume, with the initial selection taken from the
		// selected extra.
		dataSource = new ArrayList<String>();
		adapter = new CarSelectAdapter(dataSource, this);
		listView.setAdapter(adapter);
		adapter.setSelected(selected);
		adapter.notifyDataSetChanged();
		adapter.setHandler(mHandler);

		initData();
	}

	public void initData()
	{
		if (type.equals(ListType.number.name())) {
			// Both ends are inclusive. start 3 and end 6 give size 4 and rows "3" to "6". The
			// defaults 0 and 10 give 11 rows.
			int size = end - start + 1;
			dataSource.clear();
			for (int i=0; i<size; i++) {
				dataSource.add(""+(i+start));
			}
		}
		else if (type.equals(ListType.gender.name()) || type.equals(ListType.cartype.name()))
		{
			// For gender and car type the field is pointed at listItems, and the adapter is given
			// that list. The click handler then reads listItems by position.
			dataSource = listItems;
			adapter.updateListData(dataSource);
		}

		adapter.notifyDataSetChanged();

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				Intent intent = new Intent();
				// list positions include the optional header view
				intent.putExtra("result", dataSource.get(arg2 - listView.getHeaderViewsCount()));
				setResult(RESULT_OK, intent);
				finish();
			}
		});
	}

	private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
                        switch(msg.what){
                        case ITEM_CLICKED:
                        {
                            break;
                        }
                        default:
                                break;
                        }
                }
        };
}
