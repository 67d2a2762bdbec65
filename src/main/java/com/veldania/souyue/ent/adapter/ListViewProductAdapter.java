/*
 * Shows SearchProduct rows with name, formatted price and picture. The adapter builds its own
 * ImageFetcher, which decodes to about 160 pixels and uses the shared in-memory cache named
 * "entimg". Further pages are appended with addItems.
 */
package com.veldania.souyue.ent.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.veldania.souyue.R;
import com.veldania.souyue.ent.bitmap.ImageFetcher;
import com.veldania.souyue.ent.http.AppRestClient;
import com.veldania.souyue.ent.model.SearchProduct;

import java.util.List;

/**
 * The product list rows: picture, name and price.
 */
public class ListViewProductAdapter extends BaseAdapter {

	private final Context context;
	private final List<SearchProduct> products;
	private final ImageFetcher imageFetcher;

	public ListViewProductAdapter(Context context, List<SearchProduct> products) {
		this.context = context;
		this.products = products;
		// Because the fetcher belongs to this adapter, its pause and exit flags cannot be driven
		// from outside. The cache behind it, named "entimg", is shared with every other fetcher
		// that uses that name.
		imageFetcher = new ImageFetcher(context, 160);
		imageFetcher.addImageCache(context, "entimg");
		imageFetcher.setLoadingImage(R.drawable.ent_image_default);
	}

	/**
	 * This only appends to the list. The caller then calls notifyDataSetChanged to show the new
	 * rows.
	 */
	public void addItems(List<SearchProduct> items) {
		products.addAll(items);
	}

	@Override
	public int getCount() {
		return products.size();
	}

	@Override
	public Object getItem(int position) {
		return products.get(position);
	}

	@Override
	public long getItemId(int position) {
		// gd_id becomes the row id.
		return products.get(position).getGd_id();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.ent_product_list_item, parent, false);
		}
		SearchProduct p = products.get(position);
		((TextView) convertView.findViewById(R.id.product_name)).setText(p.getGd_name());
		((TextView) convertView.findViewById(R.id.product_price)).setText(context.getString(R.string.ent_price, p.getPrice()));
		imageFetcher.loadImage(AppRestClient.getImageUrl(p.getImg()), (ImageView) convertView.findViewById(R.id.product_img));
		return convertView;
	}
}
