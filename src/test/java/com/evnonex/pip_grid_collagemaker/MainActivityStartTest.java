/*
 * Checks that each of the menu's two buttons starts its own screen: collage opens the template
 * grid list, and frames opens the frames package's main activity. Started intents are removed as
 * they are read, so the second assertion sees only the second click's intent.
 */
package com.evnonex.pip_grid_collagemaker;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityStartTest {

	@Test
	public void eachChoiceOpensItsScreen() {
		MainActivityStart a = Robolectric.buildActivity(MainActivityStart.class).setup().get();
		a.findViewById(R.id.btnCollage).performClick();
		assertEquals(PIPCollageGridList.class.getName(),
				shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		a.findViewById(R.id.btnFrames).performClick();
		assertEquals(com.evnonex.instapicframe.MainActivity.class.getName(),
				shadowOf(a).getNextStartedActivity().getComponent().getClassName());
	}
}
