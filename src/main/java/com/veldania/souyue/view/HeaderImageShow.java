/*
 * getView inflates one page and one dot per ad into a ViewPager, wires the clicks and starts
 * auto-advance. A main-looper Handler reposts the next Runnable every 4 s. resume and pause start
 * and stop that loop, and the pending post holds this object and its views. Nothing here listens
 * for page changes, so the owner must call refreshDotView itself.
 */
package com.veldania.souyue.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.veldania.souyue.R;
import com.veldania.souyue.activity.PlazaHotEventsActivity;
import com.veldania.souyue.activity.WebSrcViewActivity;
import com.veldania.souyue.module.PlazaHome;

import java.util.ArrayList;
import java.util.List;

/**
 * The plaza home's ad header: a pager of ads that turns by itself, with one dot per ad; an ad opens its page,
 * or, when it carries a hot event's keyword and id, that hot event.
 */
public class HeaderImageShow {
	private static final long INTERVAL = 4000;
	/**
	 * Set by getView, so it is null until that call.
	 */
	public ViewPager pagerView;
	private LinearLayout dotsView;
	/**
	 * On the main looper, so next runs on the UI thread, where the pager may be touched.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final Runnable next = new Runnable() {
		public void run() {
			// Wraps to page 0 after the last page. With 3 ads the pages go 0, 1, 2, 0.
			int count = pagerView.getAdapter().getCount();
			pagerView.setCurrentItem((pagerView.getCurrentItem() + 1) % count);
			// Reposts itself, so the loop runs until pause or resume removes it.
			handler.postDelayed(this, INTERVAL);
		}
	};

	public View getView(final Activity activity, final List<PlazaHome.AdItem> ads) {
		LayoutInflater inflater = LayoutInflater.from(activity);
		// Inflated with no parent; the caller attaches the returned view.
		View view = inflater.inflate(R.layout.plaza_home_header, null);
		pagerView = (ViewPager) view.findViewById(R.id.plaza_home_header_pager);
		dotsView = (LinearLayout) view.findViewById(R.id.plaza_home_header_dots);
		final List<View> pages = new ArrayList<View>();
		AQuery aq = new AQuery(activity);
		// Pages and dots are made in the same order, so dot i belongs to ad i.
		for (final PlazaHome.AdItem ad : ads) {
			View page = inflater.inflate(R.layout.plaza_home_header_item, null);
			((TextView) page.findViewById(R.id.plaza_home_header_item_text)).setText(ad.title);
			// AQuery loads the image asynchronously; the two true flags turn on its memory cache
			// and its file cache.
			aq.id(page.findViewById(R.id.plaza_home_header_item_img)).image(ad.image, true, true);
			page.setOnClickListener(v -> {
				// The intent is built at tap time. The default opens the ad's url in the web page
				// screen.
				Intent intent = new Intent(activity, WebSrcViewActivity.class);
				intent.putExtra("source_url", ad.url);
				if (!TextUtils.isEmpty(ad.keyword) && !TextUtils.isEmpty(ad.id)) { // a hot event
					// The replacing intent drops source_url, so the hot-event screen gets only key
					// and id.
					intent = new Intent(activity, PlazaHotEventsActivity.class);
					intent.putExtra("key", ad.keyword);
					intent.putExtra("id", ad.id);
				}
				activity.startActivity(intent);
			});
			pages.add(page);
			ImageView dot = new ImageView(activity);
			dot.setImageResource(R.drawable.plaza_header_dot);
			dot.setPadding(4, 0, 4, 0);
			dotsView.addView(dot);
		}
		pagerView.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return pages.size();
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				// Each page view is its own key, which is what instantiateItem returns.
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				// Each page view is built once and reused. destroyItem detaches it, so adding it
				// again later finds it without a parent.
				container.addView(pages.get(position));
				return pages.get(position);
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}
		});
		// The pager starts on page 0, so its dot is lit first.
		refreshDotView(0);
		// With one ad or none, resume posts nothing and the pager stays still.
		resume();
		return view;
	}

	/** Highlights the dot of the page shown. */
	public void refreshDotView(int position) {
		// The selected state drives the dot drawable. Exactly one dot is selected for an in-range
		// position, and none otherwise.
		for (int i = 0; i < dotsView.getChildCount(); i++)
			dotsView.getChildAt(i).setSelected(i == position);
	}

	public void pause() {
		handler.removeCallbacks(next);
	}

	/** Turns the pages again (when there is more than one). */
	public void resume() {
		// Removing first keeps repeated resumes from stacking timers that would turn the pages
		// faster.
		handler.removeCallbacks(next);
		// Safe to call before getView, while pagerView is still null.
		if (pagerView != null && pagerView.getAdapter() != null && pagerView.getAdapter().getCount() > 1)
			handler.postDelayed(next, INTERVAL);
	}
}
