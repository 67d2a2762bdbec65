package com.veldania.souyue.ent.model;

/**
 * A member card of a mall for a user, as the ent server sends it (card.add, card.list).
 */
public class Card {

	private boolean is_new;
	private int card_set;

	public Card() {
	}

	public boolean isIs_new() {
		return is_new;
	}

	public void setIs_new(boolean is_new) {
		this.is_new = is_new;
	}

	public int getCard_set() {
		return card_set;
	}

	public void setCard_set(int card_set) {
		this.card_set = card_set;
	}

	/** The colour a card screen is shown in. */
	public enum CardColor {
		DEFAULT
	}
}
