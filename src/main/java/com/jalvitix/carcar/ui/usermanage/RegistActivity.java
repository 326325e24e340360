/*
 * Collects sign-up details (account, password, nickname, sex and an optional head photo) and
 * passes them to RegistSuccessActivity instead of submitting them here. The photo button, the sex
 * row and the terms text share one onClick, which tells them apart by view identity. The picked
 * photo comes in through didSelectPic from BasePhotoPickActivity and is kept in a field until
 * validation passes. rightBtnClick nests its checks so that each failure shows its own toast. Only
 * full success builds a RegistRequest and starts the next screen.
 */
package com.jalvitix.carcar.ui.usermanage;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.jalvitix.carcar.R;
import com.jalvitix.carcar.common.BasePhotoPickActivity;
import com.jalvitix.carcar.ui.im.model.VerifyPhoneType;
import com.jalvitix.carcar.ui.im.setting.ServiceTermsActivity;
import com.jalvitix.carcar.util.KeyBoardUtil;
import com.jalvitix.carcar.webservice.Request.RegistRequest;

import java.util.regex.Pattern;

public class RegistActivity extends BasePhotoPickActivity implements OnClickListener{
	
	private Button selectPhoto;
	private EditText account;
	private EditText password;
	private EditText verifyPassword;
	private EditText nickName;
	private TextView sex;
	private int sexInt;
	private Long birethDay;
	private TableRow rowSelectSex;
	private TextView protocal;
	private ImageView sexImageView;
	private Bitmap currentSelectBitmap;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_regist);
		initTitleBar();
		account = (EditText) this.findViewById(R.id.account);
		password = (EditText) this.findViewById(R.id.password);
		protocal = (TextView) this.findViewById(R.id.protocal);
		protocal.setOnClickListener(this);
		verifyPassword = (EditText) this.findViewById(R.id.verify_password);
		nickName = (EditText) this.findViewById(R.id.nickname);
		selectPhoto = (Button) this.findViewById(R.id.select_photo);
		selectPhoto.setOnClickListener(this);
		sex = (TextView) this.findViewById(R.id.sextextview);
		rowSelectSex = (TableRow) this.findViewById(R.id.regist_sex);
		rowSelectSex.setOnClickListener(this);
		this.sexImageView = (ImageView)this.findViewById(R.id.sex_imageview);
	}
	
	@Override
	public void rightBtnClick() {
		KeyBoardUtil.hiddenKeyBoard(this, getCurrentFocus());
		// The account is lowercased before it is matched and before it is sent, so "AbC123" is
		// registered as "abc123".
		String accountString = account.getEditableText().toString().toLowerCase();
		if(accountString.length()>0){
			// The account must be 6 to 15 letters or digits in total. The second pattern rejects
			// it if it is made only of digits, so "123456" fails while "abc123" passes.
			if(Pattern.matches("^[A-Za-z0-9]{6,15}", accountString) && !Pattern.matches("^[+-]?[\\d\\.]+$", accountString)){
				if(password.getEditableText().toString().length()>=6){
					if(password.getEditableText().toString().equals(verifyPassword.getEditableText().toString())){
						// The label is compared with the text 性别, which it keeps until a choice in
						// the sex dialog replaces it; until then sexInt stays 0.
						if(sex.getText().toString().equals("性别")){
							Toast.makeText(this, "请选择性别！", Toast.LENGTH_SHORT).show();
						}else if(nickName.getText().toString().equals("")){
							Toast.makeText(this, "请输入昵称", Toast.LENGTH_SHORT).show();
						}else{
							RegistRequest rdata = new RegistRequest();
							if(nickName.getEditableText().toString().length()>0){
								rdata.setNick_name(nickName.getEditableText().toString());
							}
							rdata.setUsername(accountString);
							rdata.setBirthday(birethDay);
							rdata.setSex(sexInt);
							// The bitmap is handed over through a static setter rather than the
							// intent. It is still null if no photo was picked.
							RegistSuccessActivity.setHeadImage(currentSelectBitmap);
							Intent intent = new Intent(this,RegistSuccessActivity.class);
							intent.putExtra("request", rdata);
							intent.putExtra("account", accountString);
							// The typed password travels as a separate extra next to the request,
							// along with the AFTER_REGISTE type for the next screen.
							intent.putExtra("password", password.getText().toString());
							intent.putExtra("type", VerifyPhoneType.AFTER_REGISTE.getIntVaule());
							startActivity(intent);
						}
					}else{
						Toast.makeText(this, "请输入一致的密码和验证密码", Toast.LENGTH_SHORT).show();
					}
				}else{
					Toast.makeText(this, "请输入六位以上密码!", Toast.LENGTH_SHORT).show();
				}
			}else{
				Toast.makeText(this, "请输入有效账号，6-15位英文或英文加数字", Toast.LENGTH_SHORT).show();
			}
		}else{
			Toast.makeText(this, "请输入账户名！", Toast.LENGTH_SHORT).show();
		}
	}
	
	@Override
	public void onClick(View v) {
		if(v == selectPhoto){
			selectPhoto();
		}else if(v == rowSelectSex){
			AlertDialog.Builder alert = new AlertDialog.Builder(this);
			alert.setTitle("选择性别");
			final String[] items = {"男","女"};
			alert.setItems(items, new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					sex.setText(items[which]);
					// Dialog index 0 or 1 becomes sex code 1 or 2, so a sexInt of 0 means no
					// choice has been made.
					sexInt = which+1;
					if(which==0){
						sexImageView.setImageResource(R.drawable.regist_sex_man);
					}else{
						sexImageView.setImageResource(R.drawable.regist_sex_weman);
					}
				}
			});
			alert.show();
		}else if(v == protocal){
			Intent intent = new Intent();
			intent.setClass(this, ServiceTermsActivity.class);
			startActivity(intent);
		}
	}
	@Override
	protected void didSelectPic(Bitmap bitmap) {
		this.currentSelectBitmap = bitmap;
		// The bitmap is wrapped in a drawable and set as the button's background, so the chosen
		// photo shows on the button itself.
		Drawable drawable = new BitmapDrawable(null,bitmap);
		this.selectPhoto.setBackground(drawable);
	}
}
