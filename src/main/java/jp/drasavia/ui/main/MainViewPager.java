/*
 * Adds nothing to ViewPager; its XML constructor only forwards context and attributes.
 */
package jp.drasavia.ui.main;

import android.content.Context;
import androidx.viewpager.widget.ViewPager;
import android.util.AttributeSet;

public class MainViewPager extends ViewPager {

	public MainViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
