/*
 * Extends ListView with three views that it measures, lays out and draws by hand on top of its
 * rows: a pinned section header, an index bar down the right edge, and a centred preview. The
 * adapter's IPinnedHeader methods decide, through configureHeaderView, whether the header shows
 * and how far it is pushed up. Touches that start on the bar are routed to the bar itself. The bar
 * calls back through filterList, which scrolls the list and updates the preview.
 */
package com.jalvitix.carcar.thirdlib.pinnedlistview;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

/**
 * ListView whose current section header stays pinned at the top, with an index bar on the right
 * edge and a preview of the touched section in the middle. The three views are drawn over the
 * list, not added to it; the adapter must implement IPinnedHeader.
 */
public class PinnedHeaderListView extends ListView implements IIndexBarFilter {
	/**
	 * The same object as the list adapter, cast when setAdapter runs; an adapter without
	 * IPinnedHeader fails that cast with a ClassCastException.
	 */
	private IPinnedHeader mAdapter;

	private View mHeaderView;
	private boolean mHeaderVisible;
	private int mHeaderWidth;
	private int mHeaderHeight;

	private View mIndexBarView;
	/**
	 * Pixel gap left above and below the index bar: 10 dp, so 20 px at density 2.
	 */
	private int mIndexBarMargin;
	/** True from a touch down on the index bar until that touch ends. */
	private boolean mIndexing;

	private View mPreviewView;
	private boolean mPreviewVisible;

	public PinnedHeaderListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mIndexBarMargin = (int) (10 * context.getResources().getDisplayMetrics().density);
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		super.setAdapter(adapter);
		mAdapter = (IPinnedHeader) adapter;
	}

	public void setPinnedHeaderView(View view) {
		mHeaderView = view;
		// A fading edge would show through under the pinned header.
		setFadingEdgeLength(0);
		requestLayout();
	}

	public void setIndexBarView(View view) {
		mIndexBarView = view;
		requestLayout();
	}

	public void setPreviewView(View view) {
		mPreviewView = view;
		requestLayout();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		if (mHeaderView != null) {
			// Measured with the list's own specs, so the header can be as wide as the list.
			measureChild(mHeaderView, widthMeasureSpec, heightMeasureSpec);
			mHeaderWidth = mHeaderView.getMeasuredWidth();
			mHeaderHeight = mHeaderView.getMeasuredHeight();
		}
		if (mIndexBarView != null) {
			// The bar's layout-params width is used as an exact pixel size. Its height is the
			// list's height less the margin at each end, so an 800 px list at density 2 gives a
			// 760 px bar.
			int width = mIndexBarView.getLayoutParams().width;
			// Kept at zero or more for lists shorter than the two margins.
			int height = Math.max(0, getMeasuredHeight() - 2 * mIndexBarMargin);
			mIndexBarView.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
		}
		if (mPreviewView != null) {
			measureChild(mPreviewView, widthMeasureSpec, heightMeasureSpec);
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		if (mHeaderView != null) {
			mHeaderView.layout(0, 0, mHeaderWidth, mHeaderHeight);
			// Sets visibility and offset for the current scroll position, because a layout can
			// happen without a scroll.
			configureHeaderView(getFirstVisiblePosition());
		}
		if (mIndexBarView != null) {
			// Right-aligned with the list's edge, which is why the touch test checks no right
			// bound.
			int left = getMeasuredWidth() - mIndexBarView.getMeasuredWidth();
			mIndexBarView.layout(left, mIndexBarMargin, getMeasuredWidth(),
					mIndexBarMargin + mIndexBarView.getMeasuredHeight());
		}
		if (mPreviewView != null) {
			// Centred both ways within the list.
			int left = (getMeasuredWidth() - mPreviewView.getMeasuredWidth()) / 2;
			int top = (getMeasuredHeight() - mPreviewView.getMeasuredHeight()) / 2;
			mPreviewView.layout(left, top, left + mPreviewView.getMeasuredWidth(),
					top + mPreviewView.getMeasuredHeight());
		}
	}

	/**
	 * Shows, hides or pushes up the pinned header for the first visible row.
	 */
	public void configureHeaderView(int position) {
		if (mHeaderView == null || mAdapter == null) {
			return;
		}
		int state = mAdapter.getPinnedHeaderState(position);
		switch (state) {
		case IPinnedHeader.PINNED_HEADER_GONE:
			mHeaderVisible = false;
			break;
		case IPinnedHeader.PINNED_HEADER_VISIBLE:
			mHeaderVisible = mAdapter.configurePinnedHeader(mHeaderView, position);
			// Restores the top position only after a pushed-up state moved the header, to avoid a
			// needless layout.
			if (mHeaderView.getTop() != 0) {
				mHeaderView.layout(0, 0, mHeaderWidth, mHeaderHeight);
			}
			break;
		case IPinnedHeader.PINNED_HEADER_PUSHED_UP:
			// The next section's header pushes this one up as it reaches the top.
			View firstView = getChildAt(0);
			// No child exists while the list is empty; the visibility flag is then left as it was.
			if (firstView != null) {
				int bottom = firstView.getBottom();
				// With a 60 px header and the first row's bottom at 40 px, y = -20, so the
				// header's bottom meets that row's bottom; at 60 px or more it stays at 0.
				int y = bottom < mHeaderHeight ? bottom - mHeaderHeight : 0;
				mHeaderVisible = mAdapter.configurePinnedHeader(mHeaderView, position);
				if (mHeaderView.getTop() != y) {
					mHeaderView.layout(0, y, mHeaderWidth, mHeaderHeight + y);
				}
			}
			break;
		}
		// The header is drawn in dispatchDraw rather than as a real child, so a redraw is needed
		// to show the change.
		invalidate();
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		// Drawn after the rows, so the overlays sit above them; the order here puts the preview
		// over the bar and the bar over the header.
		super.dispatchDraw(canvas);
		if (mHeaderView != null && mHeaderVisible) {
			drawChild(canvas, mHeaderView, getDrawingTime());
		}
		if (mIndexBarView != null) {
			drawChild(canvas, mIndexBarView, getDrawingTime());
		}
		if (mPreviewView != null && mPreviewVisible) {
			drawChild(canvas, mPreviewView, getDrawingTime());
		}
	}

	/**
	 * A touch that starts on the index bar, while it shows sections, goes to the index bar until
	 * it ends; the list neither scrolls nor clicks for it.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (mIndexBarView != null) {
			int action = ev.getAction();
			// Only a down event needs to be on the bar; later events follow mIndexing wherever the
			// finger goes.
			boolean onBar = ev.getX() >= mIndexBarView.getLeft() && ev.getY() >= mIndexBarView.getTop()
					&& ev.getY() <= mIndexBarView.getBottom();
			if (mIndexing || (action == MotionEvent.ACTION_DOWN && onBar)) {
				// A copy is moved into the bar's coordinates, so the list's own event keeps its
				// position.
				MotionEvent event = MotionEvent.obtain(ev);
				event.offsetLocation(-mIndexBarView.getLeft(), -mIndexBarView.getTop());
				boolean handled = mIndexBarView.onTouchEvent(event);
				event.recycle();
				// Indexing stops on up or cancel, or when the bar declines. A bar with no sections
				// returns false, so the touch falls through to the list.
				mIndexing = handled && action != MotionEvent.ACTION_UP && action != MotionEvent.ACTION_CANCEL;
				if (handled) {
					return true;
				}
			}
		}
		return super.dispatchTouchEvent(ev);
	}

	/**
	 * Called by the index bar: scrolls to the row at position and shows the section text in the
	 * preview. A null text hides the preview.
	 */
	@Override
	public void filterList(float y, int position, String sectionText) {
		if (sectionText == null) {
			// Hiding leaves the scroll position where the last move put it.
			mPreviewVisible = false;
		} else {
			mPreviewVisible = true;
			if (mPreviewView instanceof TextView) {
				((TextView) mPreviewView).setText(sectionText);
			}
			if (position >= 0) {
				// A negative position means the section has no row, so the list does not move.
				setSelection(position);
			}
		}
		// The preview is drawn in dispatchDraw, so its visibility change needs a redraw.
		invalidate();
	}
}
