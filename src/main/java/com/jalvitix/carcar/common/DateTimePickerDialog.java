/*
 * A dialog that pairs a DatePicker with a 24-hour TimePicker so the user can pick a moment no
 * earlier than a minimum given in milliseconds. The minimum lives in calendar, and two listeners
 * enforce it. The date listener raises the time to the minimum's hour and minute when the
 * minimum's own day is picked with an earlier time. The time listener rolls back to
 * lastHour/lastMinute when an earlier time is dialled on that day. On confirm, the chosen fields
 * are formatted as yyyyMMddHHmm, parsed to milliseconds through DateUtil and passed to the
 * listener, if one is set, before the dialog closes.
 */
package com.jalvitix.carcar.common;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TimePicker;

import com.jalvitix.carcar.R;
import com.jalvitix.carcar.util.DateUtil;
import com.jalvitix.carcar.util.DensityUtil;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class DateTimePickerDialog extends Dialog {

	public interface DateTimePickerListener {
		public void dateTemePickerDidSelect(long millis);
	}

	private DateTimePickerListener timePickerListener;
	private DatePicker datePicker;
	private TimePicker timePicker;
	private Button okButton;
	/**
	 * The last time of day accepted on the minimum's day, which the time listener restores when
	 * the user goes below the minimum.
	 */
	private int lastHour;
	private int lastMinute;
	/**
	 * Holds the minimum moment and is compared against on every date or time change.
	 */
	private Calendar calendar;

	public DateTimePickerDialog(Context context, long miniDate, int themeResId) {
		super(context, themeResId);
		initView(miniDate);
	}

	protected DateTimePickerDialog(Context context, boolean cancelable,
			long miniDate, DialogInterface.OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
		initView(miniDate);
	}

	public DateTimePickerDialog(Context context, long miniDate) {
		super(context);
		initView(miniDate);
	}

	/**
	 * Replaces the minimum after construction and puts the time picker back on the minimum's hour
	 * and minute, even if a later time was already chosen.
	 */
	public void setMinDate(long miniDate) {
		calendar = Calendar.getInstance();
		calendar.setTimeInMillis(miniDate);
		//把时间选择器重置为最小时间
		lastHour = calendar.get(Calendar.HOUR_OF_DAY);
		lastMinute = calendar.get(Calendar.MINUTE);
		timePicker.setCurrentHour(lastHour);
		timePicker.setCurrentMinute(lastMinute);
		datePicker.setMinDate(miniDate);
	}

	private void initView(long miniDate) {
		setContentView(R.layout.date_time_picker);
		setTitle("选择时间");

		datePicker = (DatePicker) findViewById(R.id.datePicker);
		// 不显示日历视图
		datePicker.setCalendarViewShown(false);
		// 设置最小时间
		calendar = Calendar.getInstance();
		calendar.setTimeInMillis(miniDate);
		lastHour = calendar.get(Calendar.HOUR_OF_DAY);
		lastMinute = calendar.get(Calendar.MINUTE);

		timePicker = (TimePicker) findViewById(R.id.timePicker);
		// 设置为24小时格式
		timePicker.setIs24HourView(true);
		timePicker.setCurrentHour(lastHour);
		timePicker.setCurrentMinute(lastMinute);

		// starts the day before the minimum, so that setMinDate below moves it onto the minimum's day
		Calendar dayBefore = (Calendar) calendar.clone();
		dayBefore.add(Calendar.DAY_OF_MONTH, -1);
		datePicker.init(dayBefore.get(Calendar.YEAR), dayBefore.get(Calendar.MONTH), dayBefore.get(Calendar.DAY_OF_MONTH),
				new DatePicker.OnDateChangedListener() {

					@Override
					public void onDateChanged(DatePicker view, int year,
							int monthOfYear, int dayOfMonth) {
						// Dates are compared as one number, year*10000 + zero-based month*100 +
						// day, which keeps calendar order because month and day each fit in two
						// digits. For example, month 2, day 5 and month 11, day 30 give 205 and
						// 1130 above the year part.
						if (calendar.get(Calendar.YEAR)*10000+calendar.get(Calendar.MONTH)*100+calendar.get(Calendar.DAY_OF_MONTH) == year*10000+monthOfYear*100+dayOfMonth) {
							// Times are compared the same way as hour*100 + minute, so 9:05 gives
							// 905, which is below 930 for a 9:30 minimum.
							if (timePicker.getCurrentHour()*100+timePicker.getCurrentMinute() < calendar.get(Calendar.HOUR_OF_DAY)*100+calendar.get(Calendar.MINUTE)) {
								// lastHour/lastMinute are set before the setters, so any
								// onTimeChanged fired by the in-between value reverts to the
								// minimum.
								lastHour = calendar.get(Calendar.HOUR_OF_DAY);
								lastMinute = calendar.get(Calendar.MINUTE);
								timePicker.setCurrentMinute(lastMinute);
								timePicker.setCurrentHour(lastHour);
							}
						}
					}
				});

		datePicker.setMinDate(miniDate);
		

		
		timePicker.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {

			@Override
			public void onTimeChanged(TimePicker view, int hourOfDay,
					int minute) {
				// A day after the minimum's day accepts any time. Earlier days cannot be chosen
				// because of setMinDate, so the branches below handle only the minimum's own day.
				if (datePicker.getYear() * 10000 + datePicker.getMonth() * 100 + datePicker.getDayOfMonth() 
						> calendar.get(Calendar.YEAR) * 10000 + calendar.get(Calendar.MONTH) * 100 + calendar.get(Calendar.DAY_OF_MONTH)) {
					lastHour = hourOfDay;
					lastMinute = minute;
				} else if (hourOfDay*100 + minute < calendar.get(Calendar.HOUR_OF_DAY) * 100 + calendar.get(Calendar.MINUTE)) {
					timePicker.setCurrentHour(lastHour);
					timePicker.setCurrentMinute(lastMinute);
				}else{
					lastHour = hourOfDay;
					lastMinute = minute;
				}
				Log.v("time","change!");
			}
		});
		
		//调整选择器大小
		resizePikcer(datePicker);
		resizePikcer(timePicker);
		
		
		okButton = (Button) findViewById(R.id.sure_button);
		okButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				//得到日期
				int year = datePicker.getYear();
				int month = datePicker.getMonth() + 1;	//getMonth得到的数字是少1的 
				int date = datePicker.getDayOfMonth();
				
				int hour = timePicker.getCurrentHour();
				int minutes = timePicker.getCurrentMinute();
				// Zero-padding makes the string exactly twelve characters to match the
				// yyyyMMddHHmm pattern. Month 3, day 7, 9:05 give "03", "07", "09", "05" after the
				// four-digit year.
				DecimalFormat dcyear = new DecimalFormat("0000");
				DecimalFormat dc = new DecimalFormat("00");
				StringBuilder dateString = new StringBuilder(dcyear.format(year)).append(dc.format(month)).append(dc.format(date)).append(dc.format(hour)).append(dc.format(minutes));
				String createDate = dateString.toString();
				long miles = DateUtil.dateFromString("yyyyMMddHHmm", createDate);
				if (timePickerListener != null) {
					timePickerListener.dateTemePickerDidSelect(miles);
				}
				dismiss();
				
			}
		});
	}
	/**
	 * 重新设置选择器的大小
	 */
	private void resizePikcer(FrameLayout tp){
	    // Each NumberPicker inside the given picker is made narrower so the date and time pickers
	    // take less room.
	    List<NumberPicker> npList = findNumberPicker(tp);
	    for (NumberPicker np : npList) {
	        resizeNumberPicker(np);
	    }
	}
	/**
	 * 得到viewGroup里面的numberpicker组件
	 */
	private List<NumberPicker> findNumberPicker(ViewGroup viewGroup){
	    // Only LinearLayout children are searched recursively. The first nested layout that holds
	    // any pickers is returned at once, so pickers at this level or in later siblings are not
	    // added in that case.
	    List<NumberPicker> npList = new ArrayList<NumberPicker>();
	    View child = null;
	    if(null != viewGroup){
	        for(int i = 0; i < viewGroup.getChildCount(); i++){
	            child = viewGroup.getChildAt(i);
	            if(child instanceof NumberPicker){
	                npList.add((NumberPicker)child);
	            }
	            else if(child instanceof LinearLayout){
	                List<NumberPicker> result = findNumberPicker((ViewGroup)child);
	                if(result.size()>0){
	                    return result;
	                }
	            }
	        }
	    }
	    return npList;
	}
	/*
	 * 调整numberpicker大小
	 */
	private void resizeNumberPicker(NumberPicker np){
	    // Each picker gets a fixed width of 50dp and 5dp side margins, converted to pixels for
	    // this device.
	    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(DensityUtil.dip2px(getContext(), 50), ViewGroup.LayoutParams.WRAP_CONTENT);
	    params.setMargins(DensityUtil.dip2px(getContext(), 5), 0, DensityUtil.dip2px(getContext(), 5), 0);
	    np.setLayoutParams(params);
	}
	
	public void setTimePickerListener(DateTimePickerListener timePickerListener) {
		this.timePickerListener = timePickerListener;
	}

}
