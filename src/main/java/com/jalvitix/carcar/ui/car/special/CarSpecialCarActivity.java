/*
 * Collects optional extras for a special-car order and submits it. onCreate takes the partly
 * filled CarSpecialRequest from the launching intent, binds four toggles and two text fields, and
 * lets the invoice toggle show or clear the invoice-title field. When the title bar's right button
 * is pressed, rightBtnClick asks for a pickup description, encodes the toggles and texts into one
 * bonus-services string, sets both on the request and posts it asynchronously. A successful reply
 * opens CarSpecialOrderActivity with the returned order; otherwise the error message is toasted
 * when one is supplied.
 */
package com.jalvitix.carcar.ui.car.special;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.jalvitix.carcar.R;
import com.jalvitix.carcar.common.CommonActivity;
import com.jalvitix.carcar.webservice.KError;
import com.jalvitix.carcar.webservice.Request.CarSpecialRequest;
import com.jalvitix.carcar.webservice.Response.QueryOrderResponse;
import com.jalvitix.carcar.webservice.WebServiceManager;

public class CarSpecialCarActivity extends CommonActivity {

    private ToggleButton talkToggle, wifiToggle, usbToggle, billToggle;
    private EditText billText, otherRequet;
    /**
     * Arrives through the "request" extra; this screen only adds bonus services and the pickup
     * location before sending it.
     */
    private CarSpecialRequest request;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_special_car);
        initTitleBar();
        request = (CarSpecialRequest) getIntent().getSerializableExtra("request");
        talkToggle = (ToggleButton) findViewById(R.id.talk_toggle);
        wifiToggle = (ToggleButton) findViewById(R.id.wifi_toggle);
        usbToggle = (ToggleButton) findViewById(R.id.usb_toggle);
        billToggle = (ToggleButton) findViewById(R.id.bill_toggle);
        // The listener reads billText only when it fires, so the assignment further down is in
        // place by the time the user flips the toggle.
        billToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Turning off also empties the title, so a stale title is never encoded into slot
                // 5.
                if (isChecked) {
                    billText.setVisibility(View.VISIBLE);
                    AlertDialog.Builder builder = new AlertDialog.Builder(CarSpecialCarActivity.this);
                    builder.setMessage("发票会由提供服务的汽车租赁公司开具，内容为汽车服务。");
                    builder.setPositiveButton("确定", null);
                    builder.show();
                } else {
                    billText.setVisibility(View.GONE);
                    billText.setText("");
                }
            }
        });
        billText = (EditText) findViewById(R.id.bill_title);
        otherRequet = (EditText) findViewById(R.id.other_resquest);
    }

    @Override
    public void rightBtnClick() {
        // The pickup description is typed into this dialog rather than the layout, so it is read
        // only when the positive button is pressed.
        final EditText inputServer = new EditText(this);
        inputServer.setFocusable(true);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("请输入接车地点").setMessage("为方便司机找到您，请尽可能详细描述您的上车位置或出行装束").setView(inputServer).setNegativeButton("取消", null);
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                String inputName = inputServer.getText().toString();
                StringBuffer sb = new StringBuffer();
                // Builds comma-separated "slot:value" pairs for slots 0 to 6; slots 1 and 4 are
                // always 1 and the last pair has no trailing comma. Example: talk on, wifi off,
                // USB on, invoice off gives "0:1,1:1,2:0,3:1,4:1,5:0,6:" followed by the
                // other-request text.
                sb.append("0:").append(talkToggle.isChecked() ? 1 : 0).append(",");
                sb.append("1:").append(1).append(",");
                sb.append("2:").append(wifiToggle.isChecked() ? 1 : 0).append(",");
                sb.append("3:").append(usbToggle.isChecked() ? 1 : 0).append(",");
                sb.append("4:").append(1).append(",");
                // Slot 5 takes the typed invoice title, or 1 when an invoice is wanted without a
                // title, or 0 when no invoice is wanted.
                if (billToggle.isChecked()) {
                    if (billText.getEditableText().toString().length() > 0) {
                        sb.append("5:").append(billText.getEditableText().toString()).append(",");
                    } else {
                        sb.append("5:").append(1).append(",");
                    }
                } else {
                    sb.append("5:").append(0).append(",");
                }
                if (otherRequet.getEditableText().toString().length() > 0) {
                    sb.append("6:").append(otherRequet.getEditableText().toString());
                } else {
                    // An empty other-request field sends a fixed placeholder word instead of an
                    // empty value.
                    sb.append("6:").append("无");
                }
                request.setBonus_services(sb.toString());
                request.setPickup_location(inputName);
                showProgressDialog("正在下单...");
                WebServiceManager.getInstance().requestAsyncHttpClient(request, QueryOrderResponse.class,
                        new WebServiceManager.HttpClientListener() {
                            @Override
                            public void onHttpResponse(Object response, int statusCode, KError error) {
                                dismissProgressDialog();
                                // Both a 200 status and a non-null response are required;
                                // otherwise the user stays here, and with a null error only the
                                // progress dialog closes.
                                if (statusCode == 200 && response != null) {
                                    QueryOrderResponse rsp = (QueryOrderResponse) response;
                                    Intent intent = new Intent(CarSpecialCarActivity.this, CarSpecialOrderActivity.class);
                                    intent.putExtra("order", rsp);
                                    startActivity(intent);
                                } else {
                                    if (error != null) {
                                        Toast.makeText(CarSpecialCarActivity.this, error.message, Toast.LENGTH_SHORT).show();
                                    }
                                }

                            }
                        });
            }
        });
        builder.show();
    }
}
