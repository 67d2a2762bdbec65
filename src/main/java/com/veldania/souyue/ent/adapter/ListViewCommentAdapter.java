/*
 * Turns Comment rows into list items in one of two modes chosen at construction. In the user mode
 * a row shows the mall's name and hides the head picture. In the other mode it looks the author up
 * in a map keyed by sy_user_id and shows that user's name and picture. More comments and more
 * users can be appended as pages arrive. The caller then has to refresh the list itself.
 */
package com.veldania.souyue.ent.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.veldania.souyue.R;
import com.veldania.souyue.ent.activity.CommentListFragment;
import com.veldania.souyue.ent.bitmap.ImageFetcher;
import com.veldania.souyue.ent.model.Comment;
import com.veldania.souyue.ent.model.User;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * Rows of a comment list: score, text and date, with the author's profile (name, picture) on a
 * mall's list, or the mall's name on the user's own list.
 */
public class ListViewCommentAdapter extends BaseAdapter {
	private final Context context;
	private final List<Comment> comments;
	private final int commentType;
	/**
	 * This is the caller's own map, and addUserMap writes into it. Any key missing from it makes
	 * the row fall back to the name stored in the comment.
	 */
	private final Map<Long, User> users;
	private final ImageFetcher imageFetcher;
	/**
	 * This formatter is shared by every row and is used only from getView, with the device's
	 * default time zone.
	 */
	private final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");

	public ListViewCommentAdapter(Context context, List<Comment> comments, int commentType, Map<Long, User> users,
			ImageFetcher imageFetcher) {
		this.context = context;
		this.comments = comments;
		this.commentType = commentType;
		this.users = users;
		this.imageFetcher = imageFetcher;
	}

	/**
	 * Later entries replace earlier ones for the same user id. Nothing here redraws the list, so
	 * the caller must call notifyDataSetChanged.
	 */
	public void addUserMap(Map<Long, User> userMap) {
		users.putAll(userMap);
	}

	/**
	 * The list is only appended to, with no notification sent, so the caller calls
	 * notifyDataSetChanged afterwards.
	 */
	public void addItems(List<Comment> list) {
		comments.addAll(list);
	}

	@Override
	public int getCount() {
		return comments.size();
	}

	@Override
	public Comment getItem(int position) {
		return comments.get(position);
	}

	@Override
	public long getItemId(int position) {
		return comments.get(position).getComment_id();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null)
			convertView = LayoutInflater.from(context).inflate(R.layout.ent_comment_list_item, parent, false);
		Comment c = comments.get(position);
		TextView name = (TextView) convertView.findViewById(R.id.comment_user_name);
		ImageView head = (ImageView) convertView.findViewById(R.id.comment_user_head);
		// Comments from the user's own list name the mall they were written on. Other lists name
		// the author.
		if (commentType == CommentListFragment.COMMENT_TYPE_USER) {
			name.setText(c.getMall_name());
			head.setVisibility(View.GONE);
		} else {
			User u = users.get(c.getSy_user_id());
			// A user name that is null or empty counts as missing. For example, a user entry with
			// name "" shows the comment's own sy_user_name instead.
			name.setText(u != null && u.getName() != null && u.getName().length() > 0 ? u.getName() : c.getSy_user_name());
			// The picture is made visible again because this view may have been recycled from a
			// row where it was hidden.
			head.setVisibility(View.VISIBLE);
			// A null or empty image is still passed to loadImage so that it replaces the URL
			// recorded for this view. That way an older download for a recycled row cannot land
			// here.
			String image = u == null ? null : u.getImage();
			if (imageFetcher != null)
				imageFetcher.loadImage(image, head);
			// This must come after loadImage, which has just set the loading image or cleared the
			// view. The default head then wins for users with no picture.
			if (image == null || image.length() == 0)
				head.setImageResource(R.drawable.ent_user_head_default);
		}
		((RatingBar) convertView.findViewById(R.id.comment_score)).setRating(c.getScore_level());
		((TextView) convertView.findViewById(R.id.comment_content)).setText(c.getContent());
		((TextView) convertView.findViewById(R.id.comment_time)).setText(sdf.format(new Date(c.getCreate_time())));
		// The score is a float, so a value such as 3.5 draws half a star. create_time is read as
		// milliseconds since the epoch.
		return convertView;
	}
}
