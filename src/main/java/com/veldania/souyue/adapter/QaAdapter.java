/*
 * Shows each question in the shared SouyueAdapter row: the question text as title, counts as the
 * description, and asker and date in the info line.
 */
package com.veldania.souyue.adapter;

import android.content.Context;

import com.veldania.souyue.R;
import com.veldania.souyue.module.SearchResultItem;
import com.veldania.souyue.module.User;

/**
 * Rows of the Q&A channel (有问必答): the question, its answer and same-question counts, who asked and when,
 * with the asker's picture.
 */
public class QaAdapter extends SouyueAdapter {

	public QaAdapter(Context context) {
		super(context);
	}

	@Override
	protected void bind(ViewHolder holder, SearchResultItem item) {
		User user = item.user();
		show(holder.title, item.description());
		// Both counts fill one resource string, answers first, then same-question asks.
		show(holder.desc, context.getString(R.string.souyue_qa_counts, item.answerCount(), item.sameAskCount()));
		// Without a user, only the date remains in the info line and no image is shown.
		show(holder.info, info(user == null ? null : user.name(), item.date()));
		showImage(holder, user == null ? null : user.image());
	}
}
