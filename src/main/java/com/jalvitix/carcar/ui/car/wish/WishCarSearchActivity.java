/*
 * Finds wish orders near the device. A single location fix starts a query by longitude and
 * latitude, and the returned rows are appended to the list that the inner adapter draws. Before
 * the rows are added, each creator with no cached contact gets one. It is filled from the embedded
 * creator data or, when that is absent, from a separate user query whose answer redraws the list.
 * The adapter reads names and avatars from those contacts. Tapping a row opens the detail screen
 * with that order. The location client is released on the first callback or on destroy, whichever
 * comes first.
 */
package com.jalvitix.carcar.ui.car.wish;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.dorridex.carcar.Contact;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.jalvitix.carcar.R;
import com.jalvitix.carcar.common.CommonActivity;
import com.jalvitix.carcar.db.DBManager;
import com.jalvitix.carcar.ui.constant.Sex;
import com.jalvitix.carcar.util.DateUtil;
import com.jalvitix.carcar.util.ImageLoaderUtil;
import com.jalvitix.carcar.util.JidUtil;
import com.jalvitix.carcar.webservice.KError;
import com.jalvitix.carcar.webservice.Request.QueryCarShareWishRequest;
import com.jalvitix.carcar.webservice.Request.QueryUserRequest;
import com.jalvitix.carcar.webservice.Response.QueryOrderInfoResponse;
import com.jalvitix.carcar.webservice.Response.QueryOrderResponse;
import com.jalvitix.carcar.webservice.Response.QueryUserResponse;
import com.jalvitix.carcar.webservice.WebServiceManager;

import java.util.ArrayList;
import java.util.List;

public class WishCarSearchActivity extends CommonActivity implements AMapLocationListener {

    private ListView shareWishListView;
    /**
     * Backing list shared by the adapter and the row click handler, so list positions index it
     * directly. It only grows, through addAll after each successful query.
     */
    private List<QueryOrderResponse> carSharWishs = new ArrayList<QueryOrderResponse>();
    private CarShareWishAdapter adapter;
    private AMapLocationClient mlocationClient;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wish_car_search);
        initTitleBar();
        shareWishListView = (ListView) findViewById(R.id.listView);
        adapter = new CarShareWishAdapter();
        shareWishListView.setAdapter(adapter);
        shareWishListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(WishCarSearchActivity.this, CarShareWishOrderActivity.class);
                intent.putExtra("wish_order", carSharWishs.get(position));
                startActivity(intent);
            }
        });
        // The dialog covers the wait for a fix. onLocationChanged replaces its text for the query
        // and dismisses it when location fails or when the query answers.
        showProgressDialog("正在定位...");
        // One fix, as the place picker takes it; onLocationChanged queries the wishes near it.
        mlocationClient = new AMapLocationClient(this);
        AMapLocationClientOption option = new AMapLocationClientOption();
        option.setOnceLocation(true);
        mlocationClient.setLocationListener(this);
        mlocationClient.setLocationOption(option);
        mlocationClient.startLocation();
    }

    @Override
    protected void onDestroy() {
        // Frees the client if the screen closes before a fix arrives. stopLocation checks for
        // null, so running it after the callback has already released the client does nothing.
        stopLocation();
        super.onDestroy();
    }

    @Override
    public void onLocationChanged(AMapLocation location) {
        // The client is released before handling the fix, so at most one query is started per
        // screen.
        stopLocation();
        if (location != null) {
            Double geoLat = location.getLatitude();
            Double geoLng = location.getLongitude();
            // The request takes longitude first and latitude second.
            QueryCarShareWishRequest rdata = new QueryCarShareWishRequest(geoLng, geoLat);
            showProgressDialog("查询中...");
            WebServiceManager.getInstance().requestAsyncHttpClient(rdata, QueryOrderInfoResponse.class, new WebServiceManager.HttpClientListener() {
                @Override
                public void onHttpResponse(Object response, int statusCode, KError error) {
                    if (statusCode == 200 && response != null) {
                        QueryOrderInfoResponse rsp = (QueryOrderInfoResponse) response;
                        for (final QueryOrderResponse wishOrder : rsp.getRows()) {
                            // Contacts are looked up by the creator uid. Only creators with no
                            // cached contact are filled in here, so an existing contact keeps
                            // whatever profile it already had.
                            final Contact cachedContact = DBManager.getInstance().queryContactByUid(wishOrder.getCreator());
                            if (cachedContact == null) {
                                // The new contact is keyed with accountToJid, not the full-JID
                                // form that the detail screen uses.
                                final Contact contact = DBManager.getInstance().insertContactWithJid(JidUtil.accountToJid(wishOrder.getCreator()));
                                if (wishOrder.get_creator() != null) {
                                    DBManager.getInstance().updateContactWithResponse(contact, wishOrder.get_creator());
                                } else {
                                    QueryUserRequest rdata = new QueryUserRequest(wishOrder.getCreator());
                                    // This query runs asynchronously and may answer after the rows
                                    // are already drawn. notifyDataSetChanged then redraws them
                                    // with the filled-in profile.
                                    WebServiceManager.getInstance().requestAsyncHttpClient(rdata, QueryUserResponse.class, new WebServiceManager.HttpClientListener() {
                                        @Override
                                        public void onHttpResponse(Object response, int statusCode, KError error) {
                                            if (statusCode == 200 && response != null) {
                                                QueryUserResponse rsp = (QueryUserResponse) response;
                                                DBManager.getInstance().updateContactWithResponse(contact, rsp);
                                                adapter.notifyDataSetChanged();
                                            }
                                        }
                                    });
                                }
                            }
                        }
                        // Rows are added only after the loop, so every creator already has a
                        // contact by the time the adapter binds a row.
                        carSharWishs.addAll(rsp.getRows());
                        adapter.notifyDataSetChanged();
                    }
                    // The dialog is dismissed whether or not the query succeeded.
                    dismissProgressDialog();
                }
            });
        } else {
            dismissProgressDialog();
            Toast.makeText(this, "定位失败", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Stops the client, frees it and then clears the field, so a second call skips the client.
     */
    private void stopLocation() {
        if (mlocationClient != null) {
            mlocationClient.stopLocation();
            mlocationClient.onDestroy();
        }
        mlocationClient = null;
    }

    class CarShareWishAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return carSharWishs.size();
        }

        @Override
        public Object getItem(int position) {
            return carSharWishs.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every id is 0. The click handler works from the position, not the id.
            return 0;
        }



        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            QueryOrderResponse rsp = carSharWishs.get(position);
            ViewHolder holder = null;
            // Holder pattern: a new row is inflated once and its views are cached in the tag.
            // Recycled rows reuse those lookups.
            if (convertView == null) {
                convertView = LayoutInflater.from(WishCarSearchActivity.this).inflate(R.layout.wish_car_share_search_item, parent, false);
                holder = new ViewHolder();
                holder.headerImageView = (ImageView) convertView.findViewById(R.id.header_image_view);
                holder.startLocationTextView = (TextView) convertView.findViewById(R.id.start_location);
                holder.endLocationTextView = (TextView) convertView.findViewById(R.id.end_location);
                holder.useTimeTextView = (TextView) convertView.findViewById(R.id.use_time);
                holder.sexImageView = (ImageView) convertView.findViewById(R.id.sex_image_view);
                holder.nickName = (TextView) convertView.findViewById(R.id.nick_name);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.startLocationTextView.setText(rsp.getOrigin_name());
            holder.endLocationTextView.setText(rsp.getDestination_name());
            // A fixed label, followed by the departure time as month/day hours:minutes.
            holder.useTimeTextView.setText("用车时间  " + DateUtil.dateStringFromMiles(rsp.getDeparture_time(), "MM/dd HH:mm"));
            QueryUserResponse user = rsp.get_creator();
            // Assumes a contact exists for every creator, which onLocationChanged ensures before
            // the rows are added. The avatar comes from that contact's profile.
            Contact contact = DBManager.getInstance().queryContactByUid(rsp.getCreator());
            ImageLoader.getInstance().displayImage(WebServiceManager.getImageUrl(contact.getProfile().getAvatar()), holder.headerImageView, ImageLoaderUtil.ImageOptionsCorner20);
            // the creator is not always embedded in the order
            if (user != null) {
                // Any sex value other than Sex.Man's shows the second icon.
                holder.sexImageView.setImageResource(user.getSex() == Sex.Man.getValue() ? R.drawable.regist_sex_man : R.drawable.regist_sex_weman);
            } else {
                // Cleared so that a recycled row does not keep the icon of the order it showed
                // before.
                holder.sexImageView.setImageDrawable(null);
            }
            // The nickname comes from the contact. When the creator was not embedded, it appears
            // once the separate user query fills the contact and the list is redrawn.
            holder.nickName.setText(contact.getProfile().getNick_name());
            return convertView;
        }

        class ViewHolder {
            ImageView headerImageView;
            TextView startLocationTextView;
            TextView endLocationTextView;
            TextView useTimeTextView;
            ImageView sexImageView;
            TextView nickName;
        }
    }
}
