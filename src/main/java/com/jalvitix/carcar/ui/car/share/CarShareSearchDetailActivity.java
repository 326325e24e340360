/*
 * Shows the car-pool orders that match the QueryCarPoolRequest passed in the launching intent,
 * lets the user narrow them with a SearchFilter, and opens an order when it is tapped. onCreate
 * sends the request once and the response fills mList with every result and filterList with the
 * rows the adapter shows. Each order's creator is written as a local contact, and is fetched
 * separately when the order carries no creator details. rightBtnClick opens CarPoolFilterActivity
 * with the current filter, and onActivityResult rebuilds filterList from mList. The adapter reads
 * nicknames and avatars from the contacts written in the response handler.
 */
package com.jalvitix.carcar.ui.car.share;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.dorridex.carcar.Contact;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.jalvitix.carcar.R;
import com.jalvitix.carcar.common.CommonActivity;
import com.jalvitix.carcar.db.DBManager;
import com.jalvitix.carcar.ui.car.constans.CarPoolType;
import com.jalvitix.carcar.ui.car.constans.CarType;
import com.jalvitix.carcar.ui.car.special.CarSpecialOrderActivity;
import com.jalvitix.carcar.util.DateUtil;
import com.jalvitix.carcar.util.ImageLoaderUtil;
import com.jalvitix.carcar.util.JidUtil;
import com.jalvitix.carcar.webservice.KError;
import com.jalvitix.carcar.webservice.Request.QueryCarPoolRequest;
import com.jalvitix.carcar.webservice.Request.QueryOrderRefineRequest;
import com.jalvitix.carcar.webservice.Request.QueryUserRequest;
import com.jalvitix.carcar.webservice.Response.QueryOrderResponse;
import com.jalvitix.carcar.webservice.Response.QueryUserResponse;
import com.jalvitix.carcar.webservice.WebServiceManager;
import com.jalvitix.carcar.webservice.WebServiceManager.HttpClientListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

public class CarShareSearchDetailActivity extends CommonActivity {

	/**
	 * Every order the search returned, in response order; filtering reads this list and never
	 * changes it.
	 */
	private List<QueryOrderResponse> mList = new ArrayList<QueryOrderResponse>();
	/**
	 * Orders currently on screen; the adapter and the click handler both index into this list, so
	 * its contents must match what the adapter was last notified about.
	 */
	private List<QueryOrderResponse> filterList = new ArrayList<QueryOrderResponse>();
	private ListView mListView;
	private View mListHeader;
	private SearchListAdapter adapter;
	/**
	 * Starts with every field null, which lets every order through; it is sent back to the filter
	 * screen so that earlier choices reappear there.
	 */
	private SearchFilter filter = new SearchFilter();
	/**
	 * Request code that ties the result in onActivityResult to the filter screen.
	 */
	private static final int REQUEST_FILTER = 0x0a;
	/**
	 * Search request from the launching intent; it is forwarded with car-pool orders so the order
	 * screen gets the search context.
	 */
	private QueryCarPoolRequest request;
	/**
	 * Notice inside the list header, hidden until a search returns no orders.
	 */
	private View nonResultView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_car_share_search_detail);
		initTitleBar();
		adapter = new SearchListAdapter();
		mListHeader = LayoutInflater.from(this).inflate(
				R.layout.car_pool_search_header, mListView);
		nonResultView = mListHeader.findViewById(R.id.non_result);
		nonResultView.setVisibility(View.GONE);
		setRightItemString("筛选");
		mListView = (ListView) findViewById(R.id.listView);
		// The header takes list position 0, so every order row is shifted down by one, which the
		// click handler undoes.
		mListView.addHeaderView(mListHeader);
		mListView.setAdapter(adapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// position 0 is the list header
				if (position < 1) {
					return;
				}
				// Maps the list position back to a filterList index; for example, a tap on
				// position 3 opens filterList[2].
				final QueryOrderResponse rsp = filterList.get(position - 1);
				// An order with an empty passenger list is loaded again in full with
				// QueryOrderRefineRequest before it opens; otherwise the cached response is passed
				// on directly.
				if (rsp.get_passengers().size() == 0) {
					showProgressDialog("加载中...");
					final QueryOrderRefineRequest request = new QueryOrderRefineRequest(
							rsp.getId());
					WebServiceManager.getInstance().requestAsyncHttpClient(
							request, QueryOrderResponse.class,
							new HttpClientListener() {

								@Override
								public void onHttpResponse(Object response,
										int statusCode, KError error) {
									// On any status other than 200 nothing opens, but the progress
									// dialog is still dismissed below.
									if (statusCode == 200) {
										QueryOrderResponse order = (QueryOrderResponse) response;
										// Special plane-to orders open CarSpecialOrderActivity
										// with only the order; every other type opens
										// CarPoolOrderActivity with the search request and the
										// Search flag as well.
										if (order.getType() == CarPoolType.ORDER_SPECIAL_PLANE_TO
												.getIntVaule()) {
											Intent intent = new Intent(
													CarShareSearchDetailActivity.this,
													CarSpecialOrderActivity.class);
											intent.putExtra("order",
													order);
											startActivity(intent);
										} else {
											Intent intent = new Intent(
													CarShareSearchDetailActivity.this,
													CarPoolOrderActivity.class);
											intent.putExtra("order",
													(QueryOrderResponse) response);
											intent.putExtra("request", CarShareSearchDetailActivity.this.request);
											intent.putExtra("Search", true);
											startActivity(intent);
										}
									}
									dismissProgressDialog();
								}
							});
				} else {
					if (rsp.getType() == CarPoolType.ORDER_SPECIAL_PLANE_TO
							.getIntVaule()) {
						Intent intent = new Intent(
								CarShareSearchDetailActivity.this,
								CarSpecialOrderActivity.class);
						intent.putExtra("order", rsp);
						startActivity(intent);
					} else {
						Intent intent = new Intent(
								CarShareSearchDetailActivity.this,
								CarPoolOrderActivity.class);
						intent.putExtra("order", rsp);
						intent.putExtra("request", CarShareSearchDetailActivity.this.request);
						intent.putExtra("Search", true);
						startActivity(intent);
					}
				}
			}
		});
		// Set by SearchConditionActivity under the "request" key.
		request = (QueryCarPoolRequest) getIntent().getSerializableExtra(
				"request");
		showProgressDialog("查询中...");
		WebServiceManager.getInstance().requestAsyncHttpClient(request,
				QueryOrderResponse[].class, new HttpClientListener() {

					@Override
					public void onHttpResponse(Object response, int statusCode,
							KError error) {
						// A failed or empty response leaves both lists unchanged and only closes
						// the dialog.
						if (statusCode == 200 && response != null) {
							QueryOrderResponse[] rsp = (QueryOrderResponse[]) response;
							for (QueryOrderResponse queryOrderResponse : rsp) {
								// Each creator account is converted to a jid and stored as a
								// contact, so getView can find it by uid.
								final Contact contact = DBManager.getInstance()
										.insertContactWithJid(
												JidUtil.accountToJid(queryOrderResponse
														.getCreator()));
								// If the order carries creator details, the contact is updated at
								// once. Otherwise a QueryUserRequest fetches the profile and
								// refreshes the list when it arrives, so a row can show the older
								// contact data at first.
								if (queryOrderResponse.get_creator() != null) {
									DBManager.getInstance()
											.updateContactWithResponse(contact,
													queryOrderResponse
															.get_creator());
								} else {

									QueryUserRequest rdata = new QueryUserRequest(
											queryOrderResponse.getCreator());
									WebServiceManager
											.getInstance()
											.requestAsyncHttpClient(
													rdata,
													QueryUserResponse.class,
													new HttpClientListener() {

														@Override
														public void onHttpResponse(
																Object response,
																int statusCode,
																KError error) {
															if (statusCode == 200
																	&& response != null) {
																QueryUserResponse rsp = (QueryUserResponse) response;
																DBManager.getInstance()
																		.updateContactWithResponse(
																				contact,
																				rsp);
																adapter.notifyDataSetChanged();
															}
														}
													});
								}
							}
							// mList is replaced, and filterList gets every result because no
							// filter has been applied yet.
							mList.clear();
							mList.addAll(Arrays.asList(rsp));
							filterList.addAll(mList);
							adapter.notifyDataSetChanged();
							// Reveals the header notice only when the search returned zero orders.
							if (mList.size() == 0) {
								nonResultView.setVisibility(View.VISIBLE);
							}
						}
						dismissProgressDialog();
					}
				});
	}

	@Override
	public void rightBtnClick() {
		Intent intent = new Intent(this, CarPoolFilterActivity.class);
		intent.putExtra("filter", filter);
		// The chosen filter comes back in onActivityResult under the same "filter" key.
		startActivityForResult(intent, REQUEST_FILTER);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled filter screen leaves the filter and the visible rows unchanged.
		if (resultCode == RESULT_OK && requestCode == REQUEST_FILTER) {
			filter = (SearchFilter) data.getSerializableExtra("filter");
			// Rebuilt from mList on every result, so each new filter replaces the previous one
			// instead of narrowing it further; a continue drops the current order.
			filterList.clear();
			if (mList.size() > 0) {
				for (QueryOrderResponse response : mList) {
					// A null criterion is skipped; here allow_free must equal the chosen value
					// exactly.
					if (filter.getAllowFree() != null
							&& response.getAllow_free() != filter
									.getAllowFree().intValue()) {
						continue;
					}
					// The seat, luggage and count tests apply only to non-special orders because
					// they read get_carpool(); special plane-to orders pass them.
					if (filter.getSureGo() != null
							&& response.getType() != CarPoolType.ORDER_SPECIAL_PLANE_TO
									.getIntVaule()) {
						// sureGo 1 keeps orders whose departure_carpool_num is 1, sureGo 0 the others.
						if ((response.get_carpool()
								.getDeparture_carpool_num() == 1) != (filter.getSureGo().intValue() == 1)) {
							continue;
						}
					}
					if (filter.getLugNumber() != null
							&& response.getType() != CarPoolType.ORDER_SPECIAL_PLANE_TO
									.getIntVaule()) {
						// lugNumber must match the order's luggage_limits exactly.
						if (response.get_carpool().getLuggage_limits() != filter
								.getLugNumber().intValue()) {
							continue;
						}
					}
					// Keeps orders with strictly more available seats than maxNumber; with
					// maxNumber 2, an order with 2 seats is dropped and one with 3 is kept.
					if (filter.getMaxNumber() != null
							&& response.getType() != CarPoolType.ORDER_SPECIAL_PLANE_TO
									.getIntVaule()) {
						if (response.get_carpool().getAvailable_carpool_num() <= filter
								.getMaxNumber().intValue()) {
							continue;
						}
					}
					// A time slot keeps orders whose departure time of day falls in [startTime, endTime),
					// both in milliseconds after midnight.
					if (filter.getStartTime() != null) {
						Calendar departure = Calendar.getInstance();
						departure.setTimeInMillis(response.getDeparture_time());
						// Seconds are ignored; a departure at 08:30 gives 8*3600000 + 30*60000 =
						// 30600000, which passes a slot of [28800000, 43200000).
						long ofDay = departure.get(Calendar.HOUR_OF_DAY) * 3600000L + departure.get(Calendar.MINUTE) * 60000L;
						if (ofDay < filter.getStartTime() || ofDay >= filter.getEndTime()) {
							continue;
						}
					}
					filterList.add(response);
				}
			}
			// Also runs when mList is empty, so an earlier filtered view is cleared.
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * Adapter over filterList; getItemId returns 0 for every row, so row ids carry no meaning.
	 */
	class SearchListAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return filterList.size();
		}

		@Override
		public Object getItem(int position) {
			return filterList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		/**
		 * Views found once per inflated row, so a recycled row skips findViewById.
		 */
		class ViewHolder {
			ImageView headerImageView;
			ImageView sexImageView;
			TextView userNameTextView;
			TextView startLocationTextView;
			TextView endLocationTextView;
			TextView useTimeTextView;
			TextView carType;
			TextView number;
			ImageView allowFree;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			QueryOrderResponse rsp = filterList.get(position);
			ViewHolder holder;
			// A row is inflated only when no recycled view is passed in; recycled rows reuse the
			// holder stored in their tag.
			if (convertView == null) {
				convertView = LayoutInflater.from(CarShareSearchDetailActivity.this).inflate(
						R.layout.car_pool_search_item, parent, false);
				holder = new ViewHolder();
				holder.headerImageView = (ImageView) convertView
						.findViewById(R.id.header_image_view);
				holder.userNameTextView = (TextView) convertView
						.findViewById(R.id.user_name);
				holder.startLocationTextView = (TextView) convertView
						.findViewById(R.id.start_location);
				holder.endLocationTextView = (TextView) convertView
						.findViewById(R.id.end_location);
				holder.useTimeTextView = (TextView) convertView
						.findViewById(R.id.use_time);
				holder.carType = (TextView) convertView
						.findViewById(R.id.car_type);
				holder.number = (TextView) convertView
						.findViewById(R.id.number);
				holder.allowFree = (ImageView) convertView
						.findViewById(R.id.allow_free);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			if (rsp.getAllow_free() == 1){
				holder.allowFree.setVisibility(View.VISIBLE);
			} else {
				// INVISIBLE rather than GONE keeps the icon's space, so row layouts stay aligned.
				holder.allowFree.setVisibility(View.INVISIBLE);
			}
			
			// Looks up the contact that the response handler wrote for this creator.
			Contact contact = DBManager.getInstance().queryContactByUid(
					rsp.getCreator());
			holder.userNameTextView.setText(contact.getProfile().getNick_name());
			ImageLoader.getInstance()
					.displayImage(
							WebServiceManager.getImageUrl(contact.getProfile()
									.getAvatar()), holder.headerImageView,
							ImageLoaderUtil.ImageOptionsCorner20);
			holder.startLocationTextView.setText(rsp.getOrigin_name());
			holder.endLocationTextView.setText(rsp.getDestination_name());
			holder.useTimeTextView.setText(DateUtil.dateStringFromMiles(
					rsp.getDeparture_time(), "MM/dd HH:mm"));
			// The vehicle field is a numeric string mapped to a CarType label; a non-numeric value
			// makes parseInt throw.
			holder.carType.setText(CarType.getEnumByInt(
					Integer.parseInt(rsp.getVehicle())).getStrValue());
			if (rsp.getType() == CarPoolType.ORDER_SPECIAL_PLANE_TO.getIntVaule()){
				holder.number.setText("1/1");
			} else {
				// Passenger count over available seats; for example, 2 passengers and 3 seats show
				// "2/3".
				holder.number.setText(rsp.getPassenger_count() + "/" + rsp.get_carpool().getAvailable_carpool_num());
			}
			return convertView;
		}

	}
}
