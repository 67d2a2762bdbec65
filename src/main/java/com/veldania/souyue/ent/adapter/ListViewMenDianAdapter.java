/*
 * Builds rows for a list of MenDian stores. Each row shows the store's name, address, a distance
 * turned into metres or kilometres, and a picture loaded through the hosting MainActivity's image
 * fetcher. A tap starts MenDianActivity with the store's id as the extra "mendian_id".
 */
package com.veldania.souyue.ent.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.veldania.souyue.R;
import com.veldania.souyue.ent.activity.MainActivity;
import com.veldania.souyue.ent.activity.MenDianActivity;
import com.veldania.souyue.ent.model.MenDian;

import java.util.List;

/**
 * Rows of the nearby store list: picture, name, address and distance; a tap opens the store.
 */
public class ListViewMenDianAdapter extends BaseAdapter {
	private final Context context;
	private final List<MenDian> mendians;

	public ListViewMenDianAdapter(Context context, List<MenDian> mendians) {
		this.context = context;
		this.mendians = mendians;
	}

	@Override
	public int getCount() {
		return mendians.size();
	}

	@Override
	public MenDian getItem(int position) {
		return mendians.get(position);
	}

	@Override
	public long getItemId(int position) {
		return mendians.get(position).getMendian_id();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null)
			convertView = LayoutInflater.from(context).inflate(R.layout.ent_mendian_list_item, parent, false);
		final MenDian mendian = mendians.get(position);
		((TextView) convertView.findViewById(R.id.mendian_name)).setText(mendian.getName());
		((TextView) convertView.findViewById(R.id.mendian_address)).setText(mendian.getAddress());
		TextView distance = (TextView) convertView.findViewById(R.id.mendian_distance);
		// distance is boxed, and it is null when the server sent no distance.
		Long metres = mendian.getDistance();
		// Distances under 1000 show whole metres, and from 1000 up they show kilometres to one
		// decimal. For example, 850 gives "850米" and 2345 gives "2.3公里". A null distance leaves
		// the field blank.
		distance.setText(metres == null ? "" : metres < 1000 ? metres + "米" : String.format("%.1f公里", metres / 1000.0));
		ImageView img = (ImageView) convertView.findViewById(R.id.mendian_img);
		// Only a MainActivity context supplies the fetcher. With any other context no picture is
		// downloaded. The image value is used as given, without AppRestClient.getImageUrl.
		if (context instanceof MainActivity)
			((MainActivity) context).getImageFetcher().loadImage(mendian.getImg(), img);
		// This comes after loadImage, which would otherwise leave the loading image or an empty
		// view for stores that have no picture.
		if (mendian.getImg() == null || mendian.getImg().length() == 0)
			img.setImageResource(R.drawable.ent_mendian_default);
		convertView.setOnClickListener(v -> {
			Intent intent = new Intent(context, MenDianActivity.class);
			// The id is put as a long, so the receiving screen has to read it as a long extra.
			intent.putExtra("mendian_id", mendian.getMendian_id());
			context.startActivity(intent);
		});
		return convertView;
	}
}
