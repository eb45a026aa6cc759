package jp.drasavia.ui.card;

import android.content.Context;
import android.view.View;

/**
 * Ranking card of the third layout type: the rank cells of CardRankTypeA (thumbnail, rank,
 * title, subtitle, count).
 */
public class CardRankTypeC extends CardRankTypeA {
	public CardRankTypeC(Context context, View base){
		super(context, base);
	}
}
