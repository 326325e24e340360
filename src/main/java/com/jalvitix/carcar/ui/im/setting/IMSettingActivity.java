/*
 * Settings screen for the logged-in user. Two toggles mirror per-user preferences read and written
 * through SharedPreferencesUtil, keyed by the user name from MemoryCache: type 1 for friend
 * verification and type 2 for messages from strangers. Clicks open the change-password, about or
 * block-list screens. Logging out ends the XMPP session, clears the user's current-login flag in
 * storage and discards the in-memory cache.
 */
package com.jalvitix.carcar.ui.im.setting;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ToggleButton;

import cn.dorridex.carcar.User;

import com.jalvitix.carcar.R;
import com.jalvitix.carcar.common.CommonActivity;
import com.jalvitix.carcar.db.DBManager;
import com.jalvitix.carcar.imservice.IMXMPPManagerImpl;
import com.jalvitix.carcar.ui.im.IMAttentionActivity;
import com.jalvitix.carcar.ui.im.model.ForgetPassType;
import com.jalvitix.carcar.ui.usermanage.ForgotPassWordActivity;
import com.jalvitix.carcar.ui.usermanage.SelectRegistOrLoginActivity;
import com.jalvitix.carcar.util.MemoryCache;
import com.jalvitix.carcar.util.SharedPreferencesUtil;

public class IMSettingActivity extends CommonActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
	
	private ToggleButton friendVerifyToggle;
	
	private ToggleButton receiveStrangeToggle;
	
	private View logoutButton;
	
	private View changePassword;
	
	private View aboutZhuanzhuan;
	
	private View blockListButton;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_imsetting);
		initTitleBar();
		initView();
	}
	
	public void initView() {
		String userName = MemoryCache.getInstance().getUserName();
		friendVerifyToggle = (ToggleButton) findViewById(R.id.friend_verify_toggle);
		boolean isChecked = SharedPreferencesUtil.getPrefrenceByType(userName, 1);
		// The stored state is applied before the listener is attached, so restoring it does not
		// write the preference back.
		friendVerifyToggle.setChecked(isChecked);
		friendVerifyToggle.setOnCheckedChangeListener(this);
		receiveStrangeToggle = (ToggleButton) findViewById(R.id.receive_strange_msg_toggle);
		boolean isCheckStrange = SharedPreferencesUtil.getPrefrenceByType(userName, 2);
		receiveStrangeToggle.setChecked(isCheckStrange);
		receiveStrangeToggle.setOnCheckedChangeListener(this);
		logoutButton = findViewById(R.id.logout_button);
		logoutButton.setOnClickListener(this);
		changePassword = findViewById(R.id.change_password);
		changePassword.setOnClickListener(this);
		aboutZhuanzhuan = findViewById(R.id.about_zhuanzhuan);
		aboutZhuanzhuan.setOnClickListener(this);
		blockListButton = findViewById(R.id.black_list);
		blockListButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Order matters here: the user is read from MemoryCache before MemoryCache.Destroy, and
		// the login screen is started before finishAffinity closes this activity and those beneath
		// it with the same affinity.
		if (v == logoutButton) {
			// The force-quit flag is raised before logout() is called on the same manager.
			IMXMPPManagerImpl.getInstance().setForceQuit(true);
			Intent intent = new Intent(this, SelectRegistOrLoginActivity.class);
			startActivity(intent);
			IMXMPPManagerImpl.getInstance().logout();
			User user = MemoryCache.getInstance().getUser();
			user.setCurrent_login(false);
			// The flag change is saved twice: through the entity's own update() and through
			// DBManager.updateEntity.
			user.update();
			DBManager.getInstance().updateEntity(user);
			MemoryCache.Destroy();
			finishAffinity();
		} else if (v == changePassword) {
			Intent intent = new Intent(this, ForgotPassWordActivity.class);
			// Passes the integer 2, which ForgetPassType.getEnumByInt maps back to CHANGE.
			intent.putExtra("type", ForgetPassType.CHANGE.getIntVaule());
			startActivity(intent);
		} else if (v == aboutZhuanzhuan) {
			Intent intent = new Intent(this, IMAboutAppActivity.class);
			startActivity(intent);
		} else if (v == blockListButton) {
			Intent intent = new Intent(this, IMAttentionActivity.class);
			// The attention screen receives is_block set to true for this entry.
			intent.putExtra("is_block", true);
			startActivity(intent);
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		String userName = MemoryCache.getInstance().getUserName();
		// Both branches write the same preference slots and differ only in the stored boolean;
		// toggles with other ids are ignored.
		if (isChecked) {
			switch (buttonView.getId()) {
			case R.id.friend_verify_toggle:
				SharedPreferencesUtil.savePrefrenceByType(userName, true, 1);
				break;
			case R.id.receive_strange_msg_toggle:
				SharedPreferencesUtil.savePrefrenceByType(userName, true, 2);
				break;
			default:
				break;
			}
		} else {
			switch (buttonView.getId()) {
			case R.id.friend_verify_toggle:
				SharedPreferencesUtil.savePrefrenceByType(userName, false, 1);
				break;
			case R.id.receive_strange_msg_toggle:
				SharedPreferencesUtil.savePrefrenceByType(userName, false, 2);
				break;
			default:
				break;
			}
		}
	}
}
