/*
 * Popup grid of share targets. Every constructor reduces to a list of target ids, and ShareAdapter
 * turns each id into a label and icon by indexing NAMES and ICONS. The grid's height is set from
 * the row count before the popup is built. The menu never acts on taps itself: callers register a
 * listener, show the popup against an anchor and dismiss it. SRPShareMenu passes its own id list
 * through the protected constructor.
 */
package com.veldania.souyue.share;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.veldania.souyue.R;
import com.veldania.souyue.pop.MyPopupWindow;

import java.util.ArrayList;
import java.util.List;

/**
 * The share menu of the reader and the QR card: a grid of share targets in a popup. A tap goes to
 * the caller's listener, which reads the target id with getAdapter().getItem(position):
 * 0 digest, 1 Sina Weibo, 2 WeChat friend, 3 WeChat moments, 4 email, 5 SMS, 6 Renren,
 * 7 Tencent Weibo, 8 Souyue friends.
 */
public class ShareMenu {
	/**
	 * NAMES and ICONS are parallel arrays indexed by target id, so a new target needs an entry in
	 * both at the same index.
	 */
	private static final String[] NAMES = { "精华区", "新浪微博", "微信好友", "微信朋友圈", "邮件", "短信",
			"人人网", "腾讯微博", "搜悦好友" };
	private static final int[] ICONS = { R.drawable.ic_sy_digest_icon, R.drawable.ic_sina_icon,
			R.drawable.ic_weix_icon, R.drawable.ic_friends_quan_icon, R.drawable.ic_email_icon,
			R.drawable.ic_sms_icon, R.drawable.ic_renren_icon, R.drawable.ic_tencent_icon,
			R.drawable.ic_sy_friend_icon };

	protected final Activity context;
	public MyPopupWindow popupWindow;
	/**
	 * The keyword is only stored here, for subclasses and callers.
	 */
	protected final String keyword;
	private final GridView gridView;
	private final ShareAdapter adapter;

	/** The picture share (QR card): Sina Weibo, WeChat (when showWeixin), email, Renren, Tencent Weibo. */
	public ShareMenu(Activity context, boolean showWeixin) {
		this(context, showWeixin, true, null);
	}

	/** onlyImage false: every target, the digest, SMS and friends of the keyword's page too. */
	public ShareMenu(Activity context, boolean showWeixin, boolean onlyImage, String keyword) {
		this(context, targets(showWeixin, onlyImage), keyword);
	}

	protected ShareMenu(Activity context, List<Integer> targets, String keyword) {
		this.context = context;
		this.keyword = keyword;
		View view = LayoutInflater.from(context).inflate(R.layout.share_menu_pop, null);
		gridView = (GridView) view.findViewById(R.id.share_gridview);
		adapter = new ShareAdapter(targets);
		gridView.setAdapter(adapter);
		// Four columns per row are assumed, and the row count rounds up: 6 targets give (6+3)/4 =
		// 2 rows, 8 give 2 and 9 give 3.
		int rows = (targets.size() + 3) / 4;
		gridView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				(int) (rows * 75 * context.getResources().getDisplayMetrics().density)));
		popupWindow = new MyPopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, true);
		// Outside touches plus a background drawable let a tap outside the popup close it.
		popupWindow.setOutsideTouchable(true);
		popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
	}

	/**
	 * Example: showWeixin false with onlyImage true gives 1, 4, 6, 7, while showWeixin true with
	 * onlyImage false gives every id from 0 to 8.
	 */
	private static List<Integer> targets(boolean showWeixin, boolean onlyImage) {
		List<Integer> list = new ArrayList<Integer>();
		for (int id = 0; id < NAMES.length; id++) {
			if (!showWeixin && (id == 2 || id == 3))
				continue;
			if (onlyImage && (id == 0 || id == 5 || id == 8))
				continue;
			list.add(id);
		}
		return list;
	}

	public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
		gridView.setOnItemClickListener(listener);
	}

	public ShareAdapter getAdapter() {
		return adapter;
	}

	public void showAsDropDown(View anchor, boolean isPullUp) {
		// The flag is set on the window before it is shown.
		popupWindow.isPullUp = isPullUp;
		popupWindow.showAsDropDown(anchor, 0, 0);
	}

	public void dismiss() {
		// The check makes dismiss do nothing on a menu that is already closed.
		if (popupWindow.isShowing())
			popupWindow.dismiss();
	}

	/** The menu's grid: one target id per cell. */
	public class ShareAdapter extends BaseAdapter {
		private final List<Integer> targets;

		ShareAdapter(List<Integer> targets) {
			this.targets = targets;
		}

		public int getCount() {
			return targets.size();
		}

		/**
		 * Returns the target id at that position, which is what tap listeners switch on.
		 */
		public Integer getItem(int position) {
			return targets.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			// Recycled cells are reused; new ones are inflated against the parent without being
			// attached to it.
			if (convertView == null)
				convertView = LayoutInflater.from(context).inflate(R.layout.sharemenu_item, parent, false);
			int id = getItem(position);
			((TextView) convertView.findViewById(R.id.share_way)).setText(NAMES[id]);
			((ImageView) convertView.findViewById(R.id.share_icon)).setImageResource(ICONS[id]);
			return convertView;
		}
	}
}
