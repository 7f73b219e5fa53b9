/*
 * Drives TextActivity's text editor under Robolectric: typing text, choosing font, size and
 * colour, then Done, which must finish with the choices in the result Intent. An empty text on
 * Done must instead show a toast and keep the activity open. click performs a button press and
 * drains the main looper so galleries and dialogs it opens exist before the next step.
 */
package com.evnonex.watermark;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.widget.EditText;
import android.widget.Gallery;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class TextActivityTest {
	/**
	 * A fresh activity is set up for each test.
	 */
	private TextActivity activity = Robolectric.buildActivity(TextActivity.class).setup().get();

	private void click(int id) {
		activity.findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void pick(int galleryId, int position) {
		Gallery gallery = (Gallery) activity.findViewById(galleryId);
		// Gallery child indexes count from the first visible item, so the position is shifted to
		// find the view while the adapter position is passed as position and id.
		gallery.performItemClick(gallery.getChildAt(position - gallery.getFirstVisiblePosition()), position, position);
	}

	@Test
	public void styledTextIsReturnedOnDone() {
		((EditText) activity.findViewById(R.id.text_edt)).setText("Happy day");
		click(R.id.btnFonts);
		// Font position 2 is expected to come back as GREEB___.ttf, and size position 5 as 42.
		pick(R.id.font_style_ga, 2);
		click(R.id.btnSize);
		pick(R.id.font_size_ga, 5);
		click(R.id.btnColor);
		// The colour dialog opens on green; its OK hands that colour back.
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		click(R.id.btnDoneText);

		assertTrue(activity.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		Intent result = shadowOf(activity).getResultIntent();
		assertEquals("Happy day", result.getStringExtra("text"));
		assertEquals(Color.GREEN, result.getIntExtra("textcolor", 0));
		// Zero delta: the size must come back exactly 42.
		assertEquals(42f, result.getFloatExtra("textsize", 0), 0);
		assertEquals("GREEB___.ttf", result.getStringExtra("typeface"));
	}

	@Test
	public void doneWithoutTextAsksForAMessageAndStays() {
		// No text was typed before Done.
		click(R.id.btnDoneText);

		assertEquals("Please Enter Some Message", ShadowToast.getTextOfLatestToast());
		assertFalse(activity.isFinishing());
	}
}
