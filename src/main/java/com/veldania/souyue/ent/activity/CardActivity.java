/*
 * Shows the user's member card for the current mall, fetched with the logged-in user's id and the
 * mall id from UIHelper. The card view stays hidden behind a progress helper until the
 * single-object success callback fills in company, number, holder and logo. A failure shows a
 * network error, and tapping it runs the same load again.
 */
package com.veldania.souyue.ent.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.veldania.souyue.R;
import com.veldania.souyue.ent.bitmap.ImageFetcher;
import com.veldania.souyue.ent.http.HttpHelper;
import com.veldania.souyue.ent.http.async.ObjectHttpListener;
import com.veldania.souyue.ent.model.Card;
import com.veldania.souyue.ent.ui.UIHelper;
import com.veldania.souyue.enterprise.api.SouyueAPIManager;
import com.veldania.souyue.ui.ProgressBarHelper;

import java.util.List;

/**
 * The user's member card of the current mall (HttpHelper.getCard, which issues it the first
 * time), in the colour of extra "color" (Card.CardColor). UIHelper.showCard sends guests to log in first.
 */
public class CardActivity extends BaseActivity {
	private ProgressBarHelper progress;
	private View cardView;
	private ImageFetcher imageFetcher;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ent_card);
		UIHelper.titleBar(this, R.string.ent_card_title);
		cardView = findViewById(R.id.card_view);
		Card.CardColor color = (Card.CardColor) getIntent().getSerializableExtra("color");
		// Only a missing or DEFAULT colour sets the default background; any other colour keeps the
		// layout's own.
		if (color == null || color == Card.CardColor.DEFAULT)
			cardView.setBackgroundResource(R.drawable.ent_card_bg_default);
		// Logos load through an image fetcher with an image cache named "entimg".
		imageFetcher = new ImageFetcher(this, 100);
		imageFetcher.addImageCache(this, "entimg");
		progress = new ProgressBarHelper(this, null);
		// Tapping the error view calls loadCard again, which shows loading first.
		progress.setProgressBarClickListener(() -> loadCard());
		loadCard();
	}

	private void loadCard() {
		progress.showLoading();
		HttpHelper.getCard(SouyueAPIManager.getUserInfo().userId(), UIHelper.getMall_id(), new ObjectHttpListener<Card>() {
			@Override
			public void onSuccess(Card card) {
				((TextView) findViewById(R.id.card_company)).setText(card.getCompany_name());
				((TextView) findViewById(R.id.card_no)).setText(getString(R.string.ent_card_no, card.getCard_no()));
				((TextView) findViewById(R.id.card_holder)).setText(getString(R.string.ent_card_holder,
						SouyueAPIManager.getUserInfo().name()));
				// The holder name comes from the logged-in user's info, not from the card; the
				// logo loads from the card's URL into card_logo.
				imageFetcher.loadImage(card.getCompany_logo(), (ImageView) findViewById(R.id.card_logo));
				cardView.setVisibility(View.VISIBLE);
				progress.goneLoading();
			}

			@Override
			public void onSuccess(List<Card> cards) {
			}

			@Override
			public void onFailure(Throwable e, String msg) {
				progress.showNetError();
			}
		});
	}
}
