/*
 * Inflates expression_view into itself, fills its grid from the code list of ExpressionUtil and
 * reports each tap to the listener given to setListener. The list is read once in the constructor,
 * and the adapter and the click handler both use it, so grid position n always stands for
 * codes.get(n).
 */
package com.jalvitix.carcar.expression;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.jalvitix.carcar.R;

import java.util.List;

/**
 * The expression panel under the chat input: a grid of every expression. A tap hands the
 * expression's code to the listener.
 */
public class ExpressionView extends LinearLayout {
	private ExpressionListener listener;
	private List<String> codes;

	public interface ExpressionListener {
		void expressionDidInput(String code);
	}

	public ExpressionView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The layout is attached to this view, so findViewById below finds the grid among its
		// children.
		LayoutInflater.from(context).inflate(R.layout.expression_view, this, true);
		codes = ExpressionUtil.getInstance().getCodes();
		GridView gridView = (GridView) findViewById(R.id.gridView);
		gridView.setAdapter(new ExpressionAdapter());
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Taps before setListener is called are dropped.
				if (listener != null) {
					listener.expressionDidInput(codes.get(position));
				}
			}
		});
	}

	public void setListener(ExpressionListener listener) {
		this.listener = listener;
	}

	class ExpressionAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return codes.size();
		}

		@Override
		public Object getItem(int position) {
			return codes.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The position serves as id, since the codes have no numeric key.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A recycled view is reused and only its image and description change; a new one is 36
			// dp square, e.g. 108 px at a density of 3.0.
			ImageView imageView = (ImageView) convertView;
			if (imageView == null) {
				int size = (int) (36 * getResources().getDisplayMetrics().density);
				imageView = new ImageView(getContext());
				imageView.setLayoutParams(new AbsListView.LayoutParams(size, size));
				imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
			}
			imageView.setImageResource(ExpressionUtil.getInstance().getDrawableId(codes.get(position)));
			// The code text becomes the content description, so accessibility services read out
			// the code.
			imageView.setContentDescription(codes.get(position));
			return imageView;
		}
	}
}
