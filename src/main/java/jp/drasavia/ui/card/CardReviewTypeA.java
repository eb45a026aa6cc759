package jp.drasavia.ui.card;

import android.content.Context;
import android.view.View;

/**
 * Review card: one row per entry with its thumbnail, title and text, as the list card shows them.
 */
public class CardReviewTypeA extends CardListTypeA {
	public CardReviewTypeA(Context context, View base){
		super(context, base);
	}
}
