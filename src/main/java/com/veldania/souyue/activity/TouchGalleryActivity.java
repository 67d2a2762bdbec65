/*
 * Shows a list of image urls as swipeable full-screen pages, starting at the tapped image, with a
 * label that tracks the position. onCreate reads the TouchGallerySerializable extra into items,
 * and both the label and the inner GalleryAdapter read that list. The adapter builds one ImageView
 * per page, loads its url through AQuery and removes the view when the pager drops the page.
 */
package com.veldania.souyue.activity;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.veldania.souyue.R;
import com.veldania.souyue.bases.BaseActivity;
import com.veldania.souyue.module.TouchGallerySerializable;

import java.util.List;

/**
 * An article's images full screen (extra "touchGalleryItems"), opened at the tapped one and
 * swiped through; a tap on an image closes it.
 */
public class TouchGalleryActivity extends BaseActivity {
	/**
	 * Shared by showIndex and GalleryAdapter, so it is set once in onCreate before the adapter is
	 * attached.
	 */
	private List<String> items;
	private TextView tv_index;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.touch_gallery);
		TouchGallerySerializable tg = (TouchGallerySerializable) getIntent()
				.getSerializableExtra("touchGalleryItems");
		items = tg.getItems();
		tv_index = (TextView) findView(R.id.tv_gallery_index);
		ViewPager pager = (ViewPager) findView(R.id.vp_gallery);
		pager.setAdapter(new GalleryAdapter());
		pager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				showIndex(position);
			}
		});
		pager.setCurrentItem(tg.getClickIndex());
		// Needed because setCurrentItem fires no onPageSelected when the index is already current,
		// as with 0; for example, clickIndex 2 of 5 images passes 3 and 5 to the label format.
		showIndex(tg.getClickIndex());
	}

	private void showIndex(int position) {
		tv_index.setText(getString(R.string.gallery_index, position + 1, items.size()));
	}

	private class GalleryAdapter extends PagerAdapter {
		/**
		 * One AQuery bound to the activity loads every page's image.
		 */
		private final AQuery aq = new AQuery(TouchGalleryActivity.this);

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// instantiateItem returns the ImageView itself as the page key, so an identity check
			// is enough.
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			ImageView iv = new ImageView(TouchGalleryActivity.this);
			iv.setScaleType(ImageView.ScaleType.FIT_CENTER);
			iv.setOnClickListener(v -> finish());
			// The two true flags ask AQuery to cache the image in memory and in its file cache.
			aq.id(iv).image(items.get(position), true, true);
			container.addView(iv, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			return iv;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
	}
}
