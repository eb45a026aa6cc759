/*
 * A LinearLayout subclass that adds no behavior of its own.
 */
package jp.drasavia.plus.ad.adfurikun

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout

/**
 * Its only constructor requires a non-null AttributeSet, such as layout inflation passes.
 */
class NativeAdView(c: Context, attrs: AttributeSet): LinearLayout(c, attrs)
