/*
 * Shows one rental car received through the launching Intent, lets the user pick a start date, and
 * places a one-day rental order through the web service. onCreate reads the serialized rental,
 * binds the views, fills in the price texts and attaches a pager of car images. onClick sends each
 * tap to a static info popup, the date picker or order submission. The picked date is kept in
 * timeSelected, and ordering is refused until the picker has set it. All network calls are
 * asynchronous, and their callbacks either show alerts or open the order screen.
 */
package com.jalvitix.carcar.ui.car.rental;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.jalvitix.carcar.R;
import com.jalvitix.carcar.common.CommonActivity;
import com.jalvitix.carcar.common.DateTimePickerDialog;
import com.jalvitix.carcar.util.CommonUtil;
import com.jalvitix.carcar.util.DateUtil;
import com.jalvitix.carcar.util.ImageLoaderUtil;
import com.jalvitix.carcar.util.MemoryCache;
import com.jalvitix.carcar.util.ToastUtil;
import com.jalvitix.carcar.webservice.KError;
import com.jalvitix.carcar.webservice.Request.CarRentalOrderRequest;
import com.jalvitix.carcar.webservice.Request.CarStaticInfoRequest;
import com.jalvitix.carcar.webservice.Response.CarImageResponse;
import com.jalvitix.carcar.webservice.Response.CarStaticInfoResponse;
import com.jalvitix.carcar.webservice.Response.QueryCarRentalShapeResponse;
import com.jalvitix.carcar.webservice.Response.QueryOrderResponse;
import com.jalvitix.carcar.webservice.WebServiceManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MatrimonyCarActivity extends CommonActivity implements View.OnClickListener
{
	/**
	 * Intent extra key. The caller must store a QueryCarRentalShapeResponse under it, because
	 * onCreate casts it and uses it without a null check.
	 */
	public static final String RENTAL = "rental";
	
	private QueryCarRentalShapeResponse rental;
	
	private ViewPager carImageView;
	private TextView carTitleText;
	private TextView carPrice;
	private TextView baseMilesText;
	private TextView baseTimeText;
	private TextView milePriceText;
	private TextView timePriceText;
	private TextView carDescriptionText;
	
	private View feeInstruction;
	private View newNeedKnow;
	private View platformAssurence;
	private View selectTimeView;
	private View orderView;
	
	private TextView useTimeText;
	
	private ImageAdapter imageAdapter;
	
	private List<ImageView> imageViews = new ArrayList<ImageView>();
	
	/**
	 * Picked start time in whole seconds, written only by the picker callback. It stays null until
	 * a date is chosen, which blocks ordering.
	 */
	private Long timeSelected;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_matrimony_car);
		initTitleBar();
		
		rental = (QueryCarRentalShapeResponse)getIntent().getSerializableExtra(RENTAL);
		
		carImageView = (ViewPager) findViewById(R.id.car_image_view);
		carTitleText = (TextView) findViewById(R.id.car_title);
		carPrice = (TextView) findViewById(R.id.car_price);
		baseMilesText = (TextView) findViewById(R.id.base_miles);
		baseTimeText = (TextView) findViewById(R.id.base_time);
		
		milePriceText = (TextView) findViewById(R.id.miles_price);
		timePriceText = (TextView) findViewById(R.id.time_price);
		carDescriptionText = (TextView) findViewById(R.id.car_description);
		
		feeInstruction = findViewById(R.id.fee_instruction);
		feeInstruction.setOnClickListener(this);
		
		newNeedKnow = findViewById(R.id.newbee_need_know);
		newNeedKnow.setOnClickListener(this);
		
		platformAssurence = findViewById(R.id.platform_assurence);
		platformAssurence.setOnClickListener(this);
		
		selectTimeView = findViewById(R.id.select_time);
		selectTimeView.setOnClickListener(this);
		useTimeText = (TextView) findViewById(R.id.use_time_text);
		
		orderView = findViewById(R.id.order_view);
		orderView.setOnClickListener(this);
		
		// Three image views are recycled across the pager pages
		for(int i = 0; i < 3; ++i)
		{
			// Each recycled view fills its page and crops the image to cover it.
			ImageView imageView = new ImageView(this);
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			imageView.setLayoutParams(lp);
			imageViews.add(imageView);
		}
		
		imageAdapter = new ImageAdapter();
		carImageView.setAdapter(imageAdapter);
		
		carTitleText.setText(rental.getName());
		// %.0f rounds to whole units with half-up rounding, so a price of 299.5 is shown as 300.
		// getCurrent_price() must be non-null here.
		carPrice.setText(String.format("租金：%.0f元/日", rental.getCurrent_price().getPrice()));
		baseMilesText.setText(String.format("基本里程 %.0f公里", rental.getService_base_miles()));
		baseTimeText.setText(String.format("基本时间 %.0f小时", rental.getService_base_time()));
		milePriceText.setText(String.format("超出费用 %.0f/公里", rental.getService_mile_price()));
		timePriceText.setText(String.format("超出费用 %.0f/小时", rental.getService_time_price()));
		carDescriptionText.setText(rental.getDescription());
	}
	
	@Override
	public void onClick(View v)
	{
		// The first three checks are separate ifs, and the last two form an if/else chain. A
		// tapped view equals at most one field, so exactly one branch runs.
		if(v == feeInstruction)
		{
			showStaticAlertByName("feiyong");
		}
		if(v == newNeedKnow)
		{
			showStaticAlertByName("xinren");
		}
		if(v == platformAssurence)
		{
			showStaticAlertByName("pingtai");
		}
		if(v == selectTimeView)
		{
			// Picker starts five days from now
			final DateTimePickerDialog dialog = new DateTimePickerDialog(this,
					System.currentTimeMillis() + 5 * 24 * 3600 * 1000L);
			dialog.setTimePickerListener(new DateTimePickerDialog.DateTimePickerListener()
			{
				@Override
				public void dateTemePickerDidSelect(long miles)
				{
					// The picker reports milliseconds, and the value is stored as seconds. For
					// example, 1,700,000,123,456 ms becomes 1,700,000,123, so the sub-second part
					// is dropped.
					timeSelected = miles / 1000;
					useTimeText.setText(DateUtil.dateStringFromMiles(miles, "yyyy-MM-dd"));
				}
			});
			
			dialog.show();	
		}
		else if(v == orderView)
		{
			if(timeSelected != null)
			{
				CarRentalOrderRequest request = new CarRentalOrderRequest(MemoryCache.getInstance()
						.getUserName());
				// Seconds are converted back to milliseconds. The end is exactly 86400 seconds
				// later, so a start of 1,700,000,000 gives an end of 1,700,086,400, sent as
				// 1,700,086,400,000.
				request.setDate_start(timeSelected * 1000);
				request.setDate_end((timeSelected + 86400) * 1000);
				// These fields and those up to setDriver are fixed constants. Only the date and
				// the vehicle id vary.
				request.setVehicle_fetch(1);
				request.setVehicle_return(1);
				request.setZuoweixian(0);
				request.setFetch_address("是");
				request.setReturn_address("是");
				request.setBill(1);
				request.setBill_title("是");
				request.setVehicle(rental.getId());
				request.setDriver(1);
				showProgressDialog("加载中...");
				WebServiceManager.getInstance().requestAsyncHttpClient(request, QueryOrderResponse.class,
						new WebServiceManager.HttpClientListener()
						{
							@Override
							public void onHttpResponse(Object response, int statusCode, KError error)
							{
								// The progress dialog is dismissed first so it closes on both
								// success and failure.
								dismissProgressDialog();
								// Success needs status 200 and a parsed body. Otherwise only a
								// generic failure toast appears, and the error details are not
								// shown.
								if(statusCode == 200 && response != null)
								{
									QueryOrderResponse rsp = (QueryOrderResponse) response;
									Intent intent = new Intent(MatrimonyCarActivity.this,
											CarRentalOrderActivity.class);
									intent.putExtra("order", rsp);
									startActivity(intent);
								}
								else
								{
									ToastUtil.show(MatrimonyCarActivity.this, "下单失败");
								}
							}
						});
			}
			else
			{
				Toast.makeText(this, "请选择使用日期", Toast.LENGTH_SHORT).show();
			}
		}
	}
	
	/**
	 * Pages are backed by the three shared ImageViews, picked by position modulo 3. The page count
	 * equals the number of images on the rental.
	 */
	class ImageAdapter extends PagerAdapter
	{
		@Override
		public int getCount()
		{
			return rental.get_images().size();
		}
		
		@Override
		public boolean isViewFromObject(View view, Object object)
		{
			return view == object;
		}
		
		/**
		 * Pages are not removed here. A reused view is instead detached from its old parent in
		 * instantiateItem.
		 */
		@Override
		public void destroyItem(ViewGroup container, int position, Object object)
		{
			
		}
		
		@Override
		public Object instantiateItem(ViewGroup container, int position)
		{
			// Position 4 reuses view 1, the same as position 1. With ViewPager's default offscreen
			// limit of one, at most three adjacent positions are live at once, and adjacent
			// positions always fall on different views.
			int index = position % 3;
			
			ImageView imageView = imageViews.get(index);
			
			ViewGroup parent = (ViewGroup) imageView.getParent();
			// Detaching first is required because addView throws if the view already has a parent.
			if(parent != null)
			{
				parent.removeView(imageView);
			}
			
			// The page is built from the image at the exact position, not at the recycled index.
			CarImageResponse image = rental.get_images().get(position);
			
			// The URL comes from the attachment id, and the loader fills the view asynchronously
			// using the disk-caching options.
			ImageLoader.getInstance().displayImage(
					WebServiceManager.getImageUrl(image.getAttachment_id()), imageView,
					ImageLoaderUtil.ImageOptionsCacheDisk);
			
			container.addView(imageView);
			
			return imageView;
		}
	}
	
	/**
	 * Fetches the whole static info list on every tap and shows the content of the first entry
	 * whose name equals the argument. If no entry matches, nothing is shown.
	 */
	public void showStaticAlertByName(final String name)
	{
		CarStaticInfoRequest request = new CarStaticInfoRequest();
		WebServiceManager.getInstance().requestAsyncHttpClient(request,
				CarStaticInfoResponse[].class, new WebServiceManager.HttpClientListener()
				{
					@Override
					public void onHttpResponse(Object response, int statusCode, KError error)
					{
						if(statusCode == 200 && response != null)
						{
							CarStaticInfoResponse[] staticInfoResponse = (CarStaticInfoResponse[]) response;
							List<CarStaticInfoResponse> responseList = Arrays.asList(staticInfoResponse);

							for (int i = 0; i < responseList.size(); i++) {
								// getName() must be non-null for every entry. The break stops the
								// search at the first match.
								if (responseList.get(i).getName().equals(name)) {
									CommonUtil.showNeturalAlert("", responseList.get(i).getContent(), MatrimonyCarActivity.this);
									break;
								}
							}
						}
						else
						{
							// Shows the server's message when one is present, and otherwise falls
							// back to a generic server error text.
							if(error != null && error.message != null)
							{
								CommonUtil.showNeturalAlert("错误", error.message,
										MatrimonyCarActivity.this);
							}
							else
							{
								CommonUtil.showNeturalAlert("错误", "服务器出错", MatrimonyCarActivity.this);
							}
						}
					}
				});
	}
	
}
