/*
 * Holds the child views of one subscription list row so an adapter can reuse them. The View
 * constructor finds each view by id, and the no-argument one leaves every field null and from at
 * 0.
 */
package com.veldania.souyue.module;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.veldania.souyue.R;
import com.veldania.souyue.view.DeleteButtonView;

public class SubscribeViewHolder {
	public ImageView iv_setting;
	public ImageButton dragView;
	public ImageButton imageButton;
	public SubscribeGroup item;
	public CheckBox sublist_delete;
	public TextView text;
	public int from;
	public DeleteButtonView delBtn;

	public SubscribeViewHolder() {
		super();
	}

	public SubscribeViewHolder(View convertView) {
		iv_setting = (ImageView) convertView
				.findViewById(R.id.iv_setting_arrow);
		sublist_delete = (CheckBox) convertView
				.findViewById(R.id.iv_sublist_delete);
		dragView = (ImageButton) convertView
				.findViewById(R.id.iv_sublist_drag);
		// The label uses the platform's text1 id, so the row layout must define it.
		text = (TextView) convertView.findViewById(android.R.id.text1);
		from = 1;
		delBtn = (DeleteButtonView) convertView
				.findViewById(R.id.setting_sub_item_del);
		// delBtn is used without a null check, so a layout lacking setting_sub_item_del throws
		// here.
		delBtn.setImageResource(R.drawable.button_delete_text);
	}
}
