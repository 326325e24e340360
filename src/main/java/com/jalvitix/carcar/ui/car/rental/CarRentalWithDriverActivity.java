/*
 * Compares rental offers from several providers for a chosen departure time, rental type and car
 * class. A time pick or a change of rental type sends an async request, and the result goes into
 * allData. refreshList filters allData by the car-class radio group into dataSource, sorts it by
 * price and notifies the inner adapter, which renders dataSource. Each row's two buttons route
 * back to the activity's onClick, carrying their row's response object as the view tag. The expand
 * state is kept in unflod. The order button launches the provider's app or opens its download URL.
 */
package com.jalvitix.carcar.ui.car.rental;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.jalvitix.carcar.R;
import com.jalvitix.carcar.common.CommonActivity;
import com.jalvitix.carcar.common.DateTimePickerDialog;
import com.jalvitix.carcar.ui.car.constans.CarNewType;
import com.jalvitix.carcar.util.DateUtil;
import com.jalvitix.carcar.util.ImageLoaderUtil;
import com.jalvitix.carcar.webservice.KError;
import com.jalvitix.carcar.webservice.Request.CompareRentalRequest;
import com.jalvitix.carcar.webservice.Response.CompareListResponse;
import com.jalvitix.carcar.webservice.WebServiceManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

public class CarRentalWithDriverActivity extends CommonActivity implements View.OnClickListener {
    private RadioGroup timeRadioGroup;
    private View selectTimeView;
    private Long selectedTime;
    private TextView useTimeText;
    private RadioGroup carRadioGroup;
    private ListView listView;
    private CarRentalListAdapter adapter;
    
    /**
     * allData is the last server result, dataSource is the filtered and sorted list the adapter
     * reads, and unflod holds the rows whose preference details are expanded, matched through
     * contains and remove (equals).
     */
    private List<CompareListResponse> allData = new ArrayList<CompareListResponse>();
    private List<CompareListResponse> dataSource = new ArrayList<CompareListResponse>();
    private List<CompareListResponse> unflod = new ArrayList<CompareListResponse>();
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_car_rental_with_driver);
        initTitleBar();
        
        this.timeRadioGroup = (RadioGroup) this.findViewById(R.id.radio_group);
        this.selectTimeView = this.findViewById(R.id.select_time_view);
        this.useTimeText = (TextView) this.findViewById(R.id.use_time_text);
        this.carRadioGroup = (RadioGroup) this.findViewById(R.id.radio_group_car_style);
        this.listView = (ListView) this.findViewById(R.id.list_view);
        
        this.selectTimeView.setOnClickListener(this);
        this.adapter = new CarRentalListAdapter();
        this.listView.setAdapter(adapter);
        
        this.timeRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // A rental-type change refetches only once a time has been picked, since the
                // request carries the departure time.
                if ((selectedTime != null)) {
                    requestShape();
                }
            }
        });
        
        this.carRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                refreshList();
            }
        });
    }
    
    private void requestShape(){
        CompareRentalRequest request = new CompareRentalRequest();
        // Type code 2 is sent for the first radio button and 3 for any other checked button.
        request.setType(this.timeRadioGroup.getCheckedRadioButtonId() == R.id.radioButton_1 ? 2 : 3);
        request.setDeparture_time(selectedTime);
        this.showProgressDialog("加载中...");
        // allData is emptied before the call but dataSource is not, so the old rows stay on screen
        // until refreshList runs. If the call fails, a later car-class change shows an empty list.
        this.allData.clear();
        WebServiceManager.getInstance().requestAsyncHttpClient(request,
                CompareListResponse[].class,
                new WebServiceManager.HttpClientListener() {

                    @Override
                    public void onHttpResponse(Object response, int statusCode, KError error) {
                       dismissProgressDialog();
                        // The progress dialog closes on every response, but rows are added and the
                        // list refreshed only for status 200 with a non-null body.
                        if (statusCode == 200 && response != null) {
                            allData.addAll(Arrays.asList((CompareListResponse[])response));
                            refreshList(); 
                        }
                    }
                });   
    }
    
    private void refreshList(){
        int cid = this.carRadioGroup.getCheckedRadioButtonId();
        this.dataSource.clear();
        // With no button checked or an unknown id, the filter falls back to Economical.
        CarNewType type = CarNewType.Economical;
        switch (cid) {
            case R.id.radioButton_3:
                type = CarNewType.Economical;
                break;
            case R.id.radioButton_4:
                type = CarNewType.BUSINESS;
                break;
            case R.id.radioButton_5:
                type = CarNewType.LUXURY;
                break;
            default:
                break;
        }
        
        for(CompareListResponse item : this.allData){
           // Economical acts as a catch-all and keeps every car type that is not business or
           // luxury, including unknown codes. The other classes need an exact match on
           // getIntVaule.
           if(type == CarNewType.Economical){
               if(item.getCar_type() != CarNewType.BUSINESS.getIntVaule() && item.getCar_type() != CarNewType.LUXURY.getIntVaule() ){
                   dataSource.add(item);
               }
           }else{
               if(item.getCar_type() == type.getIntVaule()){
                   dataSource.add(item);
               }
           }
        }
        
        // Sorting runs on an array copy, ascending by get_preference, so the cheapest offer comes
        // first. For example, prices 120, 80 and 95 become 80, 95, 120. Arrays.sort on objects is
        // stable, so equal prices keep the server order.
        CompareListResponse[] items = dataSource.toArray(new CompareListResponse[dataSource.size()]);
        Arrays.sort(items, new Comparator<CompareListResponse>() {

            @Override
            public int compare(CompareListResponse lhs, CompareListResponse rhs) {
                return lhs.get_preference() > rhs.get_preference() ? 1
                        : (lhs.get_preference() < rhs.get_preference() ? -1 : 0);
            }
        });
        dataSource.clear();
        dataSource.addAll(Arrays.asList(items));
        
        adapter.notifyDataSetChanged();
    }
    
  
    
    class CarRentalListAdapter extends BaseAdapter{
        
        @Override
        public int getCount() {
            return dataSource.size();
        }

        @Override
        public Object getItem(int position) {
            return dataSource.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder = null;
            // Rows are inflated once and their views are cached in the tag. Click listeners are
            // attached only at inflation because the clicked item is read from the button tag,
            // which is updated on every bind.
            if(convertView == null){
                convertView = LayoutInflater.from(CarRentalWithDriverActivity.this).inflate(R.layout.other_platform_item, parent,false);
                viewHolder = new ViewHolder();
                viewHolder.imageView = (ImageView) convertView.findViewById(R.id.imageView);
                viewHolder.response = (TextView) convertView.findViewById(R.id.response_text);
                viewHolder.response.setVisibility(View.GONE);
                viewHolder.carFrom = (TextView) convertView.findViewById(R.id.car_from_text);
                viewHolder.currentPrice = (TextView) convertView.findViewById(R.id.current_price);
                viewHolder.newUserPrice = (TextView) convertView.findViewById(R.id.new_user_price);
                viewHolder.platForm = (TextView) convertView.findViewById(R.id.platform_text);
                viewHolder.preferentialPolicy = (TextView) convertView.findViewById(R.id.preferential_policy);
                viewHolder.preferntialView =  convertView.findViewById(R.id.preferential_view);
                viewHolder.preferentialButton = (Button) convertView.findViewById(R.id.preferential_button);
                viewHolder.preferentialButton.setOnClickListener(CarRentalWithDriverActivity.this);
                viewHolder.goOrderButton = (Button) convertView.findViewById(R.id.go_order_button);
                viewHolder.goOrderButton.setOnClickListener(CarRentalWithDriverActivity.this);
                convertView.setTag(viewHolder);
                
            }else{
                viewHolder = (ViewHolder)convertView.getTag(); 
            }
            
            CompareListResponse res = dataSource.get(position);
            // Recycled rows get the current item in their button tags, so onClick acts on the row
            // that is showing and not on the one it was first made for.
            viewHolder.preferentialButton.setTag(res);
            viewHolder.goOrderButton.setTag(res);
            
            viewHolder.carFrom.setText(res.getDescription() == null? "暂无车源信息" : res.getDescription());
            viewHolder.platForm.setText(res.get_provider().getName());
            
            // The provider name, compared literally, picks the button label. onClick separately
            // skips launching for open URLs with the matching prefix.
            if(res.get_provider().getName().equals("转转")){
                viewHolder.goOrderButton.setText("直接下单");
            }else{
                viewHolder.goOrderButton.setText("前往下单");
            }
            
            viewHolder.currentPrice.setText("￥" + res.get_preference());
            viewHolder.newUserPrice.setText("￥" + res.get_new_preference());
            viewHolder.preferentialPolicy.setText(res.getPreference_detail());
            
            // The expanded or collapsed state is reapplied on every bind, because a recycled view
            // keeps the visibility left by its previous row.
            if(unflod.contains(res)){
                viewHolder.preferentialButton.setSelected(true);
                viewHolder.preferntialView.setVisibility(View.VISIBLE);
            }else{
                viewHolder.preferentialButton.setSelected(false);
                viewHolder.preferntialView.setVisibility(View.GONE);
            }
            
            ImageLoader.getInstance().displayImage(
                    WebServiceManager.getImageUrl(res.get_provider().getIcon()),
                    viewHolder.imageView, ImageLoaderUtil.ImageOptionsCorner20);
            
            return convertView;
        }
        
        /**
         * Caches the row's sub-views. The response text is hidden once at inflation and never
         * shown again in this adapter.
         */
        class ViewHolder{
            ImageView imageView;
            TextView response; 
            TextView  carFrom; 
            TextView  currentPrice; 
            TextView  newUserPrice; 
            TextView  platForm; 
            TextView  preferentialPolicy; 
            View preferntialView;
            Button  preferentialButton;
            Button  goOrderButton;
        }
    }

   

    @Override
    public void onClick(View v) {
        if (v == this.selectTimeView) {
            // Unlike the rental time screen, this picker starts at the current time.
            DateTimePickerDialog dialog = new DateTimePickerDialog(this,
                    System.currentTimeMillis());
            dialog.setTimePickerListener(new DateTimePickerDialog.DateTimePickerListener() {

                @Override
                public void dateTemePickerDidSelect(long miles) {
                    selectedTime = miles;
                    // Times for today show only hours and minutes, and other days show the full
                    // date.
                    if(DateUtil.isToday(miles)){
                        useTimeText.setText(DateUtil.dateStringFromMiles(miles, "HH:mm")); 
                    }else{
                        useTimeText.setText(DateUtil.dateStringFromMiles(miles, "yyyy-MM-dd HH:mm")); 
                    }
                    
                    // Every confirmed pick sends a fresh request using the currently checked
                    // rental type.
                    requestShape();
                }
            });
            dialog.show();
        } else if(v.getId() == R.id.preferential_button){
            CompareListResponse item = (CompareListResponse) v.getTag();
            // Toggles the row's membership in unflod, then rebinds the rows so getView shows or
            // hides the details.
            if(this.unflod.contains(item)){
                this.unflod.remove(item);
            }else{
                this.unflod.add(item);
            }
            adapter.notifyDataSetChanged();
        }else if(v.getId() == R.id.go_order_button){
            CompareListResponse item = (CompareListResponse) v.getTag();
            // The open URL is used as a package name. getLaunchIntentForPackage returns null when
            // no launchable app is installed, and the code then opens the provider's download URL
            // with ACTION_VIEW.
            String apk = item.get_provider().getAndroid_open_url();
            // For open URLs starting with this prefix, this method starts nothing.
            if(!apk.startsWith("zhuanzhuan")){
                Intent intent = this.getPackageManager().getLaunchIntentForPackage(apk);
                if(intent != null){
                    startActivity(intent);
                }else{
                    intent = new Intent();  
                    intent.setAction("android.intent.action.VIEW"); 
                    Uri content_url = Uri.parse(item.get_provider().getAndroid_download_url()); 
                    intent.setData(content_url); 
                    startActivity(intent);
                }
            }
        }
    }
}
