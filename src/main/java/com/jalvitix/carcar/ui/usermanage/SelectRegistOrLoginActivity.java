/*
 * Shows the entry screen, with one button leading to registration and one to sign-in, over two
 * background images that slide downward in a loop. onCreate takes the display height minus the
 * status bar as the travel distance of both animations. getStatusBarHeight finds the bar height by
 * reflection. When that lookup fails it returns 0, and the full display height is used instead.
 */
package com.jalvitix.carcar.ui.usermanage;

import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;

import com.jalvitix.carcar.R;
import com.jalvitix.carcar.common.CommonActivity;

import java.lang.reflect.Field;


public class SelectRegistOrLoginActivity extends CommonActivity{
	
	private Button registButton;
	private Button signinButton;
	ImageView animationImageView1;
	ImageView imageView;
	ImageView animationImageView2;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_regist_or_login);
		Rect rec = new Rect();
		getWindowManager().getDefaultDisplay().getRectSize(rec);
	        // For example, a 1920 px display with a 75 px status bar gives p.y = 1845.
	        Point p = new Point(rec.width(),rec.height()-getStatusBarHeight(this));
	        int duration = 7000;
	        animationImageView1 = (ImageView) findViewById(R.id.anim_imageView_1);
	        animationImageView2 = (ImageView) findViewById(R.id.anim_imageView_2);
	        // The first image moves from one height above its place down to its place, while the
	        // second moves from its place down by the same height. With equal duration and linear
	        // timing they stay one height apart, so each covers the gap the other leaves.
	        TranslateAnimation mInterpolatorAnim = new TranslateAnimation(Animation.ABSOLUTE,0,Animation.ABSOLUTE,0 , Animation.ABSOLUTE, -p.y, Animation.ABSOLUTE, 0);
	        mInterpolatorAnim.setDuration(duration);
	        // 10000 repeats of 7000 ms each run for about 19.4 hours before the animation stops.
	        mInterpolatorAnim.setRepeatCount(10000);
	        mInterpolatorAnim.setInterpolator(new LinearInterpolator());
			// RESTART jumps each image back to its start every cycle, and both restart at the same
			// moment.
			mInterpolatorAnim.setRepeatMode(Animation.RESTART);
	        animationImageView1.startAnimation(mInterpolatorAnim);
	        TranslateAnimation mInterpolatorAnim1 = new TranslateAnimation(Animation.ABSOLUTE,0,Animation.ABSOLUTE,0 , Animation.ABSOLUTE, 0, Animation.ABSOLUTE,p.y);
	        mInterpolatorAnim1.setDuration(duration);
	        mInterpolatorAnim1.setRepeatCount(10000);
	        mInterpolatorAnim1.setInterpolator(new LinearInterpolator());
	        mInterpolatorAnim1.setRepeatMode(Animation.RESTART);
	        animationImageView2.startAnimation(mInterpolatorAnim1);
		registButton = (Button) this.findViewById(R.id.select_type);
		registButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(SelectRegistOrLoginActivity.this, RegistActivity.class);
				startActivity(intent);
			}
		});
		signinButton = (Button)this.findViewById(R.id.login_button);
		signinButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(SelectRegistOrLoginActivity.this, SigninActivity.class);
				startActivity(intent);
			}
		});
	}
	
	// Reads the hidden system dimension for the status bar height via reflection; 0 on failure.
	public static int getStatusBarHeight(Context context) {
        int result = 0;
        try {
            Class<?> c = Class.forName("com.android.internal.R$dimen");


            // The instance exists only to read the field, whose value is the resource id of the
            // dimension, parsed from its string form.
            Object o = c.newInstance();
            Field field = c.getField("status_bar_height");
            int statusBarHeightId = Integer.parseInt(field.get(o).toString());

            result = context.getResources().getDimensionPixelSize(statusBarHeightId);
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        return result;
    }
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}
}
