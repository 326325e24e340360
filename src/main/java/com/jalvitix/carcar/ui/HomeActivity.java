package com.jalvitix.carcar.ui;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.Button;
import android.widget.ImageView;

import cn.dorridex.carcar.Contact;
import cn.dorridex.carcar.Dialog;
import cn.dorridex.carcar.Profile;

import com.amap.api.services.core.PoiItem;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.jalvitix.carcar.R;
import com.jalvitix.carcar.common.CommonActivity;
import com.jalvitix.carcar.common.ImageScanerActivity;
import com.jalvitix.carcar.common.RotaryTable;
import com.jalvitix.carcar.db.DBManager;
import com.jalvitix.carcar.model.ScanImageType;
import com.jalvitix.carcar.ui.car.CarLocationActivity;
import com.jalvitix.carcar.ui.car.CarShareHome;
import com.jalvitix.carcar.ui.car.CustomerUseCarActivity;
import com.jalvitix.carcar.ui.car.constans.CarInviteStatus;
import com.jalvitix.carcar.ui.car.constans.CarRentalType;
import com.jalvitix.carcar.ui.car.model.UseCarType;
import com.jalvitix.carcar.ui.car.rental.CarRentalActivity;
import com.jalvitix.carcar.ui.car.rental.CarRentalListActivity;
import com.jalvitix.carcar.ui.car.usenow.UseCarNowActivity;
import com.jalvitix.carcar.ui.im.IMHomeActivity;
import com.jalvitix.carcar.ui.im.setting.IMFeedBackActivity;
import com.jalvitix.carcar.util.CommonUtil;
import com.jalvitix.carcar.util.ImageLoaderUtil;
import com.jalvitix.carcar.util.JidUtil;
import com.jalvitix.carcar.util.MemoryCache;
import com.jalvitix.carcar.util.SharedPreferencesUtil;
import com.jalvitix.carcar.webservice.KError;
import com.jalvitix.carcar.webservice.Request.AdRequest;
import com.jalvitix.carcar.webservice.Request.CarInviteRequest;
import com.jalvitix.carcar.webservice.Request.QueryUserRequest;
import com.jalvitix.carcar.webservice.Response.QueryUserResponse;
import com.jalvitix.carcar.webservice.WebServiceManager;
import com.jalvitix.carcar.webservice.model.Ad;
import com.jalvitix.carcar.webservice.model.CarInvite;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class HomeActivity extends CommonActivity implements View.OnClickListener, ViewPager.OnPageChangeListener
{
	private View toIMView;

	private View toCarView;

	private View toService;

	private Button deBlocking;

	private ViewPager adViewPager;

	private Thread adAutoThread;

	private boolean isLoop = true;

	private boolean isTouching = false;

	private List<Ad> ads = new ArrayList<Ad>();

	private List<ImageView> items = new ArrayList<ImageView>();

	private Handler handler = new Handler(new Handler.Callback()
	{
		@Override
		public boolean handleMessage(Message msg)
		{
			if (msg.what == 0)
			{
				adViewPager.setCurrentItem(adViewPager.getCurrentItem() + 1, true);
			}
			else if (msg.what == 1)
			{
				rotaryTable.setMessageMarkVisible(true);
			}
			else if (msg.what == 2)
			{
				refreshMark();
			}
			return true;
		}
	});

	private RotaryTable rotaryTable;

	private PoiItem startPoint;

	private PoiItem endPoint;

	private final static int REQUEST_START_POINT = 1;

	private final static int REQUEST_END_POINT = 2;

	PagerAdapter adPagerAdapter = new PagerAdapter()
	{

		@Override
		public boolean isViewFromObject(View arg0, Object arg1)
		{
			return arg0 == arg1;
		}

		@Override
		public int getCount()
		{
			return Integer.MAX_VALUE;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object)
		{
		}

		@Override
		public int getItemPosition(Object object)
		{
			return POSITION_NONE;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position)
		{
			int index = position % items.size();
			ImageView imageView = items.get(index);
			if (ads.size() > 0)
			{
				int adindex = position % ads.size();
				Ad ad = ads.get(adindex);
				imageView.setTag(ad);
				if (ad.getType() != 6777)
				{
					ImageLoader.getInstance().displayImage(WebServiceManager.getImageUrl(ad.getPic()), imageView,
							ImageLoaderUtil.ImageOptionsCacheDisk);
				}else{
					imageView.setImageResource(R.drawable.deblock_ad);
				}
			}
			ViewParent vp = imageView.getParent();
			if (vp != null)
			{
				ViewGroup parent = (ViewGroup) vp;
				parent.removeView(imageView);
			}
			container.addView(imageView);
			return imageView;
		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_home);
		this.initTitleBar();
		this.setBackImageRes(R.drawable.personal_center);
		this.setBackTextRes(R.string.blank);
		this.setRightItemImage(R.drawable.feedback);
		View adcontentView = this.findViewById(R.id.ad_content);
		deBlocking = (Button) adcontentView.findViewById(R.id.deBlocking);
		deBlocking.setOnClickListener(this);
		toIMView = this.findViewById(R.id.to_im_view);
		toIMView.setOnClickListener(this);
		toCarView = this.findViewById(R.id.to_car_view);
		toCarView.setOnClickListener(this);
		rotaryTable = (RotaryTable) this.findViewById(R.id.rotaryTable);
		adViewPager = (ViewPager) adcontentView.findViewById(R.id.vPager);
		rotaryTable.setItemSelectlistener(new RotaryTable.RotatryItemClickListener()
		{
			@Override
			public void didSelectAtIndex(int index)
			{
				switch (index)
				{
				case 0:
				{
					Intent intent = new Intent(HomeActivity.this,
							CarLocationActivity.class);
					intent.putExtra("title", "选择起点");
					intent.putExtra("use_car_type",
							UseCarType.USE_CAR_NOW.getIntVaule());
					startActivityForResult(intent, REQUEST_START_POINT);
					break;
				}
				case 1:
				{
					List<CharSequence> ditems = new ArrayList<CharSequence>();
					String[] items = { "接机", "送机", "取消" };
					ditems.addAll(Arrays.asList(items));
					String[] it = new String[] {};
					new AlertDialog.Builder(HomeActivity.this)
							.setItems(ditems.toArray(it),
									new DialogInterface.OnClickListener()
									{

										@Override
										public void onClick(
												DialogInterface dialog,
												int which)
										{
											if (which == 0)
											{
												Intent intent = new Intent(
														HomeActivity.this,
														UseCarNowActivity.class);
												intent.putExtra("use_car_type",UseCarType.PICK_PLAN_CAR.getIntVaule());
												startActivity(intent);
											}
											else if (which == 1)
											{
												Intent intent = new Intent(
														HomeActivity.this,
														UseCarNowActivity.class);
												intent.putExtra("use_car_type",UseCarType.SEND_OFF_CAR.getIntVaule());
												startActivity(intent);
											}
											else if (which == 2)
											{
												dialog.dismiss();
											}
										}
									}).setTitle("接送机").show();
					break;
				}
				case 2:
				{
					Intent intent = new Intent(HomeActivity.this,
							CarLocationActivity.class);
					intent.putExtra("title", "选择起点");
					intent.putExtra("use_car_type",
							UseCarType.APPOINTMENT_CAR.getIntVaule());
					startActivityForResult(intent, REQUEST_START_POINT);
					break;
				}
				case 3:
				{
					Intent intent = new Intent(HomeActivity.this,
							CarRentalListActivity.class);
					intent.putExtra("type",
							CarRentalType.RENTAL_MATRIMONY.getIntVaule());
					startActivity(intent);
					break;
				}
				case 4:
				{
					Intent intent = new Intent(HomeActivity.this,
							CarRentalActivity.class);
					startActivity(intent);
					break;
				}
				case 5:
				{
					Intent intent = new Intent(HomeActivity.this,
							CustomerUseCarActivity.class);
					startActivity(intent);
					break;
				}
				case 6:
				{
					Intent intent = new Intent(HomeActivity.this,
							IMHomeActivity.class);
					intent.putExtra("selection", 2);
					startActivity(intent);
					break;
				}
				}
			}
		});

		initAdPage();
		AdRequest request = new AdRequest();
		final long time1 = System.currentTimeMillis();
		WebServiceManager.getInstance().requestAsyncHttpClient(request,
				Ad[].class, new WebServiceManager.HttpClientListener()
				{
					@Override
					public void onHttpResponse(Object response, int statusCode,
							KError error)
					{
						long time2 = System.currentTimeMillis();
						System.out.println("request ad used "
								+ (time2 - time1) + " mill seconds");
						if (statusCode == 200)
						{
							if (response != null)
							{
								ads.addAll(Arrays.asList((Ad[]) response));
								Ad tempAd = new Ad();
								tempAd.setType(6777);
								ads.add(tempAd);
								System.out.println("ads size is" + ads.size());
								adPagerAdapter.notifyDataSetChanged();
								handler.sendEmptyMessage(0);
							}
						}
					}
				});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode)
		{
		case REQUEST_START_POINT:
			if (resultCode == RESULT_OK)
			{
				startPoint = data.getParcelableExtra("poi_item");
				int type = data.getIntExtra("use_car_type",
						UseCarType.USE_CAR_NOW.getIntVaule());
				Intent intent = new Intent(this, CarLocationActivity.class);
				intent.putExtra("title", "选择终点");
				intent.putExtra("use_car_type", type);
				startActivityForResult(intent, REQUEST_END_POINT);
			}
			break;
		case REQUEST_END_POINT:
			if (resultCode == RESULT_OK)
			{
				endPoint = data.getParcelableExtra("poi_item");
				int type = data.getIntExtra("use_car_type",
						UseCarType.USE_CAR_NOW.getIntVaule());
				Intent intent = new Intent(this, UseCarNowActivity.class);
				intent.putExtra("start_point", startPoint);
				intent.putExtra("end_point", endPoint);
				intent.putExtra("use_car_type", type);
				startActivity(intent);
			}
		default:
			break;
		}
	}

	@Override
	public void backBtnClick()
	{
		Intent intent = new Intent(this, IMHomeActivity.class);
		intent.putExtra("selection", 2);
		startActivity(intent);
	}

	@Override
	public void rightBtnClick()
	{
		super.rightBtnClick();
		List<CharSequence> ditems = new ArrayList<CharSequence>();
		String[] items = { "呼叫人工客服", "意见反馈" };
		ditems.addAll(Arrays.asList(items));
		String[] it = new String[] {};
		new AlertDialog.Builder(HomeActivity.this)
				.setItems(ditems.toArray(it),
						new DialogInterface.OnClickListener()
						{

							@Override
							public void onClick(DialogInterface dialog,
									int which)
							{
								if (which == 0)
								{
									CommonUtil.telCall(HomeActivity.this,
											HomeActivity.this.getResources()
													.getString(
															R.string.dial_number));
								}
								else if (which == 1)
								{
									Intent intent = new Intent(HomeActivity.this,
											IMFeedBackActivity.class);
									startActivity(intent);
								}
							}
						}).setTitle("选择服务").show();
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event)
	{
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK)
		{
			if (event.getAction() == KeyEvent.ACTION_DOWN
					&& event.getRepeatCount() == 0)
			{
				moveTaskToBack(false);
			}
			return true;
		}
		else
		{
			return super.dispatchKeyEvent(event);
		}

	}

	BroadcastReceiver broadcastReceiver = new BroadcastReceiver()
	{

		@Override
		public void onReceive(Context context, Intent intent)
		{
			if (intent.getAction().equals("com.jalvitix.carcar.im.recievemessage"))
			{
				rotaryTable.setMessageMarkVisible(true);
			}
			else if (intent.getAction().equals("com.jalvitix.carcar.im.notification"))
			{
				rotaryTable.setMessageMarkVisible(true);
			}
			else if(intent.getAction().equals("com.jalvitix.carcar.car.invites"))
			{
				rotaryTable.setMessageMarkVisible(true);
			}
		}

	};

	@Override
	protected void onResume()
	{
		super.onResume();
		getCarInvites();
		refreshMark();
		IntentFilter filter = new IntentFilter(
				"com.jalvitix.carcar.im.recievemessage");
		filter.addAction("com.jalvitix.carcar.im.notification");
		filter.addAction("com.jalvitix.carcar.car.invites");
	    registerReceiver(broadcastReceiver, filter);
		startAdAuto();
	}
	
	@Override
	protected void onPause()
	{
		super.onPause();
		unregisterReceiver(broadcastReceiver);
		isLoop = false;
		if (adAutoThread != null)
		{
			adAutoThread.interrupt();
			adAutoThread = null;
		}
	}
	
	private void startAdAuto()
	{
		isLoop = true;
		adAutoThread = new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				while (isLoop)
				{
					try
					{
						Thread.sleep(3000);
					}
					catch (InterruptedException e)
					{
						break;
					}
					if (!isTouching)
					{
						handler.sendEmptyMessage(0);
					}
				}
			}
		});
		adAutoThread.start();
	}

	private void initAdPage()
	{
		for (int i = 0; i < 3; i++)
		{
			android.view.ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT);
			ImageView imageView = new ImageView(this);
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			imageView.setLayoutParams(lp);
			items.add(imageView);
			imageView.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					Ad ad = (Ad) v.getTag();
					if (ad != null)
					{
						String pic = ad.getPic();
						if (ad.getType() == 6777)
						{
							Intent intent = new Intent(HomeActivity.this,
									ImageScanerActivity.class);
							intent.putExtra("type",
									ScanImageType.BITMAP.getIntType());
							intent.putExtra("image", "deblock_ad");
							startActivity(intent);
						}else{
							Intent intent = new Intent(HomeActivity.this,
									ImageScanerActivity.class);
							intent.putExtra("type", ScanImageType.URL);
							intent.putExtra("image", pic);
							startActivity(intent);
						}
					}
					
				}

			});
		}
		adViewPager.setOnTouchListener(new View.OnTouchListener()
		{
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				if (event.getAction() == MotionEvent.ACTION_UP)
				{
					isTouching = false;
				}
				else if (event.getAction() == MotionEvent.ACTION_DOWN
						|| event.getAction() == MotionEvent.ACTION_MOVE)
				{
					isTouching = true;
				}
				return false;
			}
		});
		adViewPager.setAdapter(adPagerAdapter);
		adViewPager.setOnPageChangeListener(this);
		int n = Integer.MAX_VALUE / 2 % items.size();
		int itemPosition = Integer.MAX_VALUE / 2 - n;
		adViewPager.setCurrentItem(itemPosition);
	}

	@Override
	public void onClick(View v)
	{
		if (v == toIMView)
		{
			Intent intent = new Intent(this, IMHomeActivity.class);
			startActivity(intent);
		}
		else if (v == toCarView)
		{
			Intent intent = new Intent(this, CarShareHome.class);
			startActivity(intent);
		}
		else if (v == toService)
		{

		}
		else if (v == deBlocking)
		{
			Intent intent = new Intent(this, CustomerUseCarActivity.class);
			startActivity(intent);
		}
	}

	@Override
	public void onPageScrollStateChanged(int position)
	{
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2)
	{
	}

	@Override
	public void onPageSelected(int arg0)
	{
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		isLoop = false;
	}

	private void getCarInvites()
	{
		CarInviteRequest request = new CarInviteRequest(MemoryCache.getInstance().getUserName());
		WebServiceManager.getInstance().requestAsyncHttpClient(request,
				CarInvite[].class, new WebServiceManager.HttpClientListener()
				{
					@Override
					public void onHttpResponse(Object response, int statusCode,
							KError error)
					{
						if (statusCode == 200 && response != null)
						{
							CarInvite[] invites = (CarInvite[]) response;
							SharedPreferencesUtil.writePreferenceStringByKey("0", "car_invites", HomeActivity.this);
							boolean show = false;
							for(final CarInvite carInvite : invites)
							{
								if(carInvite.getInvited().equals(MemoryCache.getInstance().getUserName()))
								{
									if(CarInviteStatus.getEnumByInt(carInvite.getStatus()) == CarInviteStatus.FreeCarDefault)
									{
										show = true;
									}
								}
								if(carInvite.getInvited().equals(MemoryCache.getInstance().getUserName()))
								{
									Contact user = DBManager.getInstance().queryContactByUid(carInvite.getInviter());
									if(user == null)
									{
										final Contact contact = DBManager.getInstance().insertContactWithJid(JidUtil.accountToJid(carInvite.getInviter()));
										QueryUserRequest req = new QueryUserRequest(carInvite.getInviter());
										WebServiceManager.getInstance().requestAsyncHttpClient(req,
												QueryUserResponse.class, new WebServiceManager.HttpClientListener()
												{
													@Override
													public void onHttpResponse(Object response, int statusCode,
															KError error)
													{
														if (statusCode == 200)
														{
															Profile profile = contact.getProfile();
															if (profile == null)
															{
																profile = DBManager.getInstance().insertUserProfile(contact.getUser_id());
																contact.setProfile(profile);
																contact.update();
															}
															QueryUserResponse rsp = (QueryUserResponse)response;
															DBManager.getInstance().updateContactWithResponse(contact, rsp);
														}
													}
												});
									}
								}
							}
							if(show)
							{
								SharedPreferencesUtil.writePreferenceStringByKey("1", "car_invites", HomeActivity.this);
								handler.sendEmptyMessage(1);
							}else{
								SharedPreferencesUtil.writePreferenceStringByKey("0", "car_invites", HomeActivity.this);
								handler.sendEmptyMessage(2);
							}
						}
					}
				});
	}
	
	private void refreshMark()
	{
		rotaryTable.setMessageMarkVisible(false);
		List<Dialog> dialogs = DBManager.getInstance().queryAllDialog();
		for(Dialog dialog : dialogs)
		{
			List<cn.dorridex.carcar.Message> messages = dialog.getMessages();
			for(cn.dorridex.carcar.Message message : messages)
			{
				if(!message.getMsg_read())
				{
					rotaryTable.setMessageMarkVisible(true);
					return;
				}
			}
		}
		if(DBManager.getInstance().queryAllContactInvites().size() > 0)
		{
			rotaryTable.setMessageMarkVisible(true);
		}else{
			if(SharedPreferencesUtil.readPreferenceByKey("car_invites", this).equals("1"))
			{
				rotaryTable.setMessageMarkVisible(true);
			}
		}
	}
	
}
