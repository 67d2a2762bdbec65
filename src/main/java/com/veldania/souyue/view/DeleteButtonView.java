/*
 * A plain ImageView subclass with only the inflation constructor, so layouts can name it; it adds
 * no behaviour.
 */
package com.veldania.souyue.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * The delete button of a subscription row.
 */
public class DeleteButtonView extends ImageView {

	public DeleteButtonView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
