/*
 * Shows the signed-in user's orders in a pull-to-refresh list, loaded by an async query keyed on
 * the cached user name. Two lists are shared: orderList holds every order from the last successful
 * query, and currentOrder is the filtered, newest-first view the adapter draws. reloadOrder
 * rebuilds currentOrder from orderList according to the checked radio button. Tapping a row opens
 * a detail screen chosen by order type with request code 202, and its result updates the matching
 * order in place. Long-pressing a deletable order offers deletion through a separate request.
 */
package com.jalvitix.carcar.ui.im;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.jalvitix.carcar.R;
import com.jalvitix.carcar.common.CommonActivity;
import com.jalvitix.carcar.ui.car.constans.CarPoolType;
import com.jalvitix.carcar.ui.car.constans.OrderPayStatus;
import com.jalvitix.carcar.ui.car.constans.OrderStatus;
import com.jalvitix.carcar.ui.car.custom.CarCustomOrderActivity;
import com.jalvitix.carcar.ui.car.rental.CarRentalOrderActivity;
import com.jalvitix.carcar.ui.car.share.CarPoolOrderActivity;
import com.jalvitix.carcar.ui.car.special.CarSpecialOrderActivity;
import com.jalvitix.carcar.ui.car.wish.CarShareWishOrderActivity;
import com.jalvitix.carcar.ui.im.adapter.IMMyOrderAdapter;
import com.jalvitix.carcar.util.MemoryCache;
import com.jalvitix.carcar.webservice.BaseResponse;
import com.jalvitix.carcar.webservice.KError;
import com.jalvitix.carcar.webservice.Request.OrderDeleteRequest;
import com.jalvitix.carcar.webservice.Request.QueryOrderRequest;
import com.jalvitix.carcar.webservice.Response.QueryOrderInfoResponse;
import com.jalvitix.carcar.webservice.Response.QueryOrderResponse;
import com.jalvitix.carcar.webservice.WebServiceManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

public class IMMyOrderActivity extends CommonActivity {

	PullToRefreshListView refreshListView;
	private ListView myOrderListView;
	private IMMyOrderAdapter adapter;

	/**
	 * Every order from the last successful query; it is the source for filtering and the list that
	 * detail-screen results edit.
	 */
	private List<QueryOrderResponse> orderList = new ArrayList<QueryOrderResponse>();
	/**
	 * This same list instance is handed to the adapter, so it is only cleared and refilled in
	 * place; replacing it would leave the adapter showing a stale list.
	 */
	private List<QueryOrderResponse> currentOrder = new ArrayList<QueryOrderResponse>();
	private RadioGroup radioGroup;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_immy_order);

		refreshListView = (PullToRefreshListView) findViewById(R.id.listview);
		refreshListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
					@Override
					public void onRefresh(PullToRefreshBase<ListView> refreshView) {
						// Both lists are emptied before the request, so the screen is blank while
						// loading; if the request fails they stay empty until a later success.
						currentOrder.clear();
						orderList.clear();
						adapter.notifyDataSetChanged();
						requestOrder();
					}
				});

		myOrderListView = refreshListView.getRefreshableView();
		myOrderListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The index is offset by one because the refreshable list puts a header row before
				// the data rows, so tapped row 1 maps to currentOrder index 0.
				QueryOrderResponse order = currentOrder.get(position - 1);
				// Wish orders pass the order under "wish_order" and the other types under "order".
				// Every branch uses request code 202, which onActivityResult checks. A type that
				// matches no branch does nothing on tap.
				CarPoolType type = CarPoolType.getEnumByInt(order.getType());
				if (type == CarPoolType.ORDER_WISH) {
					Intent intent = new Intent(IMMyOrderActivity.this,
							CarShareWishOrderActivity.class);
					intent.putExtra("wish_order", order);
					startActivityForResult(intent, 202);
				} else if (type == CarPoolType.ORDER_SPECIAL
						|| type == CarPoolType.ORDER_SPECIAL_PLANE_TO
						|| type == CarPoolType.ORDER_SPECIAL_PLANE_ALL
						|| type == CarPoolType.ORDER_SPECIAL_PLANE_BACK) {
					Intent intent = new Intent(IMMyOrderActivity.this,
							CarSpecialOrderActivity.class);
					intent.putExtra("order", order);
					startActivityForResult(intent, 202);
				} else if (type == CarPoolType.ORDER_SHARE
						|| type == CarPoolType.ORDER_SHARE_PLANE_TO) {
					Intent intent = new Intent(IMMyOrderActivity.this,
							CarPoolOrderActivity.class);
					intent.putExtra("order", order);
					startActivityForResult(intent, 202);
				} else if (type == CarPoolType.ORDER_RENTAL) {
					Intent intent = new Intent(IMMyOrderActivity.this,
							CarRentalOrderActivity.class);
					intent.putExtra("order", order);
					startActivityForResult(intent, 202);
				} else if (type == CarPoolType.ORDER_CUSTOMER_SPECIAL) {
					Intent intent = new Intent(IMMyOrderActivity.this,
							CarCustomOrderActivity.class);
					intent.putExtra("order", order);
					startActivityForResult(intent, 202);
				}
			}
		});

		myOrderListView
				.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
					@Override
					public boolean onItemLongClick(AdapterView<?> parent,
							View view, int position, long id) {
						final QueryOrderResponse order = currentOrder
								.get(position - 1);
						// Only deletable orders get the menu and return true, which consumes the
						// long press; otherwise false lets normal handling go on.
						if (order.canDelete()) {
							String[] items = {"删除订单"};
							AlertDialog mAlertDialog = new AlertDialog.Builder(
									IMMyOrderActivity.this).setItems(items,
									new DialogInterface.OnClickListener() {

										@Override
										public void onClick(DialogInterface dialog,
												int which) {
											// The menu has a single item, so index 0 is the delete
											// choice.
											if (which == 0) {
												OrderDeleteRequest request = new OrderDeleteRequest(
														order.getId());
												WebServiceManager
														.getInstance()
														.requestAsyncHttpClient(
																request,
																BaseResponse.class,
																new WebServiceManager.HttpClientListener() {

																	@Override
																	public void onHttpResponse(
																			Object response,
																			int respCode,
																			KError error) {
																		if (respCode == 200) {
																			Toast.makeText(IMMyOrderActivity.this, "删除订单成功", Toast.LENGTH_SHORT).show();
																			// The same object sits in both lists, because
																			// currentOrder is filled from orderList, so it is
																			// removed from each. The view then updates without
																			// another query.
																			currentOrder.remove(order);
																			orderList.remove(order);
																			adapter.notifyDataSetChanged();
																		}else{
																			Toast.makeText(IMMyOrderActivity.this, "删除订单失败", Toast.LENGTH_SHORT).show();
																		}
																	}
																});
											}
										}
									}).create();
							mAlertDialog.show();
							return true;
						}
						return false;
					}
				});
		adapter = new IMMyOrderAdapter(currentOrder,IMMyOrderActivity.this);
		myOrderListView.setAdapter(adapter);
		initTitleBar();
		requestOrder();
		radioGroup = (RadioGroup) findViewById(R.id.radioGroup);
		radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				reloadOrder();
			}
		});

	}

	@Override
	protected void onResume() {
		super.onResume();
	}
	private void reloadOrder() {
		currentOrder.clear();
		// The zero-length array only supplies the element type; toArray returns an array sized to
		// the chosen list.
		QueryOrderResponse[] items = {};
		// radio0 shows the filtered subset and radio1 shows every order; both branches sort newest
		// first before refilling currentOrder.
		switch (radioGroup.getCheckedRadioButtonId()) {
		case R.id.radio0:
			// only orders that are still valid and not cancelled
			List<QueryOrderResponse> tempOrderList0 = new ArrayList<QueryOrderResponse>(); 
			for(QueryOrderResponse response:orderList){
				if(!response.isOutOfDate()&&OrderStatus.getEnumByInt(response.getStatus())!=OrderStatus.ORDER_HAS_CANCEL){
					tempOrderList0.add(response);
				}
			}
			 items = tempOrderList0.toArray(items);
			// Arrays.sort on objects is stable, so orders with equal create times keep their order
			// from orderList.
			Arrays.sort(items, new MyComprator());
			currentOrder.addAll(Arrays.asList(items));
			adapter.notifyDataSetChanged();
			break;
		case R.id.radio1:
			items = orderList.toArray(items);
			Arrays.sort(items, new MyComprator());
			currentOrder.addAll(Arrays.asList(items));
			adapter.notifyDataSetChanged();
			break;
		}
	}

	private void requestOrder() {
		QueryOrderRequest rdata = new QueryOrderRequest(MemoryCache
				.getInstance().getUserName());
		WebServiceManager.getInstance().requestAsyncHttpClient(rdata,
				QueryOrderInfoResponse.class, new WebServiceManager.HttpClientListener() {
					@Override
					public void onHttpResponse(Object response, int respCode,
							KError error) {
						// A non-200 code or a null body leaves orderList as it was. The refresh
						// indicator is stopped in either case.
						if (respCode == 200
								&& response != null) {
							// This list is cleared again here because a first load from onCreate
							// does not go through the refresh listener's clear.
							orderList.clear();
							QueryOrderInfoResponse rsp = (QueryOrderInfoResponse) response;
							orderList.addAll(rsp.getRows());
							reloadOrder();
						}
						refreshListView.onRefreshComplete();
					}
				});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK
				&& requestCode == 202) {
			QueryOrderResponse order = (QueryOrderResponse) data
					.getSerializableExtra("order");
			// Only the first order for which isEqualToOrder holds is updated. The loop breaks
			// right after, which also avoids iterating on after orderList.remove, where the
			// for-each iterator would throw ConcurrentModificationException.
			for (QueryOrderResponse orderItem : orderList) {
				if (order.isEqualToOrder(orderItem)) {
					// op_type 1: cancelled, 2: paid
					int type = data.getIntExtra("op_type", 0);
					// A cancelled wish order is dropped entirely. Other types stay with a
					// cancelled status, so radio0 hides them while radio1 still lists them.
					if (type == 1) {
						if (CarPoolType.getEnumByInt(order.getType()) == CarPoolType.ORDER_WISH) {
							orderList.remove(orderItem);
						} else {
							orderItem
									.setStatus(OrderStatus.ORDER_HAS_CANCEL
											.getIntVaule());
						}
					} else if (type == 2) {
						// Payment changes only the prepay part's status; the order's own status is
						// left unchanged.
						orderItem.getPrePay().setStatus(
								OrderPayStatus.ORDER_PAYED.getIntValue());
					}
					// The filtered view is rebuilt so that a status change, such as a
					// cancellation, moves the order out of radio0 at once.
					reloadOrder();
					break;
				}
			}
		}
	}

	// newest orders first
	class MyComprator implements Comparator<QueryOrderResponse> {
		/**
		 * Sorts by create time in descending order. For example, times 5 and 3 compare to -1, so
		 * the order created at 5 comes first; equal times give 0.
		 */
		@Override
		public int compare(QueryOrderResponse lhs, QueryOrderResponse rhs) {
			if (lhs.getCreate_time() > rhs.getCreate_time()) {
				return -1;
			}
			return lhs.getCreate_time() < rhs.getCreate_time() ? 1 : 0;
		}
	}
}
