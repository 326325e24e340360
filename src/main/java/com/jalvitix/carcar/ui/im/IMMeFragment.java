/*
 * Shows the signed-in user's own page: avatar, nickname, ID, cash balance and virtual coin
 * balance, all read from MemoryCache, plus rows that open other screens. onCreateView builds and
 * wires the view once and keeps it in rootView so later calls reuse it. It also registers a
 * receiver for the profile-update broadcast, which redraws the avatar, and onDestroy unregisters
 * that receiver. onResume asks MemoryCache to refresh the cash balance and writes the new value
 * when the listener fires. Clicking the avatar or the personal-info row fetches the user's
 * achievements before the profile screen opens.
 */
package com.jalvitix.carcar.ui.im;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableRow;
import android.widget.TextView;

import cn.dorridex.carcar.Profile;
import cn.dorridex.carcar.User;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.jalvitix.carcar.R;
import com.jalvitix.carcar.ui.im.setting.IMSettingActivity;
import com.jalvitix.carcar.ui.usermanage.GuideActivity;
import com.jalvitix.carcar.util.ImageLoaderUtil;
import com.jalvitix.carcar.util.ImageUtil;
import com.jalvitix.carcar.util.MemoryCache;
import com.jalvitix.carcar.webservice.KError;
import com.jalvitix.carcar.webservice.Request.AchieveRequest;
import com.jalvitix.carcar.webservice.Response.AchieveResponse;
import com.jalvitix.carcar.webservice.WebServiceManager;
import com.jalvitix.carcar.webservice.model.AccountCash;
import com.jalvitix.carcar.webservice.model.AccountVirtualCoin;

import java.util.ArrayList;

public class IMMeFragment extends Fragment implements View.OnClickListener {

	private TextView userId;
	private TextView cashTextView;
	private TextView virtualCoinTextView;
	private AccountCash cash;
	private AccountVirtualCoin virtualCoin;
	private View rootView;
	private ImageView headerImageView;
	private TextView nickName;
	private TableRow tableRowPersonInfo;
	private TableRow tableRowOrder;
	private TableRow tableRowSetting;
	private LinearLayout showRemains;
	private LinearLayout zhuanCoins;
	private TableRow guideView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The host must be an IMHomeActivity or this cast throws. The title and right button are
		// set on every call, outside the rootView guard, so they are restored each time the tab's
		// view is recreated.
		IMHomeActivity activity = (IMHomeActivity)getActivity();
		activity.setRightButtonWithName(null);
		activity.setTitle("我");
		
		// Views are looked up and listeners attached only the first time. Later calls return the
		// same rootView with its state intact.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.imme_fragment, null);

			headerImageView = (ImageView) rootView
					.findViewById(R.id.header_image);
			headerImageView.setOnClickListener(this);
			nickName = (TextView) rootView.findViewById(R.id.nickname);
			userId = (TextView) rootView.findViewById(R.id.user_id);
			// The user and profile are dereferenced without null checks, so both must already be
			// in the cache when this view is first built.
			User user = MemoryCache.getInstance().getUser();
			Profile userProfile = user.getProfile();
			nickName.setText(userProfile.getNick_name());
			// pics holds ';'-separated entries and only the first becomes the avatar, e.g.
			// "a.jpg;b.jpg" loads "a.jpg". A null or empty value falls back to the default head
			// drawn with corner radius 20.
			if (userProfile.getPics() != null
					&& userProfile.getPics().length() > 0) {
				ImageLoader.getInstance().displayImage(
						WebServiceManager.getImageUrl(userProfile.getPics()
								.split(";")[0]), headerImageView,
						ImageLoaderUtil.ImageOptionsCorner20);
			} else {
				headerImageView.setImageBitmap(ImageUtil.getRoundRectBitmap(
						BitmapFactory.decodeResource(getResources(),
								R.drawable.default_head), 20));
			}
			userId.setText("ID:" + user.getZhuanzhuan_id());

			tableRowPersonInfo = (TableRow) rootView
					.findViewById(R.id.tableRowPersonInfo);
			tableRowPersonInfo.setOnClickListener(this);

			tableRowOrder = (TableRow) rootView.findViewById(R.id.tableRowOrder);
			tableRowOrder.setOnClickListener(this);

			tableRowSetting = (TableRow) rootView
					.findViewById(R.id.tableRowSetting);
			tableRowSetting.setOnClickListener(this);
			
			guideView = (TableRow) rootView
					.findViewById(R.id.guideView);
			guideView.setOnClickListener(this);

			/**
			 * 余额
			 */
			cashTextView = (TextView) rootView.findViewById(R.id.cash);
			/**
			 * 赚币数量
			 */
			virtualCoinTextView = (TextView) rootView
					.findViewById(R.id.virtual_coin);
			
			showRemains = (LinearLayout) rootView.findViewById(R.id.show_remains_ly);
			zhuanCoins = (LinearLayout) rootView.findViewById(R.id.zhuan_coin_ly);
			
			showRemains.setOnClickListener(this);
			zhuanCoins.setOnClickListener(this);

			// Registration sits inside the rootView guard, so it happens once per fragment
			// instance even if onCreateView runs again. It is paired with the unregister in
			// onDestroy.
			IntentFilter filter = new IntentFilter("com.jalvitix.carcar.profileupdate");
			getActivity().registerReceiver(reciever, filter);
		}

		// A view can have only one parent. The cached rootView must be detached from its previous
		// container before it is returned, or adding it again throws.
		ViewGroup parent = (ViewGroup) rootView.getParent();
		if (parent != null) {
			parent.removeView(rootView);
		}

		/**
		 * 先显示缓存，然后异步更新数据
		 */
		cashTextView.setText(String
				.format("%.2f", MemoryCache.getInstance().getCash()
						.getBalance()));
		// Balances are shown with two decimals, e.g. 12.5 becomes "12.50". The coin balance is set
		// only here from the cache, while onResume refreshes only cash.
		virtualCoinTextView.setText(String.format("%.2f", MemoryCache
				.getInstance().getVirtualCoin().getBalance()));

		return rootView;
	}

	@Override
	public void onClick(View v) {
		// The avatar and the personal-info row share one path to the profile screen.
		if (v == headerImageView || v == tableRowPersonInfo) {
			final Intent intent = new Intent(getActivity(), IMProfileActivity.class);
			
			// The profile screen is not opened on the click itself but from the callback, after
			// the achievement request answers.
			AchieveRequest request = new AchieveRequest(MemoryCache.getInstance().getUserName());
			WebServiceManager.getInstance().requestAsyncHttpClient(request,AchieveResponse[].class,new WebServiceManager.HttpClientListener() {
				
				@Override
				public void onHttpResponse(Object data, int httpCode, KError error) {
					// On HTTP 200 with data, each achievement's picture is collected in response
					// order into the list passed to the profile screen.
					if(httpCode == 200 && data != null){
						AchieveResponse[] responses = (AchieveResponse[]) data;
						
						ArrayList<String> achieveList = new ArrayList<String>();
						
						for(AchieveResponse response : responses){
							achieveList.add(response.getPic());
						}
						intent.putStringArrayListExtra("achieve_list", achieveList);
					}else{
						// On any other code or null data, an empty list is still attached, so the
						// profile screen always receives the "achieve_list" extra.
						ArrayList<String> achieveList = new ArrayList<String>();
						intent.putStringArrayListExtra("achieve_list", achieveList);
						
					}
					
					// The screen may have been left before the answer; a detached fragment starts nothing.
					if (isAdded()) {
						startActivity(intent);
					}
				}
			});
			
			
		}
		else if(v == guideView){
			Intent intent = new Intent(getActivity(), GuideActivity.class);
			intent.putExtra("from", "setting");
			startActivity(intent);
		}else if (v == tableRowOrder) {
			Intent intent = new Intent(getActivity(), IMMyOrderActivity.class);
			startActivity(intent);
		}  else if (v == tableRowSetting) {
			Intent intent = new Intent(getActivity(), IMSettingActivity.class);
			startActivity(intent);
		} else if(v == showRemains){
			Intent intent = new Intent();
			intent.setClass(getActivity(), IMShowChargeActivity.class);
			startActivity(intent);
			
		}else if(v == zhuanCoins){//弹框显示赚币的说明
			// Explains the coin balance in a dialog whose only button just dismisses it.
			AlertDialog alert = new AlertDialog.Builder(getActivity())
			.setTitle("提示：")
			.setMessage(getActivity().getString(R.string.zhuan_coin_tips))
			.setNeutralButton("确定", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			}).create();
			alert.show();
		}
	}

	@Override
	public void onResume() {
		super.onResume();

		// The listener writes the updated cash balance whenever MemoryCache reports it.
		MemoryCache.getInstance().updateUserCash(
				new MemoryCache.CashUpdateListener() {

					@Override
					public void didUpdateCash(AccountCash cash) {
						cashTextView.setText(String.format("%.2f",
								cash.getBalance()));
					}
				});
		
		
		// Writes the cached cash balance right away, without waiting on the update request.
		cashTextView.setText(String
				.format("%.2f", MemoryCache.getInstance().getCash()
						.getBalance()));
	}
	
	   /**
	    * Reacts only to the profile-update action. It redraws the avatar by the same
	    * first-picture-or-default rule as onCreateView and leaves the nickname unchanged.
	    */
	   BroadcastReceiver reciever = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				if("com.jalvitix.carcar.profileupdate".equals(intent.getAction())){
					User user = MemoryCache.getInstance().getUser();
					Profile userProfile = user.getProfile();
					if (userProfile.getPics() != null
							&& userProfile.getPics().length() > 0) {
						ImageLoader.getInstance()
								.displayImage(
										WebServiceManager.getImageUrl(userProfile
												.getPics().split(";")[0]),
										headerImageView,
										ImageLoaderUtil.ImageOptionsCorner20);
					} else {
						headerImageView
								.setImageBitmap(ImageUtil.getRoundRectBitmap(
										BitmapFactory.decodeResource(getResources(),
												R.drawable.default_head), 20));
					}
				}
			}
	    	
	    };
	    
	    
	    @Override
	    public void onDestroy() {
	    	super.onDestroy();
	    	// The receiver is registered only when the view was first built, so unregistering can
	    	// fail. The "Receiver not registered" case is ignored and any other
	    	// IllegalArgumentException is printed.
	    	try {
				getActivity().unregisterReceiver(reciever);
			} catch (IllegalArgumentException e) {
				if (e.getMessage().contains("Receiver not registered")) {
					// Ignore this exception. This is exactly what is desired
				} else {
					// unexpected, log it
					e.printStackTrace();
				}
			}
	    }

}
