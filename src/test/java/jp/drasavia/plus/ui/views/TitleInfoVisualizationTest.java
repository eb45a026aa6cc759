/*
 * Lays out the reader-statistics view at a fixed 1000-pixel width for a title with only gender
 * figures and checks how the bar is split.
 */
package jp.drasavia.plus.ui.views;

import static org.junit.Assert.assertEquals;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;

import jp.drasavia.plus.R;
import jp.drasavia.plus.data.TitleVO;
import stubdevice.DeviceRunner;

@RunWith(DeviceRunner.class)
public class TitleInfoVisualizationTest {

	/** Each part of a bar takes its share of the width; a title without age figures shows no age bar. */
	@Test
	public void drawsTheReadersByGender() {
		TitleInfoVisualization view = new TitleInfoVisualization(RuntimeEnvironment.getApplication(), null);
		TitleVO title = new TitleVO();
		title.percentGender = Map.of("male", 70, "female", 30);
		view.setInitDataAndDisp(title);
		// Width is fixed exactly at 1000 while height is unspecified, so the view picks its own
		// height, which the layout call then uses.
		view.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		view.layout(0, 0, 1000, view.getMeasuredHeight());
		int bar = view.findViewById(R.id.sex_percentRelativeLayout).getWidth();
		// With 70 and 30 the parts take 70% and 30% of the bar, within one pixel for rounding; a
		// 900-pixel bar would give 630 and 270.
		assertEquals(bar * 0.7, view.findViewById(R.id.male).getWidth(), 1);
		assertEquals(bar * 0.3, view.findViewById(R.id.female).getWidth(), 1);
		assertEquals(View.GONE, view.findViewById(R.id.age_percentRelativeLayout).getVisibility());
	}
}
