/*
 * Builds the guide pages and a matching row of indicator dots in onCreate, one page and one dot
 * for each entry of PAGES. The pager adapter serves these prebuilt page views by position, and the
 * page-change callback repaints the dots so only the current one shows focus. The start button
 * appears only on the last page, and the launch extra decides whether it opens the next screen
 * before the guide closes.
 */
package com.jalvitix.carcar.ui.usermanage;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.jalvitix.carcar.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The guide pages, swiped through with a dot per page. The last page's start button closes the
 * guide; opened from the settings ("from" = "setting") it returns there, otherwise it goes on to
 * the welcome screen.
 */
public class GuideActivity extends Activity implements ViewPager.OnPageChangeListener {
	/**
	 * The array order is the page order, and the start button goes on whichever entry is last, so
	 * adding an entry moves it.
	 */
	private static final int[] PAGES = { R.drawable.welcome_page1, R.drawable.welcome_page2,
			R.drawable.welcome_page3, R.drawable.welcome_page4 };

	private List<View> pages = new ArrayList<View>();
	private List<ImageView> dots = new ArrayList<ImageView>();
	private String from;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.guide_view);
		// This is null when no extra is given, and start treats null like any value other than
		// "setting".
		from = getIntent().getStringExtra("from");

		ViewPager viewPager = (ViewPager) findViewById(R.id.guide_view_pager);
		LinearLayout dotsLayout = (LinearLayout) findViewById(R.id.guide_dots);
		LayoutInflater inflater = LayoutInflater.from(this);
		// 10 dp in pixels, truncated. At density 1.5 this gives 15 px dots with 7 px side margins
		// (15 / 2 in integer division).
		int dotSize = (int) (10 * getResources().getDisplayMetrics().density);
		for (int i = 0; i < PAGES.length; i++) {
			// The page is inflated with the pager as parent for layout params but not attached;
			// instantiateItem attaches it later.
			View page = inflater.inflate(R.layout.guide_content_view, viewPager, false);
			((ImageView) page.findViewById(R.id.last_img)).setImageResource(PAGES[i]);
			Button startButton = (Button) page.findViewById(R.id.start_btn);
			if (i == PAGES.length - 1) {
				startButton.setVisibility(View.VISIBLE);
				startButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						start();
					}
				});
			} else {
				startButton.setVisibility(View.GONE);
			}
			pages.add(page);

			ImageView dot = new ImageView(this);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(dotSize, dotSize);
			lp.setMargins(dotSize / 2, 0, dotSize / 2, 0);
			dot.setLayoutParams(lp);
			dot.setScaleType(ImageView.ScaleType.FIT_XY);
			dotsLayout.addView(dot);
			dots.add(dot);
		}
		// The pages stay in the list for the activity's life, so destroyItem only detaches a view
		// and instantiateItem can add the same instance again.
		viewPager.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return pages.size();
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				// This works because instantiateItem returns the page view itself as the key.
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				container.addView(pages.get(position));
				return pages.get(position);
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}
		});
		viewPager.setOnPageChangeListener(this);
		// The listener fires only on a change, so the dot for the initial page is highlighted by
		// hand.
		onPageSelected(0);
	}

	private void start() {
		// Comparing from the literal side keeps a null extra from throwing.
		if (!"setting".equals(from)) {
			startActivity(new Intent(this, SelectRegistOrLoginActivity.class));
		}
		// finish runs on both paths, so the guide is not left behind on the back stack.
		finish();
	}

	@Override
	public void onPageSelected(int position) {
		// Each pass sets every dot, so no earlier state has to be cleared.
		for (int i = 0; i < dots.size(); i++) {
			dots.get(i).setImageResource(i == position ? R.drawable.guide_dot_focus : R.drawable.guide_dot_normal);
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}
}
