/*
 * Shows one wish order handed in through the "wish_order" extra: route names, departure time,
 * description, vehicle text and the creator's avatar, name and nickname. The creator data embedded
 * in the order is stored into the local contact first, so the avatar can be drawn at once. A fresh
 * user query then refreshes the contact, avatar and nickname when it answers with status 200. The
 * profile link and the cancel button both depend on whether the order is the viewer's own, and
 * cancelling is handed to the inherited cancelOrder.
 */
package com.jalvitix.carcar.ui.car.wish;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.dorridex.carcar.Contact;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.jalvitix.carcar.R;
import com.jalvitix.carcar.db.DBManager;
import com.jalvitix.carcar.ui.car.CarOrderBaseActivity;
import com.jalvitix.carcar.ui.im.IMFriendProfileActivity;
import com.jalvitix.carcar.ui.im.IMProfileActivity;
import com.jalvitix.carcar.util.DateUtil;
import com.jalvitix.carcar.util.ImageLoaderUtil;
import com.jalvitix.carcar.util.JidUtil;
import com.jalvitix.carcar.webservice.KError;
import com.jalvitix.carcar.webservice.Request.QueryUserRequest;
import com.jalvitix.carcar.webservice.Response.QueryOrderResponse;
import com.jalvitix.carcar.webservice.Response.QueryUserResponse;
import com.jalvitix.carcar.webservice.WebServiceManager;

public class CarShareWishOrderActivity extends CarOrderBaseActivity {

    private TextView userNickName;
    private ImageView headerImageView;
    private TextView wishReson;
    private TextView carLevel;
    private View toProfile;
    private View wishCancel;
    private TextView userNameTextView;
    private TextView startLocationName;
    private TextView endLocationName;
    private TextView userTime;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_car_share_wish_order);
        initTitleBar();
        // order is the inherited field that every later step and both click handlers read, so it
        // is set before any of them. The extra is required: without it order is null and the next
        // read of it throws.
        order = (QueryOrderResponse) getIntent().getSerializableExtra("wish_order");
        userNameTextView = (TextView) findViewById(R.id.user_name);
        startLocationName = (TextView) findViewById(R.id.start_text);
        endLocationName = (TextView) findViewById(R.id.end_text);
        userTime = (TextView) findViewById(R.id.wish_user_time);
        userNickName = (TextView) findViewById(R.id.nickname);
        headerImageView = (ImageView) findViewById(R.id.header_image);
        wishReson = (TextView) findViewById(R.id.wish_reson);
        carLevel = (TextView) findViewById(R.id.car_level);
        toProfile = findViewById(R.id.select_profile);

        // user is final so the anonymous listeners below can use it. The order must carry an
        // embedded creator, because the code reads from it right away with no null check.
        final QueryUserResponse user = order.get_creator();
        // The embedded creator data is written into the contact's stored profile before the avatar
        // is drawn from it, so this first image is the creator's current one.
        Contact contact = DBManager.getInstance().insertContactWithJid(JidUtil.accountToFullJid(user.getUsername()));
        DBManager.getInstance().updateContactWithResponse(contact, user);
        ImageLoader.getInstance().displayImage(WebServiceManager.getImageUrl(contact.getProfile().getAvatar()), headerImageView, ImageLoaderUtil.ImageOptionsCorner20);
        userNameTextView.setText(user.getUsername());
        // The nickname is only set when this query answers, so it stays empty until then, and
        // stays empty if the status is not 200 or the response is null.
        QueryUserRequest rdata = new QueryUserRequest(user.getUsername());
        WebServiceManager.getInstance().requestAsyncHttpClient(rdata, QueryUserResponse.class, new WebServiceManager.HttpClientListener() {
            @Override
            public void onHttpResponse(Object response, int statusCode, KError error) {
                if (statusCode == 200 && response != null) {
                    // The callback looks the contact up again by the same full JID instead of
                    // capturing the outer one, then stores the newer server data into it before
                    // redrawing the avatar from it.
                    Contact contact = DBManager.getInstance().insertContactWithJid(JidUtil.accountToFullJid(user.getUsername()));
                    QueryUserResponse rsp = (QueryUserResponse) response;
                    DBManager.getInstance().updateContactWithResponse(contact, rsp);
                    ImageLoader.getInstance().displayImage(WebServiceManager.getImageUrl(contact.getProfile().getAvatar()), headerImageView, ImageLoaderUtil.ImageOptionsCorner20);
                    userNickName.setText(rsp.getNick_name());
                }
            }
        });
        toProfile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // For an own order the profile screen opens with no extra. For anyone else's
                // order, the friend profile screen gets the creator's username as "userID".
                if (order.isSelfOrder()) {
                    Intent intent = new Intent(CarShareWishOrderActivity.this, IMProfileActivity.class);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(CarShareWishOrderActivity.this, IMFriendProfileActivity.class);
                    intent.putExtra("userID", user.getUsername());
                    startActivity(intent);
                }
            }
        });
        wishCancel = findViewById(R.id.wish_cancel);
        // Only the owner sees the cancel button; for other orders it is GONE. The listener below
        // is still attached, but a gone view cannot be tapped.
        if (!order.isSelfOrder()) {
            wishCancel.setVisibility(View.GONE);
        }
        wishCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancelOrder();
            }
        });
        // The departure time is in milliseconds and is shown down to the minute, in year-month-day
        // hours:minutes form.
        userTime.setText(DateUtil.dateStringFromMiles(order.getDeparture_time(), "yyyy-MM-dd HH:mm"));
        startLocationName.setText(order.getOrigin_name());
        endLocationName.setText(order.getDestination_name());
        wishReson.setText(order.getDescription());
        carLevel.setText(order.getVehicle());
    }


}
