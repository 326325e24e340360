/*
 * Looks up another user by the account name typed into a text box and opens their profile as a
 * stranger. Pressing Enter lowercases the input, rejects the user's own id, and asks the chat
 * service whether the account exists. If it does, a web request fetches the user's details, which
 * are saved into a new local contact before IMFriendProfileActivity opens with notFriend set to
 * true. A progress dialog covers the whole lookup and is dismissed on every path that ends it.
 */
package com.jalvitix.carcar.ui.im;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import cn.dorridex.carcar.Contact;

import com.jalvitix.carcar.R;
import com.jalvitix.carcar.common.CommonActivity;
import com.jalvitix.carcar.db.DBManager;
import com.jalvitix.carcar.imservice.IMXMPPManagerImpl;
import com.jalvitix.carcar.model.CarcarErrorType;
import com.jalvitix.carcar.util.JidUtil;
import com.jalvitix.carcar.util.MemoryCache;
import com.jalvitix.carcar.webservice.KError;
import com.jalvitix.carcar.webservice.Request.QueryUserRequest;
import com.jalvitix.carcar.webservice.Response.QueryUserResponse;
import com.jalvitix.carcar.webservice.WebServiceManager;

import java.util.Locale;

public class IMAddFriendActivity extends CommonActivity implements View.OnKeyListener{

	private EditText inputText;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_imadd_friend);
		initTitleBar();
		
		inputText = (EditText) findViewById(R.id.inputText);
		inputText.setOnKeyListener(IMAddFriendActivity.this);
	}

	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		// Only key-down is handled, so one press starts one search.
		if(event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_ENTER ) {
			
			// Empty input is consumed with no action. Lowercasing uses the device locale, so a
			// typed "Bob" is searched as "bob".
			if (!inputText.getEditableText().toString().equals("")) {
				final String account = inputText.getEditableText().toString().toLowerCase(Locale.getDefault());
				//判断是否为自己
				if(account.equals(MemoryCache.getInstance().getUser().getZhuanzhuan_id())){
					Toast.makeText(IMAddFriendActivity.this, "该用户名为自己", Toast.LENGTH_SHORT).show();
				}
				else{
					showProgressDialog("查找中...");
					
					if (account.equals(MemoryCache.getInstance().getUser().getZhuanzhuan_id())) {
						Toast.makeText(IMAddFriendActivity.this, "未找到用户", Toast.LENGTH_SHORT).show();
						dismissProgressDialog();
					} else {
						//do searching
						IMXMPPManagerImpl.getInstance().searchFriends(account, new IMXMPPManagerImpl.IMXMPPSearchAccountListener() {
							
							@Override
							public void XMPPDidSearchAccountComplete(boolean exist, CarcarErrorType error) {
								
								// Whether the account exists comes from the chat server, while the
								// profile data comes from a separate web request.
								if (exist) {
									QueryUserRequest rdata = new QueryUserRequest(account);
									WebServiceManager.getInstance().requestAsyncHttpClient(rdata, QueryUserResponse.class, new WebServiceManager.HttpClientListener(){

										@Override
										public void onHttpResponse(Object response, int statusCode, KError error) {
											if (statusCode==200 && response!=null) {
												// Stores the contact under a full JID built from the
												// account and copies the profile fields into it, so
												// the profile screen can find it locally.
												Contact contact = DBManager.getInstance().insertContactWithJid(JidUtil.accountToFullJid(account));
												QueryUserResponse rsp = (QueryUserResponse)response;
												DBManager.getInstance().updateContactWithResponse(contact, rsp);
												
												Intent intent = new Intent(IMAddFriendActivity.this, IMFriendProfileActivity.class);
											 	intent.putExtra("notFriend", true);  //陌生人，显示添加好友
											 	intent.putExtra("userID", account);
												
												startActivity(intent);	
											}else{
												// A failed or empty profile response shows a toast
												// and opens no screen, and the dialog is still
												// dismissed just below.
												Toast.makeText(IMAddFriendActivity.this, "获取用户信息失败", Toast.LENGTH_SHORT).show();
											}
											dismissProgressDialog(); 
										}
									});
								} else {
									Toast.makeText(IMAddFriendActivity.this, "未找到用户", Toast.LENGTH_SHORT).show();
									dismissProgressDialog();
								}
							}

						});
					}
				}
			}
			
			// An Enter key-down is always consumed, even on empty input, while other keys and
			// key-up return false so normal typing still reaches the EditText.
			return true;
		}
		else {
		    return false;
		}
	}
	
	
}
