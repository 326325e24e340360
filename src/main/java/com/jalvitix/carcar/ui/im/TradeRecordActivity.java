/*
 * Shows the user's trade records in a ListView. initView binds an IMTradeRecordAdapter to an empty
 * list and sends a TradeRecordRequest. When the response arrives, the records are added to that
 * same list, sorted by time and the adapter is notified. On failure a toast shows the server's
 * message or a fixed fallback.
 */
package com.jalvitix.carcar.ui.im;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.jalvitix.carcar.R;
import com.jalvitix.carcar.common.CommonActivity;
import com.jalvitix.carcar.ui.im.adapter.IMTradeRecordAdapter;
import com.jalvitix.carcar.ui.im.model.TradeRecord;
import com.jalvitix.carcar.util.ToastUtil;
import com.jalvitix.carcar.webservice.KError;
import com.jalvitix.carcar.webservice.Request.TradeRecordRequest;
import com.jalvitix.carcar.webservice.WebServiceManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class TradeRecordActivity extends CommonActivity implements View.OnClickListener{

	/**
	 * Handed to the adapter at construction; the callback adds to this same object rather than
	 * assigning a new list.
	 */
	private List<TradeRecord> dataSource;
	private IMTradeRecordAdapter mAdapter;
	private ListView list;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_trade_record);
		initTitleBar();
		initView();
	}
	public void initView(){		
		list = (ListView) findViewById(R.id.list_view);
		dataSource = new ArrayList<TradeRecord>();
		mAdapter = new IMTradeRecordAdapter(dataSource, this);
		list.setAdapter(mAdapter);
		TradeRecordRequest tradeRequest = new TradeRecordRequest();
		// TradeRecord[].class tells the client what type to parse the body into, and the callback
		// casts object back to that array type.
		WebServiceManager.getInstance().requestAsyncHttpClient(tradeRequest, TradeRecord[].class, new WebServiceManager.HttpClientListener() {
			@Override
			public void onHttpResponse(Object object, int statusCode, KError error) {
				if (statusCode == 200 && object != null) {
					TradeRecord[] array = (TradeRecord[]) object;
					// Records are appended, not swapped in, so rows already in the list stay.
					dataSource.addAll(Arrays.asList(array));
					// newest records first
					Collections.sort(dataSource, new Comparator<TradeRecord>() {

						@Override
						public int compare(TradeRecord lhs, TradeRecord rhs) {
							// Sorts descending by getTime(), e.g. times 5 and 9 order as 9 then 5.
							// Equal times return 0, and Collections.sort is stable, so those keep
							// their arrival order.
							if (lhs.getTime() > rhs.getTime()) {
								return -1;
							} else if (lhs.getTime() < rhs.getTime()) {
								return 1;
							}

							return 0;
						}
					});
					System.out.println("datasource size is " + dataSource.size());
					mAdapter.notifyDataSetChanged();
				} else if(error != null){
					String hint = error.message;
					ToastUtil.show(TradeRecordActivity.this, hint);
				} else {
					String hint = "获取交易记录失败";
					ToastUtil.show(TradeRecordActivity.this, hint);
				}
			}

		});
	}

	@Override
	public void onResume() {
		super.onResume();
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	public void onClick(View v) {
		
	}
	
}
