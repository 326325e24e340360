/*
 * Collects a withdrawal destination and amount, checks the amount against the cached balance and
 * sends a WithdrawRequest asynchronously. A TextWatcher on the card field keeps isAlipay and the
 * visibility of the bank-card block in step with what is typed. The Next button reads that flag to
 * decide whether the holder and bank come from the form or are fixed strings. The progress dialog
 * shown before sending is dismissed on the incomplete-info path and in the response callback.
 */
package com.jalvitix.carcar.ui.im;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.jalvitix.carcar.R;
import com.jalvitix.carcar.common.CommonActivity;
import com.jalvitix.carcar.util.MemoryCache;
import com.jalvitix.carcar.util.StringUtil;
import com.jalvitix.carcar.webservice.KError;
import com.jalvitix.carcar.webservice.Request.WithdrawRequest;
import com.jalvitix.carcar.webservice.WebServiceManager;

public class IMWithdrawActivity  extends CommonActivity{

	private EditText cardIDEditText;
	private Button nextButton;
	
	private EditText moneyEditText;
	
	private View bankCardView;
	
	private TextView cardHolder;
	private TextView bank;
	
	private TextView balanceText;
	/**
	 * Balance read from MemoryCache in onCreate and assigned nowhere else; it is the upper bound
	 * an amount is checked against in onClick.
	 */
	private double cash;
	
	/**
	 * Starts true, so an untouched or non-matching card field submits with the fixed holder and
	 * bank strings; only afterTextChanged changes it.
	 */
	private boolean isAlipay = true;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_imwithdraw);
		initTitleBar();
		
		balanceText = (TextView) findViewById(R.id.balance);
		cardIDEditText = (EditText) findViewById(R.id.cardid_edit_text);
		moneyEditText = (EditText) findViewById(R.id.money_edit_text);
		
		bankCardView = findViewById(R.id.bank_card_view);

		cardHolder = (TextView) findViewById(R.id.card_holder);
		bank = (TextView) findViewById(R.id.bank);
		
		cardIDEditText.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// 17-18 digit numbers are treated as bank card numbers, anything else as an Alipay account
				if((s.toString().length() > 16 )&&(s.toString().length() < 19) && StringUtil.isNumeric(s.toString())){
					bankCardView.setVisibility(View.VISIBLE);
					isAlipay = false;
				}else{
					bankCardView.setVisibility(View.GONE);
					isAlipay = true;
				}
			}
		});
		
		cash = MemoryCache.getInstance().getCash().getBalance();
		// Two decimals are shown, e.g. a balance of 12.5 appears as 12.50.
		balanceText.setText(String.format("余额：￥%.2f", cash));
		
		nextButton = (Button) findViewById(R.id.next_step_button);
		nextButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Checks run in a fixed order: destination, then amount, then balance, then holder
				// and bank for a card. The first check that fails shows a toast and nothing is
				// sent.
				if(cardIDEditText.getEditableText().toString().length() > 0){
					if(moneyEditText.getEditableText().toString().length() > 0){
						
						double value;
						try {
							value = Double.parseDouble(moneyEditText.getEditableText().toString());
						} catch (NumberFormatException e) {
							// A lone "." or sign is no amount.
							Toast.makeText(IMWithdrawActivity.this, "请输入金额", Toast.LENGTH_SHORT).show();
							return;
						}
						// An amount equal to the balance passes, e.g. with cash 100.00 an amount
						// of 100 is accepted and 100.01 is refused.
						if(value <= cash){
							// The dialog goes up before the holder and bank check, which is why
							// the incomplete branch below has to dismiss it before returning.
							showProgressDialog("正在处理...");
							
							WithdrawRequest request = new WithdrawRequest(MemoryCache.getInstance().getUserName());
							request.setAmount(value);
							request.setCard_no(cardIDEditText.getEditableText().toString());
							if(isAlipay){
								request.setCard_holder("支付宝");
								request.setBank("支付宝");
							}else{
								// Both the holder and the bank fields must be non-empty for a card
								// withdrawal.
								if(cardHolder.getEditableText().toString().length() > 0 && bank.getEditableText().toString().length() > 0){
									request.setCard_holder(cardHolder.getEditableText().toString());
									request.setBank(bank.getEditableText().toString());
								}else{
									Toast.makeText(IMWithdrawActivity.this, "信息不全！", Toast.LENGTH_LONG).show();
									dismissProgressDialog();
									return ;
								}
							}
							
							// The null second argument passes no response class, and the callback
							// reads only the status code and the error.
							WebServiceManager.getInstance().requestAsyncHttpClient(request, null, new WebServiceManager.HttpClientListener() {
								
								@Override
								public void onHttpResponse(Object object, int statusCode, KError error) {
									// A non-200 status with a null error shows no toast, but the
									// dialog is still dismissed below.
									if(statusCode == 200){
										Toast.makeText(IMWithdrawActivity.this, "信息已提交，请等待客服联系！", Toast.LENGTH_LONG).show();
									}else{
										if(error != null){
											Toast.makeText(IMWithdrawActivity.this, error.message, Toast.LENGTH_LONG).show();
										}
									}
									dismissProgressDialog();
								}
							});
						}else{
							Toast.makeText(IMWithdrawActivity.this, "没有足够的余额", Toast.LENGTH_SHORT).show();
						}
					}else{
						Toast.makeText(IMWithdrawActivity.this, "请输入金额", Toast.LENGTH_SHORT).show();
					}
					
				}else{
					Toast.makeText(IMWithdrawActivity.this, "请输入储蓄卡号或支付宝账号", Toast.LENGTH_SHORT).show();
				}
			}
		}); 
	}

}
