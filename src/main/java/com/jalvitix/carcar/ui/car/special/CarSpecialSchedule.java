/*
 * Offers six entries on the special-car menu. The four booking rows set an order type and an
 * is_airport_line value on one shared CarSpecialRequest and open StartOffActivity with it as the
 * "request" extra. The two service rows confirm through non-cancelable dialogs before dialing the
 * number from the dial_number resource: row 5 shows a notice and then a separate dial question,
 * while row 6 dials after a single confirmation.
 */
package com.jalvitix.carcar.ui.car.special;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import com.jalvitix.carcar.R;
import com.jalvitix.carcar.common.CommonActivity;
import com.jalvitix.carcar.ui.car.StartOffActivity;
import com.jalvitix.carcar.ui.car.constans.CarPoolType;
import com.jalvitix.carcar.util.CommonUtil;
import com.jalvitix.carcar.util.MemoryCache;
import com.jalvitix.carcar.webservice.Request.CarSpecialRequest;

public class CarSpecialSchedule extends CommonActivity implements View.OnClickListener {

    /**
     * Built once per activity with the cached user name and reused by every booking row; each
     * click overwrites type and is_airport_line, so a later booking from this screen carries only
     * the latest choice. StartOffActivity receives a serialized copy, so its changes do not come
     * back to this object.
     */
    private CarSpecialRequest request = new CarSpecialRequest(MemoryCache.getInstance().getUserName());

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_special_schedule);
        initTitleBar();
        RelativeLayout row1 = (RelativeLayout) findViewById(R.id.tableRow1);
        row1.setOnClickListener(this);
        RelativeLayout row2 = (RelativeLayout) findViewById(R.id.tableRow2);
        row2.setOnClickListener(this);
        RelativeLayout row3 = (RelativeLayout) findViewById(R.id.tableRow3);
        row3.setOnClickListener(this);
        RelativeLayout row4 = (RelativeLayout) findViewById(R.id.tableRow4);
        row4.setOnClickListener(this);
        RelativeLayout row5 = (RelativeLayout) findViewById(R.id.tableRow5);
        row5.setOnClickListener(this);
        RelativeLayout row6 = (RelativeLayout) findViewById(R.id.tableRow6);
        row6.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Row 1 maps to ORDER_SPECIAL with is_airport_line 1; rows 2, 3 and 4 map to
        // ORDER_SPECIAL_PLANE_BACK, ORDER_SPECIAL_PLANE_TO and ORDER_SPECIAL_PLANE_ALL, each with
        // is_airport_line 0.
        switch (v.getId()) {
            case R.id.tableRow1: {
                Intent intent = new Intent();
                intent.setClass(this, StartOffActivity.class);
                request.setType(CarPoolType.ORDER_SPECIAL.getIntVaule());
                request.setIs_airport_line(1);
                intent.putExtra("request", request);
                startActivity(intent);
            }
            break;
            case R.id.tableRow2: {
                Intent intent = new Intent();
                // The extra is stored before the fields are set; the Bundle holds the object and
                // serializes it when startActivity runs, so the type and value set below still
                // reach StartOffActivity.
                intent.putExtra("request", request);
                request.setType(CarPoolType.ORDER_SPECIAL_PLANE_BACK.getIntVaule());
                request.setIs_airport_line(0);
                intent.setClass(this, StartOffActivity.class);
                startActivity(intent);
            }
            break;
            case R.id.tableRow3: {
                Intent intent = new Intent();
                request.setType(CarPoolType.ORDER_SPECIAL_PLANE_TO.getIntVaule());
                request.setIs_airport_line(0);
                intent.setClass(this, StartOffActivity.class);
                intent.putExtra("request", request);
                startActivity(intent);
            }
            break;
            case R.id.tableRow4: {
                Intent intent = new Intent();
                request.setType(CarPoolType.ORDER_SPECIAL_PLANE_ALL.getIntVaule());
                request.setIs_airport_line(0);
                intent.putExtra("request", request);
                intent.setClass(this, StartOffActivity.class);
                startActivity(intent);
            }
            break;
            case R.id.tableRow5: {
                // setCancelable(false) means back presses and outside taps do not close this
                // dialog; only its two buttons do.
                AlertDialog dialog = new AlertDialog.Builder(this).setTitle("提示")
                        .setCancelable(false)
                        .setMessage(getString(R.string.talk_service_toast))
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                // The notice is closed before the second dialog is built, so only
                                // one dialog shows at a time.
                                dialogInterface.dismiss();
                                AlertDialog dialDialog = new AlertDialog.Builder(CarSpecialSchedule.this)
                                        .setTitle("确定拨打")
                                        .setCancelable(false)
                                        .setMessage(getString(R.string.dial_number) + "?")
                                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                // Dials only after both confirmations, passing the
                                                // same number that the question displayed.
                                                CommonUtil.telCall(CarSpecialSchedule.this,
                                                        getString(R.string.dial_number));
                                            }
                                        }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                dialog.dismiss();
                                            }
                                        }).create();
                                dialDialog.show();
                            }
                        }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                dialogInterface.dismiss();
                            }
                        }).create();
                dialog.show();
            }
            break;
            case R.id.tableRow6: {
                // Same non-cancelable notice pattern, with the second notice text and no separate
                // dial question.
                AlertDialog dialog = new AlertDialog.Builder(this).setCancelable(false)
                        .setTitle("提示")
                        .setMessage(getString(R.string.talk_service_toast2))
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                dialogInterface.dismiss();
                                // Confirming closes the notice and dials at once.
                                CommonUtil.telCall(CarSpecialSchedule.this,
                                        getString(R.string.dial_number));
                            }
                        }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                dialogInterface.dismiss();
                            }
                        }).create();
                dialog.show();
            }
            break;
        }
    }
}
