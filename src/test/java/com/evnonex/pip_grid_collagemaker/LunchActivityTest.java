/*
 * Robolectric tests of the launch screen's buttons and its exit dialog. Back is sent as a key
 * event, and the dialog is taken from ShadowDialog. Buttons are clicked by their label, so the
 * tests hold whichever side Yes and No sit on. Yes is tried twice: once in the activity's starting
 * connectivity state, and once with every NetworkInfo marked disconnected, where a toast must
 * appear instead of any started activity.
 */
package com.evnonex.pip_grid_collagemaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.KeyEvent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LunchActivityTest {

	/**
	 * Returns a new activity on each call, taken through create, start, resume and visible by
	 * setup.
	 */
	private static LunchActivity start() {
		return Robolectric.buildActivity(LunchActivity.class).setup().get();
	}

	private static String text(Dialog d, int id) {
		return ((TextView) d.findViewById(id)).getText().toString();
	}

	/** Presses Back and checks the exit dialog's words. */
	private static Dialog pressBack(LunchActivity a) {
		// Only ACTION_DOWN is sent, so the dialog must already be showing after the key goes down.
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		Dialog d = ShadowDialog.getLatestDialog();
		assertTrue(d.isShowing());
		assertEquals("Thanks for using this app", text(d, R.id.pic_reset_confirm));
		assertEquals("Would you like to try more?", text(d, R.id.pic_reset_txt));
		return d;
	}

	/** Clicks the dialog button that reads label. */
	private static void click(Dialog d, String label) {
		// If the label matches neither button, the no-button id is chosen and the next assertion
		// fails.
		int id = label.equals(text(d, R.id.pic_dialog_yes)) ? R.id.pic_dialog_yes
				: R.id.pic_dialog_no;
		assertEquals(label, text(d, id));
		d.findViewById(id).performClick();
	}

	@Test
	public void startAndTheGalleryRowOpenTheMenu() {
		LunchActivity a = start();
		for (int id : new int[] { R.id.btnStart, R.id.layoutGallery }) {
			a.findViewById(id).performClick();
			// getNextStartedActivity removes the intent it returns, so each pass checks only its
			// own click.
			assertEquals(MainActivityStart.class.getName(),
					shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		}
	}

	@Test
	public void backShowsTheExitDialogWhoseNoClosesTheApp() {
		LunchActivity a = start();
		Dialog d = pressBack(a);
		assertFalse(a.isFinishing());
		click(d, "No");
		assertFalse(d.isShowing());
		assertTrue(a.isFinishing());
		// Null shows that No finishes the activity without starting anything.
		assertNull(shadowOf(a).getNextStartedActivity());
	}

	@Test
	public void yesAsksForTheStorePageOrSaysOffline() {
		LunchActivity a = start();
		click(pressBack(a), "Yes");
		Intent store = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertEquals("market://search?q=pub:Sample Publisher", store.getDataString());

		LunchActivity offline = start();
		ConnectivityManager cm = (ConnectivityManager) offline
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Marks every network the manager holds as disconnected, so any connectivity check the
		// activity makes finds none.
		for (NetworkInfo network : cm.getAllNetworkInfo())
			shadowOf(network).setConnectionStatus(NetworkInfo.State.DISCONNECTED);
		click(pressBack(offline), "Yes");
		assertNull(shadowOf(offline).getNextStartedActivity());
		assertEquals("Please Check Internet Connection..", ShadowToast.getTextOfLatestToast());
	}
}
