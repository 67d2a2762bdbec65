/*
 * Inflates the subscribe_item row and checks that SubscribeViewHolder's constructor binds each
 * field to the view with the matching id, gives delBtn a drawable and sets from to 1.
 */
package com.veldania.souyue.module;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.view.LayoutInflater;
import android.view.View;

import com.veldania.souyue.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SubscribeViewHolderTest {

	@Test
	public void bindsTheRowsViewsAndShowsTheDeleteButton() {
		// The row is inflated without a parent, because only which views the holder picks matters
		// here.
		View row = LayoutInflater.from(RuntimeEnvironment.getApplication()).inflate(R.layout.subscribe_item, null);
		SubscribeViewHolder holder = new SubscribeViewHolder(row);
		assertEquals(row.findViewById(android.R.id.text1), holder.text);
		assertEquals(row.findViewById(R.id.iv_sublist_delete), holder.sublist_delete);
		assertEquals(row.findViewById(R.id.iv_sublist_drag), holder.dragView);
		assertEquals(row.findViewById(R.id.iv_setting_arrow), holder.iv_setting);
		assertNotNull(holder.delBtn.getDrawable());
		assertEquals(1, holder.from);
	}
}
