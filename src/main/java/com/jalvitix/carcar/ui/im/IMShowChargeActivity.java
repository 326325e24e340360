/*
 * Shows the account balance from MemoryCache with two decimals and links to recharge, withdrawal
 * and the trade record list. The balance is set in onCreate and set again in onResume, so changes
 * made on the recharge screen show when the user comes back.
 */
package com.jalvitix.carcar.ui.im;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.jalvitix.carcar.R;
import com.jalvitix.carcar.common.CommonActivity;
import com.jalvitix.carcar.util.MemoryCache;

/**
 * 用户余额页面
 */
public class IMShowChargeActivity extends CommonActivity implements View.OnClickListener {
    private TextView cashTextView;
    private double cash;
    private Button chargeBtn;
    private Button withDrawCash; //提现

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_imshow_charge);

        initTitleBar();


        chargeBtn = (Button) findViewById(R.id.charge_btn);
        chargeBtn.setOnClickListener(this);

        withDrawCash = (Button) findViewById(R.id.withdraw_cash);
        withDrawCash.setOnClickListener(this);

        cashTextView = (TextView) findViewById(R.id.cash_text_view);
        // e.g. a balance of 12.5 is shown as ￥12.50.
        cashTextView.setText(String.format("￥%.2f", MemoryCache.getInstance().getCash().getBalance()));
    }

    @Override
    public void rightBtnClick() {
        // Runs the base handling first, then opens the trade record list.
        super.rightBtnClick();

        Intent intent = new Intent(this, TradeRecordActivity.class);
        startActivity(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();

        cashTextView.setText(String.format("￥%.2f", MemoryCache.getInstance().getCash().getBalance()));
    }

    @Override
    public void onClick(View v) {
        if (v == chargeBtn) {
            Intent intent = new Intent(this, IMRechargeDetailActivity.class);
            startActivity(intent);
        }
        if (v == withDrawCash) { //提现
            Intent intent = new Intent(this, IMWithdrawActivity.class);
            intent.putExtra("cash", cash);
            startActivity(intent);
        }
    }
}
