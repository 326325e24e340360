/*
 * Shows three tiles for driving licence, vehicle licence and ID card images. A click on a tile is
 * reported to the listener as its CardType. The host registers the listener with
 * setOnItemCliclListener and calls updateImages(profile) whenever the profile changes.
 * updateImages loads each stored certificate image or shows the add placeholder.
 */
package com.jalvitix.carcar.ui.im;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.dorridex.carcar.Profile;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.jalvitix.carcar.R;
import com.jalvitix.carcar.util.ImageLoaderUtil;
import com.jalvitix.carcar.webservice.WebServiceManager;

public class IMProfileCertificateView extends LinearLayout implements View.OnClickListener {
	private ImageView driverImage;
	private ImageView carImage;
	private ImageView identityImage;
	private View driverView;
	private View carView;
	private View identityView;
	private OnItemCliclListener onItemCliclListener;
	/**
	 * intValue is the type code sent with a certificate upload. Identity is 0, Drive is 1 and Car
	 * is 2, which differs from declaration order, so ordinal() cannot stand in for it. strValue is
	 * the label.
	 */
	public enum CardType {
		Drive(1, "驾驶证"), Car(2, "行驶证"), Identity(0, "身份证");
		private int intValue;
		private String strValue;
		private CardType(int intValue, String strValue) {
			this.intValue = intValue;
			this.strValue = strValue;
		}
		public int getIntValue() {
			return intValue;
		}
		public String getStrValue() {
			return strValue;
		}
	}
	
	public IMProfileCertificateView(Context context) {
		super(context);
		// Inflating with attachToRoot true adds the layout's views as children of this
		// LinearLayout.
		View view = LayoutInflater.from(context).inflate(R.layout.profile_certificate_view, this, true);
		initView(view);
	}
	public IMProfileCertificateView(Context context, AttributeSet attrs) {
		super(context, attrs);
		View view = LayoutInflater.from(context).inflate(R.layout.profile_certificate_view, this, true);
		initView(view);
	}
	private void initView(View view) {
		driverImage = (ImageView) view.findViewById(R.id.driver_image);
		// Images start cleared and stay blank until updateImages sets an image or the add
		// placeholder.
		driverImage.setImageBitmap(null);
		carImage = (ImageView) view.findViewById(R.id.car_image);
		carImage.setImageBitmap(null);
		identityImage = (ImageView) view.findViewById(R.id.identity_card_image);
		identityImage.setImageBitmap(null);
		
		driverView = view.findViewById(R.id.driver_view);
		driverView.setOnClickListener(this);
		carView = view.findViewById(R.id.car_view);
		carView.setOnClickListener(this);
		identityView = view.findViewById(R.id.identify_card_view);
		identityView.setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		// Drive is the fallback type. Only the three tile views register this listener, so each
		// click matches one of the branches.
		CardType type = CardType.Drive;
		if (v == driverView) {
			type = CardType.Drive;
		} else if (v == carView) {
			type = CardType.Car;
		} else if (v == identityView) {
			type = CardType.Identity;
		}
		// Clicks before a listener is set are dropped.
		if (onItemCliclListener != null) {
			onItemCliclListener.onItemClick(type);
		}
	}
	/**
	 * Each certificate field is checked on its own: a non-null name loads its image URL with disk
	 * caching, and null shows the pic_add placeholder.
	 */
	public void updateImages(Profile profile) {
		if (profile.getDriving_licence() != null) {
			ImageLoader.getInstance().displayImage(WebServiceManager.getImageUrl(profile.getDriving_licence()), driverImage, ImageLoaderUtil.ImageOptionsCacheDisk);
		} else {
			driverImage.setImageResource(R.drawable.pic_add);
		}
		if (profile.getCar_licence() != null) {
			ImageLoader.getInstance().displayImage(WebServiceManager.getImageUrl(profile.getCar_licence()), carImage, ImageLoaderUtil.ImageOptionsCacheDisk);
		} else {
			carImage.setImageResource(R.drawable.pic_add);
		}
		if (profile.getIdentify_card() != null) {
			ImageLoader.getInstance().displayImage(WebServiceManager.getImageUrl(profile.getIdentify_card()), identityImage, ImageLoaderUtil.ImageOptionsCacheDisk);
		} else {
			identityImage.setImageResource(R.drawable.pic_add);
		}
	}
	public interface OnItemCliclListener {
		void onItemClick(CardType type);
	}
	public void setOnItemCliclListener(OnItemCliclListener onItemCliclListener) {
		this.onItemCliclListener = onItemCliclListener;
	}
}
