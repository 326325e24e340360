/*
 * Entry screen for wish car sharing. One row opens the form for publishing a wish, the other opens
 * the search for nearby wishes.
 */
package com.jalvitix.carcar.ui.car.wish;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TableRow;

import com.jalvitix.carcar.R;
import com.jalvitix.carcar.common.CommonActivity;

//拼车首页
public class WishCarShareHomeActivity extends CommonActivity implements View.OnClickListener{

    private TableRow wishCarShare;
    private TableRow searchCarShare;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wash_car_share_home);
        initTitleBar();
        wishCarShare=(TableRow)findViewById(R.id.row_want_to);
        wishCarShare.setOnClickListener(this);
        searchCarShare=(TableRow)findViewById(R.id.row_search_car_share);
        searchCarShare.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Clicks are matched by reference against the two rows registered in onCreate; a click
        // from any other view does nothing.
        if (v==wishCarShare){
            Intent intent=new Intent(this,WishCarShareActivity.class);
            startActivity(intent);
        }else if (v==searchCarShare){
            Intent intent=new Intent(this,WishCarSearchActivity.class);
            startActivity(intent);
        }
    }
}
