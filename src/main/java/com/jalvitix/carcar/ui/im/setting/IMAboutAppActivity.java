/*
 * Shows the app version and offers three actions: opening the feedback screen, opening the service
 * terms page, and starting an update check through a new UpdateManager.
 */
package com.jalvitix.carcar.ui.im.setting;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.jalvitix.carcar.R;
import com.jalvitix.carcar.common.CommonActivity;
import com.jalvitix.carcar.ui.UpdateManager;
import com.jalvitix.carcar.util.CommonUtil;

public class IMAboutAppActivity extends CommonActivity implements View.OnClickListener{
	
	private View feedBack;
	
	private View protocol;
	
	private TextView versionCodeTxt;
	
	private View checkUpdate;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_im_about);
		initTitleBar();
		feedBack = findViewById(R.id.feed_back);
		feedBack.setOnClickListener(this);
		protocol = findViewById(R.id.zhuanzhuan_protocol);
		protocol.setOnClickListener(this);
		versionCodeTxt = (TextView) findViewById(R.id.version_code_txt);
		String versionName = CommonUtil.getAppVersionName(this);
		// The label is the fixed prefix followed by whatever version name CommonUtil reports for
		// this context.
		versionCodeTxt.setText("转转 v" + versionName);
		checkUpdate = findViewById(R.id.branch_update);
		checkUpdate.setOnClickListener(this);
	}
	
	
	@Override
	public void onClick(View v) {
		// Branches compare view identity, so each click target must be the same instance stored in
		// the fields during onCreate.
		if (v == feedBack) {
			Intent intent = new Intent();
	        intent.setClass(this, IMFeedBackActivity.class);
	        startActivity(intent);
		} else if (v == protocol) {
			Intent intent = new Intent(this, ServiceTermsActivity.class);
			startActivity(intent);
		} else if (v == checkUpdate) {
			// A fresh UpdateManager is built on every tap of the update row.
			UpdateManager manager = new UpdateManager(this);  
            manager.checkUpdate();
		}
	}

}
