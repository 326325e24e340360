/*
 * Lets a user either reset a forgotten password or change a known one, depending on the mode in
 * the intent's "type" extra. onCreate reads that mode and the account before initView, because
 * initView uses the mode to show or hide the old-password field and to set the title.
 * rightBtnClick validates the fields and sends the request through the IMXMPPManagerImpl
 * singleton. Results arrive in listener callbacks, which show a toast and may finish the activity.
 */
package com.jalvitix.carcar.ui.usermanage;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import cn.dorridex.carcar.User;

import com.jalvitix.carcar.R;
import com.jalvitix.carcar.common.CommonActivity;
import com.jalvitix.carcar.db.DBManager;
import com.jalvitix.carcar.imservice.IMXMPPManagerImpl;
import com.jalvitix.carcar.imservice.resetpassword.ResetPasswordIQ;
import com.jalvitix.carcar.ui.im.model.ForgetPassType;
import com.jalvitix.carcar.util.KeyBoardUtil;
import com.jalvitix.carcar.util.MemoryCache;
import com.jalvitix.carcar.util.ToastUtil;

import org.jivesoftware.smack.packet.IQ;

public class ForgotPassWordActivity extends CommonActivity{
	
	private EditText newPassword;
	private EditText verifyNewPassword;
	private EditText oldPassword;
	private String account;
	private ForgetPassType type;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_forgot_pass_word);
		initTitleBar();
		// A missing extra is read as 1. If the resulting mode is neither FORGET nor CHANGE,
		// rightBtnClick skips all validation and sends nothing.
		type = ForgetPassType.getEnumByInt(getIntent().getIntExtra("type", 1));
		account = getIntent().getStringExtra("account");
		initView();
	}
	
	public void initView(){
		this.oldPassword = (EditText) this.findViewById(R.id.old_password);
		this.newPassword = (EditText) this.findViewById(R.id.new_password);
		this.verifyNewPassword = (EditText) this.findViewById(R.id.verify_new_password);
		if(type==ForgetPassType.CHANGE){
			this.oldPassword.setVisibility(View.VISIBLE);
			setTitle("修改密码");
		}else{
			this.oldPassword.setVisibility(View.GONE);
			setTitle("重设密码");
		}
	}
	
	@Override
	public void rightBtnClick() {
		KeyBoardUtil.hiddenKeyBoard(this,this.newPassword);
		if(type==ForgetPassType.FORGET){
			// Checks run in order and stop at the first failure: empty new password, empty
			// confirmation, then a mismatch. This branch sets no minimum length.
			if(newPassword.getEditableText().toString().equals("")){
				ToastUtil.show(this, "请输入密码");
			}else if(verifyNewPassword.getEditableText().toString().equals("")){
				ToastUtil.show(this, "请输入验证密码");
			}else if(!newPassword.getEditableText().toString().equals(verifyNewPassword.getEditableText().toString())){
				ToastUtil.show(this, "请输入一致的密码和验证密码");
			}else{
				// A set-type IQ addressed to the server carries the intent's account and the new
				// password. The reply comes later through the listener, so the screen stays open
				// until the status is known.
				ResetPasswordIQ iq = new ResetPasswordIQ(IQ.Type.set);
				iq.setTo(IMXMPPManagerImpl.SERVER_NAME);
				iq.setAccount(account);
				iq.setNewpass(newPassword.getEditableText().toString());
				IMXMPPManagerImpl.getInstance().resetPassword(iq, new IMXMPPManagerImpl.IMXMPPResetPassListener() {
					@Override
					public void XMPPDidResetPassword(boolean status) {
						if(status){
							ToastUtil.show(ForgotPassWordActivity.this, "重设密码成功");
							finish();
						}else{
							ToastUtil.show(ForgotPassWordActivity.this, "重设密码失败");
						}
					}
				});
			}
			}else if(type==ForgetPassType.CHANGE){
				final String oldPass = oldPassword.getEditableText().toString();
				final String newPass = newPassword.getEditableText().toString();
				String verfiyPass = verifyNewPassword.getEditableText().toString();
				// The order is the same as the reset branch, with an old-password check first and
				// a six-character minimum: "abc12" is rejected and "abc123" passes.
				if(oldPass.equals("")){
					ToastUtil.show(this, "请输入旧密码");
				}else if(newPass.equals("")){
					ToastUtil.show(this, "请输入新密码");
				}else if(verfiyPass.equals("")){
					ToastUtil.show(this, "请输入验证密码");
				}else if(!newPass.equals(verfiyPass)){
					ToastUtil.show(this, "请输入一致的密码和验证密码");
				}else if(newPass.length()<6){
					ToastUtil.show(this, "请输入6位或6位以上新密码");
				}else if(IMXMPPManagerImpl.getInstance().isAuthenticated()){
					// The old password is compared locally with the cached user's password, so a
					// wrong one is rejected without a server call.
					if(oldPass.equals(MemoryCache.getInstance().getUser().getUser_password())){
						IMXMPPManagerImpl.getInstance().changePassword(account, newPass, new IMXMPPManagerImpl.IMXMPPChangePassListener() {
							@Override
							public void XMPPDidChangePassword(boolean status) {
								if(status){
									ToastUtil.show(ForgotPassWordActivity.this, "密码修改成功");
									// On success, both the in-memory user and the stored
									// current-user record take the new password.
									MemoryCache.getInstance().getUser().setUser_password(newPass);
									User user = DBManager.getInstance().queryCurrentUser();
									user.setUser_password(newPass);
									DBManager.getInstance().updateEntity(user);
									finish();
								}else{
									ToastUtil.show(ForgotPassWordActivity.this, "密码修改失败");
									finish();
								}
							}
						});	
					}else{
						ToastUtil.show(this, "请输入正确的旧密码");
					}
				}else{
					ToastUtil.show(this, "用户已下线，请重新登陆");
				}
			}
		// This runs on every click, whatever the validation result, and before any asynchronous
		// reply arrives.
		super.rightBtnClick();
	}
}
