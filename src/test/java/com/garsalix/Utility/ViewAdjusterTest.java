/*
 * Checks ViewAdjuster's scaling. The ratio set by its last 5-argument constructor can be read back
 * through a new no-argument instance, so it outlives the instance that set it. resetViewChild
 * multiplies sizes, margins and pixel text sizes by that ratio throughout a nested tree.
 */
package com.garsalix.Utility;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.util.TypedValue;
import android.widget.RelativeLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ViewAdjusterTest {

	@Test
	public void halvesSizesMarginsAndTextOnAHalfWideScreen() {
		Context context = RuntimeEnvironment.getApplication();
		RelativeLayout root = new RelativeLayout(context);
		RelativeLayout block = new RelativeLayout(context);
		block.setId(1);
		RelativeLayout.LayoutParams blockParams = new RelativeLayout.LayoutParams(400, 200);
		blockParams.setMargins(40, 20, 0, 0);
		root.addView(block, blockParams);
		TextView text = new TextView(context);
		text.setId(2);
		text.setTextSize(TypedValue.COMPLEX_UNIT_PX, 60);
		RelativeLayout.LayoutParams textParams = new RelativeLayout.LayoutParams(300, 100);
		textParams.setMargins(10, 30, 0, 0);
		block.addView(text, textParams);
		TextView textWithoutId = new TextView(context);
		textWithoutId.setTextSize(TypedValue.COMPLEX_UNIT_PX, 40);
		block.addView(textWithoutId, new RelativeLayout.LayoutParams(100, 60));

		// Every length here is 1080 or 1920 against 540 or 960, so both directions halve and every
		// expected value is half of the one set above.
		new ViewAdjuster(1080, 1920, 540, 960, false).resetViewChild(context, root);

		assertEquals(0.5f, new ViewAdjuster().getScreenScaleRatio(), 0.0001f);
		assertEquals(200, blockParams.width);
		assertEquals(100, blockParams.height);
		// The margins scale as well: 40 and 20 become 20 and 10.
		assertEquals(20, blockParams.leftMargin);
		assertEquals(10, blockParams.topMargin);
		assertEquals(150, textParams.width);
		assertEquals(50, textParams.height);
		// The nested child is reached as well, so the adjuster walks into children of children.
		assertEquals(5, textParams.leftMargin);
		assertEquals(15, textParams.topMargin);
		// The text size, set in pixels, goes from 60 to 30 px.
		assertEquals(30f, text.getTextSize(), 0.01f);
		// A view with no id is still scaled: text 40 becomes 20 and width 100 becomes 50.
		assertEquals(20f, textWithoutId.getTextSize(), 0.01f);
		assertEquals(50, textWithoutId.getLayoutParams().width);
	}

	@Test
	public void fillFlagIsTurnedRoundOnlyWhenTheDesignIsTallerThanTheScreen() {
		// 540 of 1080 is 0.5 and 1920 of 1920 is 1.0; with the flag false the ratio is 0.5.
		new ViewAdjuster(1080, 1920, 540, 1920, false);
		assertEquals(0.5f, new ViewAdjuster().getScreenScaleRatio(), 0.0001f);
		// The same sizes with the flag true give 1.0.
		new ViewAdjuster(1080, 1920, 540, 1920, true);
		assertEquals(1.0f, new ViewAdjuster().getScreenScaleRatio(), 0.0001f);
		// Here 1080 of 1080 is 1.0 and 960 of 1920 is 0.5; with the flag false the ratio is 1.0.
		new ViewAdjuster(1080, 1920, 1080, 960, false);
		assertEquals(1.0f, new ViewAdjuster().getScreenScaleRatio(), 0.0001f);
	}
}
