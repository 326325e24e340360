/*
 * Shows an account menu of three rows. Each row gets this activity as its click listener, but only
 * the my-order row opens a screen, IMMyOrderActivity.
 */
package com.jalvitix.carcar.ui.im;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TableRow;

import com.jalvitix.carcar.R;
import com.jalvitix.carcar.common.CommonActivity;

public class IMAccountOrderActivity extends CommonActivity implements View.OnClickListener {

	private TableRow myOrderRow, balanceRow, coinRow;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_imaccountorder);
		balanceRow = (TableRow) findViewById(R.id.TableRowBalance);
		balanceRow.setOnClickListener(this);
		
		coinRow = (TableRow) findViewById(R.id.TableRowCoin);
		coinRow.setOnClickListener(this);
		
		myOrderRow = (TableRow) findViewById(R.id.TableRowMyOrder);
		myOrderRow.setOnClickListener(this);
		// Title bar setup is wrapped so that an exception is printed instead of ending onCreate.
		try {
			initTitleBar();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		if (v == myOrderRow) {
			Intent intent = new Intent(IMAccountOrderActivity.this,IMMyOrderActivity.class);
			startActivity(intent);
		}
	}
}
