/*
 * Lets the user pick pickup and return times for one rental car model, received as the
 * serializable "request" extra, and shows that car's picture. The two times are nullable
 * millisecond Longs shared by the picker callbacks in onClick and by rightBtnClick, and null means
 * not chosen yet. Changing the pickup clears a return time that falls less than five hours after
 * it. The title bar's right button packs the times, the driver toggle and the car id into a
 * CarRentalOrderRequest and passes it on to CarRentalSelectServiceActivity together with the car.
 */
package com.jalvitix.carcar.ui.car.rental;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.jalvitix.carcar.R;
import com.jalvitix.carcar.common.CommonActivity;
import com.jalvitix.carcar.common.DateTimePickerDialog;
import com.jalvitix.carcar.util.DateUtil;
import com.jalvitix.carcar.util.ImageLoaderUtil;
import com.jalvitix.carcar.util.MemoryCache;
import com.jalvitix.carcar.webservice.Request.CarRentalOrderRequest;
import com.jalvitix.carcar.webservice.Response.QueryCarRentalShapeResponse;
import com.jalvitix.carcar.webservice.WebServiceManager;

public class CarRentalTimeSelectActivity  extends CommonActivity implements View.OnClickListener{
    private View takeRow;
    private View backRow;
    private TextView takeTextView;
    private TextView backTextView;
    private ToggleButton needDriver;
    
    /**
     * Epoch milliseconds from the picker. Both stay null until picked, and backTime goes back to
     * null when a later pickup leaves less than five hours.
     */
    private Long takeTime;
    private Long backTime;
    private QueryCarRentalShapeResponse carRental;
    
    private ImageView carImage; 
   
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_car_rental_time_select);
        initTitleBar();
        takeRow = findViewById(R.id.take_row);
        backRow =  findViewById(R.id.back_row);
        takeTextView = (TextView) findViewById(R.id.take_time);
        backTextView = (TextView) findViewById(R.id.back_time);
        needDriver = (ToggleButton) findViewById(R.id.driver_toggle); 
        carImage = (ImageView) findViewById(R.id.car_image);
        takeRow.setOnClickListener(this);
        backRow.setOnClickListener(this);
        
        // The extra is cast without a null check, and both the image below and the vehicle id in
        // rightBtnClick dereference it.
        carRental = (QueryCarRentalShapeResponse) getIntent().getSerializableExtra("request");
               
        ImageLoader.getInstance().displayImage(
                WebServiceManager.getImageUrl(carRental.getPic()),
                carImage, ImageLoaderUtil.ImageOptionsCacheDisk);
    }
    
    @Override
    public void onClick(View v) {
        if (takeRow == v) {
            // The pickup picker opens one day ahead: 24 * 3600 * 1000 = 86,400,000 ms after now.
            DateTimePickerDialog dialog = new DateTimePickerDialog(this,System.currentTimeMillis() + 24 * 3600 * 1000);
            dialog.setTimePickerListener(new DateTimePickerDialog.DateTimePickerListener() {
                
                @Override
                public void dateTemePickerDidSelect(long miles) {
                    takeTextView.setText(DateUtil.dateStringFromMiles(miles, "yyyy/MM/dd HH:mm"));
                    takeTime = miles;
                    if(backTime != null){
                        // Example: pickup 10:00 and return 14:00 leave 4 h, which is under 5 h, so
                        // the return is dropped and its label goes back to the placeholder text.
                        if(backTime - takeTime < 5 * 3600 * 1000){
                            backTextView.setText("必填");
                            backTime = null;
                        }
                    }
                }
            });
            dialog.show();
            
        }else{
            if (backRow == v) {
                long delay = 0;
                if(takeTime != null){
                    // The return picker opens five hours after a chosen pickup; with no pickup it
                    // opens 25 hours from now, one hour past the pickup picker's default.
                    delay = takeTime + 5 * 3600 * 1000;
                }else{
                    delay = System.currentTimeMillis() + 24 * 3600 * 1000 + 3600 * 1000;
                }
                
                DateTimePickerDialog dialog = new DateTimePickerDialog(this,delay );
                dialog.setTimePickerListener(new DateTimePickerDialog.DateTimePickerListener() {
                    
                    @Override
                    public void dateTemePickerDidSelect(long miles) {
                        backTextView.setText(DateUtil.dateStringFromMiles(miles, "yyyy/MM/dd HH:mm"));
                        // The five-hour gap is not checked here; only a later pickup change
                        // enforces it.
                        backTime = miles;                        
                    }
                });
                dialog.show();
             }
        }
    }
    
    @Override
    public void rightBtnClick() {
        // Both times are required; otherwise a toast is shown and the screen stays.
        if (takeTime == null || backTime == null) {
            Toast.makeText(this, "信息不全", Toast.LENGTH_SHORT).show();
            return;
        }
        Intent intent = new Intent(this,CarRentalSelectServiceActivity.class);
        CarRentalOrderRequest request = new CarRentalOrderRequest(MemoryCache.getInstance().getUserName());
        // The driver choice is sent as 1 when toggled on and 0 when off.
        request.setDriver(needDriver.isChecked() ? 1 : 0);
        request.setDate_start(takeTime);
        request.setDate_end(backTime);
        request.setVehicle(this.carRental.getId());
        intent.putExtra("request",request);
        intent.putExtra("rental",this.carRental);
        startActivity(intent);
    }
}
