/*
 * A wheel of seven tappable items that the user rotates by dragging around its centre. Each item
 * is counter-rotated by the same angle so it stays upright. When the finger lifts after a drag, a
 * background thread posts shrinking angle steps to a main-thread Handler, giving an inertial spin.
 * A new touch or an item tap stops that spin. Item taps report their index, 0 to 6, to the
 * listener.
 */
package com.jalvitix.carcar.common;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.jalvitix.carcar.R;

public class RotaryTable extends RelativeLayout implements View.OnClickListener {
	boolean runing = false;
	boolean isMoved = false;
	Thread slowThread;
	private View view1;
	private View view2;
	private View view3;
	private View view4;
	private View view5;
	private View view6;
	private View view7;
	private View messageMark;
	
	
	private float lastX;
	private float lastY;
	private float lastUpX;
	private float lastUpY;
	/**
	 * Runs on the thread that created the view. It applies each step sent by slowThread, because
	 * view rotation must be changed from that thread.
	 */
	Handler handler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			if (msg.what == 1) {
				// msg.obj is a step in degrees, which is subtracted from the wheel's rotation,
				// while the items get the opposite angle.
				float trote = RotaryTable.this.getRotation()	- (Float) msg.obj;
				rotateSubView(-trote);
				RotaryTable.this.setRotation(trote);
			}
			return false;
		}
	});
	private RotatryItemClickListener itemSelectlistener;
	
	public RotaryTable(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		View view = LayoutInflater.from(context).inflate(R.layout.rotary_table, this, true);
		view1 = view.findViewById(R.id.relativeLayout1);
		view1.setTag(0);
		view1.setOnClickListener(this);
		view2 = view.findViewById(R.id.relativeLayout2);
		view2.setTag(1);
		view2.setOnClickListener(this);
		view3 = view.findViewById(R.id.relativeLayout3);
		view3.setTag(2);
		view3.setOnClickListener(this);
		view4 = view.findViewById(R.id.relativeLayout4);
		view4.setTag(3);
		view4.setOnClickListener(this);
		view5 = view.findViewById(R.id.relativeLayout5);
		view5.setTag(4);
		view5.setOnClickListener(this);
		view6 = view.findViewById(R.id.relativeLayout6);
		view6.setTag(5);
		view6.setOnClickListener(this);
		view7 = view.findViewById(R.id.relativeLayout7);
		view7.setTag(6);
		view7.setOnClickListener(this);
		messageMark = view.findViewById(R.id.little_point);
		
		// view is this layout, since inflate attaches to it. An empty listener makes it clickable,
		// so it takes the touch stream and keeps getting MOVE and UP events.
		view.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
			}
		});
	}

	public void setMessageMarkVisible(boolean visible){
		messageMark.setVisibility(visible ? View.VISIBLE : View.GONE);
	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {

		float x = event.getX();
		float y = event.getY();
		int centerx = getWidth() / 2;
		int centery = getHeight() / 2;
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN: {
			if (slowThread != null) {
				runing = false;
				slowThread.interrupt();
			}
		}
			break;
		case MotionEvent.ACTION_MOVE: {
			int hcount = event.getHistorySize();

			// Without historical samples there is no earlier point to measure an angle from.
			if (hcount == 0)
				break;
			isMoved = true;
			lastX = event.getHistoricalX(0);
			lastY = event.getHistoricalY(0);
			// The angle swept around the centre between the oldest sample in this batch and the
			// current point. For example, a point directly below the centre and one directly to
			// its right give 0 - π/2, so -90 degrees.
			double angleInRadians = Math.atan2(y - centery, x - centerx)
					- Math.atan2(lastY - centery, lastX - centerx);

			float trote = getRotation()	+ (float) (angleInRadians / Math.PI * 180.0);
			rotateSubView(-trote);
			this.setRotation(trote);
			lastUpX = x;
			lastUpY = y;

		}
			break;
		case MotionEvent.ACTION_UP: {
			// A touch without a drag starts no spin, and the event still reaches the items so
			// their taps work.
			if (isMoved) {
				isMoved = false;
			} else
				break;
			final int dt = event.getHistorySize();
			final double angleInRadians1 = Math.atan2(y - centery, x - centerx)	- Math.atan2(lastUpY - centery, lastUpX - centerx);
			final float trote = (float) (angleInRadians1 / Math.PI * 180.0);
			// Only a final swept angle of up to 90 degrees starts a spin.
			if (trote > 90)
				break;
			
			System.out.println("up");
			runing = true;
			// 松手后按惯性逐渐减速旋转
			slowThread = new Thread(new Runnable() {
				@Override
				public void run() {
					float rrote = trote;
					while (runing && Math.abs(rrote) > 0.05) {
						// Each step is 1/1.007 of the last, roughly every 10ms. Starting from 10
						// degrees, it takes about 760 steps, about 7.6 seconds of sleeps, to fall
						// below 0.05.
						rrote = (float) (rrote / 1.007);
						Message message = new Message();
						message.what = 1;
						message.obj = rrote;
						handler.sendMessage(message);
						// interrupt() from a new touch or tap wakes this sleep, and the loop then
						// exits because runing is false.
						try {
							Thread.sleep(10);
						} catch (InterruptedException e) {
						}
					}
					slowThread = null;
				}
			});
			slowThread.start();
		}
		}
		return super.dispatchTouchEvent(event);
	}
	private void rotateSubView(float trote) {
		view1.setRotation(trote);
		view2.setRotation(trote);
		view3.setRotation(trote);
		view4.setRotation(trote);
		view5.setRotation(trote);
		view6.setRotation(trote);
		view7.setRotation(trote);
	}
	public void setItemSelectlistener(RotatryItemClickListener itemSelectlistener) {
		this.itemSelectlistener = itemSelectlistener;
	}


	@Override
	public void onClick(View v) {
		// A tap stops any spin before reporting the item.
		if (slowThread != null) {
			runing = false;
			slowThread.interrupt();
		}
		// Tags 0 to 6 are set in the constructor, one for each item.
		int index = (Integer) v.getTag();
		if(itemSelectlistener!=null){
			itemSelectlistener.didSelectAtIndex(index);
		}
	}

	public interface RotatryItemClickListener {
		public void didSelectAtIndex(int index);
	}


}
