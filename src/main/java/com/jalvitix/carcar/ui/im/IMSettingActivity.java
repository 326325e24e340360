/*
 * Screen that inflates the activity_imsetting layout and then sets up its title bar through
 * CommonActivity's initTitleBar.
 */
package com.jalvitix.carcar.ui.im;

import android.os.Bundle;

import com.jalvitix.carcar.R;
import com.jalvitix.carcar.common.CommonActivity;

public class IMSettingActivity extends CommonActivity{


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_imsetting);
        initTitleBar();
     }
}
