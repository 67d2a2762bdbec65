/*
 * Reuses PlazaTucaoActivity with its own layout and list id, method "subscribeRank", type 3 and
 * the subscribe count label.
 */
package com.veldania.souyue.activity;

import com.veldania.souyue.R;

/**
 * Subscribe ranking: the comment ranking's screen with type 3.
 */
public class PlazaSubscribeRankActivity extends PlazaTucaoActivity {

	@Override
	protected void initView() {
		initView(R.layout.plaza_subscribe_rank, R.id.plaza_subscribe_rank_list);
	}

	@Override
	protected void setData() {
		setData("subscribeRank", 3, R.string.plaza_count_subscribe);
	}
}
