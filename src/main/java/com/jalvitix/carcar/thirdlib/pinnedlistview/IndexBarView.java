/*
 * Draws the section labels of a PinnedHeaderListView in equal slots down the view's height. A
 * touch's y position picks a slot, and the slot's section and its row go back to the list through
 * filterList. setData must be called first. Until then nothing is drawn, and touches return false,
 * so the list gets them instead.
 */
package com.jalvitix.carcar.thirdlib.pinnedlistview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.List;

/**
 * The letters of a PinnedHeaderListView's sections in a column, spread over the view's height.
 * Touching or sliding over a letter tells the list to jump to that section.
 */
public class IndexBarView extends View {
	/**
	 * The list that filterList reports to; null until setData.
	 */
	private PinnedHeaderListView mListView;
	/** Held, not copied: the owner changes these lists in place. */
	private List<String> mSections;
	/**
	 * The list's rows, searched by equality for a section's string to find the row to scroll to.
	 */
	private List<Object> mItems;
	private Paint mPaint;

	public IndexBarView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mPaint.setColor(Color.parseColor("#555555"));
		mPaint.setTextAlign(Paint.Align.CENTER);
		// 12 sp, so the labels follow the user's font scale.
		mPaint.setTextSize(12 * context.getResources().getDisplayMetrics().scaledDensity);
	}

	/**
	 * A section's row in the list is the index of the section string among items.
	 */
	public void setData(PinnedHeaderListView listView, List<String> sections, List<Object> items) {
		mListView = listView;
		mSections = sections;
		mItems = items;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (mSections == null || mSections.isEmpty()) {
			return;
		}
		float sectionHeight = (float) getHeight() / mSections.size();
		// ascent is negative and descent positive, so their mean is the distance from the baseline
		// to the glyph's middle; for ascent -11 and descent 3 it is -4, which puts the baseline 4
		// px below the slot's centre and centres the text.
		float textOffset = (mPaint.descent() + mPaint.ascent()) / 2;
		for (int i = 0; i < mSections.size(); i++) {
			canvas.drawText(mSections.get(i), getWidth() / 2f, sectionHeight * i + sectionHeight / 2
					- textOffset, mPaint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (mListView == null || mSections == null || mSections.isEmpty()) {
			return false;
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_MOVE: {
			// The slot is y's share of the height times the section count; for a 260 px view with
			// 26 sections, y = 35 gives 35 / 260 * 26 = 3.5, truncated to slot 3.
			int index = (int) (event.getY() / getHeight() * mSections.size());
			// A move can leave the view, so y can be negative or past the height; y = 300 in that
			// view gives 30, clamped to 25.
			index = Math.max(0, Math.min(mSections.size() - 1, index));
			String section = mSections.get(index);
			// indexOf gives -1 when the section string is not among items, and filterList then
			// shows the preview without scrolling.
			mListView.filterList(event.getY(), mItems.indexOf(section), section);
			return true;
		}
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// A null section tells filterList to hide the preview; the position is not used then.
			mListView.filterList(event.getY(), -1, null);
			return true;
		}
		// Other actions, such as a second pointer, get View's default handling.
		return super.onTouchEvent(event);
	}
}
